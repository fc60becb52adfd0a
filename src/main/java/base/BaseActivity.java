/*
 * Each activity lazily gets a TaskManager looked up under a key built from its class name, so
 * activities of one class share the key. Tasks resume after the superclass's onResume and pause
 * before its onPause. One non-cancelable, indeterminate progress dialog is created on first use,
 * reused with a new message on each call, and dismissed when the activity is destroyed.
 */
package base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.welviro.sdk.tasks.TaskManager;

/**
 * An activity with its own TaskManager, whose results are held back while the activity is
 * paused, and a progress dialog.
 */
public class BaseActivity extends FragmentActivity {
    private TaskManager taskManager;
    private ProgressDialog progressDialog;

    public TaskManager getTaskManager() {
        if (taskManager == null)
            taskManager = TaskManager.findOrCreate("TaskManager:" + getClass().getName(), this);
        return taskManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTaskManager().resumeTasks();
    }

    @Override
    protected void onPause() {
        // Tasks are held back before the superclass pauses, mirroring onResume, where they resume
        // only after it.
        getTaskManager().pauseTasks();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        hideProgress();
        super.onDestroy();
    }

    public void showProgress(int messageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        // The message is set on every call because the same dialog instance is reused for each
        // progress step.
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
