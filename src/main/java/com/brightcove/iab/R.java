package com.brightcove.iab;

/**
 * The place where the string resources are stored.
 *
 */
public final class R {

    private R() {
    }

    /**
     * The class that stores identifiers.
     *
     */
    public static final class string {
        //CHECKSTYLE:OFF

        /**
         * The app's name string resource.
         */
        public static final int app_name = 0x7f110024;
        //CHECKSTYLE:ON

        /**
         * Private, to prevent instantiation.
         */
        private string() {
        }
    }
}
