/*
 * Rewrites player progress, completion and duration events so the progress bar follows SSAI timing
 * from the timeline manager. Progress events get a duration and playhead relative to the current
 * segment. During an ad, the progress event is stopped and re-emitted as "adProgress", which
 * AdOverlayHandler consumes. Completion and duration-change events are set to report the content
 * length.
 */
package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.NumberUtil;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.timeline.TimelineManager;

/**
 * This changes the progress bar behavior to account for SSAI specific behavior.
 */
@Emits(events = {"adProgress"})
@ListensFor(events = {"progress",
                      "completed",
                      "videoDurationChanged"})
class ProgressUIHandler extends AbstractComponent {
    private TimelineManager mTimelineManager;

    ProgressUIHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter);
        mTimelineManager = timelineManager;

        addListener("progress", new ProgressEventHandler());
        addListener("completed", new CompletedEventHandler());
        addListener("videoDurationChanged", new VideoDurationChangedEventHandler());
    }

    private class ProgressEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Keeps the original playhead position as "originalPlayheadPosition" because
            // the two lines below overwrite it.
            int playheadPosition = event.getIntegerProperty("playheadPosition");

            event.properties.put("duration",
                    NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativeDuration()));
            event.properties.put("playheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getCurrentRelativePlayheadPosition()));
            event.properties.put("originalPlayheadPosition", playheadPosition);

            // Stopping propagation and the default action keeps ad progress away from the normal
            // progress handling; the same properties map, now holding both positions, is
            // re-emitted as adProgress.
            if (mTimelineManager.isPlayingAd()) {
                event.stopPropagation();
                event.preventDefault();

                Ad ad = mTimelineManager.getPlayingAd();
                // If the timeline reports an ad but returns no Ad object, empty strings are sent
                // for the id and title.
                event.properties.put("adId", (ad == null) ? "" : ad.getId());
                event.properties.put("adTitle", (ad == null) ? "" : ad.getTitle());

                eventEmitter.emit("adProgress", event.properties);
            }
        }
    }

    private class CompletedEventHandler implements EventListener {

        @Override
        public void processEvent(Event completedEvent) {
            // Duration and playhead are both set to the content length, so a completed video shows
            // a full bar on the content scale.
            completedEvent.properties.put("duration",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
            completedEvent.properties.put("playheadPosition",
                    NumberUtil.safeLongToInt(mTimelineManager.getContentLength()));
        }
    }

    private class VideoDurationChangedEventHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // Duration changes are overwritten with the content length, keeping the bar's scale
            // the same as the one completion reports.
            int duration = NumberUtil.safeLongToInt(mTimelineManager.getContentLength());
            event.properties.put("duration", duration);
        }
    }
}
