/*
 * An exception whose message lists the failed events. It keeps its own copy of the list, so later
 * changes to the caller's list do not alter it.
 */
package com.brightcove.ssai.exception;

import androidx.annotation.NonNull;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the tracking events of a batch whose requests failed.
 */
public class TrackingException extends Exception {

    private final List<TrackingEvent> mFailedUris;

    public TrackingException(@NonNull List<TrackingEvent> failedUris) {
        super("Failed to send the tracking events: " + failedUris);
        mFailedUris = new ArrayList<>(failedUris);
    }

    @NonNull
    public List<TrackingEvent> getFailedUris() {
        return mFailedUris;
    }

    /**
     * False when built from an empty list.
     */
    public boolean hasFailedUris() {
        return !mFailedUris.isEmpty();
    }
}
