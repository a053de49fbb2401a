// Stand-in for the ads SDK (not available here): plays one ad break in simulation on the main
// Looper's clock. The ad's duration and skip offset come from the ad document's first Duration
// and skipoffset, else 10 s and 5 s. The break begins once the content reports a duration, and
// nothing is drawn.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsManager {
    private static final long DEFAULT_DURATION_MS = 10000;
    private static final long DEFAULT_SKIP_OFFSET_MS = 5000;
    private static final long CONTENT_POLL_MS = 200;
    private static final Pattern AD_ID = Pattern.compile("<Ad\\b[^>]*\\bid=\"([^\"]*)\"");
    private static final Pattern TITLE = Pattern.compile("<AdTitle>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?\\s*</AdTitle>", Pattern.DOTALL);
    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(?:<!\\[CDATA\\[)?\\s*([0-9:.]+)");
    private static final Pattern SKIP_OFFSET = Pattern.compile("skipoffset=\"([0-9:.]+)\"");

    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ContentProgressProvider progress;
    private final Ad ad;
    private boolean started;
    private boolean playing;
    private boolean skippable;

    AdsManager(String document, ContentProgressProvider progress) {
        this.progress = progress;
        this.ad = new Ad(find(AD_ID, document), find(TITLE, document),
                toMs(find(DURATION, document), DEFAULT_DURATION_MS), toMs(find(SKIP_OFFSET, document), DEFAULT_SKIP_OFFSET_MS));
    }

    /** The simulated break cannot fail, so error listeners never hear from a manager. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * The settings argument is ignored in this stub, whereas the IMA SDK applies rendering
     * settings to how it shows its ads.
     */
    public void init(AdsRenderingSettings settings) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        awaitContent.run();
    }

    private final Runnable awaitContent = new Runnable() {
        @Override
        public void run() {
            VideoProgressUpdate update = progress == null ? null : progress.getContentProgress();
            if (update != null && update.getDurationMs() <= 0) {
                handler.postDelayed(this, CONTENT_POLL_MS);
                return;
            }
            playing = true;
            fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            fire(AdEvent.AdEventType.STARTED);
            if (!playing) {
                return;
            }
            if (ad.getSkipOffsetMs() < ad.getDurationMs()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skippable = true;
                        fire(AdEvent.AdEventType.SKIPPABLE_STATE_CHANGED);
                    }
                }, ad.getSkipOffsetMs());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    end(AdEvent.AdEventType.COMPLETED);
                }
            }, ad.getDurationMs());
        }
    };

    public void skip() {
        if (playing && skippable) {
            end(AdEvent.AdEventType.SKIPPED);
        }
    }

    /**
     * This stub's pause cancels every pending skip and completion callback and has no way to
     * restart them, so a paused ad never ends here, unlike the IMA SDK, whose manager can be
     * resumed after a pause.
     */
    public void pause() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    public void destroy() {
        pause();
        started = true;
        eventListeners.clear();
    }

    private void end(AdEvent.AdEventType how) {
        pause();
        fire(how);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, ad);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }

    private static String find(Pattern pattern, String document) {
        Matcher m = pattern.matcher(document);
        return m.find() ? m.group(1).trim() : null;
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in ms, or the fallback when absent. */
    private static long toMs(String time, long fallback) {
        if (time == null) {
            return fallback;
        }
        double ms = 0;
        for (String part : time.split(":")) {
            ms = ms * 60 + Double.parseDouble(part);
        }
        return Math.round(ms * 1000);
    }
}
