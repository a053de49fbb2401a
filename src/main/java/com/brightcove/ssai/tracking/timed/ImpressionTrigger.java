/*
 * Reports a linear ad's impression events when playback crosses that ad's absolute start. It finds
 * the ad through the ad break at the current position, then emits one "sendImpression" event per
 * impression, carrying the raw impression object, and returns the events.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImpressionTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private ImpressionTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static ImpressionTrigger create(@NonNull EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new ImpressionTrigger(eventEmitter);
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                         long lastCheckedPosition,
                                                         long currentPosition) {
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPosition);
        if (timelineBlock != null && timelineBlock.isAd()) {
            // The ad is found through its ad break, not the pod directly as in the other triggers.
            AdBreak adBreak = timelineBlock.getAdPod().getAdBreakAt(currentPosition);
            if (adBreak != null) {
                Ad currentAd = adBreak.getAdAt(currentPosition);
                if (currentAd != null) {
                    long startPosition = currentAd.getAbsoluteStartPosition();
                    // The start must lie between the last checked and current positions, so once
                    // the playhead moves past it in one check, later checks within the ad do not
                    // fire again.
                    if (Triggers.isValueInBetween(startPosition, lastCheckedPosition, currentPosition)
                            && currentAd.isLinear()) {
                        return onEventTriggered(currentAd);
                    }
                }

            }
        }
        return Collections.emptyList();
    }

    /**
     * Impressions come from the ad's own Ad.TrackingType list, not creative events, and are
     * emitted one by one under the key "impression" instead of through Triggers.
     */
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getTrackingEvents(Ad.TrackingType.IMPRESSION);
        for (TrackingEvent event : trackingEvents) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("impression", event.getRawEvent());
            mEventEmitter.emit("sendImpression", properties);
        }
        return trackingEvents;
    }
}
