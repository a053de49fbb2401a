package com.google.ads.interactivemedia.v3.internal;

/**
 * Small helpers used by the frames.
 */
public final class wl {
    private wl() {
    }

    /** Returns its argument, typed for a cast by the caller. */
    public static Object a(Object obj) {
        return obj;
    }

    /** Null-safe equality: true when both are null, else {@code o1.equals(o2)}. */
    public static boolean a(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
