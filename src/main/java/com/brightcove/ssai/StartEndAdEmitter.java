/*
 * Turns pairs of playhead positions, delivered to two TickerObserver callbacks, into startAd and
 * endAd events that carry the raw ad. When the ad has companions, it also emits startCompanion and
 * endCompanion. The start observer looks at the current position for an ad whose start falls
 * within the tick or that is already playing. The end observer looks at the previous position for
 * an ad being left for content, left for a different ad, or reaching its end. Both observers read
 * the same Timeline and share the mIsInAd flag: a start is emitted only while the flag is clear
 * and then sets it, and an end is emitted only while it is set and then clears it.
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
 * Listens for position changes in the timeline and fires start and end ad events at the appropriate
 * times.
 */
@Emits(events = {
        "startAd",
        "endAd"}
)
@ListensFor(events = {

})
class StartEndAdEmitter extends AbstractComponent {
    private final EventEmitter mEventEmitter;
    private final Timeline mTimeline;
    private final StartEndAdEmitter.EndAdTickerObserver mEndAdTickerObserver;
    private final StartEndAdEmitter.StartAdTickerObserver mStartAdTickerObserver;
    // Shared by both observers and true from an emitted start until the matching end. It starts
    // false, so the first qualifying tick can only produce a start, never an end.
    private AtomicBoolean mIsInAd = new AtomicBoolean(false);

