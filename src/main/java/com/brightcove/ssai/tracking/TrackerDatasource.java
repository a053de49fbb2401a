package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

/**
 * Sends tracking events, asynchronously; the callback runs on the main thread.
 */
public interface TrackerDatasource {

    void track(@NonNull List<TrackingEvent> remoteTrackingList,
               @NonNull SSAICallback<List<TrackingEvent>> callback);
}
