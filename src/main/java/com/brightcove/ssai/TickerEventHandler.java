/*
 * Drives a Ticker from player events and holds back progress events between a stop and the next
 * tick. didPlay and didSeekTo start the ticker with different Position arguments. didPause,
 * completed and seekTo share one handler, which stops the ticker and sets
 * mShouldStopProgressEvent. While that flag is set, every progress event has its propagation
 * stopped and its default prevented; the observer from getTickerEventObserver clears the flag on
 * its next onTick.
 */
package com.brightcove.ssai;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

/**
 * Connects the {@link Ticker} to the player events.
 */
@SuppressWarnings("WeakerAccess")
@Emits(
    events = {
    }
)
@ListensFor(events = {
        "seekTo",
        "didSeekTo",
        "didPlay",
        "didPause",
        "completed",
        "progress",
})
class TickerEventHandler extends AbstractComponent {
    private Ticker mTicker;
    private final TickerEventObserver mTickerEventObserver;
    // Starts false, so progress events pass through until the first stop event.
    private boolean mShouldStopProgressEvent;

    TickerEventHandler(@NonNull EventEmitter eventEmitter, @NonNull Ticker ticker) {
        super(eventEmitter, TickerEventHandler.class);
        mTicker = ticker;
        mTickerEventObserver = new TickerEventObserver();

        addListener("didPlay", new StartTickerHandler());
        addListener("didSeekTo", new SeekTickerHandler());
        StopTickerHandler stopTickerHandler = new StopTickerHandler();
        addListener("didPause", stopTickerHandler);
        addListener("completed", stopTickerHandler);
        // seekTo stops the ticker before the seek, and didSeekTo restarts it afterwards.
        addListener("seekTo", stopTickerHandler);
        addListener("progress", new ProgressHandler());
    }

    private class StartTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.TICKER);
        }
    }

    private class SeekTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.PLAYER);
        }
    }

    private class StopTickerHandler implements EventListener {
        @Override
        public void processEvent(Event event) {
            mShouldStopProgressEvent = true;
            mTicker.stop();
        }
    }

    private class ProgressHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (mShouldStopProgressEvent) {
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }

    private class TickerEventObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // Only a tick received by this observer lifts the hold, so progress events stay
            // blocked until it is called.
            mShouldStopProgressEvent = false;
        }
    }

    TickerObserver getTickerEventObserver() {
        return mTickerEventObserver;
    }
}
