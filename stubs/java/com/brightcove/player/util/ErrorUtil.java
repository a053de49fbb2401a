// Stand-in for the player SDK: error messages by key.
package com.brightcove.player.util;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    /** The message for a key; the key itself when it has none. */
    public static String getMessage(String key) {
        return "videoRequired".equals(key) ? "A video is required" : key;
    }
}
