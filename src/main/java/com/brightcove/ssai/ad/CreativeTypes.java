/*
 * Static factories that build BaseCreativeType instances for the two ad kinds CreativeMapper
 * produces. The two differ in their Ad.Type and in that only a companion carries a resource URI;
 * positions, skip offset, tracking map, clicks and the raw VAST object are passed through
 * unchanged.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;

class CreativeTypes {

    /**
     * Holds only static factories, so the private constructor blocks instantiation.
     */
    private CreativeTypes() {
    }

    /**
     * Creates a companion creative type.
     *
     * @param rawValue the original VAST model object the companion was mapped from
     * @return a new companion creative type
     */
    static <T> CreativeType createCompanion(long absoluteStartPosition,
                                                      long absoluteEndPosition,
                                                      long skipOffset,
                                                      @NonNull URI uri,
                                                      @NonNull Multimap<TrackingType, TrackingEvent> trackingEventsMap,
                                                      @Nullable CreativeClicks creativeClicks,
                                                      @NonNull T rawValue) {
        // The companion's start, end and skip offset come from its linear creative, and the uri
        // argument is its static resource.
        return new BaseCreativeType<>(Ad.Type.COMPANION,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                uri,
                trackingEventsMap,
                creativeClicks,
                rawValue);

    }

    static <T> CreativeType createLinear(long absoluteStartPosition,
                                         long absoluteEndPosition,
                                         long skipOffset,
                                         @NonNull Multimap<TrackingType, TrackingEvent> trackingEventsMap,
                                         @Nullable CreativeClicks creativeClicks,
                                         @NonNull T rawValue) {
        // A linear creative has no resource URI here, so null is passed in that slot. Its click
        // targets travel in creativeClicks instead.
        return new BaseCreativeType<>(Ad.Type.LINEAR,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                null, // uri
                trackingEventsMap,
                creativeClicks,
                rawValue);
    }
}
