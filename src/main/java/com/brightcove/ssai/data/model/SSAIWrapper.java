package com.brightcove.ssai.data.model;

import androidx.annotation.NonNull;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

/**
 * Holds a VMAP, the video that plays its stitched stream and the kind of timeline to build for it.
 */
public class SSAIWrapper {

    private final VMAP mVMAP;

    private final Video mVideo;

    private final Timeline.Type mTimelineType;

    private SSAIWrapper(@NonNull VMAP vmap, @NonNull Video video, @NonNull Timeline.Type timelineType) {
        mVMAP = vmap;
        mVideo = video;
        mTimelineType = timelineType;
    }

    /**
     * The video is kept by reference, so it is the one given here that gets played.
     */
    public static SSAIWrapper createWithStaticTimeline(@NonNull VMAP vmap, @NonNull Video video) {
        return new SSAIWrapper(vmap, video, Timeline.Type.STATIC);
    }

    @NonNull
    public VMAP getVMAP() {
        return mVMAP;
    }

    @NonNull
    public Video getVideo() {
        return mVideo;
    }

    @NonNull
    public Timeline.Type getTimelineType() {
        return mTimelineType;
    }
}
