/*
 * Drives a nearby-place search screen with two modes, free-text place search and tag search,
 * switching the visibility of a tag grid, a result list, a spinner and an empty-result text.
 * Location comes from LocationManager: a last known fix is read at creation, and updates are
 * registered once permission is granted. Each request sends the latest fix with the query and a
 * page number to PlaceRemoteRepository, which answers through onSuccess, onError or onFailure. The
 * page counter, the search state, the adapter and several views are static fields, so every
 * instance of this class shares them. A request goes out only after searchState has been moved
 * away from SEARCH_READY_STATE, and the text watcher moves it back whenever the query is emptied.
 */
package com.norletra.pelak.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.norletra.pelak.CategoryProvider;
import com.norletra.pelak.R;
import com.norletra.pelak.model.CategoryTag;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PlaceRemoteRepository;
import com.norletra.pelak.util.EndlessScrollListener;
import com.norletra.pelak.util.LocationService;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.adapter.PlaceAdapter;
import com.norletra.pelak.view.adapter.TagAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own location listener, repository callback and click listener for both adapters, so
 * every answer to a request it makes comes back to this instance.
 */
public class SearchRootFragment extends Fragment implements LocationListener, PlaceRemoteRepository.PlacesCallback, PlaceAdapter.PlaceClickListener, TagAdapter.TagClickListener {

    /**
     * searchMode holds one of these two values, and the search, load-more and result branches
     * choose between searchPlaces and searchTags by it.
     */
    public static final int SEARCH_PLACE_MODE = 0;
    public static final int SEARCH_TAG_MODE = 2;
    /**
     * READY means no search is active, and searchPlaces and searchTags send nothing in it; SUCCESS
     * is set just before each request so those guards let it through and showResults reveals the
     * list.
     */
    public static final int SEARCH_READY_STATE = 111;
    private static final int SEARCH_SUCCESS_STATE = 110;
    /**
     * Static, so the state outlives this view and is seen by every instance; the text watcher and
     * the clear button reset it to READY.
     */
    public static int searchState = SEARCH_READY_STATE;
    int selectedIndex = -1;

    /**
     * Minimum time between location updates passed to requestLocationUpdates: 1000 * 60 * 10 =
     * 600,000 ms, which is ten minutes.
     */
    long refreshInterval = 1000 * 60 * 10;
    long minUpdateTime = 5*1000;

    /**
     * These static views are filled by findViewById in onCreateView, while the annotated fields
     * below are filled by the ButterKnife binding.
     */
    public static AVLoadingIndicatorView progressBar;
    public static EditText searchEditText;
    public static RecyclerView tagRecycler;
    public static TextView noPlaceText;

    @BindView(R.id.search_recycler)
    RecyclerView search_recycler;

    @BindView(R.id.tags_search_textView)
    TextView textViewTag;

    @BindView(R.id.place_pelak_search_textView)
    TextView textViewPelakPlace;

    @BindView(R.id.search)
    ImageView search;

    @BindView(R.id.clear)
    ImageView clear;

    /**
     * Replaced with a new adapter whenever showPlaces shows a first page; later pages are appended
     * to it with addPlaces.
     */
    public static PlaceAdapter placeAdapter;

    private PlaceRemoteRepository repository;

    private LocationManager locationManager;
    /**
     * onLocationChanged only ever sets this to a non-null fix, so once a request has been sent
     * with it, the response handlers can read it again.
     */
    private Location lastLocation;

    private int searchMode = SEARCH_PLACE_MODE;
    int pageOffset = 0;
    /**
     * Page number of the current request, starting at 1. Every new search, the clear button and an
     * emptied query set it back to 1, and onLoadMore increments it; the callbacks compare it with
     * 1 to tell a first page from an appended one.
     */
    public static int page = 1;

