package logging;

/**
 * Logging interface of which only the Marker type is used (by lifecycle.MarkerImpl).
 */
public interface Logger {
    /**
     * A tag that log records can carry; it declares no members of its own.
     */
    interface Marker {
    }
}
