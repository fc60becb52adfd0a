/*
 * execute only records the context and listener and starts no work; a subclass reports by calling
 * deliverResult, which wraps result, exception and extra data for the listener, and the result is
 * dropped while no listener is set.
 */
package com.welviro.sdk.tasks;

import android.content.Context;

public class NovoCallbackTask<R> implements NovoTask {
    private Context context;
    private OnTaskCompleteListener listener;
    private Object extraData;

    protected final void deliverResult(R result, Exception ex) {
        if (this.listener != null)
            this.listener.onTaskComplete(this, new NovoTaskResult(result, ex, this.extraData));
    }

    @Override
    public void execute(Context context, OnTaskCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void setExtraData(Object obj) {
        this.extraData = obj;
    }
}
