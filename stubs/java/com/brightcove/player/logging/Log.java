// Stand-in for the player SDK: its logger, writing to the platform log.
package com.brightcove.player.logging;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
