package app.notification;

import android.content.Context;

/**
 * Shows a push message and clears all shown ones.
 */
public interface NotificationHandler {
    void show(PushMessage pushMessage, Context context);
    void clearAll(Context context);
}
