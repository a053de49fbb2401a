/*
 * Immutable value holder for one creative part, either the main linear creative or a companion. It
 * records its ad type, absolute start and end positions, skip offset, media URI, tracking events
 * by kind, click data and the raw parsed object it came from. The duration is derived from the two
 * positions rather than stored.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class BaseCreativeType<T> implements CreativeType<T> {

    private final Ad.Type mAdType;
    private final long mAbsoluteEndPosition;
    private final long mAbsoluteStartPosition;
    private final CreativeClicks mCreativeClicks;
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    /**
     * Stored as given, with no check against the duration.
     */
    private final long mSkipOffset;
    private final T mRawValue;
    private final URI mUri;

    BaseCreativeType(@NonNull Ad.Type adType, long absoluteStartPosition, long absoluteEndPosition,
            long skipOffset, @Nullable URI uri,
            @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
            @Nullable CreativeClicks creativeClicks, @NonNull T rawValue) {
        mAdType = adType;
        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mSkipOffset = skipOffset;
        mUri = uri;
        mTrackingMultimap = trackingMultimap;
        mCreativeClicks = creativeClicks;
        mRawValue = rawValue;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreativeClicks;
    }

    @Override
    public long getDuration() {
        // Example: start 35000 and end 45000 give 10000. Equal positions give zero.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    /**
     * Returned for any ad type, companions included.
     */
    @Override
    public T getRawValue() {
        return mRawValue;
    }

    @Override
    public long getSkipOffset() {
        return mSkipOffset;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEventsForType(
            @NonNull TrackingType creativeTrackingType) {

        // Looks up the events recorded under the given kind in the multimap passed in at
        // construction.
        return mTrackingMultimap.get(creativeTrackingType);
    }

    @NonNull
    @Override
    public Ad.Type getType() {
        return mAdType;
    }

    @Nullable
    @Override
    public URI getUri() {
        return mUri;
    }
}
