// Stand-in for the player SDK: the video view. It owns the event emitter, the source selection and
// playback controllers and a display component that plays in simulation. add() queues a video; the
// first one is set at once: its source is chosen by the installed selector, then "didSelectSource",
// "didSetSource" and "didSetVideo" are emitted. start/pause/seekTo emit "play"/"pause"/"seekTo",
// whose default handling is the display component's.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.controller.DefaultSourceSelectionController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the first add() after construction or clear() selects a source and emits the set events;
 * later videos are only queued. A selector that throws NoSourceFoundException ends this with one
 * ERROR event carrying the exception and its message. The stop, playing, position and duration
 * calls read the display component directly rather than going through events.
 */
public abstract class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final DefaultSourceSelectionController sourceController = new DefaultSourceSelectionController();
    private final VideoPlaybackController playbackController = new VideoPlaybackController(eventEmitter);
    private final List<Video> videos = new ArrayList<>();
    protected VideoDisplayComponent videoDisplay;
    private BrightcoveMediaController mediaController;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public DefaultSourceSelectionController getSourceController() {
        return sourceController;
    }

    public VideoPlaybackController getPlaybackController() {
        return playbackController;
    }

    public void setMediaController(BrightcoveMediaController controller) {
        if (mediaController != null) {
            removeView(mediaController);
        }
        mediaController = controller;
        if (controller != null) {
            addView(controller);
        }
    }

    public void add(Video video) {
        videos.add(video);
        if (videos.size() == 1) {
            setVideo(video);
        }
    }

    private void setVideo(Video video) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        try {
            Source source = sourceController.getSourceSelector().selectSource(video);
            properties.put("source", source);
        } catch (NoSourceFoundException e) {
            properties.put("errorMessage", e.getMessage());
            properties.put("error", e);
            eventEmitter.emit(EventType.ERROR, properties);
            return;
        }
        eventEmitter.emit(EventType.DID_SELECT_SOURCE, properties);
        eventEmitter.emit(EventType.DID_SET_SOURCE, properties);
        eventEmitter.emit(EventType.DID_SET_VIDEO, properties);
    }

    /** Stops playback and forgets the queued videos. */
    public void clear() {
        stopPlayback();
        videos.clear();
    }

    public void start() {
        eventEmitter.emit(EventType.PLAY);
    }

    public void pause() {
        eventEmitter.emit(EventType.PAUSE);
    }

    public void seekTo(int msec) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", msec);
        eventEmitter.emit(EventType.SEEK_TO, properties);
    }

    public void stopPlayback() {
        videoDisplay.stopPlayback();
    }

    public boolean isPlaying() {
        return videoDisplay.isPlaying();
    }

    public int getCurrentPosition() {
        return (int) videoDisplay.getPlayerCurrentPosition();
    }

    public int getDuration() {
        return videoDisplay.getDuration();
    }
}
