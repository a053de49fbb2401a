package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager class to create various UI components for SSAI video {@link com.brightcove.ssai.SSAIComponent}
 *
 * Components include {@link com.brightcove.ssai.ui.AdOverlayHandler} for showing ad overlays information,
 *
 * {@link com.brightcove.ssai.ui.ProgressUIHandler} to show customized progress bar marker for advertisement position,
 *
 * and {@link com.brightcove.ssai.ui.ControlBarHandler} to update the progress bar seekable state during advertisement playback.
 *
 * It implements AdPodListener and forwards ad pod events to the corresponding handlers.
 */
@Emits(events = {EventType.SET_MARKERS})
public class UIManager extends AbstractComponent implements AdPodListener {

    // Supplies the content length when a pod ends and the timeline passed to the overlay handler.
    private final TimelineManager mTimelineManager;

    /**
     * For handling progress bar related changes.
     */
    private final ProgressUIHandler mProgressUIHandler;

    /**
     * For handling progress bar seekable state.
     */
    private final ControlBarHandler mControlBarHandler;

    /**
     * For handling showing ad overlays text.
     */
    private final AdOverlayHandler mAdOverlayHandler;

    /**
     * Put together all the UI handlers.
     *
     * @param videoView the video view whose event emitter the handlers use
     * @param timelineManager the timeline manager of the current video
     */
    public UIManager(@NonNull BaseVideoView videoView, @NonNull TimelineManager timelineManager) {
        // Java requires the super call first. It also sets the inherited eventEmitter, which the
        // control bar handler below receives; both come from the same video view.
        super(videoView.getEventEmitter());
        mTimelineManager = timelineManager;
        mProgressUIHandler = new ProgressUIHandler(videoView.getEventEmitter(), mTimelineManager);
        mControlBarHandler = new ControlBarHandler(eventEmitter);
        // The timeline is read once here, so the overlay handler keeps the timeline that existed
        // at construction.
        mAdOverlayHandler = new AdOverlayHandler(videoView, mTimelineManager.getTimeline());
    }

    /**
     * Add Ad markers to the progress bar.
     *
     * @param markerPositions The marker positions relative to the timeline.
     */
    public void addAdMarkers(List<Long> markerPositions) {
        // The narrowing cast keeps only the low 32 bits, so positions must fit in an int. An empty
        // list still emits SET_MARKERS with an empty marker list.
        List<Integer> markers = new ArrayList<>();
        for (long marker : markerPositions) {
            markers.add((int) marker);
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("markerList", markers);
        eventEmitter.emit(EventType.SET_MARKERS, eventProperties);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        // The control bar is updated before the overlay. On end it gets false, the full content
        // length and the pod's relative start position.
        mControlBarHandler.onControlBarChange(false, mTimelineManager.getContentLength(), adPod.getRelativeStartPosition());
        mAdOverlayHandler.onAdPodEnded(adPod);
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        // While a pod plays, the control bar gets true, the pod's own duration and a start of 0.
        mControlBarHandler.onControlBarChange(true, adPod.getDuration(), 0L);
        mAdOverlayHandler.onAdPodStarted(adPod);
    }

    @Override
    public void removeListeners() {
        // Removes the component's own listeners, then each handler's, since every handler
        // registered on the shared emitter itself.
        super.removeListeners();
        mProgressUIHandler.removeListeners();
        mControlBarHandler.removeListeners();
        mAdOverlayHandler.removeListeners();
    }
}
