// Stand-in for the player SDK: the base activity of a player screen; subclasses set brightcoveVideoView
// after their layout is in place.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
    protected BaseVideoView brightcoveVideoView;
}
