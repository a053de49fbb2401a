// Stand-in for the ads SDK (not available here): how an ads manager shows its ads.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private boolean focusSkipButtonWhenAvailable;

    AdsRenderingSettings() {
    }

    public void setFocusSkipButtonWhenAvailable(boolean focus) {
        this.focusSkipButtonWhenAvailable = focus;
    }
}
