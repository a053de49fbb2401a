/*
 * Shows the countdown, learn-more and skip overlays on top of a video view for as long as an ad
 * pod plays. Pod start adds both overlay layouts and draws them for the pod's first position, and
 * pod end removes them. After ad data is first ready, each "adProgress" event is mapped through
 * the timeline to the pod at the original playhead, and the countdown, learn-more link and skip
 * button are refreshed. A stall counter and the last ad seen persist between progress events: the
 * first detects a frozen playhead, and the second limits rebinding the learn-more link to changes
 * of ad.
 */
package com.brightcove.ssai.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.timeline.Timeline;

import java.util.concurrent.TimeUnit;

/**
 * This component shows the ad countdown, "learn more" and skip overlays while an {@link
 * AdPod} is playing.
 */
@Emits(events = {"clickLinearCreative", "skipAd"})
@ListensFor(events = {"adProgress", "adDataReady"})
public class AdOverlayHandler extends AbstractComponent implements AdPodListener {
    // After four consecutive progress events with the same pod-relative playhead, the countdown
    // switches to the buffering message.
    private static final int STALL_LIMIT = 4;
    private final AdCountdownAndLearnMoreHandler mAdCountdownAndLearnMoreHandler;
    private final SkipAdHandler mSkipAdHandler;
    private final Timeline mTimeline;
    private final BaseVideoView mBaseVideoView;
    // In TV mode the learn-more link is hidden and never rebound. Edit mode, as in a layout
    // preview, never counts as TV mode.
    private final boolean isTvMode;
    private int mStallCounter;
    private long mSavedPlayheadPosition;
    private Ad mSavedAd;

    AdOverlayHandler(@NonNull BaseVideoView baseVideoView,
                     @NonNull Timeline timeline) {
        super(baseVideoView.getEventEmitter(), AdOverlayHandler.class);

        mBaseVideoView = baseVideoView;
        mTimeline = timeline;
        isTvMode = !baseVideoView.isInEditMode() && BrightcoveMediaController.checkTvMode(baseVideoView.getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(baseVideoView.getContext());
        mAdCountdownAndLearnMoreHandler = new AdCountdownAndLearnMoreHandler(layoutInflater, getEventEmitter());
        mSkipAdHandler = new SkipAdHandler(layoutInflater, getEventEmitter());

        if (isTvMode) {
            mAdCountdownAndLearnMoreHandler.enableLearnMoreComponent(false);
        }

        // Starts tracking ad progress once the ad data is first ready; a later adDataReady adds no
        // second progress listener.
        addOnceListener("adDataReady", new EventListener() {
            @Override
            public void processEvent(Event event) {
                addListener("adProgress", new AdProgressEventListener());
            }
        });
    }

    private void addAdOverlayView() {
        mBaseVideoView.addView(
                mAdCountdownAndLearnMoreHandler.getCountdownLayout(),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP));
        mBaseVideoView.addView(mSkipAdHandler.getSkipLayout());
    }

    private void removeAdOverlayView() {
        mBaseVideoView.removeView(mAdCountdownAndLearnMoreHandler.getCountdownLayout());
        mBaseVideoView.removeView(mSkipAdHandler.getSkipLayout());
    }

    private void updateAdCountdownTimer(long adDuration, long relativePlayheadPosition) {
        // Example: a pod duration of 30000 ms at relative playhead 12500 leaves 17500 ms, which
        // toSeconds truncates to 17. Anything under 1000 ms becomes 0 and shows the resume-now
        // message.
        long timeToCompletion = adDuration - relativePlayheadPosition;
        int adCountdownTimeInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeToCompletion);

        // mSavedPlayheadPosition starts at 0, so the first update at relative position 0 already
        // counts as one repeat.
        if (relativePlayheadPosition == mSavedPlayheadPosition) {
            ++mStallCounter;
        } else {
            mStallCounter = 0;
            mSavedPlayheadPosition = relativePlayheadPosition;
        }

        // A stall takes precedence over the countdown, even when seconds remain.
        if (mStallCounter >= STALL_LIMIT) {
            mAdCountdownAndLearnMoreHandler.showStalledCountdownMessage();
        } else if (adCountdownTimeInSeconds > 0) {
            mAdCountdownAndLearnMoreHandler.updateCountdownTimerMessage(adCountdownTimeInSeconds);
        } else {
            mAdCountdownAndLearnMoreHandler.showVideoWillResumeNowMessage();
        }
    }

    private void updateLearnMoreLink(@NonNull Ad ad) {
        // Compared by reference, because progress ticks arrive repeatedly for the same Ad and
        // should not rebind the listener each time.
        if (ad != mSavedAd) {
            mSavedAd = ad;
            CreativeClicks creativeClicks = ad.getCreativeClicks();

            if (creativeClicks != null) {
                mAdCountdownAndLearnMoreHandler.updateLearnMoreLink(creativeClicks);
            }
            mAdCountdownAndLearnMoreHandler.enableLearnMoreComponent(creativeClicks != null);
        }
    }

    private void updateOverlay(@NonNull AdPod currentAdPod, long playheadPosition) {
        // The countdown uses the pod's duration and the position relative to the pod start, so it
        // counts down the whole pod, not the current ad.
        updateAdCountdownTimer(currentAdPod.getDuration(),
                playheadPosition - currentAdPod.getAbsoluteStartPosition());

        Ad currentAd = currentAdPod.getAdAt(playheadPosition);
        // For a missing or non-linear ad, the learn-more and skip views keep whatever state they
        // were last given.
        if (currentAd == null || !currentAd.isLinear()) {
            return;
        }

        if (!isTvMode) {
            updateLearnMoreLink(currentAd);
        }

        mSkipAdHandler.updateSkipButton(currentAd, playheadPosition);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        removeAdOverlayView();
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        addAdOverlayView();

        // With a null pod the views are still added but left unrefreshed until the next progress
        // event.
        if (adPod != null) {
            updateOverlay(adPod, adPod.getAbsoluteStartPosition());
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        mBaseVideoView.removeView(mAdCountdownAndLearnMoreHandler.getCountdownLayout());
        mBaseVideoView.removeView(mSkipAdHandler.getSkipLayout());
        // Clearing the saved ad makes the next update rebind the learn-more link, even for the
        // same Ad object.
        mSavedAd = null;
    }

    private class AdProgressEventListener implements EventListener {
        @Override
        public void processEvent(Event event) {
            // The absolute position kept by ProgressUIHandler before it rewrote playheadPosition
            // to a segment-relative value; timeline and pod lookups need the absolute one.
            int playheadPosition = event.getIntegerProperty("originalPlayheadPosition");
            AdPod currentAdPod = mTimeline.getAdPodAt(playheadPosition);
            if (currentAdPod != null) {
                updateOverlay(currentAdPod, playheadPosition);
            }
        }
    }
}
