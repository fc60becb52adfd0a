package app.api.internal;

/**
 * A listener registered on a client session under its ListenerKey.
 */
final class ListenerRegistration {
}
