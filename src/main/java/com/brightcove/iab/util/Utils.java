/*
 * Reads a whole InputStream as UTF-8 text, one line at a time, and returns it, or returns null if
 * reading fails.
 */
package com.brightcove.iab.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Utils {
    public static String getContent(InputStream inputStream) {
        String content = null;
        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;

        try {
            try {
                br = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
                // readLine strips each terminator and a '\n' is appended after every line. So
                // "a\r\nb" comes back as "a\nb\n", and an empty stream comes back as the empty
                // string.
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    builder.append(line).append('\n');
                }

                content = builder.toString();
            } catch (IOException e) {
                Log.wtf(TAG, "Could not access input stream content due to an I/O exception: ", e);
            } catch (Exception e) {
                // This also catches the NullPointerException that the InputStreamReader
                // constructor throws for a null stream, so null input returns null.
                Log.wtf(TAG, "Could not access input stream content due to an unexpected exception: ", e);
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (IOException e) {
            // A failed close is only logged, and any content already built is still returned.
            Log.w(TAG, "Could not close an input stream.  Continuing.");
        }

        return content;
    }

    private Utils() {
        // A dummy constructor
    }
    private static final String TAG = Utils.class.getSimpleName();
}
