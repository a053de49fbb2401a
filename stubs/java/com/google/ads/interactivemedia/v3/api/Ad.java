// Stand-in for the ads SDK (not available here): the ad an ads manager plays, as read from
// the ad document.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String id;
    private final String title;
    private final long durationMs;
    private final long skipOffsetMs;

    Ad(String id, String title, long durationMs, long skipOffsetMs) {
        this.id = id;
        this.title = title;
        this.durationMs = durationMs;
        this.skipOffsetMs = skipOffsetMs;
    }

    long getDurationMs() {
        return durationMs;
    }

    long getSkipOffsetMs() {
        return skipOffsetMs;
    }

    @Override
    public String toString() {
        return "Ad[id=" + id + ", title=" + title + ", duration=" + durationMs + "ms, skipOffset=" + skipOffsetMs + "ms]";
    }
}