    // Private, so instances come only through create, which rejects a null emitter or timeline
    // before either observer can dereference them.
    private StartEndAdEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartAdTickerObserver = new StartEndAdEmitter.StartAdTickerObserver();
        mEndAdTickerObserver = new StartEndAdEmitter.EndAdTickerObserver();
    }

    static StartEndAdEmitter create(@NonNull EventEmitter eventEmitter, @NonNull Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndAdEmitter(eventEmitter, timeline);
    }

    private boolean isInAd() {
        return mIsInAd.get();
    }

    private class StartAdTickerObserver implements TickerObserver {
        @Override
        public void onTick(final long lastPlayheadPositionMillis,
                final long currentPlayheadPositionMillis) {
            final Ad startingAd = isStartingAd(
                    lastPlayheadPositionMillis,
                    currentPlayheadPositionMillis
            );

            if (startingAd != null) {
                Map<String, Object> startEventProperties = new HashMap<>();
                startEventProperties.put("vastAd",
                        startingAd.getRawAd()
                );
                mEventEmitter.emit("startAd", startEventProperties);

                // Companion start is emitted after startAd and only when the ad reports
                // companions; it carries both the raw companion and the Ad object itself.
                if (startingAd.hasCompanions()) {
                    Map<String, Object> startCompBannerProperties = new HashMap<>();
                    startCompBannerProperties.put("vastCompanion",
                            startingAd.getRawCompanion()
                    );
                    startCompBannerProperties.put("ssaiAd",
                            startingAd);
                    mEventEmitter.emit("startCompanion",
                            startCompBannerProperties
                    );
                }
                // Set after emitting. Otherwise the middle check, which stays true on every tick
                // inside a playing ad, would emit a new start on each tick.
                mIsInAd.set(true);
            }
        }

        /**
         * Both checks run on every call, because Java evaluates the arguments before firstNonNull
         * runs; the beginning check wins when both find an ad. Example: a jump from content at
         * 5000 to 12000 inside an ad starting at 10000 fails the beginning check, but the middle
         * check returns the ad if the timeline reports ad playback at 12000.
         */
        private Ad isStartingAd(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            // Fall back pattern: if the first check returned an ad, use it. Otherwise use the
            // second check's returned value. Then apply filtering on the final value returned.
            Ad startingAd = Objects.firstNonNull(
                    startingAdFromBeginning(lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    ),
                    startingAdFromMiddle(currentPlayheadPositionMillis)
            );

            // Should not trigger a start if already in an ad.
            if (startingAd != null && !isInAd()) {
                return startingAd;
            }

            return null;
        }

        /**
         * Explicit check for starting an ad from its beginning.
         */
        private Ad startingAdFromBeginning(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            // Only the ad covering the current position is tested, so an ad that both begins and
            // ends inside a single tick is not found.
            final AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                final Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                if (ad != null) {
                    // Are we starting within a tick of the value we're looking for
                    if (Triggers.isValueInBetween(ad.getAbsoluteStartPosition(),
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    )) {
                        // Returned when Triggers.isValueInBetween places the ad's absolute start
                        // between the two positions; an ad already under way fails here and falls
                        // to the middle check.
                        return ad;
                    }
                }
            }
            return null;
        }

        /**
         * Implicit check for starting an ad from the middle of the timeline.
         */
        private Ad startingAdFromMiddle(long currentPlayheadPositionMillis) {
            // If we're in an ad
            if (mTimeline.isPlayingAd(currentPlayheadPositionMillis)) {
                // isPlayingAd gates the lookup, so a pod at a position the timeline does not
                // report as ad playback yields no start.
                AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
                if (adPod != null) {
                    return adPod.getAdAt(currentPlayheadPositionMillis);
                }
            }
            return null;
        }
    }

    // On a move from one ad straight into another, this observer must clear the flag before the
    // start observer can emit the new ad. If the start observer runs first on that tick, the new
    // start waits until the next tick.
    private class EndAdTickerObserver implements TickerObserver {
        @Override public void onTick(final long lastPlayheadPositionMillis,
                final long currentPlayheadPositionMillis) {

            final Ad adEnding = isAdEnding(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            if (adEnding != null) {
                // The order here is the reverse of the start side: companion end comes before
                // endAd, and the flag is cleared only after both events.
                if (adEnding.hasCompanions()) {
                    Map<String, Object> endCompBannerProperties = new HashMap<>();
                    endCompBannerProperties.put("vastCompanion",
                            adEnding.getRawCompanion()
                    );
                    endCompBannerProperties.put("ssaiAd",
                            adEnding
                    );
                    mEventEmitter.emit("endCompanion",
                            endCompBannerProperties
                    );
                }
                Map<String, Object> endEventProperties = new HashMap<>();
                endEventProperties.put("vastAd",
                        adEnding.getRawAd()
                );
                mEventEmitter.emit("endAd", endEventProperties);
                mIsInAd.set(false);
            }
        }

        /**
         * All three checks run on each tick, and each returns the ad at the previous position, so
         * their order only sets priority, not which ad is ended. The isInAd gate drops any end
         * that has no emitted start.
         */
        private Ad isAdEnding(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            Ad endingAd = Objects.firstNonNull(

                    // Either we are transitioning to content.
                    isTransitionToContent(lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    ),
                    // or we are transitioning to an ad.
                    isTransitionToAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis),

                    // or we are finishing a postroll ad at the end of the stream.
                    isEndOfLastPostRoll(lastPlayheadPositionMillis, currentPlayheadPositionMillis)
            );

            if (endingAd != null && isInAd()) {
                return endingAd;
            }

            return null;
        }

        /**
         * Checks the last two positions and returns the last ad if the current position has
         * reached the end of the current ad.
         */
        private Ad isEndOfLastPostRoll(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                Ad lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                Ad currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                if (lastAd != null && currentAd != null) {
                    // Example: with the last position at 59000 and the current at 60000, both in
                    // an ad ending at 60000, 60000 >= 60000 returns the ad at 59000. Both pods
                    // must be non-null, so a current position outside every pod never matches
                    // here.
                    if (currentPlayheadPositionMillis >= currentAd.getAbsoluteEndPosition()) {
                        return lastAd;
                    }
                }
            }

            return null;
        }

        private Ad isTransitionToAd(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);

            if (lastAdPod != null && currentAdPod != null) {
                Ad lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);
                Ad currentAd = currentAdPod.getAdAt(currentPlayheadPositionMillis);

                // ensure the last and current ad exist, and they aren't the same
                if (lastAd != null && currentAd != null) {
                    // Ads are told apart by absolute start position, not by identity. Example: a
                    // tick from 12000, in an ad starting at 10000, to 15100, in one starting at
                    // 15000, returns the ad starting at 10000.
                    if (lastAd.getAbsoluteStartPosition() != currentAd.getAbsoluteStartPosition()) {
                        return lastAd;
                    }
                }
            }

            return null;
        }

        private Ad isTransitionToContent(long lastPlayheadPositionMillis,
                long currentPlayheadPositionMillis) {
            AdPod lastAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);

            if (lastAdPod != null) {
                Ad lastAd = lastAdPod.getAdAt(lastPlayheadPositionMillis);

                // Either we're transitioning in this tick
                if (lastAd != null && (Triggers.isValueInBetween(lastAd.getAbsoluteEndPosition(),
                        lastPlayheadPositionMillis,
                        currentPlayheadPositionMillis
                )
                        // Or we're transitioning from an ad we were in previously
                        || (mTimeline.isPlayingAd(lastPlayheadPositionMillis)
                        && !mTimeline.isPlayingAd(currentPlayheadPositionMillis)))) {
                    // Matches when the ad's end lies within this tick, or when the timeline
                    // reports ad playback at the previous position but not the current one, as
                    // after a seek out of an ad into content.
                    return lastAd;
                }
            }

            return null;
        }

    }

    // Both getters return the constructor's instances, which share this emitter's flag and
    // timeline.
    public TickerObserver getEndAdTickerObserver() {
        return mEndAdTickerObserver;
    }

    public TickerObserver getStartAdTickerObserver() {
        return mStartAdTickerObserver;
    }
}
