/*
 * Runs NovoTasks on behalf of a screen and delivers their results on the main thread, kept alive
 * across recreation by a RetainerFragment found by tag. Each public call posts a runnable to a
 * main-looper Handler, so all calls take effect in the order they were made. startTask adds a
 * TaskRecord and runs the task with the record as its listener; the completion posts a
 * MarkFinishedRunnable, and dispatchFinishedTasks hands finished records to the callbacks and
 * removes them. Finished results wait in the list while no callbacks are set or the manager is
 * paused. For fragment managers, a back stack listener removes the retainer once no fragment
 * reports this tag.
 */
package com.welviro.sdk.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.welviro.sdk.util.Completion;

import java.util.ArrayList;
import java.util.List;

import retain.RetainedObject;
import retain.RetainerFragment;

public class TaskManager extends RetainedObject {
    private TaskManagerCallbacks callbacks;
    private BackStackListener backStackListener;
    private Context context;
    /**
     * Holds records from start until their result is dispatched, so finished but undelivered
     * records stay here.
     */
    private final List<TaskRecord> tasks;
    private Handler handler;
    private RetainerFragment retainer;
    private final String tag;
    private boolean paused;

    private TaskManager(RetainerFragment retainer, String tag, Context context, boolean attachToBackStack) {
        this.retainer = retainer;
        this.tag = tag;
        this.context = context;
        this.tasks = new ArrayList<>();
        // A main-looper handler makes every posted runnable run on the UI thread, whichever thread
        // calls the public methods.
        this.handler = new Handler(Looper.getMainLooper());
        this.paused = false;
        if (attachToBackStack) {
            this.backStackListener = new BackStackListener();
        }
    }

    public static TaskManager findOrCreate(String tag, FragmentActivity activity) {
        return createManager(tag, activity.getApplicationContext(), activity.getSupportFragmentManager(), false);
    }

    /**
     * TaskManager attaches itself to a backstack listener.
     * You MUST implement the 'TaskManagerTagSource' interface for any
     * fragments you want stored within this task manager. When you pop
     * off the backstack of that fragment, the task manager is then
     * immediately removed.
     */
    public static TaskManager findOrCreate(String tag, Fragment fragment) {
        // The fragment must be attached, because its activity supplies the application context.
        return createManager(tag, fragment.getActivity().getApplicationContext(), fragment.getFragmentManager(), true);
    }


    private void dispatchFinishedTasks() {
        // With no callbacks or while paused, finished records stay in the list for a later
        // SetCallbacksRunnable or resume to deliver.
        if (this.callbacks == null || this.paused) return;
        // Iterating a copy keeps the loop valid if the list changes during an onTaskFinished call.
        List<TaskRecord> tasksShallowCopy = new ArrayList<>(this.tasks);
        List<TaskRecord> tasksToRemove = new ArrayList<>();
        for (TaskRecord entry : tasksShallowCopy) {
            if (entry.finished) {
                this.callbacks.onTaskFinished(entry.taskId, entry.result);
                tasksToRemove.add(entry);
            }
        }

        if (tasksToRemove.size() > 0) {
            this.tasks.removeAll(tasksToRemove);
        }
    }


    private static TaskManager createManager(String tag, Context context, FragmentManager fm, boolean attachToBackStack) {
        RetainerFragment retainer = RetainerFragment.findOrCreate(tag, fm);
        // A retained manager is returned as it is, so the context and back-stack choice from its
        // first creation stay in force; a later call with the activity overload still gets the
        // listener made by the fragment overload.
        TaskManager tm = (TaskManager)retainer.getRetained();
        if (tm == null) {
            tm = new TaskManager(retainer, tag, context, attachToBackStack);
            retainer.setRetained(tm);
        }
        return tm;
    }


    /**
     * Completion gets the first record with this id, finished or not, or null if none; the error
     * argument is always null.
     */
    public void findPendingTask(int taskId, Completion<NovoTask, Throwable> completion) {
        this.post(new FindPendingTaskRunnable(taskId, completion));
    }


    @Override
    public void onRetainerAttached(RetainerFragment retainer, Context context) {
        super.onRetainerAttached(retainer, context);
        this.retainer = retainer;

        // After a reattach, the listener is registered on the retainer's current fragment manager.
        if (this.backStackListener != null) {
            retainer.getFragmentManager().addOnBackStackChangedListener(this.backStackListener);
        }
    }


    @Override
    public void onRetainerDestroyed(RetainerFragment retainer) {
        super.onRetainerDestroyed(retainer);
        // Records and their undelivered results are dropped here, not delivered.
        this.callbacks = null;
        this.tasks.clear();
    }


    @Override
    public void onRetainerDetached(RetainerFragment retainer) {
        super.onRetainerDetached(retainer);

        if (this.backStackListener != null) {
            retainer.getFragmentManager().removeOnBackStackChangedListener(this.backStackListener);
        }
    }


    /**
     * Goes straight to the callbacks without a TaskRecord, so it ignores pausing and is lost if no
     * callbacks are set when it runs.
     */
    public void sendCallback(int taskId, Object data, Exception ex) {
        this.post(new DeliverCallbackRunnable(taskId, new NovoTaskResult(data, ex, null)));
    }

    public void sendCallback(int taskId, Object data, Exception ex, Object extraData) {
        this.post(new DeliverCallbackRunnable(taskId, new NovoTaskResult(data, ex, extraData)));
    }


