package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

/**
 * <p>The Ticker class keeps track of the current position of the player and notifies its
 * registered observers when the position moves forward.</p>
 */
public interface Ticker {

    /**
     * Where start takes its initial position from: the ticker's last recorded value or the
     * player's current position.
     */
    public static enum Position {
        TICKER, PLAYER
    }

    void registerObserver(TickerObserver tickerObserver);

    void unregisterObserver(TickerObserver tickerObserver);

    void start(@NonNull Position position);

    void stop();

    void reset();

    void tick();

}
