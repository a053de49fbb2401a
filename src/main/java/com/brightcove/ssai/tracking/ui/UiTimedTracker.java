/*
 * Registers five listeners on the event emitter. Pause, resume and skip find the linear ad under a
 * stitched position through the tracker's timeline and send that ad's linear events of the
 * matching type. A skip also marks the ad on the TimedTracker, so its completion is dropped later.
 * Clicks turn each tracking click that has a URI into a tracking event, and a rendered companion
 * sends the companion creativeView events of the ad carried in the event.
 */
package com.brightcove.ssai.tracking.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;
import com.brightcove.ssai.tracking.timed.TimedTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds to a {@link TimedTracker} the beacons that follow the user rather than the playhead: pause,
 * resume, skip, click tracking and the companion's creativeView. They go out through the same
 * tracker.
 */
@Emits(events = {})
@ListensFor(events = {
        "adPaused",
        "adResumed",
        "skipAd",
        "clickLinearCreative",
        "renderedCompanion"
})
public class UiTimedTracker extends AbstractComponent {

    private final TimedTracker mTimedTracker;

    private UiTimedTracker(@NonNull EventEmitter eventEmitter, @NonNull TimedTracker timedTracker) {
        super(eventEmitter, UiTimedTracker.class);
        mTimedTracker = timedTracker;
        // Each listener instance is bound to one tracking type, so the same class serves three
        // events.
        addListener("adPaused", new LinearTrackingListener(TrackingType.PAUSE));
        addListener("adResumed", new LinearTrackingListener(TrackingType.RESUME));
        addListener("skipAd", new LinearTrackingListener(TrackingType.SKIP));
        addListener("clickLinearCreative", new ClickTrackingListener());
        addListener("renderedCompanion", new CompanionViewListener());
    }

    public static UiTimedTracker create(@NonNull EventEmitter eventEmitter,
                                        @NonNull TimedTracker timedTracker) {
        // Checked when the tracker is created, so a missing dependency fails here rather than on
        // the first event.
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timedTracker, "TimedTracker cannot be null");
        return new UiTimedTracker(eventEmitter, timedTracker);
    }

    /**
     * The tracker to register with the ticker; this class does not register it.
     */
    public TimedTracker getTimedTracker() {
        return mTimedTracker;
    }

    @Nullable
    private Ad<?> findAdAt(long playheadPosition) {
        // Two lookups: first the pod covering the stitched position, then the ad inside it. The
        // result is null when no pod covers the position or the pod reports no ad there.
        AdPod adPod = mTimedTracker.getTimeline().getAdPodAt(playheadPosition);
        return adPod != null ? adPod.getAdAt(playheadPosition) : null;
    }

    private class LinearTrackingListener implements EventListener {

        private final TrackingType mTrackingType;

        LinearTrackingListener(TrackingType trackingType) {
            mTrackingType = trackingType;
        }

        @Override
        public void processEvent(Event event) {
            // Pause and resume carry the stitched playhead. A skip carries the ad's end, where the
            // next ad would be found, so the skipped ad is looked up at the last tick instead.
            long position = event.properties.containsKey("playheadPosition")
                    ? event.getIntegerProperty("playheadPosition")
                    : mTimedTracker.getLastPlayheadPosition();
            Ad<?> ad = findAdAt(position);
            // Non-linear ads, and positions outside any ad, send nothing, and a skip there is not
            // recorded.
            if (ad != null && ad.isLinear()) {
                mTimedTracker.track(ad.getCreativeTrackingEvents(mTrackingType, Ad.Type.LINEAR));
                if (mTrackingType == TrackingType.SKIP) {
                    // The TimedTracker keeps only one skipped ad, so a second skip before the
                    // first ad's end replaces it.
                    mTimedTracker.onAdSkipped(ad);
                }
            }
        }
    }

    private class ClickTrackingListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            Object creativeClicks = event.properties.get("creativeClicks");
            // Any other or missing value is ignored. Clicks without a URI are left out, and an
            // empty list sends nothing through track.
            if (creativeClicks instanceof CreativeClicks) {
                List<TrackingEvent> trackingEvents = new ArrayList<>();
                for (Click click : ((CreativeClicks) creativeClicks).getClickTrackingList()) {
                    if (click.getURI() != null) {
                        trackingEvents.add(TrackingEvent.create(click.getURI(), click));
                    }
                }
                mTimedTracker.track(trackingEvents);
            }
        }
    }

    private class CompanionViewListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            // The ad is read from the event's ssaiAd property rather than looked up at the
            // playhead; when none is given, nothing is sent.
            Ad<?> ad = event.getProperty("ssaiAd", Ad.class);
            if (ad != null) {
                mTimedTracker.track(ad.getCreativeTrackingEvents(TrackingType.CREATIVE_VIEW,
                        Ad.Type.COMPANION));
            }
        }
    }
}
