// Stand-in for the ads SDK (not available here): SDK-wide settings; the app sets none.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }
}
