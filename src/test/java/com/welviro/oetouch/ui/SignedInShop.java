package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.PendingProductQueue;
import com.welviro.oetouch.managers.SessionManager;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Customer;

import app.checkout.BasePageFragment;
import auth.AuthActivity;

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
        super.before();
        PendingProductQueue.clearPending();
    }

    /** Starts the launcher and picks the ship-to "Harbor Plumbing & Heating". */
    public MainActivity start() {
        seedSignedInUser(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN);
        controller = startApp();
        activity = controller.get();
        ActivityController<AuthActivity> choice = awaitStarted(AuthActivity.class);
        controller.pause();
        ListView list = choice.get().findViewById(R.id.list_view);
        await(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            if ("HARB100".equals(((Customer) list.getItemAtPosition(i)).getCustomerId()))
                list.performItemClick(null, i, i);
        }
        await(() -> SessionManager.isSessionActive());
        choice.pause().stop().destroy();
        controller.resume();
        return activity;
    }

    /** Submits text from the action bar's search box, as the search framework delivers it. */
    public void search(String query) {
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /** Pushes a page as the pages push each other. */
    public void open(BasePageFragment page) {
        activity.getNavigator().push(page);
        awaitPage(page.getClass());
    }

    public MainActivity activity() {
        return activity;
    }

    /** Waits for a page of the class other than the given one to become the current page. */
    public <T extends BasePageFragment> T awaitNewPage(final Class<T> cls, final BasePageFragment previous) {
        await(() -> activity.getNavigator().getCurrentPage() != previous);
        return awaitPage(cls);
    }

    /** Waits until the navigator's current page is of the class and has its view. */
    public <T extends BasePageFragment> T awaitPage(final Class<T> cls) {
        await(() -> cls.isInstance(activity.getNavigator().getCurrentPage())
                && activity.getNavigator().getCurrentPage().getView() != null);
        return cls.cast(activity.getNavigator().getCurrentPage());
    }

    public static <T extends View> T view(BasePageFragment page, int id) {
        return page.getView().findViewById(id);
    }

    public static String text(BasePageFragment page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /** The row view of a list position, as the list would show it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Whether a visible text view under the view shows text containing the given text. */
    public static boolean showsText(View view, String text) {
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
        list.performItemClick(row(list, position), position, adapter.getItemId(position));
    }
}
