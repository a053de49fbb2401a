/*
 * Combines the main creative part with its list of companion parts into one Creative. Timing, skip
 * offset, clicks, the raw creative and linear tracking all come from the main part. Companion data
 * is read only from the first companion in the list, and the creative counts as linear exactly
 * when the main part's type is LINEAR.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CreativeBase<T> implements Creative<T> {

    /**
     * Companion parts in list order; only index 0 is ever read.
     */
    private final List<CreativeType<? extends T>> mCompanionAds;
    private final CreativeType<? extends T> mMainAd;

    CreativeBase(@NonNull CreativeType<? extends T> primaryAd,
            @NonNull List<CreativeType<? extends T>> companions) {
        this.mMainAd = primaryAd;
        this.mCompanionAds = companions;
    }

    /**
     * Returns the events of the companion at the given index, or an empty list when the index is
     * out of range, negative included, so an empty companion list never throws.
     */
    @NonNull
    private List<TrackingEvent> getCompanionTrackingEventsForType(int position,
            @NonNull TrackingType trackingType) {
        for (int i = 0; i < mCompanionAds.size(); i++) {
            if (i == position) {
                CreativeType ad = mCompanionAds.get(i);
                return ad.getTrackingEventsForType(trackingType);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mMainAd.getAbsoluteEndPosition();
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mMainAd.getAbsoluteStartPosition();
    }

    @Override
    public int getCompanionCount() {
        return mCompanionAds.size();
    }

    @Nullable
    @Override
    public T getCompanionRawValue() {
        if (hasCompanions()) {
            // Only the first companion's raw value is returned, even when there are several.
            CreativeType<? extends T> companionType = mCompanionAds.get(0);
            return companionType.getRawValue();
        }
        return null;
    }

    @NonNull
    @Override
    public List<TrackingEvent> getCompanionTrackingEventsForType(
            @NonNull TrackingType trackingType) {
        // Always reads companion 0; an empty list yields an empty result.
        return getCompanionTrackingEventsForType(0, trackingType);
    }

    @Override
    public long getDuration() {
        return mMainAd.getDuration();
    }

    @NonNull
    @Override
    public List<TrackingEvent> getLinearTrackingEventsForType(
            @NonNull TrackingType creativeTrackingType) {

        return mMainAd.getTrackingEventsForType(creativeTrackingType);
    }

    @Nullable
    @Override
    public CreativeClicks getMainCreativeClicks() {
        return mMainAd.getCreativeClicks();
    }

    @Override
    @NonNull
    public T getMainCreativeRawValue() {
        return mMainAd.getRawValue();
    }

    @Override
    public long getSkipOffset() {
        return mMainAd.getSkipOffset();
    }

    @Override
    public Ad.Type getType() {
        return mMainAd.getType();
    }

    @Override
    public boolean hasCompanions() {
        return !mCompanionAds.isEmpty();
    }

    @Override
    public boolean isLinear() {
        // AdMapper accepts an ad only when this is true for its creative.
        return mMainAd.getType().equals(Ad.Type.LINEAR);
    }
}
