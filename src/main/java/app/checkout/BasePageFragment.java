/*
 * Base class for app pages hosted in a NavigationActivity. It builds each page's action bar state,
 * registers the page with the activity's navigation controller, and animates fragment transitions.
 * Subclasses fill the action bar by overriding setupActionBar, which runs again on every
 * refreshNavigation, and can react to navigation through the empty hook methods. The static
 * pendingTransition is shared by all pages and selects the animation in onCreateAnimation.
 * Animations that carry the reset listener set it back to Back when they end, then refresh
 * navigation. getNavigator and getActionBar return null until onActivityCreated has run.
 */
package app.checkout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.actionbar.ActionBarState;
import app.navigation.NavigationController;
import app.navigation.NavigationRequest;
import app.navigation.NavigationTarget;
import com.welviro.oetouch.ui.BaseFragment;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.NavigationActivity;
import com.maumeesupply.oetouch.R;

public class BasePageFragment extends BaseFragment {
    /**
     * When pendingTransition is null, onCreateAnimation returns null and the fragment manager's
     * default applies. None instead gives a zero-length animation that resets the value to Back
     * when it ends.
     */
    public enum TransitionType {
        PopToHome, PushFromHome, PushFromCurrent, Back, None
    }

    /**
     * Zero-duration animation for transitions that need no motion but still need a listener to
     * fire when they end.
     */
    private static class NoopAnimation extends Animation {
        public NoopAnimation() {
            setDuration(0);
        }
    }

    /**
     * Static, so every page reads and writes the same value whenever the fragment manager asks for
     * an animation.
     */
    public static TransitionType pendingTransition;
    private ActionBarState actionBar;
    private NavigationController navigator;
    private NavigationTarget pageHost;

    /**
     * On a close transaction the incoming page slides in from the left and the outgoing page
     * slides out to the right. Only the entering animation carries the reset listener, so that
     * pair refreshes navigation once. Any other transit gets a no-op that also resets.
     */
    private Animation createBackAnimation(int transit, boolean enter) {
        Animation anim;

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
                anim.setAnimationListener(new TransitionResetListener());
            } else {
                anim = AnimationUtils.
                    loadAnimation(getActivity(), android.R.anim.slide_out_right);
            }
        } else {
            anim = new NoopAnimation();
            anim.setAnimationListener(new TransitionResetListener());
        }

        return anim;
    }

    /**
     * Mirrors the back animation: on close the incoming page enters from the right and the
     * outgoing page leaves to the left, using the app's own animation resources.
     */
    private Animation createPopToHomeAnimation(int transit, boolean enter) {
        Animation anim;

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                anim.setAnimationListener(new TransitionResetListener());
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else {
            anim = new NoopAnimation();
            anim.setAnimationListener(new TransitionResetListener());
        }

        return anim;
    }

    /**
     * Pushes slide in from the right on an open transaction. Unlike the other two builders, the
     * no-op used for other transits has no reset listener, so pendingTransition keeps its value.
     */
    private Animation createPushAnimation(int transit, boolean enter) {
        Animation anim;

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                anim.setAnimationListener(new TransitionResetListener());
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else {
            anim = new NoopAnimation();
        }

        return anim;
    }

    public ActionBarState getActionBar() {
        return actionBar;
    }

    /**
     * Returns null when the host is not a MainActivity, so callers must check the result.
     */
    protected MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    protected NavigationController getNavigator() {
        return navigator;
    }

    protected NavigationActivity getNavigationActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof NavigationActivity ? (NavigationActivity) activity : null;
    }

    public NavigationTarget getPageHost() {
        return pageHost;
    }

    public void handleAction(NavigationRequest request) {
        // No special action needed; proceed to carry out navigation
        request.proceed();
    }

    /**
     * Passes true so the activity refreshes its action bar along with the rebuilt state.
     */
    protected void refreshActionBar() {
        refreshNavigation(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupActionBar runs before the navigator is looked up, so the action bar state already
        // exists when the page becomes current. A host that is not a NavigationActivity throws
        // IllegalStateException, while a null navigator is tolerated.
        super.onActivityCreated(savedInstanceState);

        actionBar = new ActionBarState();
        setupActionBar(actionBar);

        FragmentActivity activity = getActivity();

        if (activity instanceof NavigationActivity) {
            navigator = ((NavigationActivity)activity).getNavigator();

            if (navigator != null) {
                navigator.setCurrentPage(this);
            }
        } else {
            throw new IllegalStateException("Application Page must be a child fragment " +
                                            "of a Navigation Activity");
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation transAnim;

        // Null leaves the default transition. Otherwise the pending type picks a builder, and None
        // falls into the default branch's resetting no-op.
        if (pendingTransition == null) {
            transAnim = null;
        } else {
            switch (pendingTransition) {
            case Back:
                transAnim = createBackAnimation(transit, enter);
                break;
            case PushFromCurrent:
            case PushFromHome:
                transAnim = createPushAnimation(transit, enter);
                break;
            case PopToHome:
                transAnim = createPopToHomeAnimation(transit, enter);
                break;
            default:
                transAnim = new NoopAnimation();
                transAnim.setAnimationListener(new TransitionResetListener());
                break;
            }
        }

        return transAnim;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The navigator is null if onActivityCreated never set it, and then there is nothing to
        // notify.
        if (navigator != null) {
            navigator.onPageDestroyed(this);
        }
    }

    public void onNavigationChanged(boolean currentPage) {
        // Do nothing (default implementation)
    }

    public void onPageHidden() {
        // Do nothing (override in derived classes if needed)
    }

    public void onPageShown() {
        // Do nothing (override in derived classes if needed)
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a page rebuilds its action bar state, but the activity is not asked to
        // refresh the action bar itself.
        refreshNavigation(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Focus is cleared and moved to the content host before the base class saves the state.
        resetFocus();
        super.onSaveInstanceState(outState);
    }

    public void setPageHost(NavigationTarget pageHost) {
        this.pageHost = pageHost;
    }

    public boolean shouldOverrideUrl(String url) {
        // No override by default
        return false;
    }

    private class TransitionResetListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        /**
         * After a transition that carries this listener, the shared value becomes Back, so a later
         * animation with no newly set type uses the back slides. This page then refreshes its
         * navigation.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            pendingTransition = TransitionType.Back;
            refreshNavigation(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }
    }

    protected void refreshNavigation(boolean refreshActionBar) {
        // A fresh ActionBarState is built each time rather than updated, so setupActionBar always
        // starts from defaults. The activity call is skipped when the host is not a
        // NavigationActivity.
        actionBar = new ActionBarState();
        setupActionBar(actionBar);

        NavigationActivity navActivity = getNavigationActivity();

        if (navActivity != null) {
            navActivity.updateNavigation(refreshActionBar);
        }
    }

    public void resetFocus() {
        // Clear any focused View
        View view = getView();

        if (view != null) {
            View viewWithFocus = view.findFocus();

            // Focus moves to the content host only when some view held it. If requestFocus fails,
            // no view is left focused.
            if (viewWithFocus != null) {
                viewWithFocus.clearFocus();
                view = getContentHost(); // use default (content host) as new view with focus

                if (view != null) {
                    view.requestFocus(); // try to restore focus
                }
            }
        }
    }

    protected void setupActionBar(ActionBarState actionBar) {
        // Implemented by derived classes
    }
}
