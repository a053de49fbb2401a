package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Decides which tracking events a move of the playhead has crossed.
 */
public interface TimedTrackingTrigger {

    /**
     * @return the tracking events to send for the move from lastCheckedPosition to
     * currentPosition, or an empty list.
     */
    @NonNull
    List<TrackingEvent> getTriggeredTrackingEvent(@NonNull Timeline timeline,
                                                  long lastCheckedPosition,
                                                  long currentPosition);
}
