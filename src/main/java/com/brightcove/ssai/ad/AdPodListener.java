package com.brightcove.ssai.ad;

/**
 * Told when playback moves from content into an {@link AdPod} and back out of it.
 */
public interface AdPodListener {

    void onAdPodStarted(AdPod adPod);

    void onAdPodEnded(AdPod adPod);
}
