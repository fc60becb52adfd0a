package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.PendingProductQueue;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.SignedInOrders;

import app.checkout.BasePageFragment;

import org.robolectric.android.controller.ActivityController;

/**
 * Test rule: the app harness (platform stand-in, fresh process state) with the launcher started
 * behind the sign-in: the SDK cache holds what a licensed sign-in leaves, and the ship-to picker
 * the restored session opens is answered with the bill-to, as a tap on its row does.
 */
public class SignedInShop extends AppHarness {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Override
    protected void before() throws Throwable {
        // The harness is set up first so the cleared queue belongs to this test's fresh state.
        super.before();
        // The queue is reached statically, so entries from an earlier test would otherwise count
        // in this test's pendingCount.
        PendingProductQueue.clearPending();
    }

    /** Starts the launcher and picks the ship-to "Harbor Plumbing & Heating". */
    public MainActivity start() {
        controller = SignedInOrders.jordan();
        activity = controller.get();
        return activity;
    }

    /** Submits text from the action bar's search box, as the search framework delivers it. */
    public void search(String query) {
        // Delivered as a new intent to the running launcher rather than starting another; start()
        // must come first, or controller is null.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    public MainActivity activity() {
        return activity;
    }

    /** Waits for a page of the class other than the given one to become the current page. */
    public <T extends BasePageFragment> T awaitNewPage(final Class<T> cls, final BasePageFragment previous) {
        // This compares by identity, so a new instance of the same page class also counts as a
        // change.
        await(() -> activity.getNavigator().getCurrentPage() != previous);
        return SignedInOrders.awaitPage(activity, cls);
    }

    public static String text(BasePageFragment page, int id) {
        return ((TextView) CheckoutHarness.view(page, id)).getText().toString();
    }

    /** The row view of a list position, as the list would show it. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on every call; nothing done to it
        // changes the rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether a visible text view under the view shows text containing the given text. */
    public static boolean showsText(View view, String text) {
        // Only VISIBLE counts, so an INVISIBLE or GONE view hides its whole subtree; parents above
        // the given view are not checked.
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (showsText(group.getChildAt(i), text))
                    return true;
        }
        return false;
    }

    public static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The item click listener receives the detached row built above along with the adapter's
        // id for that position.
        list.performItemClick(row(list, position), position, adapter.getItemId(position));
    }
}
