package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcelable;

/**
 * Base of the parcelable frames: holds the frame id.
 */
public abstract class Id3Frame implements Parcelable {
    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
