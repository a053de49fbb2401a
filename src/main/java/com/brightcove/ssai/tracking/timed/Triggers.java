package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default set of timed triggers and the helpers they share.
 */
public final class Triggers {

    private Triggers() {
        // Not instantiable
    }

    /**
     * Half-open: from is included and to is not, so over consecutive ticks each value is crossed
     * exactly once.
     */
    public static boolean isValueInBetween(long value, long from, long to) {
        return from <= value && value < to;
    }

    /**
     * Emits one "sendTracking" event per tracking event, with its type and raw tracking object.
     * Informational only: the beacons themselves are sent by the {@link TimedTracker}.
     */
    static void emitTrackingEvents(@NonNull EventEmitter eventEmitter,
                                   @NonNull List<TrackingEvent> trackingEvents,
                                   @NonNull TrackingType trackingType) {
        for (TrackingEvent trackingEvent : trackingEvents) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("trackingType", trackingType);
            properties.put("tracking", trackingEvent.getRawEvent());
            eventEmitter.emit("sendTracking", properties);
        }
    }

    /**
     * Impression, creativeView, start, the quartiles, complete and the progress offsets, in that
     * order.
     */
    @NonNull
    public static List<TimedTrackingTrigger> create(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return Arrays.<TimedTrackingTrigger>asList(
                ImpressionTrigger.create(eventEmitter),
                DefaultQuartileTrigger.createCreativeViewTrigger(eventEmitter),
                DefaultQuartileTrigger.createStartTrigger(eventEmitter),
                DefaultQuartileTrigger.createFirstQuartileTrigger(eventEmitter),
                DefaultQuartileTrigger.createMidpointTrigger(eventEmitter),
                DefaultQuartileTrigger.createThirdQuartileTrigger(eventEmitter),
                CompletedTrigger.create(eventEmitter),
                ProgressTrigger.create(eventEmitter));
    }
}
