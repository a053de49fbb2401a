/*
 * Represents a valid ad by combining an id, a title, ad-level tracking events and the raw ad with
 * one Creative. Positions, duration, skip offset, clicks, companion data and the raw creative all
 * come from the creative, so they reflect the creative's main linear part. Creative-level tracking
 * is routed by ad type to either the main creative or its companion.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class BaseAd<T> implements Ad<T> {

    private static final String TAG = BaseAd.class.getSimpleName();
    /**
     * Supplies every position and creative-level value; the ad itself stores no timing.
     */
    private final Creative<? extends T> mCreative;
    private final String mId;
    private final T mRawAd;
    private final String mTitle;
    /**
     * Ad-level events such as impressions and errors, as filled by AdMapper.
     */
    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;

    BaseAd(@NonNull String id, @NonNull String title, @NonNull Creative<? extends T> creative,
            @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
            @NonNull T rawAd) {
        this.mId = id;
        this.mTitle = title;
        this.mCreative = creative;
        this.mTrackingMultimap = trackingMultimap;
        this.mRawAd = rawAd;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mCreative.getAbsoluteEndPosition();
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }

    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }

    @Nullable
    @Override
    public CreativeClicks getCreativeClicks() {
        // Clicks of the main creative only; companion clicks are not exposed here.
        return mCreative.getMainCreativeClicks();
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(
            @NonNull com.brightcove.ssai.ad.TrackingType creativeTrackingType, @NonNull Ad.Type adType) {
        // LINEAR reads the main creative's events and COMPANION those of the first companion.
        // UNSUPPORTED logs an error and returns an empty list.
        switch (adType) {
            case LINEAR:
                return mCreative.getLinearTrackingEventsForType(creativeTrackingType);
            case COMPANION:
                return mCreative.getCompanionTrackingEventsForType(creativeTrackingType);
            default:
                Log.e(TAG, "Type not supported: " + adType);
                return Collections.emptyList();
        }
    }

    @Override
    public long getDuration() {
        return mCreative.getDuration();
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    @NonNull
    @Override
    public T getRawAd() {
        return mRawAd;
    }

    @Nullable
    @Override
    public T getRawCompanion() {
        // Null when the creative has no companions; otherwise the first companion's raw value.
        return mCreative.getCompanionRawValue();
    }

    @NonNull
    @Override
    public T getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }

    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }

    @NonNull
    @Override
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTrackingEvents(TrackingType type) {
        // Reads only the ad-level map, not creative events, which go through
        // getCreativeTrackingEvents.
        return mTrackingMultimap.get(type);
    }

    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }

    @Override
    public boolean isLinear() {
        return mCreative.isLinear();
    }
}
