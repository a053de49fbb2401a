package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcelable;

/**
 * Base of the parcelable frames: holds the frame id in {@code c}.
 */
public abstract class la implements Parcelable {
    public final String c;

    public la(String id) {
        this.c = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
