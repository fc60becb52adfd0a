/*
 * Covers push handling: delivering messages to PushMessagingService and opening an order from a
 * tapped message. deliver builds a new service and hands it one receive intent carrying type,
 * alert and orderId extras. After StandInPlatform.login(), each order message must yield a
 * notification whose tap intent targets MainActivity with the parsed PushMessage, while with no
 * login a campaign message yields none. The tap path sends the message intent to the running
 * MainActivity and waits for the order detail page.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.SignedInOrders;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderDetailPage;
import com.welviro.sdk.StandInPlatform;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.notification.PushMessage;
import auth.AuthIntents;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /** The message delivered as the system delivers it: to a new service, which stops after it. */
    private static PushMessagingService deliver(String orderId) {
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        // The alert extra becomes the notification text, as the loop below checks.
        service.onStartCommand(new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("from", "1234567890")
                .putExtra("type", "order")
                .putExtra("alert", "Order " + orderId + " has shipped")
                .putExtra("orderId", orderId), 0, 1);
        return service;
    }

    @Test
    public void eachOrderMessageShowsANotificationThatOpensItsOrder() {
        StandInPlatform.login();
        deliver("SO-1001");
        PushMessagingService service = deliver("SO-1002");

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two messages give two notifications, so the second does not replace the first.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            assertEquals("NOVO.PUSH.CHANNEL", notification.getChannelId());
            String text = notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString();

            // The content PendingIntent's saved intent is what a tap would launch.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            PushMessage message = tap.getParcelableExtra(AuthIntents.EXTRA_PUSH_MESSAGE);
            assertEquals(PushMessage.MessageType.Order, message.getType());
            // The text is rebuilt from the order id carried in the tap intent, tying each
            // notification to its own order.
            assertEquals("Order " + message.getOrderId() + " has shipped", text);
        }
    }

    @Test
    public void tappedOrderMessageOpensTheOrderDetail() {
        ActivityController<MainActivity> main = SignedInOrders.jordan();
        PushMessage message = new PushMessage();
        message.setType(PushMessage.MessageType.Order);
        message.setOrderId("S1004577");

        // The launcher is single-top: the tap reaches the running one as a new intent
        main.newIntent(AuthIntents.fromMessage(message, main.get()));

        OrderDetailPage page = SignedInOrders.awaitPage(main.get(), OrderDetailPage.class);
        // The PO text shows once the detail page has loaded order S1004577 from the signed-in
        // fixture data.
        AppHarness.await(() -> AppHarness.texts(page.getView()).contains("PO: RSJ-2207"));
    }

    @Test
    public void noNotificationWhenSignedOut() {
        // No StandInPlatform.login() precedes this delivery, unlike in the first test.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

        service.onStartCommand(new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("type", "campaign").putExtra("alert", "Spring sale"), 0, 1);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
