package com.welviro.sdk.rest;

import android.content.Context;

import com.welviro.sdk.tasks.NovoAsyncTask;

/**
 * Runs a NovoRestCall in the background; the call's error becomes the task's error.
 */
public class NovoRestTask<T> extends NovoAsyncTask<T> {
    private final NovoRestCall<T> call;

    public NovoRestTask(NovoRestCall<T> call) {
        this.call = call;
    }

    public NovoRestTask(ObjectRequest<T> request) {
        this(new NovoRestCall<T>(request));
    }

    @Override
    protected T runTask(Context context) throws Exception {
        // An error in the response does not end the task: it goes to setError and the result,
        // possibly null, is still returned.
        NovoRestCall.Response<T> response = call.execute(context);
        if (response.error != null)
            setError(response.error);
        return response.result;
    }

    @Override
    protected void onResult(T result, Exception error) {
        // Subclasses override onComplete rather than onResult to see the outcome.
        onComplete(result, error);
    }

    /**
     * Called on the main thread with the outcome, before the task's listener.
     */
    protected void onComplete(T result, Exception error) {
    }
}
