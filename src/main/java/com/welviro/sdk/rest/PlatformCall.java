package com.welviro.sdk.rest;

import android.content.Context;

import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.Completion;

import java.util.Map;

import miralia.sdk.core.NovoSdk;

/**
 * A call to the platform itself rather than to an account's server: it goes to the platform
 * address of the RestConfiguration and carries no account headers.
 */
public class PlatformCall<T> extends NovoRestCall<T> {

    public PlatformCall(ObjectRequest<T> request) {
        super(request);
    }

    @Override
    protected String getBaseUrl() {
        // Read on every call, so an address set or read into the configuration later still takes
        // effect.
        return NovoSdk.getConfiguration().getPlatformUrl();
    }

    @Override
    protected Map<String, String> getHttpHeaders() {
        // Null means no extra headers, so platform calls carry no account headers.
        return null;
    }

    /**
     * Runs the request in the background and hands the result or error to the completion on the
     * main thread; a null completion just runs the request.
     */
    public static <T> void executeAsync(Context context, ObjectRequest<T> request, final Completion<T, Exception> completion) {
        new NovoRestTask<T>(new PlatformCall<T>(request)).execute(context, new NovoTask.OnTaskCompleteListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                // Runs on success and on failure alike. The value is cast unchecked to T, as the
                // task returned it.
                if (completion != null)
                    completion.onComplete((T) result.getValue(), result.getError());
            }
        });
    }
}
