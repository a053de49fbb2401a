// Stand-in for the player SDK: the catalogue client. It asks a playback-API-shaped HTTP service
// (base URL: system property "catalog.base.url") for accounts/{account}/videos/{id} and
// accounts/{account}/playlists/{id}, sending the policy key in a request header, and maps
// the JSON to Video and Playlist. Listeners are called on the main thread; onError on any failure.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Catalog {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private interface Mapper<T> {
        T map(JSONObject json) throws JSONException;
    }

    private interface Receiver<T> {
        void receive(T result);
    }

    private interface ErrorReceiver {
        void error(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String accountId;
    private final String policyKey;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        findVideoByID(videoId, new HttpRequestConfig.Builder().build(), listener);
    }

    public void findVideoByID(String videoId, HttpRequestConfig config, final VideoListener listener) {
        get("videos/" + videoId, null, config.getQueryParameters(), Catalog::toVideo, listener::onVideo, listener::onError);
    }

    public void findPlaylistByID(String playlistId, Map<String, String> headers, Map<String, String> queryParameters,
                                 final PlaylistListener listener) {
        get("playlists/" + playlistId, headers, queryParameters, Catalog::toPlaylist, listener::onPlaylist, listener::onError);
    }

    private <T> void get(String path, Map<String, String> headers, Map<String, String> query,
                         final Mapper<T> mapper, final Receiver<T> receiver, final ErrorReceiver errorReceiver) {
        // The base URL comes from the "catalog.base.url" system property, falling back to a local
        // address, unlike the SDK's catalogue, which asks Brightcove's Playback API by default.
        String base = System.getProperty("catalog.base.url", "http://localhost:8089/playback/v1");
        HttpUrl url = HttpUrl.parse(base + "/accounts/" + accountId + "/" + path);
        if (url == null) {
            mainHandler.post(() -> errorReceiver.error("Bad catalogue URL: " + base));
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                urlBuilder.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build())
                .header("Accept", "application/json").header("BCOV-Policy", policyKey);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> errorReceiver.error("Catalogue request failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String message;
                try (Response answer = response) {
                    String body = answer.body().string();
                    if (answer.isSuccessful()) {
                        final T result = mapper.map(new JSONObject(body));
                        mainHandler.post(() -> receiver.receive(result));
                        return;
                    }
                    message = "Catalogue answered HTTP " + answer.code() + ": " + body;
                } catch (IOException | JSONException e) {
                    message = "Catalogue answer unreadable: " + e.getMessage();
                }
                final String error = message;
                mainHandler.post(() -> errorReceiver.error(error));
            }
        });
    }

    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        List<Video> videos = new ArrayList<>();
        JSONArray items = json.getJSONArray("videos");
        for (int i = 0; i < items.length(); i++) {
            videos.add(toVideo(items.getJSONObject(i)));
        }
        return new Playlist(videos);
    }

    /** Top-level fields become properties named in camel case (custom_fields: "customFields"). */
    private static Video toVideo(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sources") && !json.isNull(key)) {
                properties.put(camelCase(key), toJava(json.get(key)));
            }
        }
        Video video = new Video(properties);
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject sourceJson = sources.getJSONObject(i);
            Map<String, Object> sourceProperties = toMap(sourceJson);
            String url = sourceJson.optString("src", null);
            DeliveryType type = DeliveryType.detect(sourceJson.optString("type", null), url);
            if (url != null && type != null) {
                sourceProperties.put("url", url);
                video.addSource(new Source(sourceProperties, type));
            }
        }
        return video;
    }

    private static String camelCase(String key) {
        StringBuilder name = new StringBuilder();
        for (String part : key.split("_")) {
            name.append(name.length() == 0 || part.isEmpty() ? part
                    : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!json.isNull(key)) {
                map.put(key, toJava(json.get(key)));
            }
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : toJava(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
