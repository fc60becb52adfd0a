package app.navigation;

/**
 * The pages the navigator can open by name. Other marks pages pushed by instance, which have no
 * menu entry.
 */
public enum NavigationTarget {
    /**
     * Constants take their ordinals from this order, so inserting one shifts every later ordinal.
     */
    Home,
    Other,
    Logout,
    Account,
    Approval,
    Branches,
    Cart,
    Groups,
    Help,
    Photos,
    Promos,
    QuickPad,
    ReorderPad,
    Settings,
    Shop,
    Videos
}
