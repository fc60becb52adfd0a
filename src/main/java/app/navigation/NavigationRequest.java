/*
 * Describes one navigation move: its kind, the page it starts from, and either a target PageSpec
 * or a target fragment, plus the outcome the starting page chooses. Each request starts as
 * ContinueNavigation; the page may call cancel, proceed or a configure method, which switches the
 * outcome to RunTaskBeforeContinuing and stores the task, animation flag and error text ids. The
 * static factories fill target or targetScreen by kind, and dismiss requests carry neither.
 */
package app.navigation;

import app.checkout.BasePageFragment;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.ui.dialogs.OptionDialog;

public class NavigationRequest {

    //region enums

    public enum TransitionKind {
        PushFromHome,
        PushFromCurrent,
        DismissCurrent,
        DismissToHome
    }

    public enum NavigationOutcome {
        ContinueNavigation,
        CancelNavigation,
        RunTaskBeforeContinuing
    }

    //endregion

    private BasePageFragment origin;
    private BasePageFragment targetScreen;
    private TransitionKind kind;
    private NavigationOutcome result;
    /**
     * Set only by the PageSpec overload of pushFromHome; handleRequest prefers it over
     * targetScreen.
     */
    private PageSpec target;

    private boolean animated;
    private int errorTitleId;
    private int errorMessageId;
    private NovoTask task;

    //region constructor

    private NavigationRequest(BasePageFragment origin, TransitionKind kind, PageSpec target, BasePageFragment targetScreen) {
        this.origin = origin;
        this.kind = kind;
        this.target = target;
        this.targetScreen = targetScreen;
        // A page that ignores the request therefore lets the move go ahead.
        this.result = NavigationOutcome.ContinueNavigation;
        this.task = null;
    }

    //endregion

    //region public methods

    public void configure(NovoTask task, boolean animated, int errorTitleId, int errorMessageId) {
        // The last call wins; a later cancel or proceed changes the outcome but leaves the stored
        // task and error ids in place.
        this.result = NavigationOutcome.RunTaskBeforeContinuing;
        this.task = task;
        this.animated = animated;
        this.errorTitleId = errorTitleId;
        this.errorMessageId = errorMessageId;
    }

    public static NavigationRequest dismissCurrent(BasePageFragment origin) {
        return new NavigationRequest(origin, TransitionKind.DismissCurrent, null, null);
    }

    public static NavigationRequest dismissToHome(BasePageFragment origin) {
        return new NavigationRequest(origin, TransitionKind.DismissToHome, null, null);
    }

    public static NavigationRequest pushFromCurrent(BasePageFragment origin, BasePageFragment targetScreen) {
        return new NavigationRequest(origin, TransitionKind.PushFromCurrent, null, targetScreen);
    }

    /**
     * The PageSpec form asks for a menu page, which the controller instantiates itself.
     */
    public static NavigationRequest pushFromHome(BasePageFragment origin, PageSpec target) {
        return new NavigationRequest(origin, TransitionKind.PushFromHome, target, null);
    }

    /**
     * The fragment form carries a ready-made screen shown under the Other target.
     */
    public static NavigationRequest pushFromHome(BasePageFragment origin, BasePageFragment targetScreen) {
        return new NavigationRequest(origin, TransitionKind.PushFromHome, null, targetScreen);
    }

    public void cancel() {
        this.result = NavigationOutcome.CancelNavigation;
    }

    /**
     * Resets the outcome to continue, undoing an earlier cancel or configure.
     */
    public void proceed() {
        this.result = NavigationOutcome.ContinueNavigation;
    }

    //endregion

    //region getters

    public NavigationOutcome getResult() {
        return result;
    }

    public PageSpec getTarget() {
        return target;
    }

    public BasePageFragment getTargetScreen() {
        return targetScreen;
    }

    public TransitionKind getKind() {
        return kind;
    }

    public int getErrorMessageId() {
        return errorMessageId;
    }

    public int getErrorTitleId() {
        return errorTitleId;
    }

    public NovoTask getTask() {
        return task;
    }

    /**
     * An error title and message of OptionDialog.NO_TEXT mean "not given"; use configureWithErrorTitle when only the title is known.
     */
    public void configureDefaults(NovoTask task, boolean animated) {
        this.configure(task, animated, OptionDialog.NO_TEXT, OptionDialog.NO_TEXT);
    }

    /**
     * The message is left as NO_TEXT, so only the title is given.
     */
    public void configureWithErrorTitle(NovoTask task, boolean animated, int errorTitleId) {
        this.configure(task, animated, errorTitleId, OptionDialog.NO_TEXT);
    }

    public boolean isAnimated() {
        return animated;
    }

    //endregion
}
