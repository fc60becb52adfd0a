/*
 * Declares an empty package-private final class with no members.
 */
package app.concurrent;

final class Constants {
}
