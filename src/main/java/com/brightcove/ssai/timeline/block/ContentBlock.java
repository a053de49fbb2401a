/*
 * Describes a stretch of plain content on the timeline by a fixed duration and two start offsets,
 * all in milliseconds. It stores the values it is given unchanged and never reports itself as an
 * ad. Instances come only from the static create overloads, so getAdPod has a pod to return.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

public class ContentBlock implements TimelineBlock {

    private long mDurationMs;

    private long mAbsoluteOffsetMs;

    /**
     * Kept separately from the absolute offset; this class never derives one from the other, so
     * callers must supply both consistently.
     */
    private long mRelativeOffsetMs;

    private AdPod mAdPod;

    private ContentBlock(long durationMs, long absoluteOffsetMs, long relativeOffsetMs,
                       @NonNull AdPod adPod) {
        mDurationMs = durationMs;
        mAbsoluteOffsetMs = absoluteOffsetMs;
        mRelativeOffsetMs = relativeOffsetMs;
        mAdPod = adPod;
    }

    /**
     * Without a pod argument, a pod is built with AdPod.create(-1), so that getAdPod, which is
     * marked non-null, still has an object to hand back for content.
     */
    public static ContentBlock create(long durationMs, long absoluteOffsetMs,
                                      long relativeOffsetMs) {
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, AdPod.create(-1));
    }

    /**
     * Lets the caller attach an existing pod to a content block.
     */
    public static ContentBlock create(long durationMs, long absoluteOffsetMs,
                                      long relativeOffsetMs, @NonNull AdPod adPod) {
        return new ContentBlock(durationMs, absoluteOffsetMs, relativeOffsetMs, adPod);
    }

    @Override
    public boolean isAd() {
        return false;
    }

    @Override
    public long getDuration() {
        return mDurationMs;
    }

    @Override
    public long getRelativeOffset() {
        return mRelativeOffsetMs;
    }

    @Override
    public long getAbsoluteOffset() {
        return mAbsoluteOffsetMs;
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

}
