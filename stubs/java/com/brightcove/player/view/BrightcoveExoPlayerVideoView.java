// Stand-in for the player SDK: the video view whose display component drives the media player
// library stand-in. Inflatable from a layout.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoDisplay = new ExoPlayerVideoDisplayComponent(getEventEmitter());
    }
}
