/*
 * Adapts an AdPod to the TimelineBlock interface so a timeline can treat an ad segment like any
 * other block. Duration and both offsets are read live from the wrapped pod.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

/**
 * Always reports itself as an ad, and holds no timing of its own.
 */
public class AdBlock implements TimelineBlock {

    private AdPod mAdPod;

    public AdBlock(AdPod adPod) {
        mAdPod = adPod;
    }

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public long getDuration() {
        return mAdPod.getDuration();
    }

    @Override
    public long getRelativeOffset() {
        return mAdPod.getRelativeStartPosition();
    }

    @Override
    public long getAbsoluteOffset() {
        return mAdPod.getAbsoluteStartPosition();
    }

    @NonNull
    @Override
    public AdPod getAdPod() {
        return mAdPod;
    }

}
