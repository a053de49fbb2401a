package com.brightcove.ssai.data.source;

import androidx.annotation.NonNull;

/**
 * Result of an asynchronous request, delivered on the main thread.
 */
public interface SSAICallback<T> {

    void onSuccess(@NonNull T result);

    void onError(@NonNull Throwable throwable);
}
