/*
 * A parcelable frame holding an id, an optional value and a url. writeToParcel writes id, value
 * and url in that order, and the Parcel constructor, reached through CREATOR, reads them back in
 * the same order, so the two must change together.
 */
package com.google.ads.interactivemedia.v3.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class UrlLinkFrame extends Id3Frame {
    public static final Parcelable.Creator<UrlLinkFrame> CREATOR = new UrlLinkFrameCreator();
    private final String value;
    private final String url;

    UrlLinkFrame(Parcel in) {
        super((String) Util.castNonNull(in.readString()));
        // value is read without the castNonNull wrap and may be null; url gets the same wrap as
        // id.
        this.value = in.readString();
        this.url = (String) Util.castNonNull(in.readString());
    }

    public UrlLinkFrame(String id, String value, String url) {
        super(id);
        this.value = value;
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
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
        UrlLinkFrame other = (UrlLinkFrame) obj;
        // id uses plain equals while value and url use the null-safe areEqual; these are the three
        // fields hashCode combines, so equal frames hash alike.
        if (this.id.equals(other.id) && Util.areEqual(this.value, other.value) && Util.areEqual(this.url, other.url)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The value 527 is 17 * 31. Here id must be non-null, while a null value or url adds 0.
        // With id hashing to 0 and both strings null: (0+527)*31 = 16337, then 16337*31 = 506447.
        return (((((this.id.hashCode() + 527) * 31) + (this.value != null ? this.value.hashCode() : 0)) * 31) + (this.url != null ? this.url.hashCode() : 0));
    }

    @Override
    public String toString() {
        // The value field is left out of the text.
        return this.id + ": url=" + this.url;
    }
}
