// Stand-in for the player SDK: how a source is delivered.
package com.brightcove.player.model;

public enum DeliveryType {
    HLS,
    DASH;

    /** HLS or DASH from a MIME type or the URL's extension; null for anything else. */
    public static DeliveryType detect(String mimeType, String url) {
        String type = mimeType == null ? "" : mimeType.toLowerCase();
        String path = url == null ? "" : url.toLowerCase().split("[?#]")[0];
        if (type.contains("mpegurl") || path.endsWith(".m3u8")) {
            return HLS;
        }
        if (type.contains("dash") || path.endsWith(".mpd")) {
            return DASH;
        }
        return null;
    }
}
