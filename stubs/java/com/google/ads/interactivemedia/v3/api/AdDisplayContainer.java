// Stand-in for the ads SDK (not available here): the view the ads would be drawn over.
// The simulated ads draw nothing, so the view is only kept.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