    List<Place> places = new ArrayList<>();
    private View rootView;
    /**
     * Set in initLocation and read only there, to decide whether to show the location-settings
     * dialog.
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Binding must come before the setup below, which uses the bound tab labels, search icons
        // and result list.
        ButterKnife.bind(this, rootView);
        tagRecycler = rootView.findViewById(R.id.tag_recyclerView);
        noPlaceText = rootView.findViewById(R.id.no_place_textView);
        progressBar = rootView.findViewById(R.id.main_progress_bar);
        searchEditText = rootView.findViewById(R.id.query);
        // Built with the hosting activity; every search request goes through this one repository.
        repository = new PlaceRemoteRepository(getActivity());

        // The order matters: setListeners creates placeAdapter through showPlaces before the text
        // watcher and the tab clicks, which call placeAdapter.clear(), can run.
        initLocation();

        loadTags();
        setListeners();
        addSearchTextWatcher();

        textViewPelakPlace.setOnClickListener(view -> {
            switchTab(SEARCH_PLACE_MODE);
        });
        textViewTag.setOnClickListener(view -> {
            switchTab(SEARCH_TAG_MODE);
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates asked for by requestLocation end with the view; a new view asks again.
        locationManager.removeUpdates(this);
    }


    /////////location
    @Override
    public void onLocationChanged(Location location) {
        // Null fixes, such as a provider with no last known location, are ignored, so lastLocation
        // keeps the previous fix.
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    ////////////////////////////////////////////////

    //////////OverrideToRequestPermission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 103 is the request code used by requestPermissions in requestLocation. Only a grant
            // of the first permission listed, fine location, reruns requestLocation, which then
            // passes its permission check.
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                    return;
                }
                return;
            default:
                return;
        }
    }
    //////////////////////////////////////////////////


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 104 is the location-settings screen opened from initLocation's dialog, where the user may
        // have turned GPS on.
        if (requestCode == 104) {
            requestLocation();
        }
    }

    //////////////location manage///////////

    private void initLocation() {
        // Reads a last known fix in the order GPS, passive, network and keeps the first non-null
        // one. Any exception in the lookup is logged, and the method goes on to the providers
        // check.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        try {
            //if gps enabled
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //if network enabled
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Without either location permission the method returns here, from inside the try, so
            // the settings dialog below is skipped too; requestLocation, called later from
            // setListeners, asks for the permission.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Location location = null;

            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            onLocationChanged(location);
        } catch (Exception ex) {
            Log.e("SearchRootFragment", "checkGPSIsEnable:" + ex);
        }
        // If isProviderEnabled itself threw, both flags are still false, so the dialog is shown in
        // that case as well.
        if (!gpsEnabled && !networkEnabled) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getResources().getString(R.string.check_gps_text));

            alertDialog.setPositiveButton(getResources().
                            getString(R.string.confirm_text),
                    (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // startActivityForResult returns at once, so the lookup below runs before the
                        // user has changed any setting and sees the provider state at click time.
                        // onActivityResult looks again when the user comes back.
                        startActivityForResult(intent, 104);

                        // Asks for the permission if it is missing; otherwise it registers for
                        // updates only if GPS is already on at this moment.
                        requestLocation();

                        // Same lookup order as above, repeated so that a fix already available now
                        // is stored even if no update arrives.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        Location location = null;
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location == null) {
                            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }
                        if (location == null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }

                        onLocationChanged(location);

                    });

            alertDialog.setNegativeButton(getResources().
                            getString(R.string.cancel_text),
                    (dialog, which) -> {
                    });

            alertDialog.show();
        }

    }

    private void requestLocation() {
        // Looks the service up again rather than relying on initLocation having set the field.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            // When neither permission is held, a runtime request with code 103 is made on API 23
            // and above, answered in onRequestPermissionsResult; below API 23 nothing is
            // requested. The method returns either way.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}
                            , 103);
                }
                return;
            }

            // Updates are registered only while the GPS provider is on. The last known lookup here
            // runs network, passive, GPS, the reverse of initLocation's order. The registration
            // uses refreshInterval (ten minutes) as the minimum time and 50 metres as the minimum
            // distance.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                onLocationChanged(location);
                // Register the listener with the Location Manager to receive location updates
                locationManager.requestLocationUpdates(LocationService.updatesProvider(getActivity()), refreshInterval, 50, this);
            }

        }
    }

    /**
     * Moving to the other tab recolours the labels, stores the mode, clears the shown results and
     * swaps the hint; choosing the tab already active changes none of these.
     */
    private void switchTab(int mode) {
        switch (mode) {
            case SEARCH_PLACE_MODE:
                if (searchMode != SEARCH_PLACE_MODE) {
                    showLoading();
                    textViewPelakPlace.setTextColor(getResources().getColor(R.color.primaryText));
                    textViewTag.setTextColor(getResources().getColor(R.color.secondaryText));
                    searchMode = SEARCH_PLACE_MODE;
                    placeAdapter.clear();
                    searchEditText.setHint(getResources().getString(R.string.search_text));
                }
                break;
            case SEARCH_TAG_MODE:
                if (searchMode != SEARCH_TAG_MODE) {
                    textViewPelakPlace.setTextColor(getResources().getColor(R.color.secondaryText));
                    textViewTag.setTextColor(getResources().getColor(R.color.primaryText));
                    searchMode = SEARCH_TAG_MODE;
                    placeAdapter.clear();
                    searchEditText.setHint(getResources().getString(R.string.search_with_tag_text));
                }
                break;
        }
        // Runs for either tab, including the active one. Emptying the box reaches the text
        // watcher, which resets page, state and views.
        searchEditText.setText("");
    }
    /**
     * Static, so it takes the activity as a parameter; performSearch calls it once a request has
     * been started.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    ///////////////rout request////
    private void searchPlaces(final String query, int page) {
        // Checks in turn that the fragment is attached, that a network is available, that a fix
        // exists and that a search is active. Only when all four hold is the request sent with the
        // latest latitude and longitude; the answer comes back to onSuccess, onError or onFailure.
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (lastLocation != null) {

                    // In the READY state, for example after the query was emptied, nothing is sent
                    // and the views are left as they are.
                    if (searchState != SEARCH_READY_STATE) {
                        repository.searchPlaces(lastLocation.getLatitude(), lastLocation.getLongitude(), query, page, this);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_location_cat_text)
                            , Toast.LENGTH_LONG).show();
                    // Nothing is sent, so a first page takes down the spinner and shows the tags.
                    if (page == 1) showTagList();
                }

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
                if (page == 1) showTagList();
            }
        }


    }


    /**
     * Same guards as searchPlaces, but the query goes to searchPlacesByTag as a tag; only the
     * no-network message differs.
     */
    private void searchTags(final String query, int page) {
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (lastLocation != null) {
                    if (searchState != SEARCH_READY_STATE) {
                        repository.searchPlacesByTag(lastLocation.getLatitude(), lastLocation.getLongitude(), query, page, this);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_location_cat_text)
                            , Toast.LENGTH_LONG).show();
                    if (page == 1) showTagList();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
                if (page == 1) showTagList();
            }
        }
    }


    /**
     * Builds a fresh adapter and a vertical layout for the given list, then attaches an
     * endless-scroll listener that fetches the following page in the current mode. It is called
     * with the empty list at startup and with each first page of results.
     */
    private void showPlaces(List<Place> places) {
        if (getActivity() == null)
            return;
        placeAdapter = new PlaceAdapter(places, 0, getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        search_recycler.setAdapter(placeAdapter);
        search_recycler.setLayoutManager(linearLayoutManager);
        search_recycler.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                SearchRootFragment.page++;

                // The static page is advanced before the request, so pages 2, 3 and so on are
                // asked for with the text now in the box. The state is set to SUCCESS first
                // because the search methods drop requests in the READY state.
                switch (searchMode) {
                    case SEARCH_PLACE_MODE:
                        searchState = SEARCH_SUCCESS_STATE;
                        searchPlaces(searchEditText.getText().toString(), SearchRootFragment.page);
                        break;
                    case SEARCH_TAG_MODE:
                        searchState = SEARCH_SUCCESS_STATE;
                        searchTags(searchEditText.getText().toString(), SearchRootFragment.page);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Lays the tags out in a four-column vertical staggered grid; each tag click comes back to
     * onTagClick.
     */
    private void showTags(List<CategoryTag> tags) {
        if (getActivity() == null)
            return;
        TagAdapter adapter = new TagAdapter(getActivity(), tags, this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.setAdapter(adapter);

    }

    @Override
    public void onFailure() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_to_contact_with_server_text)
                    , Toast.LENGTH_LONG).show();
            // As in searchPlaces, a first page that got no answer shows the tags again.
            if (page == 1) showTagList();
        }
    }

    private void addSearchTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an emptied query resets anything: results are cleared, the tag grid comes
                // back, page goes to 1 and the state goes to READY. Typing by itself never starts
                // a search.
                if (s.length() < 1) {
                    placeAdapter.clear();
                    showTagList();
                    page = 1;
                    noPlaceText.setVisibility(View.GONE);
                    searchState = SEARCH_READY_STATE;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("MissingPermission")
    private void setListeners() {
        // Binds the empty list first so that placeAdapter exists before anything calls clear or
        // setPlaces on it, then asks for location updates or permission.
        showPlaces(places);
        requestLocation();

        search.setOnClickListener(view -> {
            // The search icon and the keyboard action both restart at page 1 before searching.
            places = new ArrayList<>();
            page = 1;
            performSearch();
        });

        clear.setOnClickListener(view -> {
            // Emptying a non-empty box also fires the text watcher; the resets repeated here end
            // in the same state.
            if (searchEditText.getText().toString().length() >= 1) {
                searchEditText.setText("");
                page = 1;
                showTagList();
                noPlaceText.setVisibility(View.GONE);
                searchState = SEARCH_READY_STATE;
            }
        });

        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The key event is read only when the action is neither Search nor Done, because ||
            // stops at the first match.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                places = new ArrayList<>();
                page = 1;
                performSearch();
                return true;
            }
            return false;
        });

    }

    private void performSearch() {
        // An empty query only shows a prompt. Otherwise the spinner is shown and searchState is
        // set to SUCCESS before the request, since searchPlaces and searchTags send nothing in the
        // READY state; the callers set page to 1 first.
        if (!searchEditText.getText().toString().equals("")) {
            showLoading();
            switch (searchMode) {
                case SEARCH_PLACE_MODE:
                    searchState = SEARCH_SUCCESS_STATE;
                    searchPlaces(searchEditText.getText().toString(), page);
                    break;
                case SEARCH_TAG_MODE:
                    searchState = SEARCH_SUCCESS_STATE;
                    searchTags(searchEditText.getText().toString(), page);
                    break;
            }
            if (getActivity() != null)
                hideKeyboard(getActivity());
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.input_location_name_cat_text), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Tags come from CategoryProvider with no network request, and the grid is shown at once as
     * the starting view.
     */
    private void loadTags() {
        CategoryProvider categoryProvider = new CategoryProvider();
        List<CategoryTag> tags = categoryProvider.loadCategories();
        showTags(tags);
        showTagList();

    }

    /**
     * Hides both lists, which is what later lets showNoPlace show the empty text when a first page
     * comes back with an error.
     */
    private void showLoading() {
        tagRecycler.setVisibility(View.GONE);
        search_recycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noPlaceText.setVisibility(View.GONE);
    }

    private void showResults() {
        // Only switch to the result list while a search is active
        if (searchState == SEARCH_SUCCESS_STATE) {
            progressBar.setVisibility(View.GONE);
            tagRecycler.setVisibility(View.GONE);
            search_recycler.setVisibility(View.VISIBLE);
            noPlaceText.setVisibility(View.GONE);
        }
    }

    private void showTagList() {
        progressBar.setVisibility(View.GONE);
        search_recycler.setVisibility(View.GONE);
        tagRecycler.setVisibility(View.VISIBLE);
        noPlaceText.setVisibility(View.GONE);
    }

    private void showNoPlace() {
        // Shows the empty-result text only when both lists are hidden, as after showLoading; if
        // the tag grid or the result list is visible, the call changes nothing.
        if (tagRecycler.getVisibility() == View.GONE && search_recycler.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.GONE);
            noPlaceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Straight-line distance in metres from the given point to the place, computed by
     * Location.distanceTo.
     */
    public float calculateDistance(Place place, double latitude, double longitude) {
        Location from = new Location("");
        from.setLatitude(latitude);
        from.setLongitude(longitude);
        Location to = new Location("");
        to.setLatitude(Double.valueOf(place.getLatitude()));
        to.setLongitude(Double.valueOf(place.getLongitude()));
        return from.distanceTo(to);
    }

    @Override
    public void onError() {
        // Only a failed first page changes the screen: the adapter gets an empty list and, in both
        // modes alike, the no-place text is shown. An error on a later page keeps the rows already
        // loaded.
        if (page == 1) {
            places = new ArrayList<>();
            placeAdapter.setPlaces(places);
            if (getActivity() != null)
                switch (searchMode) {
                    case SEARCH_TAG_MODE:
                    case SEARCH_PLACE_MODE:
                        showNoPlace();
                        break;
                    default:
                        break;
                }
        }
    }

    @Override
    public void onSuccess(List<Place> places) {
        // Both modes treat the answer the same way: each place gets its distance from
        // lastLocation, in metres as a string, as its tag, so a place 1.5 km away gets "1500.0".
        // Page 1 replaces the adapter through showPlaces and then reveals it. lastLocation is
        // non-null here because requests are only sent with a fix and it is never set back to
        // null.
        List<Place> orderedPlaces = new ArrayList<>();
        if (searchMode == SEARCH_PLACE_MODE) {
            if (page == 1) {
                for (int i = 0; i < places.size(); i++) {
                    Place place = places.get(i);
                    place.setTag("" + calculateDistance(place, lastLocation.getLatitude(), lastLocation.getLongitude()));
                    orderedPlaces.add(place);
                }
                showPlaces(orderedPlaces);
                showResults();
                return;

            } else {
                for (int i = 0; i < places.size(); i++) {
                    Place place = places.get(i);
                    place.setTag("" + calculateDistance(place, lastLocation.getLatitude(), lastLocation.getLongitude()));
                    orderedPlaces.add(place);
                }
            }
        } else {
            if (page == 1) {
                for (int i = 0; i < places.size(); i++) {
                    Place place = places.get(i);
                    place.setTag("" + calculateDistance(place, lastLocation.getLatitude(), lastLocation.getLongitude()));
                    orderedPlaces.add(place);
                }
                showPlaces(orderedPlaces);
                showResults();
                return;
            } else {
                for (int i = 0; i < places.size(); i++) {
                    Place place = places.get(i);
                    place.setTag("" + calculateDistance(place, lastLocation.getLatitude(), lastLocation.getLongitude()));
                    orderedPlaces.add(place);
                }
            }
        }
        // Reached only for pages after the first, since the page 1 branches return above.
        placeAdapter.addPlaces(orderedPlaces);
    }

    @Override
    public void onPlaceClick(Place place, int index) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);

        // The whole place goes to DetailActivity as Gson JSON under the extra key "item".
        String s = new Gson().toJson(place);
        intent.putExtra("item", s);
        startActivity(intent);

    }

    @Override
    public void onTagClick(String tag) {
        // switchTab empties the box, and through the watcher that resets page to 1 and the state
        // to READY. The spinner, the tag text and the SUCCESS state are then set in that order, so
        // searchTags gets past its READY guard.
        switchTab(SEARCH_TAG_MODE);
        showLoading();
        searchEditText.setText(tag);
        searchState = SEARCH_SUCCESS_STATE;
        searchTags(tag, page);

    }

    @Override
    public void onPhoneClick(String placeName, String placePhone) {
        // Asks for confirmation before handing a tel: URI for the number to ACTION_VIEW; because
        // the dialog is not cancelable, it can only be left through its buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.fast_call_text));
        alertDialog.setMessage(getResources().getString(R.string.contact_with_text) + placeName)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.call_text), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + placePhone));
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), (dialog, id) -> dialog.cancel());
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    @Override
    public void onRouteClick(String latitude, String longitude) {
        // Without a fix, only a short message is shown. Otherwise, after confirmation, a Google
        // Maps URL is opened with the current fix as start (saddr) and the given coordinates as
        // destination (daddr), read when the button is pressed.
        if (lastLocation != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getResources().getString(R.string.google_map_call_text));
            alertDialog.setMessage(getResources().getString(R.string.login_google_map_text))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.confirm_text), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" +
                                lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&daddr=" + latitude + "," + longitude));
                        startActivity(intent);
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_text), (dialog, id) -> dialog.cancel());
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_location_cat_text), Toast.LENGTH_SHORT).show();
        }
    }
}
