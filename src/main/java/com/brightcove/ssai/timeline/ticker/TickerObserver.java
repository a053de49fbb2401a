package com.brightcove.ssai.timeline.ticker;

/**
 * Receives the forward movements of the playhead reported by a {@link Ticker}.
 */
public interface TickerObserver {

    /**
     * Called on the main thread, only when the playhead moved forward.
     *
     * @param lastPlayheadPositionMillis    The position reported on the previous tick.
     * @param currentPlayheadPositionMillis The position now, greater than the last one.
     */
    void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);
}
