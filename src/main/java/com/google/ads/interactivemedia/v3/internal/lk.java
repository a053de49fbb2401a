package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of {@link ll}: reads id, value and url from a Parcel in that order.
 */
final class lk implements Parcelable.Creator<ll> {
    lk() {
    }

    @Override
    public ll createFromParcel(Parcel in) {
        return new ll(in);
    }

    @Override
    public ll[] newArray(int size) {
        return new ll[size];
    }
}
