// Stand-in for the media player library: HTTP data sources that send the given user agent (the HTTP
// client's own when it is null). A non-2xx answer is an IOException.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            Request.Builder request = new Request.Builder().url(uri.toString());
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + uri);
                }
                return response.body().string();
            }
        };
    }
}
