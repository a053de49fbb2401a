/*
 * Fetches and parses a VMAP document in an AsyncTask. The background step reads the document text
 * through the shared HttpService and builds a VMAP from it. Any exception is caught into an
 * AsyncTaskResult, and onPostExecute, on the main thread, sends it to onError or the VMAP to
 * onSuccess.
 */
package com.brightcove.ssai.data.source;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.network.HttpService;
import com.brightcove.ssai.tracking.AsyncTaskResult;

import java.net.URI;

/**
 * Downloads and parses a VMAP document off the main thread and answers on the main thread.
 */
public class VMAPHttpDataSource {

    /**
     * One HttpService per data source, shared by every request it starts.
     */
    private final HttpService mHttpService = new HttpService();

    public VMAPHttpDataSource() {
    }

    /**
     * Download, parse and empty or non-VMAP documents all end in onError.
     */
    public void getVMAP(@NonNull URI uri, @NonNull SSAICallback<VMAP> callback) {
        // A new task is made on each call, since an AsyncTask instance can be executed only once.
        new GetVMAP(mHttpService, callback).execute(uri);
    }

    private static class GetVMAP extends AsyncTask<URI, Void, AsyncTaskResult<VMAP, Exception>> {

        @NonNull
        private final HttpService httpService;

        @NonNull
        private final SSAICallback<VMAP> callback;

        private GetVMAP(@NonNull HttpService httpService, @NonNull SSAICallback<VMAP> callback) {
            this.httpService = httpService;
            this.callback = callback;
        }

        @Override
        protected AsyncTaskResult<VMAP, Exception> doInBackground(URI... uris) {
            try {
                // Only the first URI is read; the VMAP constructor throws when the root element is
                // not VMAP, and that lands in the catch below.
                return AsyncTaskResult.create(new VMAP(httpService.doGetRequest(uris[0])), null);
            } catch (Exception e) {
                return AsyncTaskResult.create(null, e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<VMAP, Exception> result) {
            // The error is checked first, so a result holding both reports only the error.
            if (result.getError() != null) {
                callback.onError(result.getError());
            } else {
                callback.onSuccess(result.getResult());
            }
        }
    }
}
