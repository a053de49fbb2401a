package com.brightcove.ssai.seek;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Turns seeks made in content time into stitched positions, makes a seek that would jump over ad
 * pods not played yet play the last of them first, and performs "skipAd".
 */
@Emits(events = {"seekTo"})
@ListensFor(events = {"seekTo", "skipAd"})
public class SeekManager extends AbstractComponent implements TickerObserver {

    private final VideoPlaybackController mPlaybackController;

    private final Timeline mTimeline;

    private final Ticker mTicker;

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Pods the playhead has been in.
     */
    private final Set<AdPod> mPlayedAdPods = new HashSet<>();

    private long mPlayheadPosition;

    /**
     * The pod played in place of a seek, and the stitched target to go to once it has ended.
     */
    @Nullable
    private AdPod mPendingAdPod;

    private long mPendingSeekPosition;

    /**
     * True while this class emits its own seek, which is already in stitched time.
     */
    private boolean mIsOwnSeek;

    public SeekManager(VideoPlaybackController playbackController, @NonNull Timeline timeline,
                       @NonNull Ticker ticker) {
        super(playbackController.getEventEmitter(), SeekManager.class);
        mPlaybackController = playbackController;
        mTimeline = timeline;
        mTicker = ticker;
        addListener("seekTo", new SeekToListener());
        addListener("skipAd", new SkipAdListener());
    }

    private void seekTo(long stitchedPosition) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", (int) stitchedPosition);
        mIsOwnSeek = true;
        try {
            eventEmitter.emit("seekTo", properties);
        } finally {
            mIsOwnSeek = false;
        }
    }

    /**
     * The last pod not played yet that starts in [from, to), or null.
     */
    @Nullable
    private AdPod findLastUnplayedAdPod(long from, long to) {
        AdPod result = null;
        for (AdPod adPod : mTimeline.getAdPods()) {
            if (Triggers.isValueInBetween(adPod.getAbsoluteStartPosition(), from, to)
                    && !mPlayedAdPods.contains(adPod)) {
                result = adPod;
            }
        }
        return result;
    }

    @Override
    public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
        mPlayheadPosition = currentPlayheadPositionMillis;
        AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
        if (adPod != null) {
            mPlayedAdPods.add(adPod);
        }
        if (mPendingAdPod != null
                && currentPlayheadPositionMillis >= mPendingAdPod.getAbsoluteEndPosition()) {
            final long seekPosition = mPendingSeekPosition;
            mPendingAdPod = null;
            // Posted, so the seek does not restart the ticker from inside its own tick.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    seekTo(seekPosition);
                }
            });
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        mTicker.unregisterObserver(this);
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mPendingAdPod = null;
    }

    private class SeekToListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            Object seekPosition = event.properties.get("seekPosition");
            if (mIsOwnSeek || !(seekPosition instanceof Number)) {
                return;
            }
            long contentPosition = ((Number) seekPosition).longValue();
            long stitchedPosition = mTimeline.getAbsolutePlayheadPosition(contentPosition);
            // -1: the timeline cannot map it, so the seek is left as it is.
            if (stitchedPosition < 0) {
                return;
            }
            mPendingAdPod = mPlaybackController.isAdsDisabled() ? null
                    : findLastUnplayedAdPod(mPlayheadPosition, stitchedPosition);
            if (mPendingAdPod != null) {
                mPendingSeekPosition = stitchedPosition;
                stitchedPosition = mPendingAdPod.getAbsoluteStartPosition();
            }
            // Rewritten in place, before the player's own seek handling reads it.
            event.properties.put("originalSeekPosition", (int) contentPosition);
            event.properties.put("seekPosition", (int) stitchedPosition);
        }
    }

    private class SkipAdListener implements EventListener {

        @Override
        public void processEvent(Event event) {
            // The position is the stitched end of the ad. The ticker restarts from wherever a
            // seek lands, so landing 1 ms before the end lets the next tick cross it and the end
            // of the ad is seen as usual.
            Object seekPosition = event.properties.get("seekPosition");
            if (seekPosition instanceof Number) {
                seekTo(((Number) seekPosition).longValue() - 1);
            }
        }
    }
}
