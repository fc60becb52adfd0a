package app.concurrent;

public final class ExecutorRegistry {

    private static final ExecutorProvider DEFAULT_PROVIDER
            = new DefaultExecutorProvider();

    /**
     * Volatile, so every thread calling getProvider sees the same current provider instance.
     */
    private static volatile ExecutorProvider provider
            = DEFAULT_PROVIDER;

    /**
     * Gets current provider to be used in application.
     * By default this is a DefaultExecutorProvider.
     *
     * @return the {@link ExecutorProvider} implementation that is used in application
     */
    public static ExecutorProvider getProvider() {
        return provider;
    }
}
