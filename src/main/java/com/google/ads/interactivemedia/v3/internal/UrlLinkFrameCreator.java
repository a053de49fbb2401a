package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of {@link UrlLinkFrame}: reads id, value and url from a Parcel in that order.
 */
final class UrlLinkFrameCreator implements Parcelable.Creator<UrlLinkFrame> {
    UrlLinkFrameCreator() {
    }

    @Override
    public UrlLinkFrame createFromParcel(Parcel in) {
        return new UrlLinkFrame(in);
    }

    @Override
    public UrlLinkFrame[] newArray(int size) {
        return new UrlLinkFrame[size];
    }
}
