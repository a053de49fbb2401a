/*
 * Common view of one timeline segment: whether it is an ad, its duration, its relative and
 * absolute start offsets, and the ad pod attached to it.
 */
package com.brightcove.ssai.timeline.block;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

public interface TimelineBlock {

    boolean isAd();

    long getDuration();

    long getRelativeOffset();

    long getAbsoluteOffset();

    @NonNull
    AdPod getAdPod();

}
