package com.welviro.oetouch.ui;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.navigation.NavigationController;
import app.scanner.ScannerFacade;
import com.maumeesupply.oetouch.R;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIUtils;

import imageloader.ImageDisplayer;

/**
 * Base of the app's pages: inflates the page layout, binds its @UIOutlet fields and finds its
 * content host (the view that shows loading, empty and error states over the content). It also
 * gives the page an image displayer, toasts, the activity's loading state and scanners.
 */
public class BaseFragment extends ui.BaseFragment {

    private ContentHost contentHost;
    private ImageDisplayer imageDisplayer;

    /**
     * Inflates the layout, binds the outlets and keeps the view with the given id as content host
     * (0 for none).
     */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes, @IdRes int contentHostId) {
        View view = inflater.inflate(layoutRes, container, false);
        // Outlets are bound right after inflating, so subclasses can use their @UIOutlet fields as
        // soon as this returns.
        UIUtils.connectUIOutlets(view, this);

        // With id 0, a missing view, or a view that is not a ContentHost, getContentHost() returns
        // null.
        View host = contentHostId != 0 ? view.findViewById(contentHostId) : null;
        contentHost = host instanceof ContentHost ? (ContentHost) host : null;
        return view;
    }

    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes) {
        return inflateLayout(inflater, container, layoutRes, 0);
    }

    public ContentHost getContentHost() {
        return contentHost;
    }

    public ImageDisplayer getImageDisplayer() {
        // Created on first use. onDestroy releases it and clears the field, so a later call makes
        // a new one.
        if (imageDisplayer == null) {
            imageDisplayer = new ImageDisplayer(getActivity());
        }
        return imageDisplayer;
    }

    @Override
    public void onDestroy() {
        if (imageDisplayer != null) {
            imageDisplayer.release();
            imageDisplayer = null;
        }
        super.onDestroy();
    }

    public void showToast(int messageRes) {
        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message, boolean longDuration) {
        Toast.makeText(getActivity(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Pages of the app's screens show the screen's loading state; the message is for the login
     * screens' progress dialog.
     */
    @Override
    public void showProgress(int messageId) {
        FragmentActivity activity = getActivity();
        // Inside OETActivity the screen's loading state is used and messageId is ignored.
        // Elsewhere the superclass shows its progress with the message.
        if (activity instanceof OETActivity) {
            ((OETActivity) activity).setLoading(true);
        } else {
            super.showProgress(messageId);
        }
    }

    @Override
    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OETActivity) {
            ((OETActivity) activity).setLoading(false);
        } else {
            super.hideProgress();
        }
    }

    public void beginLoad() {
        showProgress(R.string.msg_loading);
    }

    public ScannerFacade getScanners() {
        FragmentActivity activity = getActivity();
        // Null when the page is not hosted by an OETActivity.
        return activity instanceof OETActivity ? ((OETActivity) activity).getScanners() : null;
    }

    /**
     * Search text or a scan sent to the page; a page that handles it returns true.
     */
    public boolean performSearch(String searchText) {
        // The default handles nothing, so the caller can route the text or scan elsewhere.
        return false;
    }

    protected NavigationController getNavigator() {
        FragmentActivity activity = getActivity();
        // Null outside a NavigationActivity. Callers that push pages assume one.
        return activity instanceof NavigationActivity ? ((NavigationActivity) activity).getNavigator() : null;
    }
}
