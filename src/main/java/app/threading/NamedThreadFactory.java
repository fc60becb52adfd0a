package app.threading;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Every thread made by this factory carries the same name and runs its task at priority 0.
 */
@KeepForSdk
public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final String name;
    private final int priority;

    @KeepForSdk
    public NamedThreadFactory(String name) {
        this(name, 0);
    }

    @Override
    public Thread newThread(Runnable r) {
        // The task is wrapped so that the priority is applied on the new thread itself, just
        // before the task runs.
        Thread result = delegate.newThread(new PriorityRunnable(r, 0));
        result.setName(name);
        return result;
    }

    /**
     * The given priority is not stored. The field is always set to 0.
     */
    private NamedThreadFactory(String name, int priority) {
        this.name = Preconditions.checkNotNull(name, "Name must not be null");
        this.priority = 0;
    }
}
