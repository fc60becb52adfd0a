/*
 * Base for API calls that report through a TaskCompletionSource. execute runs the subclass's
 * doExecute against a session and turns each caught failure into an exception on that task. A lost
 * remote connection is also passed up to the caller.
 */
package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

abstract class StatusApiCall<T> extends ApiMethod {
    protected final TaskCompletionSource<T> completionSource;

    public StatusApiCall(int index, TaskCompletionSource<T> completionSource) {
        super(index);
        this.completionSource = completionSource;
    }

    @Override
    public final void execute(ApiClient.Session<?> session)
    throws DeadObjectException {
        try {
            doExecute(session);
        } catch (DeadObjectException doe) {
            failWithStatus(RemoteErrors.toStatus(doe));
            throw doe;
        } catch (RemoteException rex) {
            failWithStatus(RemoteErrors.toStatus(rex));
        } catch (RuntimeException rex) {
            failWithException(rex);
        }
    }

    @Override
    public void failWithStatus(@NonNull Status status) {
        // trySetException does nothing when the task is already complete, so a late failure cannot
        // replace an earlier result.
        completionSource.trySetException(new ApiException(status));
    }

    @Override
    public void failWithException(@NonNull RuntimeException rex) {
        completionSource.trySetException(rex);
    }

    protected abstract void doExecute(ApiClient.Session<?> session)
        throws RemoteException;
}
