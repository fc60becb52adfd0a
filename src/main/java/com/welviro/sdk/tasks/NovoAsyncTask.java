/*
 * Runs a subclass's runTask on the AsyncTask background thread with the context given to execute,
 * then on the UI thread calls the onResult hook and hands the result, any caught exception and the
 * extra data to the listener as one NovoTaskResult.
 */
package com.welviro.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class NovoAsyncTask<R> extends AsyncTask<Context, Void, R>
implements NovoTask {
    private OnTaskCompleteListener listener;
    private Object extraData;
    private Exception error;

    @Override
    protected final R doInBackground(Context... params) {
        try {
            // Only the first context is used; an exception from runTask is kept in error, and the
            // result becomes null.
            return runTask(params[0]);
        } catch(Exception ex) {
            setError(ex);
            return null;
        }
    }

    @Override
    public void execute(Context context, OnTaskCompleteListener listener) {
        this.listener = listener;
        super.execute(context);
    }

    @Override
    protected final void onPostExecute(R result) {
        super.onPostExecute(result);
        // onResult runs before the listener, so a subclass sees the outcome first.
        this.onResult(result, this.error);
        if (this.listener != null) {
            this.listener.onTaskComplete(this, new NovoTaskResult(result, this.error, this.extraData));
        }
    }

    protected abstract R runTask(Context context) throws Exception;
    protected void onResult(R result, Exception ex) {};

    protected final void setError(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return this.error;
    }

    @Override
    public void setExtraData(Object obj) {
        this.extraData = obj;
    }
}
