package com.brightcove.ssai.player;

/**
 * Told about the player's play, pause and completion, with stitched positions in ms.
 */
public interface PlaybackListener {

    void onPlay(long position);

    void onPause(long position);

    void onComplete(long duration);
}
