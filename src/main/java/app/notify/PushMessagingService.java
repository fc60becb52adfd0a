package app.notify;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welviro.sdk.NovoSessionManager;

import app.notification.NotificationHandler;
import app.notification.PushMessage;

/**
 * Receives push messages and shows each as a notification; a new push token is handed to the
 * platform installation.
 */
public class PushMessagingService extends FirebaseMessagingService {

	// One handler for the process: it numbers the notifications, so each message keeps its own
	// notification id.
	private static final NotificationHandler notificationHandler = new PushNotificationHandler();

	@Override
	public void onCreate() {
		super.onCreate();
		// The channel is created whenever the service starts, before any message can be shown on
		// it.
		notificationHandler.createChannel(this);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		notificationHandler.show(PushMessage.fromRemoteMessage(message), this);
	}

	@Override
	public void onNewToken(String token) {
		// Before the session manager is set up, a new token is not passed on from here.
		if (NovoSessionManager.isInitialized())
			NovoSessionManager.getInstance().sendInstallationInfo(this, token);
	}
}
