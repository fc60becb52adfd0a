package app.notification;

import android.content.Context;

/**
 * Creates the channel push notifications are posted on, and shows a push message.
 */
public interface NotificationHandler {
    void show(PushMessage pushMessage, Context context);
    void createChannel(Context context);
}
