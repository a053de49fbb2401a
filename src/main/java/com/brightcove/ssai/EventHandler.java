package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles and listens for events and unifies appropriate internal events.
 */
@Emits(events = {
        "adBreakStarted",
        "adBreakCompleted",
        "adPaused",
        "adResumed"
})
@ListensFor(events = {
        "didPlay",
        "didPause",
        "completed"
})
class EventHandler extends AbstractComponent implements AdPodListener {

    /**
     * Set of {@code PlaybackListener(s)} to be notified on playback events.
     */
    private final Set<PlaybackListener> playbackListeners = new HashSet<>();

    /**
     * Used to handle and emit the "adPaused" and "adResumed" events.
     */
    private final TimelineManager mTimelineManager;

    /**
     * Listen to regular playback events and relay them.
     */
    private PlaybackListener mPlaybackListener = new PlaybackListener() {

        /**
         * Content has completed playback.
         *
         * @param duration the duration of the content.
         */
        @Override
        public void onComplete(long duration) {
            // This iterates a HashSet, so the order is unspecified. A listener that adds or
            // removes listeners during the callback causes a ConcurrentModificationException.
            for (PlaybackListener playbackListener : playbackListeners) {
                playbackListener.onComplete(duration);
            }
        }

        /**
         * Content playback has been paused at the specified position.
         *
         * @param position the playback position of the content at which playback
         *                 has been paused
         */
        @Override
        public void onPause(long position) {
            for (PlaybackListener playbackListener : playbackListeners) {
                playbackListener.onPause(position);
            }
        }

        /**
         * Content playback has started.
         *
         * @param position the playback position of the content at which playback
         *                 has started
         */
        @Override
        public void onPlay(long position) {
            for (PlaybackListener playbackListener : playbackListeners) {
                playbackListener.onPlay(position);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param eventEmitter {@link EventEmitter} used to communicate with the host {@code EventEmitter}.
     */
    EventHandler(@NonNull EventEmitter eventEmitter, @NonNull TimelineManager timelineManager) {
        super(eventEmitter, EventHandler.class);
        mTimelineManager = timelineManager;
        // The listener field is declared further down, but instance field initializers run before
        // this constructor body, so it is already set here.
        addListener("didPlay", mPlaybackEventHandler);
        addListener("didPause", mPlaybackEventHandler);
        addListener("completed", mPlaybackEventHandler);
    }

    /**
     * @param map original event properties
     * @return copy of the original map with added info about a playing {@link Ad}
     */
    @NonNull
    private Map<String, Object> copyPropertiesAndAppendAdInfo(Map<String, Object> map) {
        // The event's own map stays untouched. If no ad is playing, the copy goes out with no
        // "adId" or "adTitle".
        Map<String, Object> newMap = new HashMap<>(map);
        Ad ad = mTimelineManager.getPlayingAd();
        if (ad != null) {
            newMap.put("adId", ad.getId());
            newMap.put("adTitle", ad.getTitle());
        }
        return newMap;
    }

    /**
     * Evaluates the given {@code Event} and relays an "adPaused" event if there is
     * an {@code Ad} currently playing.
     *
     * @param event The {@code Event} that triggered this evaluation.
     */
    private void emitAdPauseEvent(@NonNull Event event) {
        // Pauses outside an ad are only relayed to playback listeners and never produce
        // "adPaused".
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adPaused",
                    copyPropertiesAndAppendAdInfo(event.properties));
        }
    }

    /**
     * Evaluates the given {@code Event} and relays an "adResumed" event if there is
     * an {@code Ad} currently playing.
     *
     * @param event The {@code Event} that triggered this evaluation.
     */
    private void emitAdResumeEvent(@NonNull Event event) {
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adResumed",
                    copyPropertiesAndAppendAdInfo(event.properties));
        }
    }

    /**
     * Adds a {@code PlaybackListener} to be notified of playback events.
     *
     * @param listener {@code PlaybackListener} to add to the listener set
     */
    public void addPlaybackListener(@NonNull PlaybackListener listener) {
        // Adding the same listener twice has no effect, because a set notifies each listener only
        // once.
        playbackListeners.add(listener);
    }

    /**
     * Handles an event when an {@link AdPod} finished playing.
     */
    @Override
    public void onAdPodEnded(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        // Casting long to int keeps only the low 32 bits, so values above 2147483647 wrap to
        // negative numbers.
        properties.put("duration", (int) adPod.getDuration());
        // At the end of a pod the playhead sits at its full duration, so both keys carry the same
        // value.
        properties.put("playheadPosition", (int) adPod.getDuration());
        properties.put("stitchedPosition", (int) adPod.getAbsoluteEndPosition());
        properties.put("adPod", adPod);
        eventEmitter.emit("adBreakCompleted", properties);
    }

    /**
     * Handles an event when an {@link AdPod} started playing.
     */
    @Override
    public void onAdPodStarted(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("duration", (int) adPod.getDuration());
        properties.put("playheadPosition", 0);
        // A pod always starts at playhead 0, and its stitched position is its absolute start on
        // the combined timeline.
        properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
        properties.put("adPod", adPod);
        eventEmitter.emit("adBreakStarted", properties);
    }

    /**
     * Removes all {@code PlaybackListeners} from receiving playback notifications.
     */
    public void removeAllPlaybackListeners() {
        playbackListeners.clear();
    }

    /**
     * Handles an event to remove all listeners used with this {@code EventHandler}.
     */
    @Override
    public void removeListeners() {
        // The emitter listeners are detached first, so no playback event reaches the set while it
        // is being cleared.
        super.removeListeners();
        removeAllPlaybackListeners();
    }

    /**
     * Removes the given listener from those receiving playback notifications.
     *
     * @param listener {@code PlaybackListener} to remove from the listener set
     */
    public void removePlaybackListener(@NonNull PlaybackListener listener) {
        // Removing a listener that was never added does nothing.
        playbackListeners.remove(listener);
    }

    /**
     * Listen to regular playback events and relay them.
     */
    private com.brightcove.player.event.EventListener mPlaybackEventHandler =
            new com.brightcove.player.event.EventListener() {

                /**
                 * Processes the given {@code Event} and relays an appropriate event.
                 *
                 * @param event The {@code Event} to be processed.
                 */
                @Override
                public void processEvent(Event event) {
                    switch (event.getType()) {
                        case "didPlay":
                            // The integer property widens to long. Listeners are told first, so
                            // they see the new state before "adResumed" goes out.
                            mPlaybackListener.onPlay(event.getIntegerProperty("playheadPosition"));
                            emitAdResumeEvent(event);
                            break;
                        case "didPause":
                            mPlaybackListener.onPause(event.getIntegerProperty("playheadPosition"));
                            emitAdPauseEvent(event);
                            break;
                        // Completion has no ad counterpart and only reaches playback listeners.
                        case "completed":
                            mPlaybackListener.onComplete(event.getIntegerProperty("duration"));
                            break;
                    }
                }
            };
}
