package app.threading;

import android.os.Process;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Every thread made by this factory carries the same name and runs its task at
 * Process.THREAD_PRIORITY_DEFAULT.
 */
@KeepForSdk
public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final String name;
    private final int priority;

    @KeepForSdk
    public NamedThreadFactory(String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    @Override
    public Thread newThread(Runnable r) {
        // The task is wrapped so that the priority is applied on the new thread itself, just
        // before the task runs.
        Thread result = delegate.newThread(new PriorityRunnable(r, Process.THREAD_PRIORITY_DEFAULT));
        result.setName(name);
        return result;
    }

    /**
     * The given priority is not stored. The field is always set to Process.THREAD_PRIORITY_DEFAULT.
     */
    private NamedThreadFactory(String name, int priority) {
        this.name = Preconditions.checkNotNull(name, "Name must not be null");
        this.priority = Process.THREAD_PRIORITY_DEFAULT;
    }
}
