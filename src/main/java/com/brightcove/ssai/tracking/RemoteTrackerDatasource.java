/*
 * Fires tracking beacons by sending an HTTP GET to each event's URI on a background AsyncTask and
 * reports the outcome through an SSAICallback. track turns the list into an array and starts
 * GetTrackingResource. Its doInBackground sorts events into succeeded and failed lists, and
 * onPostExecute, back on the main thread, calls onError and then onSuccess. A batch where some
 * requests succeed and some fail produces both callbacks.
 */
package com.brightcove.ssai.tracking;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteTrackerDatasource implements TrackerDatasource {

    private final HttpService mHttpService;

    private RemoteTrackerDatasource(@NonNull HttpService httpService) {
        mHttpService = httpService;
    }

    public static TrackerDatasource create(@NonNull HttpService httpService) {
        return new RemoteTrackerDatasource(httpService);
    }

    /**
     * Returns at once; the requests run off the calling thread and the callback comes later on the
     * main thread.
     */
    @Override
    public void track(@NonNull List<TrackingEvent> remoteTrackingList,
                      @NonNull SSAICallback<List<TrackingEvent>> callback) {
        //noinspection unchecked
        new GetTrackingResource(mHttpService, callback).execute(
                remoteTrackingList.toArray(new TrackingEvent[0]));
    }

    /**
     * Static, so the task holds no reference to the outer datasource; it keeps only the service
     * and the callback it needs.
     */
    private static class GetTrackingResource
            extends AsyncTask<TrackingEvent, Void, AsyncTaskResult<List<TrackingEvent>,
            TrackingException>> {

        @NonNull
        private final HttpService httpService;

        @NonNull
        private final SSAICallback<List<TrackingEvent>> callback;

        private GetTrackingResource(
                @NonNull HttpService httpService,
                @NonNull SSAICallback<List<TrackingEvent>> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<List<TrackingEvent>, TrackingException> doInBackground(
                TrackingEvent... trackingEvents) {
            // Requests are sent one after another in list order. Only an IOException puts an event
            // in the failed list; the response itself is not inspected.
            List<TrackingEvent> failedEvents = new ArrayList<>();
            List<TrackingEvent> successfulEvents = new ArrayList<>();
            for (TrackingEvent trackingEvent : trackingEvents) {
                try {
                    httpService.doGetRequest(trackingEvent.getUri());
                    successfulEvents.add(trackingEvent);
                } catch (IOException e) {
                    failedEvents.add(trackingEvent);
                }
            }
            // A TrackingException is always built, even when the failed list is empty, so
            // onPostExecute tests hasFailedUris before calling onError.
            return AsyncTaskResult.create(successfulEvents, new TrackingException(failedEvents));
        }

        @Override
        protected void onPostExecute(
                AsyncTaskResult<List<TrackingEvent>, TrackingException> result) {
            TrackingException exception = result.getError();
            List<TrackingEvent> successfulEvents = result.getResult();
            // onError runs before onSuccess, and onSuccess fires only when at least one request
            // completed without an IOException.
            if (exception != null && exception.hasFailedUris()) {
                callback.onError(exception);
            }
            if (successfulEvents != null && !successfulEvents.isEmpty()) {
                callback.onSuccess(successfulEvents);
            }
        }
    }
}