    private void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    public void clearManagerCallbacks() {
        this.post(new SetCallbacksRunnable(null));
    }

    public void initManagerCallbacks(TaskManagerCallbacks callbacks) {
        this.post(new SetCallbacksRunnable(callbacks));
    }

    public void pauseTasks() {
        this.post(new SetRunningRunnable(false));
    }

    public void resumeTasks() {
        this.post(new SetRunningRunnable(true));
    }

    public void startTask(NovoTask task, int taskId) {
        // A null task is ignored; ids need not be unique, and findPendingTask returns the first
        // match.
        if (task == null) return;
        this.post(new StartTaskRunnable(new TaskRecord(task, taskId)));
    }

    public interface TaskManagerTagSource {
        String getTaskManagerTag();
    }

    public interface TaskManagerCallbacks {
        void onTaskFinished(int taskId, NovoTaskResult result);
    }

    private class DeliverCallbackRunnable implements Runnable {
        private int taskId;
        private NovoTaskResult result;

        public DeliverCallbackRunnable(int taskId, NovoTaskResult result) {
            this.taskId = taskId;
            this.result = result;
        }

        @Override
        public void run() {
            if (TaskManager.this.callbacks != null) {
                TaskManager.this.callbacks.onTaskFinished(taskId, result);
            }
        }
    }

    private class FindPendingTaskRunnable implements Runnable {
        private int taskId;
        private Completion<NovoTask, Throwable> completion;

        public FindPendingTaskRunnable(int taskId, Completion<NovoTask, Throwable> completion) {
            this.taskId = taskId;
            this.completion = completion;
        }

        @Override
        public void run() {
            NovoTask pending = null;
            for (TaskRecord record : TaskManager.this.tasks) {
                if (record.taskId == this.taskId) {
                    pending = record.task;
                    break;
                }
            }
            this.completion.onComplete(pending, null);
        }
    }

    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {
        @Override
        public void onBackStackChanged() {
            // Once no fragment reports this manager's tag, the listener unregisters itself and
            // removes the retainer fragment stored under the tag, which ends the manager's
            // retained life.
            if (TaskManager.this.retainer == null) return;

            // The manager stays while any fragment still reports this manager's tag.
            boolean pending = false;
            List<Fragment> fragments = TaskManager.this.retainer.getFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (!(fragment instanceof TaskManagerTagSource)) continue;
                String taggedTaskManager = ((TaskManagerTagSource)fragment).getTaskManagerTag();
                if (TaskManager.this.tag.equals(taggedTaskManager)) {
                    // Something in the backstack mapped to this task manager.
                    pending = true;
                    break;
                }
            }
            if (pending) return;

            FragmentManager fm = TaskManager.this.retainer.getFragmentManager();
            if (TaskManager.this.backStackListener != null) {
                fm.removeOnBackStackChangedListener(TaskManager.this.backStackListener);
            }

            Fragment frag = fm.findFragmentByTag(TaskManager.this.tag);
            if (frag != null) {
                fm.beginTransaction().remove(frag).commit();
            }
        }
    }

    private class StartTaskRunnable implements Runnable {
        private TaskRecord entry;

        public StartTaskRunnable(TaskRecord entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // The record is in the list before the task runs, so findPendingTask sees it at once;
            // a completion reported during execute is still handled later by its own posted
            // MarkFinishedRunnable.
            TaskManager.this.tasks.add(this.entry);
            this.entry.task.execute(TaskManager.this.context, this.entry);
        }
    }

    private class SetCallbacksRunnable implements Runnable {
        private TaskManagerCallbacks callbacks;

        public SetCallbacksRunnable(TaskManagerCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void run() {
            // Setting callbacks flushes results that finished while none were set; clearing them
            // only stops delivery.
            TaskManager.this.callbacks = this.callbacks;
            if (TaskManager.this.callbacks != null) {
                TaskManager.this.dispatchFinishedTasks();
            }
        }
    }

    private class SetRunningRunnable implements Runnable {
        private boolean running;

        public SetRunningRunnable(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // A manager set running dispatches the tasks that finished meanwhile at once.
            TaskManager.this.paused = !this.running;
            if (this.running) {
                TaskManager.this.dispatchFinishedTasks();
            }
        }
    }

    private class MarkFinishedRunnable implements Runnable {
        private final TaskRecord entry;

        public MarkFinishedRunnable(TaskRecord entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            // The flag is set on the main thread, so dispatchFinishedTasks never races with it; a
            // paused manager keeps the record for later.
            this.entry.finished = true;
            TaskManager.this.dispatchFinishedTasks();
        }
    }

    /**
     * One record per started task; it pairs the caller's id with the task and serves as the task's
     * completion listener.
     */
    private class TaskRecord implements NovoTask.OnTaskCompleteListener {
        public NovoTask task;
        public int taskId;
        public boolean finished;
        NovoTaskResult result;

        public TaskRecord(NovoTask task, int taskId) {
            this.task = task;
            this.taskId = taskId;
        }

        @Override
        public void onTaskComplete(NovoTask task, NovoTaskResult result) {
            // The result is stored before the post, so the record already carries it when it is
            // marked finished.
            this.result = result;

            // Signals to the handler to mark this task as finished. When this task
            // is marked as finished it will dispatch back to the UI thread and let
            // the activity know. The point of this is to ensure the callbacks are
            // done on the activity's main thread
            TaskManager.this.post(new MarkFinishedRunnable(this));
        }
    }
}
