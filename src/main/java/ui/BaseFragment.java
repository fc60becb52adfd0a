/*
 * Progress calls reach the host only when it is a BaseActivity; under any other activity, or when
 * detached, they do nothing. The TaskManager is looked up by a tag built from the class name, so
 * every instance of one fragment class shares a tag. Its tasks are resumed after onResume and
 * paused before onPause.
 */
package ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welviro.sdk.tasks.TaskManager;

import base.BaseActivity;

/**
 * A fragment with its own TaskManager, kept while the fragment is on the back stack, and access
 * to its BaseActivity's progress dialog.
 */
public class BaseFragment extends Fragment implements TaskManager.TaskManagerTagSource {
    private TaskManager taskManager;

    @Override
    public String getTaskManagerTag() {
        return "TaskManager:" + getClass().getName();
    }

    public TaskManager getTaskManager() {
        // Looked up once and cached, so the find-or-create happens at most once per fragment
        // instance.
        if (taskManager == null)
            taskManager = TaskManager.findOrCreate(getTaskManagerTag(), this);
        return taskManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        getTaskManager().resumeTasks();
    }

    @Override
    public void onPause() {
        // Tasks are paused before super.onPause, mirroring onResume, which resumes them only after
        // super.onResume.
        getTaskManager().pauseTasks();
        super.onPause();
    }

    public void showProgress(int messageId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showProgress(messageId);
    }

    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).hideProgress();
    }
}
