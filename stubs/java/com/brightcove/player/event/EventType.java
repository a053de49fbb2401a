// Stand-in for the player SDK: the names of the events the stand-in player and its callers use.
package com.brightcove.player.event;

public final class EventType {
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String SEEK_TO = "seekTo";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String PROGRESS = "progress";
    public static final String COMPLETED = "completed";
    public static final String DID_SELECT_SOURCE = "didSelectSource";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String VIDEO_DURATION_CHANGED = "videoDurationChanged";
    public static final String AUDIO_TRACKS = "audioTracks";
    public static final String SELECT_AUDIO_TRACK = "selectAudioTrack";
    public static final String ERROR = "error";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String SET_MARKERS = "setMarkers";
    public static final String SET_MEDIA_CONTROLLER_CONFIG = "setMediaControllerConfig";
    public static final String RESTORE_DEFAULT_MEDIA_CONTROLLER = "restoreDefaultMediaController";
    public static final String AD_PROGRESS = "adProgress";

    private EventType() {
    }
}
