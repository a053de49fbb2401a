// Stand-in for the media player library: the player interface.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer {
    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);
}
