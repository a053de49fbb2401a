// Stand-in for the player SDK: finds a playback authorization token (a token query parameter on
// one of the video's source URLs) and puts it on every source URL of the video.
package com.brightcove.player.edge;

import android.net.Uri;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

public class BrightcoveTokenAuthorizer {
    private static final String PARAMETER = "bcov_auth";

    public BrightcoveTokenAuthorizer() {
    }

    /** The token, or null when no source carries one. */
    public String findAuthorizationToken(Video video) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                String token = source.getUrl() == null ? null : Uri.parse(source.getUrl()).getQueryParameter(PARAMETER);
                if (token != null) {
                    return token;
                }
            }
        }
        return null;
    }

    public void configure(Video video, String token) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                String url = source.getUrl();
                if (url != null && Uri.parse(url).getQueryParameter(PARAMETER) == null) {
                    source.getProperties().put("url", Uri.parse(url).buildUpon()
                            .appendQueryParameter(PARAMETER, token).build().toString());
                }
            }
        }
    }
}
