/*
 * Emits the PROGRESS events of the current linear ad whose offsets fall between the last checked
 * and current positions. Each event's offset is taken relative to the ad's absolute start, so
 * several events can fire in one check and the rest wait for later ones.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProgressTrigger implements TimedTrackingTrigger {

    private final EventEmitter mEventEmitter;

    private ProgressTrigger(@NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    static ProgressTrigger create(@NonNull EventEmitter eventEmitter) {
        return new ProgressTrigger(eventEmitter);
    }

    @NonNull
    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                         long lastCheckedPosition,
                                                         long currentPosition) {
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPosition);
        if (timelineBlock != null && timelineBlock.isAd()) {
            Ad<?> ad = timelineBlock.getAdPod().getAdAt(currentPosition);
            if (ad != null && ad.isLinear()) {
                long adStartPosition = ad.getAbsoluteStartPosition();
                // Created only on the first match, so a check with no matches allocates nothing.
                List<TrackingEvent> filteredList = null;
                List<TrackingEvent> progressTrackingEvents = ad.getCreativeTrackingEvents(
                        TrackingType.PROGRESS, Ad.Type.LINEAR);
                for (TrackingEvent trackingEvent : progressTrackingEvents) {
                    // Turns the event's ad-relative offset into a timeline position: an ad
                    // starting at 120000 with an offset of 5000 gives 125000, which a move from
                    // 124990 to 125010 crosses.
                    long offset = adStartPosition + trackingEvent.getOffset();
                    if (Triggers.isValueInBetween(offset, lastCheckedPosition, currentPosition)) {
                        if (filteredList == null) {
                            filteredList = new ArrayList<>();
                        }
                        filteredList.add(trackingEvent);
                    }
                }
                // Nothing is emitted when no offset was crossed.
                if (filteredList == null) {
                    return Collections.emptyList();
                }
                return onEventTriggered(filteredList);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Emits the matched events together under PROGRESS and returns the same list.
     */
    private List<TrackingEvent> onEventTriggered(List<TrackingEvent> filteredList) {
        Triggers.emitTrackingEvents(mEventEmitter, filteredList, TrackingType.PROGRESS);
        return filteredList;
    }

}
