/*
 * Appends each suppressed throwable to a per-parent list kept in a SuppressedExceptionCache, after
 * rejecting self-suppression and a null suppressed value.
 */
package app.concurrent;

/**
 * Attaches suppressed throwables by caching them.
 */
final class CachingSuppressionStrategy extends SuppressionStrategy {

    private final SuppressedExceptionCache cache
            = new SuppressedExceptionCache();

    @Override
    public final void addSuppressed(Throwable parent, Throwable suppressed) {
        // The identity check runs before the null check, so a null parent paired with a null
        // suppressed value is reported as self suppression.
        if (suppressed == parent) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        if (suppressed == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }

        cache.getSuppressedList(parent, true)
                .add(suppressed);
    }
}
