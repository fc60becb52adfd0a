/*
 * Walks one approval workflow end to end for a user whose orders need approval. It lists two
 * approvals and reads a denied one's reason, then opens it, resends it and copies its items to the
 * cart. Finally it deletes both from the list and refreshes to confirm the server no longer
 * returns them. The steps depend on each other: the resend changes the status the detail page
 * shows, and deletion acts on the list reached by going back.
 */
package app.checkout;

import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.ApprovalDetailPage;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.StandInPlatform;

import java.util.List;

import app.navigation.NavigationTarget;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApprovalListFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void listsOpensSendsCopiesToTheCartAndDeletesApprovals() throws Exception {
        MainActivity main = sam().get();
        // As the drawer opens it for a user whose orders go for approval
        main.getNavigator().navigateTo(NavigationTarget.Approval);
        ApprovalListFragment list = awaitPage(main, ApprovalListFragment.class);
        ListView rows = list.getView().findViewById(R.id.list_view);
        // Rows arrive from an asynchronous load; the texts below are only read once both are
        // present.
        await(() -> rows.getCount() == 2);
        assertTrue(texts(list.getView()).containsAll(List.of("2 approvals", "Approval #AP-3001", "Approval #AP-2987")));
        // The stand-in's dates move with today's
        assertTrue(texts(list.getView()).stream().anyMatch(t -> t.matches("Sent \\d+/\\d+/\\d+ at 9:15 AM")));

        // The denied one shows its reason
        rows.getChildAt(1).findViewById(android.R.id.icon1).performClick();
        // The dialog is awaited because it is shown after the click rather than during it.
        assertEquals("Use the stock already at the Oak Harbor site first.", awaitDialogMessage());

        // Opens the second approval, the denied one, as a tap at position 1 with id 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ApprovalDetailPage detail = awaitPage(main, ApprovalDetailPage.class);
        await(() -> texts(detail.getView()).contains("Status: Denied"));
        assertTrue(texts(detail.getView()).containsAll(List.of("Lakeshore Builders - Oak Harbor", "3/4 in. PEX-A Tubing, Red, 100 ft Coil", "Qty: 3 coil")));

        choose(main, R.id.menu_send);
        // Sending moves the status from Denied to Pending once the request completes.
        await(() -> texts(detail.getView()).contains("Status: Pending"));
        assertEquals("The approval request was sent", ShadowToast.getTextOfLatestToast());
        // The first entry the platform recorded under /outbox must be an approval request for the
        // resent approval, the second row's.
        JsonNode notice = StandInPlatform.get("/outbox").get(0);
        assertEquals("approvalRequest", notice.get("kind").asText());
        assertEquals("AP-2987", notice.get("approvalId").asText());

        choose(main, R.id.menu_copy_to_cart);
        await(() -> "1 item copied to the cart".equals(ShadowToast.getTextOfLatestToast()));
        // The cart is read back through the content resolver, so this checks what was stored
        // rather than what was shown.
        assertEquals("100340", CartManager.getCartItems(main.getContentResolver()).get(0).productId);

        main.getNavigator().navigateBack();
        awaitPage(main, list);
        // The list view is looked up again after going back, since the page's view may have been
        // rebuilt.
        ListView again = list.getView().findViewById(R.id.list_view);
        await(() -> again.getCount() == 2);
        // Both rows are checked first so the list's state matches the selection that the delete
        // action reports.
        again.setItemChecked(0, true);
        again.setItemChecked(1, true);
        // What the action mode's delete item passes on
        list.onCheckableActionClick(R.id.menu_delete, List.of(0, 1));
        await(() -> texts(list.getView()).contains("There are no approvals"));
        // The toast counts the deleted approvals, here two.
        assertEquals("2 approvals deleted", ShadowToast.getTextOfLatestToast());

        // Gone on the server too
        choose(main, R.id.menu_refresh);
        // A refresh reloads from the server, so the list staying empty shows the deletions were
        // made there and not only locally.
        await(() -> texts(list.getView()).contains("There are no approvals"));
        // Same ListView as before the refresh, now reporting no rows.
        assertEquals(0, again.getCount());
    }
}
