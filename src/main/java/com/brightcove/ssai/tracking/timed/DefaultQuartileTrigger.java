/*
 * Fires the tracking events of one type when playback crosses a fixed fraction of the current
 * linear ad's duration. Each factory fixes the tracking type and fraction: creative view and start
 * at 0, then 0.25, 0.5 and 0.75. The check compares positions relative to the ad's start with the
 * rounded fraction point, then emits and returns the matching creative events.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class DefaultQuartileTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    /**
     * Fraction of the ad duration, from 0 to 0.75 across the factories, at which this trigger
     * fires.
     */
    private final double mPercentage;

    private final TrackingType mTrackingType;

    private DefaultQuartileTrigger(EventEmitter eventEmitter, TrackingType trackingType,
                                        double percentage) {
        mEventEmitter = eventEmitter;
        mTrackingType = trackingType;
        mPercentage = percentage;
    }

    /**
     * Shares fraction 0 with the start trigger, so both fire on the same crossing of the ad's
     * start.
     */
    static DefaultQuartileTrigger createCreativeViewTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.CREATIVE_VIEW, 0);
    }

    static DefaultQuartileTrigger createFirstQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.FIRST_QUARTILE, .25);
    }

    static DefaultQuartileTrigger createMidpointTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.MIDPOINT, .5);
    }

    static DefaultQuartileTrigger createStartTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.START, 0);
    }

    static DefaultQuartileTrigger createThirdQuartileTrigger(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.THIRD_QUARTILE, .75);
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                         long lastCheckedPosition,
                                                         long currentPosition) {
        // The block and ad are found at the current position, so a step that has already left the
        // ad reports nothing for that ad.
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPosition);
        if (timelineBlock != null && timelineBlock.isAd()) {
            Ad<?> ad = timelineBlock.getAdPod().getAdAt(currentPosition);
            if (ad != null && ad.isLinear()) {
                long adStartPosition = ad.getAbsoluteStartPosition();
                // Rounded to whole milliseconds; a 30000 ms ad at 0.25 gives 7500.
                long adPercentagePosition =
                        Math.round(ad.getDuration() * mPercentage);
                // Both positions are shifted to be relative to the ad start. With the ad at 60000,
                // a move from 67490 to 67510 becomes 7490 to 7510, which contains 7500. A last
                // position before the ad start gives a negative value, so a 0 fraction point can
                // still be crossed.
                long lastCheckedIntervalPosition = lastCheckedPosition - adStartPosition;
                long currentPositionInterval = currentPosition - adStartPosition;
                if (Triggers.isValueInBetween(adPercentagePosition, lastCheckedIntervalPosition,
                        currentPositionInterval)) {
                    return onEventTriggered(ad);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only LINEAR creative events of this trigger's type are emitted through Triggers and
     * returned.
     */
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(mTrackingType,
                Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, mTrackingType);
        return trackingEvents;
    }
}
