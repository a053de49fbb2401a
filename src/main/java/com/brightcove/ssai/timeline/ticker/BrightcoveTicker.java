/*
 * Polls the player's playhead on the main thread every 20 ms and tells each registered observer
 * when the position moves forward. start arms a self-reposting runnable, tick compares the player
 * position with the last recorded one, and stop runs one last tick before disarming. All polling
 * is driven by mIsStarted together with the posted runnable; internalStop clears both, so that a
 * second start never leaves two loops running.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class BrightcoveTicker implements Ticker {

    private static final int POLL_INTERVAL_MS = 20;

    /**
     * The copy-on-write set lets observers register or unregister while tick is iterating, without
     * a concurrent modification error.
     */
    private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private long mCurrentPlayheadPositionMillis;

    private VideoDisplayComponent mVideoDisplayComponent;

    private boolean mIsStarted;

    /**
     * Re-posts itself after each tick only while mIsStarted is true, so clearing the flag ends the
     * loop even if a post is already queued.
     */
    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsStarted) {
                tick();
                mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    BrightcoveTicker(@NonNull VideoDisplayComponent videoDisplayComponent) {
        mVideoDisplayComponent = videoDisplayComponent;
    }

    private void internalStop() {
        mIsStarted = false;
        mMainThreadHandler.removeCallbacks(mTickRunnable);
    }

    /**
     * Stops any running loop first, so calling start twice does not double the poll rate.
     * Handler.post returns false if the main looper is exiting; the ticker then stays stopped.
     */
    private void start(long currentPlayheadPositionMillis) {
        internalStop();
        mCurrentPlayheadPositionMillis = currentPlayheadPositionMillis;
        mIsStarted = mMainThreadHandler.post(mTickRunnable);
    }

    private void tickAndStop() {
        tick();
        internalStop();
    }

    @Override
    public void registerObserver(@NonNull TickerObserver tickerObserver) {
        mTickerObservers.add(tickerObserver);
    }

    @Override
    public void unregisterObserver(@NonNull TickerObserver tickerObserver) {
        mTickerObservers.remove(tickerObserver);
    }

    @Override
    public void start(@NonNull Position position) {
        switch (position) {
            case TICKER:
                // TICKER resumes from the last recorded position, so any forward movement made
                // while stopped is reported on the first tick.
                start(mCurrentPlayheadPositionMillis);
                break;
            case PLAYER:
                // PLAYER adopts the player's current position as the baseline, so the jump made
                // while stopped is not reported as progress.
                start(mVideoDisplayComponent.getPlayerCurrentPosition());
                break;
        }
    }

    @Override
    public void tick() {
        long timeMsToCheck = mVideoDisplayComponent.getPlayerCurrentPosition();
        // Negative positions are ignored. Only forward movement updates the baseline, so after a
        // backward seek no ticks fire until the player passes the old position again. For example,
        // baseline 5000 and player 5020 give onTick(5000, 5020) and a new baseline of 5020.
        if (timeMsToCheck >= 0) {
            if (timeMsToCheck > mCurrentPlayheadPositionMillis) {
                long oldTime = mCurrentPlayheadPositionMillis;
                mCurrentPlayheadPositionMillis = timeMsToCheck;
                for (TickerObserver observer : mTickerObservers) {
                    observer.onTick(oldTime, mCurrentPlayheadPositionMillis);
                }
            }
        }
    }

    @Override
    public void stop() {
        // Ticks once before disarming, so movement since the last poll is still delivered.
        tickAndStop();
    }

    @Override
    public void reset() {
        // Unlike stop, this discards the baseline and drops every observer, so callers must
        // register again.
        internalStop();
        mCurrentPlayheadPositionMillis = 0;
        mTickerObservers.clear();
    }
}
