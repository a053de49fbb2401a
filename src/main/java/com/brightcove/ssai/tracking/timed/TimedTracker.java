/*
 * Runs once per tick. Each trigger, in list order, is asked for the events crossed between the
 * previous and current stitched positions. The combined list drops a skipped ad's completion and
 * is handed to the TrackerDatasource. The UI tracker sends user-driven events through track and
 * marks skips through onAdSkipped, which this class reads on the first later tick that reaches
 * that ad's end.
 */
package com.brightcove.ssai.tracking.timed;

import androidx.annotation.NonNull;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * On every tick, collects the tracking events the triggers report and sends them through the
 * {@link TrackerDatasource}.
 */
public class TimedTracker implements TickerObserver {

    private static final String TAG = TimedTracker.class.getSimpleName();

    private final Timeline mTimeline;

    private final TrackerDatasource mTrackerDatasource;

    private final List<TimedTrackingTrigger> mTriggers;

    private long mLastPlayheadPosition;

    /**
     * The ad skipped last, until a tick reaches its end; its completion is not tracked.
     */
    private Ad<?> mSkippedAd;

    /**
     * Success needs no action; a failed batch is only logged.
     */
    private final SSAICallback<List<TrackingEvent>> mTrackingCallback =
            new SSAICallback<List<TrackingEvent>>() {
                @Override
                public void onSuccess(@NonNull List<TrackingEvent> result) {
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    Log.e(TAG, throwable.getMessage());
                }
            };

    private TimedTracker(Timeline timeline, TrackerDatasource trackerDatasource,
                         List<TimedTrackingTrigger> triggers) {
        mTimeline = timeline;
        mTrackerDatasource = trackerDatasource;
        mTriggers = triggers;
    }

    public static TimedTracker create(@NonNull Timeline timeline,
                                      @NonNull TrackerDatasource trackerDatasource,
                                      @NonNull List<TimedTrackingTrigger> triggers) {
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        Objects.requireNonNull(trackerDatasource, "TrackerDatasource cannot be null");
        Objects.requireNonNull(triggers, "Triggers cannot be null");
        return new TimedTracker(timeline, trackerDatasource, triggers);
    }

    @Override
    public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
        // Stored before the triggers run, so the UI tracker can look up the ad at the last tick,
        // for example when a skip event carries the ad's end instead of the playhead.
        mLastPlayheadPosition = currentPlayheadPositionMillis;
        List<TrackingEvent> trackingEvents = new ArrayList<>();
        for (TimedTrackingTrigger trigger : mTriggers) {
            trackingEvents.addAll(trigger.getTriggeredTrackingEvent(mTimeline,
                    lastPlayheadPositionMillis, currentPlayheadPositionMillis));
        }
        // Only linear COMPLETE events are removed, and only on the tick that reaches the skipped
        // ad's end. For example, an ad ending at 30000 ms is skipped, the seek lands at 29999, and
        // the next tick to 30200 crosses 30000: events equal to that ad's complete beacons are
        // dropped, while any other triggered events still go out.
        if (mSkippedAd != null && currentPlayheadPositionMillis >= mSkippedAd.getAbsoluteEndPosition()) {
            trackingEvents.removeAll(mSkippedAd.getCreativeTrackingEvents(TrackingType.COMPLETE,
                    Ad.Type.LINEAR));
            // Cleared so that a later ad is not filtered.
            mSkippedAd = null;
        }
        track(trackingEvents);
    }

    /**
     * Sends the given events; an empty list sends nothing.
     */
    public void track(@NonNull List<TrackingEvent> trackingEvents) {
        if (!trackingEvents.isEmpty()) {
            mTrackerDatasource.track(trackingEvents, mTrackingCallback);
        }
    }

    /**
     * Marks the ad as skipped, so reaching its end sends no completion.
     */
    public void onAdSkipped(@NonNull Ad<?> ad) {
        mSkippedAd = ad;
    }

    @NonNull
    public Timeline getTimeline() {
        return mTimeline;
    }

    /**
     * The stitched position of the last tick, in ms.
     */
    public long getLastPlayheadPosition() {
        return mLastPlayheadPosition;
    }
}
