/*
 * Drives the branch list page in a signed-in MainActivity with Robolectric. The page is opened
 * from the drawer, and the test waits for both branches to load before checking their order, the
 * distance labels, the text filter, the detail page, and the dial and map intents the detail page
 * starts. The first test grants fine location, enables GPS with a last known fix and registers a
 * dialer activity, all before the activity is built. That way the state is in place when the page
 * loads. The second test denies the page's permission request and expects the branches in name
 * order with distances hidden.
 */
package app.checkout;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.ui.MainActivity;

import app.navigation.NavigationTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


import java.util.ArrayList;
import java.util.List;

import static com.welviro.oetouch.AppHarness.await;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BranchListFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Reads the branch name of every adapter item in order, so assertions cover the order as well
     * as the contents, including after a filter shrinks the adapter.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((Branch) list.getItemAtPosition(i)).getName());
        return out;
    }

    /**
     * Waits until the adapter holds both branches, because reading rows or child views earlier
     * would see an empty list. The count of 2 ties this helper to the unfiltered list.
     */
    private static ListView loadedList(BranchListFragment page) {
        ListView list = page.getView().findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void sortsByDistanceFiltersAndHandsTheBranchToDialerAndMaps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, provider and last known fix are all set before the activity starts, so the
        // page finds a granted permission and a location to read when it loads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location nearToledo = new Location(LocationManager.GPS_PROVIDER);
        nearToledo.setLatitude(41.67);
        nearToledo.setLongitude(-83.70);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearToledo);
        // A dialer is there to take the number
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        // The tel scheme and the DEFAULT category let an ACTION_DIAL intent with a tel: URI
        // resolve to this component.
        dial.addDataScheme("tel");
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        ActivityController<MainActivity> main = jordan();

        BranchListFragment page = drawerPage(main.get(), NavigationTarget.Branches, BranchListFragment.class);
        ListView list = loadedList(page);

        // With a fix, the nearer branch comes first, which reverses the name order that the
        // refused-location test expects.
        assertEquals(List.of("Toledo West Branch", "Maumee Main Branch"), names(list));
        TextView dist = list.getChildAt(0).findViewById(R.id.dist_view);
        assertEquals(View.VISIBLE, dist.getVisibility());
        // Only the suffix is checked, since the number in front depends on the computed distance.
        assertTrue(dist.getText().toString().endsWith(" mi"));

        TextView search = page.getView().findViewById(R.id.search_text_input);
        // An upper-case query still keeps the Maumee branch, so matching ignores case.
        search.setText("MAU");
        assertEquals(List.of("Maumee Main Branch"), names(list));
        // Clearing the filter restores both rows, so position 0 is again the nearest branch when
        // it is clicked.
        search.setText("");

        list.performItemClick(list.getChildAt(0), 0, 0);
        BranchDetailFragment detail = awaitPage(main.get(), BranchDetailFragment.class);
        View view = detail.getView();
        assertEquals("Toledo West Branch", ((TextView) view.findViewById(R.id.name_view)).getText().toString());
        assertEquals("Closed", ((TextView) view.findViewById(R.id.weekend_hrs_view)).getText().toString());

        view.findViewById(R.id.phone_card).performClick();
        // getNextStartedActivity removes the intent it returns, so the dial intent has to be read
        // before the directions button queues another one.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:419-555-0260", call.getData().toString());

        view.findViewById(R.id.dirs_to_btn).performClick();
        Intent directions = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("5200 W Central Ave, Toledo, OH, 43615", directions.getData().getQueryParameter("daddr"));
        // The directions carry only a destination, with no start address.
        assertNull(directions.getData().getQueryParameter("saddr"));
    }

    @Test
    public void refusedLocationLeavesTheListByName() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> main = jordan();

        BranchListFragment page = drawerPage(main.get(), NavigationTarget.Branches, BranchListFragment.class);
        // Without the permission, opening the page makes the activity request fine location. The
        // test answers with the same request code and permissions, the way the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Loading is awaited only after the denial, so the list reflects the no-location path.
        ListView list = loadedList(page);

        assertEquals(List.of("Maumee Main Branch", "Toledo West Branch"), names(list));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dist_view).getVisibility());
        // Without a location, the loading-location indicator is hidden as well as each row's
        // distance.
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_loc_view).getVisibility());

        // A branch with no address binds its name over empty address lines
        Branch noAddress = new Branch();
        noAddress.setName("Sylvania Counter");
        View row = list.getChildAt(1);
        // Rebinds the second row's existing view with a Branch that has only a name, then reads
        // that row's text views back.
        page.bind(row, noAddress, false);
        assertEquals("Sylvania Counter", ((TextView) row.findViewById(R.id.name_view)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.addr_line1_view)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.addr_line2_view)).getText().toString());
    }
}
