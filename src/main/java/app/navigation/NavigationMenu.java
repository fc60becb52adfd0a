/*
 * Supplies the drawer's menu resource and extra inflation, and looks up PageSpecs by menu item id
 * or navigation target, with null meaning no match.
 */
package app.navigation;

import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;

import java.util.List;

public interface NavigationMenu {

    @MenuRes
    int getMenuRes();

    void inflate(Menu menu);

    @Nullable
    PageSpec findByItemId(@IdRes int id);

    @Nullable
    PageSpec findByPageId(NavigationTarget pageId);

    @NonNull
    List<PageSpec> getItems();

    
}
