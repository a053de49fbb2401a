package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the playhead from ticks and derives ad state. It notifies listeners only when playback
 * moves between content and an ad.
 */
public class TimelineManager implements TickerObserver, PlaybackListener {

    private final Timeline mTimeline;

    private long mAbsolutePlayheadPositionMs;

    private boolean mIsPlayingAd;

    private long mCurrentRelativeDuration;

    private long mCurrentRelativePlayheadPosition;

    /**
     * A HashSet, so adding the same listener twice has no effect and notification order is
     * unspecified.
     */
    private Set<AdPodListener> mAdPodListeners = new HashSet<>();

    private AdPod mSavedAdPod;

    /**
     * Class Constructor
     *
     * @param timeline The timeline being managed.
     */
    public TimelineManager(@NonNull Timeline timeline) {
        mTimeline = timeline;
    }

    /**
     * Notifies all {@link AdPodListener}s that a(n) {@code AdPod} has ended.
     *
     * @param adPod The AdPod that has ended.
     */
    private void onAdPodEnded(AdPod adPod) {
        for (AdPodListener listener : mAdPodListeners) {
            listener.onAdPodEnded(adPod);
        }
    }

    /**
     * Notifies all {@link AdPodListener}s that a(n) {@code AdPod} has started.
     *
     * @param adPod The {@code AdPod} that has started.
     */
    private void onAdPodStarted(AdPod adPod) {
        for (AdPodListener listener : mAdPodListeners) {
            listener.onAdPodStarted(adPod);
        }
    }

    /**
     * This method updates the internal state of the {@link Timeline} and provides
     * notifications to the {@link AdPodListener}s about the state changes.
     *
     * @param isPlayingAd The playing state of the {@code Timeline}. If true it
     *                    indicates that the {@code Timeline} is currently playing an ad.
     */
    private void updateAdState(boolean isPlayingAd) {
        // Repeated ticks in the same state send no events. Each start is paired with one end.
        if (mIsPlayingAd != isPlayingAd) {
            mIsPlayingAd = isPlayingAd;

            if (mIsPlayingAd) {
                // The pod is saved at start so the end event can report it. By then the playhead
                // is outside the pod and getAdPodAt would no longer return it.
                mSavedAdPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
                onAdPodStarted(mSavedAdPod);
            } else {
                // Called from onComplete as well, which ends an ad that runs to the end of the
                // payload.
                onAdPodEnded(mSavedAdPod);
                mSavedAdPod = null;
            }
        }
    }

    /**
     * Adds a {@link AdPodListener} to the collection of listeners.
     *
     * @param adPodListener The {@code AdPodListener} to add.
     *
     * @see AdPodListener
     */
    public boolean addAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.add(adPodListener);
    }

    public long getContentLength() {
        return mTimeline.getContentLength();
    }

    public long getCurrentAbsolutePlayheadPosition() {
        return mAbsolutePlayheadPositionMs;
    }

    public long getCurrentRelativeDuration() {
        return mCurrentRelativeDuration;
    }

    public long getCurrentRelativePlayheadPosition() {
        return mCurrentRelativePlayheadPosition;
    }

    /**
     * Get the currently playing {@link Ad} if there is an ad playing, null otherwise.
     *
     * @return The current Ad.
     */
    @Nullable
    public Ad getPlayingAd() {
        Ad ad = null;
        AdPod adPod = getPlayingAdPod();

        if (adPod != null) {
            // Breaks and ads are looked up by the absolute playhead, not a pod-relative one.
            AdBreak adBreak = adPod.getAdBreakAt(mAbsolutePlayheadPositionMs);
            if (adBreak != null) {
                ad = adBreak.getAdAt(mAbsolutePlayheadPositionMs);
            }
        }

        return ad;
    }

    @Nullable
    public AdPod getPlayingAdPod() {
        return mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
    }

    @NonNull
    public Timeline getTimeline() {
        return mTimeline;
    }

    public long getTotalLength() {
        return mTimeline.getTotalLength();
    }

    public boolean isPlayingAd() {
        return mIsPlayingAd;
    }

    /**
     * If an ad was playing, this sends its end event. Otherwise it does nothing.
     */
    @Override
    public void onComplete(long duration) {
        // Mark the ad state as not playing
        updateAdState(false);
    }

    @Override
    public void onPause(long playbackPositionMs) {
    }

    @Override
    public void onPlay(long playbackPositionMs) {
    }

    @Override
    public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {

        // Overshoot!
        if (currentPlayheadPositionMillis > mTimeline.getTotalLength()) return;

        // Ticks past the total length returned above, leaving every field as set by the previous
        // tick. The assignment must come before updateAdState, which reads this field.
        mAbsolutePlayheadPositionMs = currentPlayheadPositionMillis;

        // Just an additional precaution to avoid overshooting (overkill?)
        if (mAbsolutePlayheadPositionMs > mTimeline.getTotalLength()) {
            mAbsolutePlayheadPositionMs = mTimeline.getTotalLength() - 1;
        }

        // Detect if the playhead is within an ad block and notify listeners
        boolean isPlayingAd = mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
        updateAdState(isPlayingAd);

        long relativeDuration;
        // Duration and position form a pair: within the current pod during an ad, within the whole
        // content otherwise.
        if (isPlayingAd) {
            AdPod adPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
            relativeDuration = adPod != null ? adPod.getDuration() : 0;
        } else {
            relativeDuration = mTimeline.getContentLength();
        }

        long relativePlayheadPosition = mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);

        // Both are stored together at the end, so getters never mix values from two ticks.
        mCurrentRelativeDuration = relativeDuration;
        mCurrentRelativePlayheadPosition = relativePlayheadPosition;
    }

    /**
     * Removes the specified {@link AdPodListener}.
     *
     * @param adPodListener The {@code AdPodListener} to remove.
     *
     * @return {@code True} if the {@code AdPodListener} was successfully removed.
     */
    public boolean removeAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.remove(adPodListener);
    }

    /**
     * Removes all the {@link AdPodListener}s.
     */
    public void removeAllAdPodListeners() {
        mAdPodListeners.clear();
    }

    /**
     * Resets the {@link TimelineManager} to its default state.
     */
    public void reset() {
        mAbsolutePlayheadPositionMs = 0;
        mIsPlayingAd = false;
        mCurrentRelativeDuration = 0;
        mCurrentRelativePlayheadPosition = 0;
        mSavedAdPod = null;
        removeAllAdPodListeners();
    }
}
