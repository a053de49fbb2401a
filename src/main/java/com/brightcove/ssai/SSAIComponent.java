package com.brightcove.ssai;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Component responsible for detecting and processing SSAI streams. It also provides information for
 * tracking and rendering ads during the playback, and emits the "adDataReady" event once the ad
 * data has been processed.
 */
@Emits(events = {
        "adDataReady",
        "error"
})
@ListensFor(events = {
        "didSetSource",
        "didSelectSource"})
public class SSAIComponent extends AbstractComponent {
    // The flag starts false; the start observer fires only while it is false and the end observer
    // only while it is true, so each startAdBreak is followed by at most one endAdBreak before the
    // next start.
    private static final String TAG = SSAIComponent.class.getSimpleName();

    @NonNull
    private SSAIProxy mSSAIProxy;

    @Nullable
    private EventHandler mEventHandler;

    @NonNull
    private SSAISourceSelector mSSAISourceSelector;

    @NonNull
    private BaseVideoView mBaseVideoView;

    @Nullable
    private SeekManager mSeekManager;

    @NonNull
    private TickerEventHandler mTickerEventHandler;

    @NonNull
    private CompanionAdHandler mCompanionAdHandler;

    @NonNull
    private Ticker mTicker;

    @Nullable
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;

    @Nullable
    private StartEndAdEmitter mStartEndAdEmitter;

    @Nullable
    private TimelineManager mTimelineManager;

    @Nullable
    private StartEndLinearEmitter mStartEndLinearEmitter;

    @Nullable
    private UiTimedTracker mUiTimedTracker;

    @Nullable
    private UIManager mUIManager;

    /**
     * Callback for the {@link SSAIProxy} requests. On success it builds the timeline managers,
     * emitters and trackers, registers them with the ticker, adds the processed video to the
     * player and emits "adDataReady". On failure it emits an "error" event.
     */
    private SSAICallback<Pair<SSAIWrapper, Timeline>> ssaiProxyCallback = new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
        // Failures from either request path and from building the result are reported as a single
        // "error" event carrying both a readable message and the throwable.
        @Override
        public void onError(Throwable throwable) {
            Map<String, Object> props = new HashMap<>();
            props.put("errorMessage", "Error processing video " + throwable.getMessage());
            props.put("error", throwable);
            eventEmitter.emit("error", props);
        }

