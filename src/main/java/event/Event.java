package event;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Event holding a type and a payload.
 *
 * @param <T> Parameter of the event
 */
@KeepForSdk
public class Event<T> {
  /**
   * Declared as Class<T>, so type matches the payload's generic type. toString prints both fields.
   */
  private Class<T> type;
  private T payload;

  @Override
  public String toString() {
    return String.format("Event{type: %s, payload: %s}", this.type, this.payload);
  }

  /**
   * Payload of the event.
   *
   * @return The payload.
   */
  @KeepForSdk
  public T getPayload() {
    return payload;
  }

  /**
   * Type of the event.
   *
   * @return The type.
   */
  @KeepForSdk
  public Class<T> getType() {
    return type;
  }
}
