package com.brightcove.ssai.tracking;

/**
 * What a background task hands to the main thread: its result, its error, or both.
 */
public class AsyncTaskResult<R, E> {

    private final R mResult;

    private final E mError;

    private AsyncTaskResult(R result, E error) {
        mResult = result;
        mError = error;
    }

    public static <R, E> AsyncTaskResult<R, E> create(R result, E error) {
        return new AsyncTaskResult<>(result, error);
    }

    public R getResult() {
        return mResult;
    }

    public E getError() {
        return mError;
    }
}
