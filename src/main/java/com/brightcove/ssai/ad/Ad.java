/*
 * Defines the contract for one ad on the stitched stream, generic over T, the type of the raw
 * parsed ad it was built from. It exposes absolute start and end positions on the stream timeline,
 * ad-level tracking events by kind, creative-level tracking events for the linear part or a
 * companion, click data, and the raw ad, creative and optional companion objects.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

public interface Ad<T> {
    enum Type {
        LINEAR, COMPANION, UNSUPPORTED
    }

    /**
     * Ad-level tracking kinds; AdMapper fills only IMPRESSION and ERROR.
     */
    enum TrackingType {
        UNSUPPORTED, IMPRESSION, ERROR
    }

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    int getCompanionCount();

    @Nullable
    CreativeClicks getCreativeClicks();

    /**
     * The first parameter is the package-level TrackingType used by creatives, which is a
     * different type from the nested Ad.TrackingType taken by getTrackingEvents.
     */
    @NonNull
    List<TrackingEvent> getCreativeTrackingEvents(@NonNull com.brightcove.ssai.ad.TrackingType creativeTrackingType,
            @NonNull Ad.Type adType);

    long getDuration();

    @NonNull
    String getId();

    @NonNull
    T getRawAd();

    @Nullable
    T getRawCompanion();

    @NonNull
    T getRawCreative();

    long getSkipOffset();

    @NonNull
    String getTitle();

    @NonNull
    List<TrackingEvent> getTrackingEvents(TrackingType type);

    boolean hasCompanions();

    boolean isLinear();
}
