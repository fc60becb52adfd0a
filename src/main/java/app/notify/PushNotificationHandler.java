/*
 * Turns incoming push messages into high-priority system notifications, but only while a user is
 * logged in. createChannel registers the channel id that show later posts to, so on Android O and
 * later it must run before show for the notifications to appear. show takes a fresh id from a
 * per-handler counter and uses it both as the notification id and as the PendingIntent request
 * code. Separate taps therefore keep separate intents instead of overwriting one another.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.welviro.sdk.NovoUser;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.concurrent.atomic.AtomicInteger;

import auth.AuthIntents;
import app.notification.NotificationHandler;
import app.notification.PushMessage;

public class PushNotificationHandler implements NotificationHandler {

	/**
	 * Starts at zero for each handler instance; getAndIncrement is atomic, so concurrent show
	 * calls never share an id.
	 */
	private AtomicInteger nextNotificationId = new AtomicInteger(0);

	@Override
	public void createChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Resources resources = context.getResources();
			NotificationChannel notificationChannel = new NotificationChannel("NOVO.PUSH.CHANNEL", resources.getString(R.string.push_channel_title), NotificationManager.IMPORTANCE_HIGH);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public void show(PushMessage pushMessage, Context context) {
		// Messages that arrive while logged out are dropped without posting anything.
		if (!NovoUser.isLoggedIn()) return;
		int notificationId = nextNotificationId.getAndIncrement();
		Intent intent = AuthIntents.fromMessage(pushMessage, context);

		Resources resources = context.getResources();
		String from = resources.getString(R.string.notification_title, resources.getString(R.string.app_name));
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
				.setBigContentTitle(from)
				.bigText(pushMessage.getAlert());
		// FLAG_ONE_SHOT lets the tap intent fire once; FLAG_IMMUTABLE is added only when
		// UIUtils.hasAndroidM() returns true, otherwise the second operand is 0.
		int flags = PendingIntent.FLAG_ONE_SHOT | (UIUtils.hasAndroidM() ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NOVO.PUSH.CHANNEL")
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(from)
				.setContentText(pushMessage.getAlert())
				.setStyle(style)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(notificationId, builder.build());
	}
}
