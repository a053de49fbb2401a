// Stand-in for the ads SDK (not available here): one step of an ad break, with its ad.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    public enum AdEventType {
        LOADED, AD_BREAK_READY, CONTENT_PAUSE_REQUESTED, STARTED, SKIPPABLE_STATE_CHANGED, SKIPPED,
        COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    public String toString() {
        return "AdEvent[type=" + type + ", ad=" + ad + "]";
    }
}
