package app.concurrent;

/**
 * Sets a strategy for adding suppressed throwables to a throwable.
 */
abstract class SuppressionStrategy {

    private static final Throwable[] EMPTY_THROWABLES = new Throwable[0];

    /**
     * Attaches a throwable as a suppressed exception to a parent throwable.
     *
     * @param parent    exception that suppresses another exception
     * @param suppressed exception that is suppressed by {@code parent}
     */
    public abstract void addSuppressed(Throwable parent, Throwable suppressed);
}
