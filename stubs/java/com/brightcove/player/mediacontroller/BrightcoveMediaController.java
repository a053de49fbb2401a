// Stand-in for the player SDK: a plain control bar over the video view. It inflates the given layout
// and writes the play state into its "play_state" TextView and the time (with any ad markers) into its
// "time" TextView. A "setMediaControllerConfig" event swaps in the config's layout, and
// "restoreDefaultMediaController" brings back the given one; its listeners do default handling, so
// they see progress as other listeners left it and skip progress whose default was prevented.
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The controller only displays state and emits nothing, unlike the SDK's controller, whose play
 * button and seek bar emit play, pause and seek events.
 */
public class BrightcoveMediaController extends FrameLayout {
    private final int defaultLayoutId;
    private TextView playState;
    private TextView time;
    private String state = "";
    private int playhead;
    private int duration = -1;
    private List<?> markers = new ArrayList<>();

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        super(videoView.getContext());
        defaultLayoutId = layoutId;
        showLayout(layoutId);
        EventListener listener = new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                onEvent(event);
            }
        };
        for (String type : new String[]{EventType.DID_PLAY, EventType.DID_PAUSE, EventType.COMPLETED,
                EventType.PROGRESS, EventType.AD_PROGRESS, EventType.DID_SEEK_TO, EventType.VIDEO_DURATION_CHANGED,
                EventType.SET_MARKERS, EventType.SET_MEDIA_CONTROLLER_CONFIG, EventType.RESTORE_DEFAULT_MEDIA_CONTROLLER}) {
            videoView.getEventEmitter().on(type, listener);
        }
    }

    /** True on a television UI mode. */
    public static boolean checkTvMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void onEvent(Event event) {
        String type = event.getType();
        if (EventType.SET_MARKERS.equals(type)) {
            markers = (List<?>) event.properties.get("markerList");
        } else if (type.equals(EventType.SET_MEDIA_CONTROLLER_CONFIG) || type.equals(EventType.RESTORE_DEFAULT_MEDIA_CONTROLLER)) {
            MediaControllerConfig config = (MediaControllerConfig) event.properties.get("mediaControllerConfig");
            showLayout(config.getLayoutId() != 0 ? config.getLayoutId() : defaultLayoutId);
            duration = config.getInitialDuration();
            playhead = config.getInitialPlayheadPosition();
        } else {
            if (type.equals(EventType.DID_PLAY)) {
                state = "Playing";
            } else if (type.equals(EventType.DID_PAUSE)) {
                state = "Paused";
            } else if (type.equals(EventType.COMPLETED)) {
                state = "Ended";
            }
            if (event.properties.get("duration") instanceof Number) {
                duration = event.getIntegerProperty("duration");
            }
            if (event.properties.get("playheadPosition") instanceof Number) {
                playhead = event.getIntegerProperty("playheadPosition");
            }
        }
        update();
    }

    private void showLayout(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        playState = findText("play_state");
        time = findText("time");
        update();
    }

    private TextView findText(String name) {
        View view = findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
        return view instanceof TextView ? (TextView) view : null;
    }

    private void update() {
        if (playState != null) {
            playState.setText(state);
        }
        if (time != null) {
            StringBuilder text = new StringBuilder(format(playhead));
            if (duration >= 0) {
                text.append(" / ").append(format(duration));
            }
            if (!markers.isEmpty()) {
                text.append("  ads at");
                for (Object marker : markers) {
                    text.append(' ').append(format(((Number) marker).intValue()));
                }
            }
            time.setText(text);
        }
    }

    private static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
