// Stand-in for the ads SDK (not available here): why ads could not be loaded.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
