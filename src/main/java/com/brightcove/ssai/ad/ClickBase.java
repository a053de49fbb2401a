/*
 * Holds one click entry: its kind, an id, and a target URI that may be null.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;

class ClickBase implements Click {

    private URI mUri;
    private String mId;
    private Type mClickType;

    ClickBase(@NonNull Type clickType, @Nullable String id, @Nullable URI uri) {
        mClickType = clickType;
        // Null or empty ids become an empty string, so getId never returns null.
        mId = TextUtils.isEmpty(id) ? "" : id;
        mUri = uri;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    @NonNull
    @Override
    public Type getType() {
        return mClickType;
    }

    @Override
    @Nullable
    public URI getURI() {
        return mUri;
    }
}
