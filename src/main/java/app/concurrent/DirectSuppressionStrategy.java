package app.concurrent;

/**
 * Attaches suppressed throwables directly using <code>addSuppressed</code>
 * method of Throwable object. Supported in JDK7+.
 */
final class DirectSuppressionStrategy extends SuppressionStrategy {

    @Override
    public final void addSuppressed(Throwable parent, Throwable suppressed) {

        // Throwable rejects self-suppression and null with IllegalArgumentException and
        // NullPointerException.
        parent.addSuppressed(suppressed);
    }
}
