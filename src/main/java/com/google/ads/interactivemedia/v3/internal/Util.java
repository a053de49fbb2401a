package com.google.ads.interactivemedia.v3.internal;

/**
 * Small helpers used by the frames.
 */
public final class Util {
    private Util() {
    }

    /** Returns its argument, typed for a cast by the caller. */
    public static Object castNonNull(Object obj) {
        return obj;
    }

    /** Null-safe equality: true when both are null, else {@code o1.equals(o2)}. */
    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
