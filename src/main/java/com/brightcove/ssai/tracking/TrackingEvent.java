/*
 * Carries one tracking beacon: the URI to request, an optional offset and the raw tracking object
 * it was parsed from. Instances are immutable and compared by value over all three fields, so they
 * can serve as keys in hash-based collections.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import java.net.URI;

public class TrackingEvent<T> {

    /**
     * Marks an event built without an offset by the two-argument create.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;

    private TrackingEvent(URI uri, long offset, T rawTracking) {
        mUri = uri;
        mOffset = offset;
        mRawTracking = rawTracking;
    }

    /**
     * Returns the raw TrackingEvent type, so callers get no compile-time check on the type of
     * getRawEvent.
     */
    public static <T> TrackingEvent create(@NonNull URI uri, long offset, @NonNull T rawTracking) {
        return new TrackingEvent(uri, offset, rawTracking);
    }

    public static <T> TrackingEvent create(@NonNull URI uri, @NonNull T rawTracking) {
        return new TrackingEvent(uri, INVALID_OFFSET, rawTracking);
    }

    @NonNull
    public URI getUri() {
        return mUri;
    }

    public long getOffset() {
        return mOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrackingEvent<?> that = (TrackingEvent<?>) o;

        // Offset, URI and raw object must all match; each null check lets two null fields count as
        // equal.
        if (mOffset != that.mOffset) return false;
        if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) return false;
        return mRawTracking != null ? mRawTracking.equals(that.mRawTracking) : that.mRawTracking == null;
    }

    @Override
    public int hashCode() {
        int result = mUri != null ? mUri.hashCode() : 0;
        // Folds the 64-bit offset into an int by XOR of its high and low halves, which keeps
        // hashCode consistent with equals.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }

    public T getRawEvent() {
        return mRawTracking;
    }
}
