/*
 * Builds Ticker instances from a video view, handing the ticker the view's video display component
 * as its only source of playhead positions.
 */
package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

import com.brightcove.player.view.BaseVideoView;

public final class TickerFactory {

    private TickerFactory() {
        // Not instantiable
    }

    @NonNull
    public static Ticker createTicker(@NonNull BaseVideoView videoView) {
        return new BrightcoveTicker(videoView.getVideoDisplay());
    }

}
