/*
 * Supplies executors that each run a single thread from the given factory, wrapped so callers
 * cannot reconfigure them. The requested core pool size and priority are not used.
 */
package app.concurrent;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Basic implementation of {@link ExecutorProvider}.
 * Creates scheduled executors with a single thread
 * and executors with a single thread and an unbounded task queue.
 */
final class DefaultExecutorProvider implements ExecutorProvider {

    @NonNull
    @Override
    public final ScheduledExecutorService newScheduledExecutor(int corePoolSize
            , ThreadFactory factory, int priority) {

        // The pool size is fixed at 1 whatever corePoolSize is passed.
        return Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(1, factory));
    }

    @NonNull
    @Override
    public final ExecutorService newExecutor(ThreadFactory factory, int priority) {

        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);

        // The core size is 1 and timeout is allowed, so the single thread exits after 60 idle
        // seconds and a new one is made for the next task. Tasks wait in the unbounded queue
        // meanwhile.
        executor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(executor);
    }
}
