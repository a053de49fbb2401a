// Stand-in for the player SDK: plays the video view's current source in simulation on the main
// looper's clock. It does the default handling of "play", "pause" and "seekTo", and while playing
// emits "progress" every 250 ms and "completed" at the end of the duration.
package com.brightcove.player.display;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class VideoDisplayComponent {
    private static final int PROGRESS_INTERVAL_MS = 250;

    protected final EventEmitter eventEmitter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Source source;
    /** Milliseconds; -1 while unknown (or for a live stream). */
    private int duration = -1;
    private int position;
    private long playingSince;
    private boolean playing;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            int now = (int) getPlayerCurrentPosition();
            if (duration > 0 && now >= duration) {
                position = duration;
                stopPlayback();
                eventEmitter.emit(EventType.COMPLETED, props("duration", duration, "playheadPosition", duration));
            } else {
                eventEmitter.emit(EventType.PROGRESS, props("playheadPosition", now, "duration", duration));
                if (playing) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                }
            }
        }
    };

    public VideoDisplayComponent(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
        eventEmitter.on(EventType.DID_SET_SOURCE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                stopPlayback();
                onSourceSet((Video) event.properties.get("video"), (Source) event.properties.get("source"));
            }
        });
        EventListener playback = new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                switch (event.getType()) {
                    case EventType.PLAY:
                        play();
                        break;
                    case EventType.PAUSE:
                        pause();
                        break;
                    default:
                        seek(((Number) event.properties.get("seekPosition")).intValue());
                }
            }
        };
        eventEmitter.on(EventType.PLAY, playback);
        eventEmitter.on(EventType.PAUSE, playback);
        eventEmitter.on(EventType.SEEK_TO, playback);
    }

    protected void onSourceSet(Video video, Source source) {
        this.source = source;
        position = 0;
        Object known = video.getProperties().get("duration");
        duration = known instanceof Number && ((Number) known).intValue() > 0 ? ((Number) known).intValue() : -1;
    }

    /** Sets the duration learnt from the stream, unless the video already had one. */
    protected void onStreamDuration(int durationMs) {
        if (duration <= 0 && durationMs > 0) {
            duration = durationMs;
            eventEmitter.emit(EventType.VIDEO_DURATION_CHANGED, props("duration", duration));
        }
    }

    public long getPlayerCurrentPosition() {
        if (!playing) {
            return position;
        }
        // The position follows the looper clock alone, so playback never stalls on the network and
        // no buffering events are emitted, unlike the SDK playing a real stream.
        long now = position + SystemClock.uptimeMillis() - playingSince;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops the clock where it is, without an event. */
    public void stopPlayback() {
        position = (int) getPlayerCurrentPosition();
        playing = false;
        handler.removeCallbacks(progressTick);
    }

    private void play() {
        // Nothing to play, already playing, or at the end of the video.
        if (source == null || playing || (duration > 0 && position >= duration)) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        eventEmitter.emit(EventType.DID_PLAY, props("playheadPosition", position));
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    private void pause() {
        if (playing) {
            stopPlayback();
            eventEmitter.emit(EventType.DID_PAUSE, props("playheadPosition", position));
        }
    }

    private void seek(int seekPosition) {
        if (source == null) {
            return;
        }
        int target = Math.max(0, duration > 0 ? Math.min(seekPosition, duration) : seekPosition);
        position = target;
        playingSince = SystemClock.uptimeMillis();
        eventEmitter.emit(EventType.DID_SEEK_TO, props("seekPosition", seekPosition, "playheadPosition", target));
    }

    protected static Map<String, Object> props(Object... keysAndValues) {
        Map<String, Object> properties = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }
}
