/*
 * Emits "startAdBreak" and "endAdBreak" by checking each pair of last and current playhead
 * positions from a ticker against the ad pods and ad breaks of a Timeline. Two inner observers
 * share the mIsInAdBreak flag. The start observer fires only while the flag is false and then sets
 * it; the end observer fires only while it is true and then clears it, so start and end events
 * alternate. Callers take both observers through the getters and register them with a ticker;
 * SSAIComponent registers the start observer before its tracker and the end observer after it.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emits the start and end of ad breaks by checking every playhead tick against the
 * {@link Timeline}.
 */
@Emits(events = {
        "startAdBreak",
        "endAdBreak"
})
@ListensFor(events = {})
class StartEndAdBreakEmitter extends AbstractComponent {

    private final Timeline mTimeline;
    private final EventEmitter mEventEmitter;
    // Shared by both observers; it starts false, so the first event for a timeline can only be
    // "startAdBreak".
    private AtomicBoolean mIsInAdBreak = new AtomicBoolean(false);

    private final StartAdBreakTickerObserver mStartAdBreakTickerObserver;
    private final EndAdBreakTickerObserver mEndAdBreakTickerObserver;

    private StartEndAdBreakEmitter(@NonNull EventEmitter eventEmitter, @NonNull Timeline timeline) {
        super(eventEmitter, StartEndAdBreakEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartAdBreakTickerObserver = new StartAdBreakTickerObserver();
        mEndAdBreakTickerObserver = new EndAdBreakTickerObserver();
    }

    @NonNull
    static StartEndAdBreakEmitter create(@NonNull EventEmitter eventEmitter,
                                         @NonNull Timeline timeline) {
        // Rejects null arguments before the private constructor runs.
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdBreakEmitter(eventEmitter, timeline);
    }

    private boolean isInAdBreak() {
        return mIsInAdBreak.get();
    }

    @NonNull
    public TickerObserver getEndAdBreakTickerObserver() {
        return mEndAdBreakTickerObserver;
    }

    @NonNull
    public TickerObserver getStartAdBreakTickerObserver() {
        return mStartAdBreakTickerObserver;
    }

    private class StartAdBreakTickerObserver implements TickerObserver {

        private boolean isStartingAdBreak(long lastPosition,
                                          long currentPosition) {
            // The not-in-break guard keeps the event from repeating on every tick, because
            // startingAdBreakFromMiddle stays true for every position inside a break.
            return (startingAdBreakFromBeginning(lastPosition, currentPosition) || startingAdBreakFromMiddle(currentPosition)) && !isInAdBreak();
        }

        private boolean startingAdBreakFromBeginning(long lastPosition,
                                                     long currentPosition) {
            AdPod adPod = mTimeline.getAdPodAt(currentPosition);
            boolean isStarting = false;
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(currentPosition);
                if (adBreak != null) {
                    long start = adBreak.getAbsoluteStartPosition();
                    // Example: a break starting at 10000 with ticks at 9800 and then 10050 puts
                    // the start between the two positions, so the break is starting.
                    isStarting = Triggers.isValueInBetween(start, lastPosition, currentPosition);
                }
            }
            return isStarting;
        }

        /**
         * Handles playback that starts inside an ad break instead of at its beginning.
         *
         * @param currentPosition the current playhead position
         * @return true in the case the time is between some ad break in the timeline.
         */
        private boolean startingAdBreakFromMiddle(long currentPosition) {
            // Covers a seek or resume that lands inside a break without the tick ever crossing its
            // start position.
            return mTimeline.isPlayingAd(currentPosition);
        }

        @Override
        public void onTick(long lastPlayheadPositionMillis,
                           long currentPlayheadPositionMillis) {
            if (isStartingAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                mEventEmitter.emit("startAdBreak");
                mIsInAdBreak.set(true);
            }
        }
    }

    private class EndAdBreakTickerObserver implements TickerObserver {

        /**
         * Example with break A at 0–15000 and break B at 15000–30000: ticks at 14900 and 15100
         * find breaks with different starts, so A ends on this tick. The start observer ran
         * earlier on the same tick while the flag was still true, so it fires for B on the next
         * tick.
         */
        private boolean isTransitionToAdBreak(long lastPosition,
                                              long currentPosition) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPosition);
            AdPod adPod = mTimeline.getAdPodAt(currentPosition);
            boolean isTransitioning = false;
            if (lastAdPod != null && adPod != null) {
                AdBreak lastAdBreak = lastAdPod.getAdBreakAt(lastPosition);
                AdBreak currentAdBreak = adPod.getAdBreakAt(currentPosition);
                if (lastAdBreak != null && currentAdBreak != null) {
                    long lastAdBreakStartPosition = lastAdBreak.getAbsoluteStartPosition();
                    long currentAdBreakStartPosition = currentAdBreak.getAbsoluteStartPosition();
                    isTransitioning = lastAdBreakStartPosition != currentAdBreakStartPosition;
                }
            }
            return isTransitioning;
        }

        private boolean isTransitionToContent(long lastPosition,
                                              long currentPlayheadPositionMillis) {
            boolean isTransitioning = false;
            AdPod adPod = mTimeline.getAdPodAt(lastPosition);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(lastPosition);
                if (adBreak != null) {
                    long endAdBreak = adBreak.getAbsoluteEndPosition();
                    // First checks whether the break's end lies between the two positions; the
                    // fallback also catches leaving the ad region without crossing that end, such
                    // as a seek from an ad into content.
                    isTransitioning = Triggers.isValueInBetween(endAdBreak,
                            lastPosition,
                            currentPlayheadPositionMillis);
                    if (!isTransitioning) {
                        isTransitioning = mTimeline.isPlayingAd(lastPosition)
                                && !mTimeline.isPlayingAd(currentPlayheadPositionMillis);
                    }
                }
            }
            return isTransitioning;
        }

        private boolean isEndOfLastPostRoll(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(currentPlayheadPositionMillis);
                if (adBreak != null) {
                    // Fires when the break found at the current position already ends at or before
                    // it, as when the playhead stops at a break's end and no later tick moves past
                    // it.
                    return currentPlayheadPositionMillis >= adBreak.getAbsoluteEndPosition();
                }
            }
            return false;
        }

        private boolean isEndingAdBreak(long lastPlayheadPositionMillis,
                                        long currentPlayheadPositionMillis) {
            // The in-break guard keeps each break's end from being emitted more than once.
            return (isTransitionToContent(lastPlayheadPositionMillis, currentPlayheadPositionMillis) || isTransitionToAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis) || isEndOfLastPostRoll(currentPlayheadPositionMillis)) && isInAdBreak();
        }

        @Override
        public void onTick(long lastPlayheadPositionMillis,
                           long currentPlayheadPositionMillis) {
            if (isEndingAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                mEventEmitter.emit("endAdBreak");
                // Clearing the flag lets the start observer fire again for the next break.
                mIsInAdBreak.set(false);
            }
        }
    }
}
