// Stand-in for the ads SDK (not available here): the app tells the ads manager where its content
// playhead is.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
