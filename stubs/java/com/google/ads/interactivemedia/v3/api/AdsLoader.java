// Stand-in for the ads SDK (not available here): fetches the ad tag document over HTTP off the
// main thread, then on the main thread hands an ads manager for it to the loaded listeners, or an
// error to the error listeners when the tag or the document is empty or the request fails.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Both outcomes reach the listeners through one main-thread post. Each dispatch loops over a copy
 * of the listener list, so a listener that registers another during the callback does not break
 * the loop. A URL that OkHttp cannot parse also takes the error path. Beyond a 2xx status and a
 * non-blank body, the loader checks nothing in the ad document.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final String TAG = "AdsLoader";
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        final ContentProgressProvider progress = request.contentProgressProvider;
        if (request.adTagUrl == null || request.adTagUrl.isEmpty()) {
            fail("empty ad tag");
            return;
        }
        Request httpRequest;
        try {
            httpRequest = new Request.Builder().url(request.adTagUrl).build();
        } catch (IllegalArgumentException e) {
            fail("bad ad tag: " + e.getMessage());
            return;
        }
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail("ad tag request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    final String document = body.string();
                    if (!response.isSuccessful()) {
                        fail("ad tag request failed: HTTP " + response.code());
                    } else if (document.trim().isEmpty()) {
                        fail("empty ad document");
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(document, progress));
                                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                                    listener.onAdsManagerLoaded(event);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /** The single simulated break is never a post-roll, so the end of content only gets logged. */
    public void contentComplete() {
        Log.d(TAG, "content complete");
    }

    private void fail(final String message) {
        Log.w(TAG, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdErrorEvent event = new AdErrorEvent(new AdError(message));
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }
}
