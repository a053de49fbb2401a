package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields are written and read in the same order: id from the superclass, value, then url.
 */
public final class ll extends la {
    public static final Parcelable.Creator<ll> CREATOR = new lk();
    private final String value;
    private final String url;

    ll(Parcel in) {
        super((String) wl.a((Object) in.readString()));
        this.value = in.readString();
        this.url = (String) wl.a((Object) in.readString());
    }

    public ll(String id, String value, String url) {
        super(id);
        this.value = value;
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor (id, value, url), or a round trip swaps
        // fields.
        dest.writeString(this.c);
        dest.writeString(this.value);
        dest.writeString(this.url);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ll other = (ll) obj;
        if (this.c.equals(other.c) && wl.a((Object) this.value, (Object) other.value) && wl.a((Object) this.url, (Object) other.url)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The value 527 is 17 * 31. Here c must be non-null, while a null value or url adds 0.
        // With c hashing to 0 and both strings null: (0+527)*31 = 16337, then 16337*31 = 506447.
        return (((((this.c.hashCode() + 527) * 31) + (this.value != null ? this.value.hashCode() : 0)) * 31) + (this.url != null ? this.url.hashCode() : 0));
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(this.c);
        String valueOf2 = String.valueOf(this.url);
        // The 6 is the length of ": url=". The value field is left out of the text.
        return new StringBuilder((valueOf.length() + 6) + valueOf2.length()).append(valueOf).append(": url=").append(valueOf2).toString();
    }
}
