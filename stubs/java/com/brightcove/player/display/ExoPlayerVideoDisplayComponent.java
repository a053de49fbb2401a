// Stand-in for the player SDK: the display component backed by the media player library stand-in.
// When a video is set and nobody prepared the player meanwhile, it prepares the player with the
// selected HLS source; the stream's audio languages become an "audioTracks" event, and its length the
// duration when the video had none. It does the default handling of "selectAudioTrack".
package com.brightcove.player.display;

import android.net.Uri;
import android.util.Log;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent implements SimpleExoPlayer.PlaylistListener {
    private static final String TAG = "ExoPlayerVideoDisplay";

    private final SimpleExoPlayer exoPlayer = new SimpleExoPlayer(this);
    private Source selectedSource;
    private List<String> audioTracks = new ArrayList<>();
    private String selectedAudioTrack;

    public ExoPlayerVideoDisplayComponent(EventEmitter eventEmitter) {
        super(eventEmitter);
        EventListener defaults = new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (EventType.DID_SET_VIDEO.equals(event.getType())) {
                    // A listener of didSetVideo may have prepared the player with its own source.
                    if (exoPlayer.getMediaSource() == null && selectedSource != null
                            && selectedSource.getDeliveryType() == DeliveryType.HLS) {
                        exoPlayer.prepare(new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(
                                System.getProperty("http.agent"))).createMediaSource(Uri.parse(selectedSource.getUrl())));
                    }
                } else {
                    Object track = event.properties.get("track");
                    if (audioTracks.contains(track)) {
                        selectedAudioTrack = (String) track;
                        Log.i(TAG, "Audio track selected: " + selectedAudioTrack);
                    } else {
                        Log.w(TAG, "No audio track " + track + " in " + audioTracks);
                    }
                }
            }
        };
        eventEmitter.on(EventType.DID_SET_VIDEO, defaults);
        eventEmitter.on(EventType.SELECT_AUDIO_TRACK, defaults);
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    @Override
    protected void onSourceSet(Video video, Source source) {
        super.onSourceSet(video, source);
        selectedSource = source;
        audioTracks = new ArrayList<>();
        selectedAudioTrack = null;
        exoPlayer.stop();
    }

    @Override
    public void onPlaylistLoaded(List<String> audioLanguages, long durationMs) {
        audioTracks = new ArrayList<>(audioLanguages);
        onStreamDuration((int) durationMs);
        eventEmitter.emit(EventType.AUDIO_TRACKS, props("tracks", new ArrayList<>(audioLanguages)));
    }

    @Override
    public void onPlaylistError(Exception error) {
        eventEmitter.emit(EventType.ERROR, props("errorMessage", "Cannot load the stream: " + error.getMessage(), "error", error));
    }
}
