package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;

/**
 * A click-through, click-tracking or custom click of a creative.
 */
public interface Click {

    enum Type {
        CLICK_THROUGH, CLICK_TRACKING, CUSTOM_CLICK
    }

    @NonNull
    String getId();

    @NonNull
    Type getType();

    @Nullable
    URI getURI();
}
