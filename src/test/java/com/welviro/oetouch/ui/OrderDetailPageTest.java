/*
 * Opens one invoice on the order detail page and checks its header, lines and totals, then
 * printing and emailing. Requests are read back from the JSON entries of StandInPlatform's
 * /outbox, each with a kind, a target and an order id, so a test can count them by kind or inspect
 * the first. Print needs a printer saved in the settings, and email needs a non-blank address.
 */
package com.welviro.oetouch.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.sdk.StandInPlatform;

import java.util.List;

import app.sales.SettingsStore;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailPageTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Waits for the PO line, which appears only once the order has loaded, so callers can read the
     * page at once.
     */
    private static OrderDetailPage showInvoice(MainActivity main) {
        OrderDetailPage page = new OrderDetailPage();
        // The order number and the release number both name the invoice; queued jobs carry the
        // release number as orderId.
        page.setOrderArgs("S1004577", "S1004577.001", OrderManager.OrderType.Invoices);
        show(main, page);
        await(() -> texts(page.getView()).contains("PO: RSJ-2207"));
        return page;
    }

    private static void enterEmail(String address) {
        // Works on whichever dialog opened last, so it must follow the menu choice that opens the
        // address prompt.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Counts outbox entries whose kind field matches; returns 0 when the outbox is empty or holds
     * none of that kind.
     */
    private static int outboxCount(String kind) throws Exception {
        int count = 0;
        for (JsonNode n : StandInPlatform.get("/outbox"))
            if (kind.equals(n.get("kind").asText()))
                count++;
        return count;
    }

    @Test
    public void showsTheLinesAndTotalsAndPrintsOnThePrinterOfTheSettings() throws Exception {
        MainActivity main = jordan().get();
        OrderDetailPage page = showInvoice(main);
        // Header, lines and totals, whether on screen or scrolled off
        assertTrue(rowTexts(page.getView().findViewById(R.id.list_view)).containsAll(List.of("S1004577.001 - Release R2", "Status: Invoiced", "Harbor Plumbing - Riverside Job",
                "Ship via UPS GROUND from TOL", "Programmable Thermostat, 7-Day, 2H/1C", "Qty: 3 ea",
                "PTFE Thread Seal Tape, 1/2 in. x 520 in.", "Subtotal", "Total", "$14.50")));

        // No printer chosen in the settings yet
        choose(main, R.id.menu_print);
        // Without a printer in the settings, print is refused with a dialog, which is closed so
        // the next attempt starts clean.
        assertEquals("Choose a printer in Settings before printing", awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Both the printer's location and its id are saved before printing again.
        SalespersonSettings settings = SettingsStore.loadSettings(main);
        settings.setPrinterLocationId("MAU");
        settings.setPrinterId("MAU-LASER1");
        SettingsStore.saveSettings(main, settings);
        choose(main, R.id.menu_print);
        await(() -> "The order was sent to the printer".equals(ShadowToast.getTextOfLatestToast()));
        // Entry 0 is expected to be this print job, addressed to the saved printer.
        JsonNode job = StandInPlatform.get("/outbox").get(0);
        assertEquals("print", job.get("kind").asText());
        assertEquals("MAU-LASER1", job.get("to").asText());
        assertEquals("S1004577.001", job.get("orderId").asText());
    }

    @Test
    public void emailIsRefusedWithoutAnAddressAndSentToOne() throws Exception {
        MainActivity main = jordan().get();
        showInvoice(main);

        choose(main, R.id.menu_email);
        // An address of only spaces counts as none: the dialog message appears and no email entry
        // is queued.
        enterEmail("  ");
        assertEquals("Enter an email address", awaitDialogMessage());
        assertEquals(0, outboxCount("email"));

        choose(main, R.id.menu_email);
        enterEmail("site@riverside.example");
        await(() -> "The order was emailed to site@riverside.example".equals(ShadowToast.getTextOfLatestToast()));
        JsonNode mail = StandInPlatform.get("/outbox").get(0);
        assertEquals("site@riverside.example", mail.get("to").asText());
        assertEquals("S1004577.001", mail.get("orderId").asText());
    }
}
