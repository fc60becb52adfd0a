package event;

/**
 * Stand-in for Firebase's {@code com.google.firebase.events.EventHandler} (firebase-components,
 * not served here): receives the events an {@link EventBus} delivers.
 *
 * @param <T> Type of the event payload
 */
public interface Subscriber<T> {
  void handle(Event<T> event);
}
