/*
 * Builds a media controller config from a duration and playhead position and emits it. During an
 * ad it carries the SSAI ad layout and goes out as "setMediaControllerConfig"; otherwise it has no
 * layout and goes out as "restoreDefaultMediaController". The caller decides when to call
 * onControlBarChange.
 */
package com.brightcove.ssai.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.ssai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This component configures a custom Ad media controller while an ad is playing and restores
 * the default media controller otherwise.
 */
@Emits(events = {"setMediaControllerConfig",
                 "restoreDefaultMediaController"})
class ControlBarHandler extends AbstractComponent {

    ControlBarHandler(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    private MediaControllerConfig createMediaControllerConfig(boolean isPlayingAd,
                                                              int duration,
                                                              int playheadPosition) {
        MediaControllerConfig.Builder mediaControllerConfigBuilder =
                new MediaControllerConfig.Builder()
                .setInitialDuration(duration)
                    .setInitialPlayheadPosition(playheadPosition)
                    .setShowControlsOnCreation(false);
        if (isPlayingAd) {
            mediaControllerConfigBuilder.setLayoutId(R.layout.default_ssai_ad_media_controller);
        }
        return mediaControllerConfigBuilder.build();
    }

    void onControlBarChange(boolean isPlayingAd, long duration, long playheadPosition) {
        // The long values are narrowed by a plain cast, so they must fit in int: at most about
        // 24.8 days in milliseconds.
        MediaControllerConfig mediaControllerConfig = createMediaControllerConfig(isPlayingAd,
                (int)duration, (int)playheadPosition);

        Map<String, Object> properties = new HashMap<>();
        properties.put("mediaControllerConfig", mediaControllerConfig);
        if (isPlayingAd) {
            eventEmitter.emit("setMediaControllerConfig", properties);
        } else {
            eventEmitter.emit("restoreDefaultMediaController", properties);
        }
    }
}
