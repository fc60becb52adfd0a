package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates scheduled executors and executors whose threads come from a given ThreadFactory.
 * The provider in use is obtained from ExecutorRegistry.
 */
public interface ExecutorProvider {

    /**
     * Creates a new scheduled executor service with a provided ThreadFactory.
     *
     * @param corePoolSize base number of threads in thread pool
     * @param factory      factory to create new threads
     * @param priority     priority for created threads
     * @return a new scheduled executor service
     */
    ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory factory, int priority);

    /**
     * Creates a new executor with a provided ThreadFactory.
     *
     * @param factory  factory to create new threads
     * @param priority priority for created threads
     * @return a new executor service
     */
    ExecutorService newExecutor(ThreadFactory factory, int priority);
}
