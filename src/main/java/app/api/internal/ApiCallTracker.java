package app.api.internal;

/**
 * Keeps track of the calls made on a connection, so they can be failed when it drops.
 */
final class ApiCallTracker {
}