        @Override
        public void onSuccess(Pair<SSAIWrapper, Timeline> response) {
            final SSAIWrapper ssaiWrapper = response.first;
            Timeline timeline = response.second;

            // Built first because the UI manager, the event handler and the ticker registrations
            // below all take this timeline manager.
            mTimelineManager = new TimelineManager(timeline);

            mUIManager = new UIManager(mBaseVideoView, mTimelineManager);

            mEventHandler = new EventHandler(eventEmitter, mTimelineManager);

            mStartEndAdBreakEmitter = StartEndAdBreakEmitter.create(
                    mBaseVideoView.getEventEmitter(),
                    timeline);

            mStartEndAdEmitter = StartEndAdEmitter.create(
                    mBaseVideoView.getEventEmitter(),
                    timeline);

            mStartEndLinearEmitter = StartEndLinearEmitter.create(
                    mBaseVideoView.getEventEmitter(),
                    timeline);

            TimedTracker timedTracker = TimedTracker.create(
                    timeline,
                    RemoteTrackerDatasource.create(new HttpService()),
                    Triggers.create(mBaseVideoView.getEventEmitter()));

            mUiTimedTracker = UiTimedTracker.create(getEventEmitter(), timedTracker);

            // Start observers are registered outermost first: ad break, then ad, then linear.
            mTicker.registerObserver(mStartEndAdBreakEmitter.getStartAdBreakTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getStartAdTickerObserver());
            mTicker.registerObserver(mStartEndLinearEmitter.getStartLinearTickerObserver());
            mTicker.registerObserver(mUiTimedTracker.getTimedTracker());

            // End observers are registered after the start observers and the tracker, innermost first.
            mTicker.registerObserver(mStartEndLinearEmitter.getEndLinearTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getEndAdTickerObserver());
            mTicker.registerObserver(mStartEndAdBreakEmitter.getEndAdBreakTickerObserver());

            // The seek manager is given the same ticker that drives every observer registered
            // here.
            mSeekManager = new SeekManager(mBaseVideoView.getPlaybackController(), timeline, mTicker);

            mTimelineManager.addAdPodListener(mUIManager);
            mTimelineManager.addAdPodListener(mEventHandler);

            mEventHandler.addPlaybackListener(mTimelineManager);

            // Restore the previous SourceSelector once the SSAI source has been selected.
            final SourceSelector defaultSourceSelector = mBaseVideoView.getSourceController().getSourceSelector();
            // Registered before the SSAI selector is installed and the video is added below, so it
            // is already listening when that selection happens.
            addOnceListener("didSelectSource", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    mBaseVideoView.getSourceController().setSourceSelector(defaultSourceSelector);
                }
            });

            // The timeline manager and the seek manager check the playhead on every tick.
            mTicker.registerObserver(mTimelineManager);
            mTicker.registerObserver(mSeekManager);

            // The SSAI selector must be in place before the video is added, so that it is the one
            // that picks the source.
            mBaseVideoView.getSourceController().setSourceSelector(mSSAISourceSelector);
            mBaseVideoView.add(ssaiWrapper.getVideo());

            mUIManager.addAdMarkers(timeline.getAdMarkerPositions());

            Map<String, Object> props = new HashMap<>();
            props.put("vmapResponse", ssaiWrapper.getVMAP());
            props.put("vmapTimeline", timeline);

            // Emitted last, after the video is added and the markers are placed, so listeners of
            // "adDataReady" see a complete setup.
            eventEmitter.emit("adDataReady", props);
        }
    };

    /**
     * Creates the component for the given {@link BaseVideoView}.
     * @param context     The current context.
     * @param videoView   {@link BaseVideoView} with the player and ad rendering.
     */
    public SSAIComponent(@NonNull Context context, @NonNull BaseVideoView videoView) {
        // The component listens and emits on the video view's emitter.
        super(videoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = videoView;
        mTicker = TickerFactory.createTicker(videoView);
        // This still refers to the inherited eventEmitter field, because the local variable is
        // only declared on the next line.
        mTickerEventHandler = new TickerEventHandler(eventEmitter, mTicker);
        // Shadows the inherited field for the rest of the constructor; the companion handler gets
        // the video view's emitter.
        EventEmitter eventEmitter = videoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIProxy = new SSAIProxy();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        init();
    }

    // Called from the constructor and after every reset, so the ticker event observer is
    // registered again whenever removeListeners has reset the ticker.
    private void init() {
        mTicker.registerObserver(mTickerEventHandler.getTickerEventObserver());
    }

    private void reset() {
        removeListeners();
        init();
    }

    /**
     * Adds the view resource where the companions will be rendered.
     * @param viewGroup view where the companions will be drawn.
     */
    public void addCompanionContainer(ViewGroup viewGroup) {
        mCompanionAdHandler.addCompanionContainer(viewGroup);
    }

    /**
     * Clear all the containers so no companions will be rendered.
     */
    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    /**
     * Resets the component and processes the given {@link Video} through {@link SSAIProxy},
     * using the {@link com.brightcove.ssai.controller.SSAISourceSelector} to pick the source.
     *
     * @param video The original video object. Its selected source should have a "vmap" property pointing to a valid VMAP URL.
     */
    public void processVideo(@NonNull Video video) {
        // Clears the observers and managers left by a previous video before the new request's
        // callback registers fresh ones.
        reset();
        mSSAIProxy.requestSSAI(video, mSSAISourceSelector, ssaiProxyCallback);
    }

    /**
     * Resets the component and processes the VMAP found at the given URL.
     * @param vmapUrl URL of the VMAP document.
     */
    public void processVideo(@NonNull String vmapUrl) {
        try {
            // Runs before the URL is parsed, so a malformed URL still clears the previous video's
            // state before the error is emitted.
            reset();
            mSSAIProxy.requestSSAI(new URI(vmapUrl), ssaiProxyCallback);
        } catch (URISyntaxException ex) {
            Map<String, Object> props = new HashMap<>();
            props.put("errorMessage", ex.getMessage());
            props.put("error", ex);
            eventEmitter.emit("error", props);
        }
    }

    // Can be called before any video has been processed: each nullable member is checked before
    // use and then set to null, so calling it twice is harmless.
    @Override
    public void removeListeners() {
        mTicker.reset();

        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            mUiTimedTracker = null;
        }
        if (mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }

        if (mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }

        if (mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }

        if (mTimelineManager != null) {
            mTimelineManager.reset();
            mTimelineManager = null;
        }

        if (mUIManager != null) {
            mUIManager.removeListeners();
            mUIManager = null;
        }

        if (mEventHandler != null) {
            mEventHandler.removeListeners();
            mEventHandler = null;
        }

        if (mSeekManager != null) {
            mSeekManager.removeListeners();
            mSeekManager = null;
        }
    }
}
