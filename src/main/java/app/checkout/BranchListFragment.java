/*
 * Shows a list of branches from a loader and orders it by one of several rules: a city-prefix
 * filter when letters are typed, distance from a geocoded ZIP code, distance from the device's
 * position, or else by name. Text changes, editor actions, the clear button, permission results
 * and finished tasks each update the shared fields searchText, searchAddress and currentLocation,
 * then call filterAndSortBranches, which rebuilds the adapter's items. bind reads the same fields
 * to show each row's distance. Device position comes from LocationFinder, which gives the last
 * known fix at once and then one live fix. ZIP lookups come from GeocodeTask; both tasks run
 * through the task manager and come back by id in onTaskFinished.
 */
package app.checkout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.ui.views.ClearableEditText;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoCallbackTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.intent.IntentFactory;
import app.ui.menu.MenuHelper;
import app.display.DistanceFormatter;
import app.display.UpperCaseFilters;
import permissions.PermissionGate;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import app.sales.BranchRequests;
import ui.list.ItemAdapter;
import app.actionbar.ActionBarState;
import app.holders.CustomerHolder;

/**
 * Fragment listing branches, filtered by city or sorted by distance
 */
public class BranchListFragment extends BasePageFragment implements TextView.OnEditorActionListener,
        ClearableEditText.OnTextClearedListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<Branch>>, TaskManager.TaskManagerCallbacks,
        ItemAdapter.ItemAdapterBinder<Branch>, TextWatcher {
    /**
     * Task ids used with the task manager; onTaskFinished dispatches results by these values.
     */
    private static final int TASK_LOCATION = 1;
    private static final int TASK_GEOCODE = 2;
    /**
     * Permission request code, checked in onRequestPermissionsResult and passed to
     * PermissionGate.canRequest.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 3;

    @UIOutlet(R.id.loading_loc_view)
    private View loadingView;
    @UIOutlet(R.id.search_text_input)
    private ClearableEditText searchInput;
    @UIOutlet(R.id.list_view)
    private ListView listView;

    /**
     * Result of geocoding a ZIP code. When it has coordinates it takes precedence over
     * currentLocation for both sorting and row distances, and it is kept across instance-state
     * saves.
     */
    private Address searchAddress;
    /**
     * Device position. It may be an Address with no coordinates (see LocationFinder.toAddress),
     * which hasLocation rejects.
     */
    private Address currentLocation;
    /**
     * Reset to false and rechecked on every onResume.
     */
    private boolean hasLocationPermission = false;
    private DistanceFormatter distanceFormatter;
    private ItemAdapter<Branch> branchAdapter;
    /**
     * Branches from the loader; null until loading finishes and again after a loader reset. When
     * no city filter applies, this list itself is sorted in place.
     */
    private List<Branch> branches;
    /**
     * City prefix typed by the user. When it is non-empty it overrides distance ordering.
     */
    private String searchText;

    public BranchListFragment() {

    }

    private ItemAdapter<Branch> createAdapter() {
        return new ItemAdapter<>(getActivity(), R.layout.list_item_branch, this);
    }

    private void dialPhone(String phone) {
        if (StringUtils.isNullOrEmpty(phone)) {
            return;
        }
        Intent intent = IntentFactory.dialIntent(getActivity(), phone);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Picks one rule in priority order: non-empty searchText keeps only branches whose city starts
     * with it, sorted by name; otherwise searchAddress with coordinates sorts all branches by
     * distance from it; otherwise currentLocation does the same; otherwise all branches are sorted
     * by name. For example, the text "tol" keeps a branch in "Toledo" because both sides are
     * uppercased. If branches is null, the adapter receives null.
     */
    @SuppressLint("DefaultLocale")
    private void filterAndSortBranches() {
        List<Branch> filtered = null;
        Comparator<Branch> comp = null;
        if (branches != null) {
            if (!StringUtils.isNullOrEmpty(searchText)) {
                // Filter to branches whose city starts with the search text
                filtered = new ArrayList<>();
                // Uses the default-locale toUpperCase, hence the DefaultLocale suppression.
                String text = searchText.toUpperCase();
                for (Branch branch : branches) {
                    com.welviro.oetouch.model.Address addr = branch.getAddress();
                    if (addr != null) {
                        String city = addr.getLocality();
                        if (!StringUtils.isNullOrEmpty(city)) {
                            city = city.toUpperCase();
                            if (city.startsWith(text)) {
                                filtered.add(branch);
                            }
                        }
                    }
                }
                comp = new NameComparator();
            } else if (hasLocation(searchAddress)) {
                filtered = branches;
                comp = new DistanceComparator(searchAddress);
            } else if (hasLocation(currentLocation)) {
                filtered = branches;
                comp = new DistanceComparator(currentLocation);
            } else {
                filtered = branches;
                comp = new NameComparator();
            }
        }
        if (filtered != null) {
            // Collections.sort mutates the list. In the non-filter cases this is the loader's own
            // list.
            Collections.sort(filtered, comp);
        }
        branchAdapter.setItems(filtered);
    }

    /**
     * The host's loading indicator stays up until handleGeocodeResult hides it when the task id
     * TASK_GEOCODE finishes.
     */
    private void searchByZip(String zip) {
        getContentHost().showLoading();
        getTaskManager().startTask(new GeocodeTask(zip), TASK_GEOCODE);
    }

    /**
     * Clears searchText so that distance ordering applies. On failure the location is dropped and
     * an error dialog is shown. A successful value may still lack coordinates, and then the list
     * falls back to name order.
     */
    private void handleLocationResult(NovoTaskResult result) {
        loadingView.setVisibility(View.GONE);
        searchText = null;
        if (result.failed()) {
            currentLocation = null;
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_curr_loc_error,
                    result.getError());
        } else {
            currentLocation = (Address) result.getValue();
        }
        filterAndSortBranches();
    }

    /**
     * A ZIP code with no geocoder match comes back as an empty Address. hasLocation rejects it, so
     * sorting falls back to currentLocation or to name.
     */
    private void handleGeocodeResult(NovoTaskResult result) {
        getContentHost().hideLoading();
        searchText = null;
        if (result.failed()) {
            searchAddress = null;
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_geo_error,
                    result.getError());
        } else {
            searchAddress = (Address) result.getValue();
        }
        filterAndSortBranches();
    }

    /**
     * Stops any running finder first, so only one listener is active. The last known address is
     * applied right away so the list is sorted before a live fix arrives. The live task starts
     * only when the GPS or network provider is enabled, and only then is the small loading view
     * shown.
     */
    private void loadCurrentLocation() {
        cancelLocationTask();

        if (hasLocationPermission) {
            LocationFinder locationFinder = new LocationFinder(getActivity());
            currentLocation = locationFinder.getLastKnownAddress();
            filterAndSortBranches();
            if (locationFinder.isLocationAvailable()) {
                loadingView.setVisibility(View.VISIBLE);
                getTaskManager().startTask(locationFinder, TASK_LOCATION);
            }
        } else {
            currentLocation = null;
            filterAndSortBranches();
        }
    }

    /**
     * Hides the location spinner. If a TASK_LOCATION task is still pending, cancelUpdates stops
     * listening and delivers the last known address as that task's result.
     */
    private void cancelLocationTask() {
        loadingView.setVisibility(View.GONE);
        getTaskManager().findPendingTask(TASK_LOCATION, new Completion<NovoTask, Throwable>() {
            @Override
            public void onComplete(NovoTask task, Throwable error) {
                if (task != null) {
                    ((LocationFinder) task).cancelUpdates();
                }
            }
        });
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_branches);
        actionBarState.setMenuRes(R.menu.standard);
        actionBarState.setState(MenuHelper.MenuState.Products);
    }

    /**
     * Only letters-only text filters while typing. Input with digits, such as "436", returns early
     * and leaves the current ordering, because ZIP codes are handled only on the editor action.
     * Empty text clears searchText, which restores distance or name order.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = UIUtils.getText(searchInput);
        // Only letters filter as you type
        if (!StringUtils.isNullOrEmpty(text) && !Pattern.matches("[a-zA-Z]*", text)) {
            return;
        }
        searchText = text;
        filterAndSortBranches();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Branch>> loader) {
        getContentHost().hideLoading();
        branches = null;
        filterAndSortBranches();
    }

    /**
     * On a loader error the previous branch list is kept and the host shows its error state
     * instead of hiding the loading indicator.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<List<Branch>> loader, List<Branch> data) {
        if (NovoLoader.getError(loader) == null) {
            branches = data;
            filterAndSortBranches();
            getContentHost().hideLoading();
        } else {
            getContentHost().showError();
        }
    }

    /**
     * Both coordinates are required. An Address built without them, as LocationFinder and
     * GeocodeTask produce on failure, does not count.
     */
    private boolean hasLocation(Address addr) {
        return addr != null && addr.hasLongitude() && addr.hasLatitude();
    }

    /**
     * Binds a CustomerHolder row. The distance uses the same origin priority as
     * filterAndSortBranches, apart from the city filter, and the phone button gets a listener that
     * captures that row's number.
     */
    @Override
    public void bind(View view, Branch branch, boolean dropDown) {
        CustomerHolder holder = CustomerHolder.getHolder(view);
        Resources res = getResources();
        com.welviro.oetouch.model.Address addr = branch.getAddress();

        holder.nameView.setText(branch.getName());
        holder.qtyView.setVisibility(View.GONE);
        holder.addrLine1View.setText(addr == null ? null : addr.getAddressLine1());
        holder.addrLine2View.setText(addr == null ? null : res.getString(R.string.city_st_zip_label, addr
                .getLocality(), addr.getRegion(), addr.getPostalCode()));

        // dist stays 0 when no origin has coordinates. Any zero distance, including a branch
        // exactly at the origin, hides the distance label.
        float dist = 0.0f;
        if (hasLocation(searchAddress)) {
            dist = DistanceComparator.distanceTo(searchAddress, branch);
        } else if (hasLocation(currentLocation)) {
            dist = DistanceComparator.distanceTo(currentLocation, branch);
        }
        if (dist > 0.0f) {
            holder.distView.setVisibility(View.VISIBLE);
            holder.distView.setText(distanceFormatter.formatDistance(dist));
        } else {
            holder.distView.setVisibility(View.GONE);
        }

        String phone = branch.getPhone();
        if (StringUtils.isNullOrEmpty(phone)) {
            holder.phoneButton.setVisibility(View.GONE);
        } else {
            holder.phoneButton.setVisibility(View.VISIBLE);
            holder.phoneButton.setText(phone);
            holder.phoneButton.setOnClickListener(new PhoneClickListener(phone));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Starts the branch loader (id 0) and attaches the task callbacks, so finished tasks reach
     * onTaskFinished.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    /**
     * Restores the values written in onSaveInstanceState. currentLocation is not saved and is
     * re-read in onResume.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            searchText = state.getString("search_text");
            searchAddress = state.getParcelable("search_addr");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflateLayout(inflater, container, R.layout.page_branches, R.id
                .content_host);

        distanceFormatter = new DistanceFormatter(getActivity(), 100.0);

        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnTextClearedListener(this);
        searchInput.setHint(R.string.branch_search_hint);
        // Forces capital letters. Filtering uppercases both sides anyway, so case does not affect
        // matches.
        UpperCaseFilters.applyAllCaps(getContext(), searchInput);

        branchAdapter = createAdapter();
        listView.setAdapter(branchAdapter);
        listView.setOnItemClickListener(this);

        getContentHost().setContentSource(branchAdapter);

        return root;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs when the search field is submitted; both search fields are reset first. Empty text uses
     * the device location. A five-digit ZIP code or a ZIP+4 code, such as "43615" or "43615-1234",
     * stops location updates and geocodes it. Any other text, including text with spaces that
     * afterTextChanged ignores, becomes the city filter. The event is consumed.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() != R.id.search_text_input) {
            return false;
        }
        UIUtils.clearFocus(searchInput, getActivity());
        String text = UIUtils.getText(searchInput);

        searchText = null;
        searchAddress = null;
        if (StringUtils.isNullOrEmpty(text)) {
            loadCurrentLocation();
        } else if (Pattern.matches("[0-9]{5}(-[0-9]{4})?", text)) {
            cancelLocationTask();
            searchByZip(text);
        } else {
            searchText = text;
            filterAndSortBranches();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Show the branch details fragment
        Branch branch = (Branch) listView.getItemAtPosition(position);
        BranchDetailFragment fragment = new BranchDetailFragment();
        fragment.setBranch(branch);
        getNavigator().push(fragment);
    }

    /**
     * Stops location updates so the listener does not stay registered while the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelLocationTask();
    }

    /**
     * A cancelled request gives empty arrays, which counts as denied. A denial leaves the list as
     * it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                hasLocationPermission = (grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (hasLocationPermission) {
                    loadCurrentLocation();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Permission is rechecked on each resume. If granted, the location is loaded. If not, a
     * request is made when PermissionGate allows it, and the answer arrives in
     * onRequestPermissionsResult. Otherwise any pending location task is cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();

        hasLocationPermission = false;

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
            loadCurrentLocation();
        } else {
            if (PermissionGate.canRequest(REQUEST_LOCATION_PERMISSION)) {
                // Request permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            } else {
                cancelLocationTask();
            }
        }
    }

    /**
     * Only non-empty values are stored, under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!StringUtils.isNullOrEmpty(searchText)) {
            outState.putString("search_text", searchText);
        }
        if (searchAddress != null) {
            outState.putParcelable("search_addr", searchAddress);
        }
    }

    /**
     * Any task id other than the two known ones is ignored.
     */
    @Override
    public void onTaskFinished(int id, NovoTaskResult result) {
        switch (id) {
            case TASK_LOCATION:
                handleLocationResult(result);
                break;
            case TASK_GEOCODE:
                handleGeocodeResult(result);
                break;
        }
    }

    /**
     * The clear button drops both the city filter and the ZIP origin, returning to
     * distance-from-device order when a location is available.
     */
    @Override
    public void onTextCleared(ClearableEditText editText) {
        searchText = null;
        searchAddress = null;
        loadCurrentLocation();
    }

    /**
     * The loading indicator shown here is hidden by onLoadFinished on success or by onLoaderReset.
     */
    @NonNull
    @Override
    public Loader<List<Branch>> onCreateLoader(int id, Bundle args) {
        getContentHost().showLoading();
        return BranchRequests.branchesLoader(getActivity());
    }

    /**
     * Each bound row gets its own listener holding that row's phone number. Empty numbers never
     * reach it because bind hides the button.
     */
    private class PhoneClickListener implements View.OnClickListener {
        private String phone;

        PhoneClickListener(String phone) {
            this.phone = phone;
        }

        @Override
        public void onClick(View view) {
            dialPhone(phone);
        }
    }

    private static class DistanceComparator implements Comparator<Branch> {
        private Address origin;

        DistanceComparator(Address origin) {
            this.origin = origin;
        }

        /**
         * Location.distanceBetween writes the distance in meters into dist[0]. A branch with a
         * null latitude or longitude is measured as if that coordinate were 0.0.
         */
        public static float distanceTo(Address origin, Branch branch) {
            Double lat = branch.getLatitude();
            Double lng = branch.getLongitude();

            float[] dist = new float[1];
            Location.distanceBetween(origin.getLatitude(), origin.getLongitude(),
                    (lat == null) ? 0.0 : lat, (lng == null) ? 0.0 : lng, dist);
            return dist[0];
        }

        @Override
        public int compare(Branch b1, Branch b2) {
            float d1 = distanceTo(origin, b1);
            float d2 = distanceTo(origin, b2);
            // Ascending order, so the nearest branch comes first. Distances are recomputed on
            // every comparison.
            return Float.compare(d1, d2);
        }
    }

    private static class NameComparator implements Comparator<Branch> {
        @Override
        public int compare(Branch b1, Branch b2) {
            // Name order ignores case, so "acme" and "ACME" compare equal.
            return b1.getName().compareToIgnoreCase(b2.getName());
        }
    }

    /**
     * Location source with two uses. getLastKnownAddress answers at once, and execute registers
     * for live updates and finishes the task with the first fix, then unregisters. Results are
     * always Addresses, with coordinates only when a Location was available.
     */
    private static class LocationFinder extends NovoCallbackTask<Address> implements
            LocationListener {
        private final Context context;
        private LocationManager locationManager;

        LocationFinder(Context context) {
            this.context = context;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Never returns null. A null location gives an Address with no coordinates, which
         * hasLocation treats as no location.
         */
        private Address toAddress(Location location) {
            Address result;
            if (location == null) {
                result = new Address(Locale.getDefault());
            } else {
                result = new Address(Locale.getDefault());
                result.setLongitude(location.getLongitude());
                result.setLatitude(location.getLatitude());
            }
            return result;
        }

        /**
         * GPS is preferred over the network provider. Null means neither is enabled, which also
         * makes isLocationAvailable false.
         */
        private String getBestProvider() {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return LocationManager.GPS_PROVIDER;
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return null;
        }

        /**
         * Unregisters only while the permission is still granted, since removeUpdates is guarded
         * the same way as the request. It then finishes the task with the last known address.
         */
        public void cancelUpdates() {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }
            deliverResult(getLastKnownAddress(), null);
        }

        public Address getLastKnownAddress() {
            String provider = getBestProvider();
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && provider != null) {
                return toAddress(locationManager.getLastKnownLocation(provider));
            } else {
                return toAddress(null);
            }
        }

        /**
         * A minimum time of 0 and a minimum distance of 0 ask for updates as often as available.
         * The first fix in onLocationChanged completes the task. Without permission or an enabled
         * provider, the task completes at once with an Address that has no coordinates.
         */
        @Override
        public void execute(Context callerContext, NovoTask.OnTaskCompleteListener onTaskCompleteListener) {
            super.execute(callerContext, onTaskCompleteListener);

            String provider = getBestProvider();
            if (ContextCompat.checkSelfPermission(callerContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && provider != null) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, this);
            } else {
                deliverResult(toAddress(null), null);
            }
        }

        public boolean isLocationAvailable() {
            return getBestProvider() != null;
        }

        // Location listener callbacks
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering before delivering means each task produces a single fix.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);
            }
            deliverResult(toAddress(location), null);
        }

        /**
         * Provider state changes are ignored, so a provider disabled after the request does not
         * end the task; only a fix or cancelUpdates does.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Task class to asynchronously perform geocoding
     */
    private static class GeocodeTask extends NovoAsyncTask<Address> {
        private String zip;

        GeocodeTask(String zip) {
            this.zip = zip;
        }

        /**
         * Asks the platform Geocoder for at most one match for the ZIP string. With no match, it
         * returns an Address without coordinates. Geocoder exceptions are not caught here.
         */
        @Override
        protected Address runTask(Context context) throws Exception {
            Geocoder geocoder = new Geocoder(context);
            List<Address> values = geocoder.getFromLocationName(zip, 1);
            if (CollectionUtils.hasItems(values)) {
                return values.get(0);
            }
            return new Address(Locale.getDefault());
        }
    }
}
