/*
 * Emits adStarted and startLinear when playback enters a linear ad, and endLinear and adCompleted
 * when it leaves one; ads that are not linear never trigger anything. The start observer decides
 * with boolean checks at the current position, then reads the ad there again to build the
 * properties. The end observer decides from three boolean checks and builds its properties from
 * the ad at the previous position. The shared mIsInLinear flag lets a start through only while it
 * is clear and an end only while it is set, so each start is paired with at most one end.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens for position changes in the timeline and fires start and end ad / linear events at
 * the appropriate times.
 */
@SuppressWarnings("WeakerAccess")
@Emits(
        events = {
                "adStarted",
                "adCompleted",
                "startLinear",
                "endLinear",
        }
)
@ListensFor(events = {
})
class StartEndLinearEmitter extends AbstractComponent {
    private final EventEmitter mEventEmitter;
    private final Timeline mTimeline;
    private final StartEndLinearEmitter.EndLinearTickerObserver mEndLinearTickerObserver;
    private final StartEndLinearEmitter.StartLinearTickerObserver mStartLinearTickerObserver;

    // Set by the start observer after a start and cleared by the end observer after an end. It
    // starts false, so no end can be emitted before a start.
    private AtomicBoolean mIsInLinear = new AtomicBoolean(false);

    private StartEndLinearEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndLinearEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartLinearTickerObserver = new StartLinearTickerObserver();
        mEndLinearTickerObserver = new EndLinearTickerObserver();
    }

    static StartEndLinearEmitter create(@NonNull EventEmitter eventEmitter, @NonNull Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndLinearEmitter(eventEmitter, timeline);
    }

    private boolean isInLinear() {
        return mIsInLinear.get();
    }

    class StartLinearTickerObserver implements TickerObserver {

        private StartLinearTickerObserver() {}

        @Override
        public void onTick(final long lastPlayheadPositionMillis,
                final long currentPlayheadPositionMillis) {

            if (isStartingLinear(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                emitStart(currentPlayheadPositionMillis);
                // Set even though emitStart looks the ad up again. isStartingLinear has already
                // confirmed a linear ad at this position, so both lookups see the same ad unless
                // the timeline changes between them.
                mIsInLinear.set(true);
            }
        }

        /**
         * Emits the start events for the linear ad at the given position.
         */
        private void emitStart(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);

                if (ad != null && ad.isLinear()) {

                    final Map<String, Object> props = new HashMap<>();
                    props.put("adId", ad.getId());
                    props.put("adTitle", ad.getTitle());
                    props.put("vastLinear", ad.getRawCreative());
                    // The millisecond start is narrowed to int. For example, 90000 is reported
                    // unchanged, but values beyond Integer.MAX_VALUE would not fit.
                    props.put("stitchedPosition",
                            (int) ad.getAbsoluteStartPosition()
                    );

                    mEventEmitter.emit("adStarted", props);
                    mEventEmitter.emit("startLinear", props);
                }
            }
        }

        private boolean isStartingLinear(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {

            // The || short-circuits, so the middle check runs only when the beginning check fails.
            // The middle check stays true on every tick inside the ad, which is why the flag below
            // is needed to block repeats.
            boolean isStartingLinear =
                    startingLinearFromBeginning(
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    ) || startingLinearFromMiddle(
                            currentPlayheadPositionMillis
                    );

            // Should not trigger a start if already in a linear ad.
            if (isStartingLinear && !isInLinear()) {
                return true;
            }

            return false;
        }

        /**
         * Explicit check for starting a linear ad from its beginning.
         */
        private boolean startingLinearFromBeginning(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {

            final AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (adPod != null) {
                final Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);

                // A non-linear ad at this position gives false even if its start lies within the
                // tick.
                if (ad != null && ad.isLinear()) {
                    // Are we starting within a tick of the value we're looking for
                    return Triggers.isValueInBetween(ad.getAbsoluteStartPosition(),
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    );
                }
            }
            return false;
        }

        /**
         * Implicit check for starting an ad from the middle of the timeline.
         */
        private boolean startingLinearFromMiddle(long currentPlayheadPositionMillis) {
            // True only when the timeline reports ad playback here and the ad here is linear.
            // Because no start inside the tick is required, this catches seeks into the middle of
            // a linear ad.
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                // If we're in a linear ad
                return mTimeline.isPlayingAd(currentPlayheadPositionMillis)
                        && ad != null && ad.isLinear();
            }
            return false;
        }
    }

    class EndLinearTickerObserver implements TickerObserver {
        private EndLinearTickerObserver() {}

        @Override
        public void onTick(final long lastPlayheadPositionMillis,
                final long currentPlayheadPositionMillis) {

            // Later checks are skipped once one is true. The checks can hold on many consecutive
            // ticks, so only the isInLinear gate limits them to one end per start.
            if (isTransitionToContent(
                    lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                    isTransitionToLinear(lastPlayheadPositionMillis, currentPlayheadPositionMillis) ||
                    isEndOfLastPostRoll(currentPlayheadPositionMillis)) {

                if (isInLinear()) {
                    // The ad is read at the previous position, because the current one may already
                    // be in content or in the next ad; the end events therefore describe the ad
                    // being left.
                    emitEnd(lastPlayheadPositionMillis);
                    mIsInLinear.set(false);
                }
            }
        }

        private void emitEnd(long currentPlayheadPositionMillis) {
            
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                
                if (ad != null && ad.isLinear()) {
                    
                    final Map<String, Object> props = new HashMap<>();
                    props.put("adId", ad.getId());
                    props.put("adTitle", ad.getTitle());
                    props.put("vastLinear", ad.getRawCreative());
                    // Here the key carries the end position, whereas the start events put the
                    // start position under the same key.
                    props.put("stitchedPosition",
                            (int) ad.getAbsoluteEndPosition()
                    );
                    
                    mEventEmitter.emit("endLinear", props);
                    mEventEmitter.emit("adCompleted", props);
                }
            }
        }

        /**
         * Checks whether the current position has reached the end of the linear ad found at it.
         */
        private boolean isEndOfLastPostRoll(long currentPlayheadPositionMillis) {
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (currentAdPod != null) {
                final Ad currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                if (currentAd != null && currentAd.isLinear()) {
                    // Example: a current position of 45000 inside a linear ad ending at 45000
                    // gives true, provided getAdAt still returns that ad at its end. A position
                    // outside every pod gives false.
                    return currentPlayheadPositionMillis >= currentAd.getAbsoluteEndPosition();
                }
            }

            return false;
        }

        private boolean isTransitionToLinear(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                final Ad lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                final Ad currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                // ensure the last and current ad exist, and they aren't the same
                if (lastAd != null && currentAd != null) {
                    // Both ads must be linear; a move from a linear ad into a non-linear one is
                    // not matched here.
                    if (lastAd.isLinear() && currentAd.isLinear()) {
                        // Different start positions mean different ads. Example: a tick from
                        // 20000, in a linear ad starting at 18000, to 24500, in one starting at
                        // 24000, gives true.
                        return lastAd.getAbsoluteStartPosition() != currentAd.getAbsoluteStartPosition();
                    }
                }
            }

            return false;
        }

        private boolean isTransitionToContent(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);

            if (lastAdPod != null) {
                Ad lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);

                if (lastAd != null && lastAd.isLinear()) {
                    // Only a linear ad at the previous position qualifies. This gives true when
                    // its end lies within the tick, or when ad playback stops between the two
                    // positions, as after a seek out of the ad.
                    final long adEndMillis = lastAd.getAbsoluteEndPosition();

                    // Either we're transitioning in this tick
                    return Triggers.isValueInBetween(adEndMillis,
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis)
                            // Or we're transitioning from an ad we were in previously
                            || (mTimeline.isPlayingAd(lastPlayheadPositionMillis)
                            && !mTimeline.isPlayingAd(currentPlayheadPositionMillis)
                    );
                }
            }

            return false;
        }
    }

    // Both getters return the constructor's instances; events come only from their onTick calls.
    public EndLinearTickerObserver getEndLinearTickerObserver() {
        return mEndLinearTickerObserver;
    }

    public StartLinearTickerObserver getStartLinearTickerObserver() {
        return mStartLinearTickerObserver;
    }
}
