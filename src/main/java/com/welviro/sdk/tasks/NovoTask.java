package com.welviro.sdk.tasks;

import android.content.Context;

/**
 * A unit of work that reports its outcome once to the listener given to execute.
 */
public interface NovoTask {
    void execute(Context context, OnTaskCompleteListener listener);

    /**
     * The extra data comes back unchanged in the NovoTaskResult.
     */
    void setExtraData(Object extraData);

    interface OnTaskCompleteListener {
        void onTaskComplete(NovoTask task, NovoTaskResult result);
    }
}
