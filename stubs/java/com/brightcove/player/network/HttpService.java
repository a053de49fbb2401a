// Stand-in for the player SDK: blocking HTTP GET requests (call off the main thread).
package com.brightcove.player.network;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpService {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public HttpService() {
    }

    /** The body of the answer; an IOException when the request fails or the answer is not 2xx. */
    public String doGetRequest(URI uri) throws IOException {
        Request request = new Request.Builder().url(uri.toString()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            return response.body().string();
        }
    }
}
