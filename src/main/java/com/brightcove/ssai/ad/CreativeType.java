/*
 * Describes one mapped creative: its absolute start and end on the timeline, duration, skip
 * offset, clicks, optional resource URI, tracking events looked up by type, and the VAST object it
 * came from, typed as T. UNSUPPORTED is the placeholder used when a payload has no linear
 * creative.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.Collections;
import java.util.List;

interface CreativeType<T> {

    /**
     * A single shared instance, so callers can test for it with ==. It reports -1 for every
     * position, duration and skip offset, null for clicks, raw value and URI, and an empty
     * tracking list for every type.
     */
    CreativeType UNSUPPORTED = new CreativeType<Object>() {
        @Override
        public long getAbsoluteEndPosition() {
            return -1;
        }

        @Override
        public long getAbsoluteStartPosition() {
            return -1;
        }

        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public long getDuration() {
            return -1;
        }

        @Override
        public Object getRawValue() {
            return null;
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @Override
        public List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType creativeTrackingType) {
            return Collections.emptyList();
        }

        @Override
        public Ad.Type getType() {
            return Ad.Type.UNSUPPORTED;
        }

        @Override
        public URI getUri() {
            return null;
        }
    };

    long getAbsoluteEndPosition();

    long getAbsoluteStartPosition();

    @Nullable
    CreativeClicks getCreativeClicks();

    long getDuration();

    T getRawValue();

    long getSkipOffset();

    @NonNull
    List<TrackingEvent> getTrackingEventsForType(@NonNull TrackingType creativeTrackingType);

    @NonNull
    Ad.Type getType();

    @Nullable
    URI getUri();
}
