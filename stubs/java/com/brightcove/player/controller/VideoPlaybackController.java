// Stand-in for the player SDK: the video view's playback controller, a component on the view's emitter.
package com.brightcove.player.controller;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

public class VideoPlaybackController extends AbstractComponent {
    private boolean adsDisabled;

    public VideoPlaybackController(EventEmitter eventEmitter) {
        super(eventEmitter, VideoPlaybackController.class);
    }

    /** True while ad playback, which might otherwise follow a seek, is turned off. */
    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }
}
