/*
 * Reports an ad's COMPLETE tracking events when playback moves past the end of the linear ad that
 * was playing at the previously checked position. On a match it emits the events through Triggers
 * and returns them; otherwise it returns an empty list.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CompletedTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private CompletedTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static CompletedTrigger create(@NonNull EventEmitter eventEmitter) {
        return new CompletedTrigger(eventEmitter);
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                         long lastCheckedPosition,
                                                         long currentPosition) {
        // With no movement there is nothing to cross, so no check is made.
        if (lastCheckedPosition != currentPosition) {
            // The block is looked up at the last checked position rather than the current one,
            // because by now the playhead may already have left the ad for content.
            TimelineBlock timelineBlock = timeline.getTimelineBlockAt(lastCheckedPosition);
            if (timelineBlock != null && timelineBlock.isAd()) {
                Ad ad = timelineBlock.getAdPod().getAdAt(lastCheckedPosition);
                if (ad != null) {
                    long adEndPosition = ad.getAbsoluteEndPosition();
                    long totalTimelineLength = timeline.getTotalLength();
                    // Fires when the ad end falls between the two positions, when the playhead
                    // sits exactly on the ad end, or when it has reached the timeline's total
                    // length. For an ad ending at 30000, a move from 29990 to 30010 crosses the
                    // end.
                    if (Triggers.isValueInBetween(adEndPosition, lastCheckedPosition,
                            currentPosition) ||
                            isExactlyEndOfAd(adEndPosition, currentPosition) ||
                            isEndOfLastPostRoll(totalTimelineLength, currentPosition)) {
                        return onEventTriggered(ad);
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    private boolean isExactlyEndOfAd(long adEndTime, long currentPosition) {
        return currentPosition == adEndTime;
    }

    /**
     * Also fires for the ad being played when playback reaches or passes the end of the whole
     * timeline, even if the ad end itself was not crossed.
     */
    private boolean isEndOfLastPostRoll(long totalTimelineLength, long currentPosition) {
        return currentPosition >= totalTimelineLength;
    }

    /**
     * Only LINEAR creative events are used; the list from the ad is emitted and returned
     * unchanged, so an empty list emits nothing to report.
     */
    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(TrackingType.COMPLETE,
                Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, TrackingType.COMPLETE);
        return trackingEvents;
    }
}
