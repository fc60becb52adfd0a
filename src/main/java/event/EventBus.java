package event;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executor;

/**
 * Interface for event busses.
 */
@KeepForSdk
public interface EventBus {
  /**
   * Subscribe to event of eventClass type.
   *
   * @param eventClass  The class of the event to subscribe to.
   * @param executor    The executor used for sending event to subscriber.
   * @param subscriber  The subscriber.
   * @param <T>         The type containing events information.
   */
  @KeepForSdk
  <T> void subscribe(Class<T> eventClass, Executor executor, Subscriber<? super T> subscriber);

  /**
   * Unsubscribe from events of eventClass type.
   *
   * @param eventClass  The class of the event.
   * @param subscriber  The subscriber.
   * @param <T>         The type containing events information.
   */
  @KeepForSdk
  <T> void unsubscribe(Class<T> eventClass, Subscriber<? super T> subscriber);

}
