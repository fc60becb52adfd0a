package app.threading;

import android.os.Process;

/**
 * A wrapper Runnable that sets the thread priority before running its target
 */
final class PriorityRunnable implements Runnable {
    private final Runnable target;
    private final int priority;

    public PriorityRunnable(Runnable target, int priority) {
        this.target = target;
        this.priority = priority;
    }

    @Override
    public final void run() {
        // This call changes the priority of the thread that is running, so it has to happen here
        // and not when the wrapper is built.
        Process.setThreadPriority(priority);
        target.run();
    }
}
