package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * The creatives of one ad: a main (linear) creative and its companions. T is the type of the raw
 * values they were mapped from.
 */
interface Creative<T> {

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    long getSkipOffset();

    int getCompanionCount();

    boolean hasCompanions();

    boolean isLinear();

    Ad.Type getType();

    @Nullable
    T getCompanionRawValue();

    @NonNull
    T getMainCreativeRawValue();

    @Nullable
    CreativeClicks getMainCreativeClicks();

    @NonNull
    List<TrackingEvent> getLinearTrackingEventsForType(@NonNull TrackingType trackingType);

    @NonNull
    List<TrackingEvent> getCompanionTrackingEventsForType(@NonNull TrackingType trackingType);
}
