/*
 * Shows nearby places on an osmdroid map, with a horizontal strip of categories and a horizontal,
 * snapping list of place cards. onCreateView sets up osmdroid, binds the views and asks for the
 * device location. When the network is up, it fills the categories and wires up both lists. Each
 * location fix recenters the map and redraws the own-location marker. Tapping a category resets
 * paging and calls loadPlaces, which asks the remote service for places near the current fix.
 * Endless scrolling raises page to fetch more. The fields places, page and selectedPlaceIndex are
 * shared by list snapping, marker taps and loading. showSelectedPlacesMarkers rebuilds the
 * overlays from them and puts the own-location marker at overlay index 0.
 */
package com.norletra.pelak.view.fragment.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.Category;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.EndlessScrollListener;
import com.norletra.pelak.util.RecyclerTouchListener;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.adapter.CategoryAdapter;
import com.norletra.pelak.view.adapter.PlaceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Location fixes arrive through onLocationChanged, card buttons call the PlaceClickListener
 * methods, and taps on place markers call onMarkerClick.
 */
public class MapFragment extends Fragment implements LocationListener, PlaceAdapter.PlaceClickListener, Marker.OnMarkerClickListener {

    /**
     * Filled by addCategories; a position in this list is what selectedCategoryIndex and the
     * category click refer to.
     */
    List<Category> categories = new ArrayList<>();
    CategoryAdapter categoryAdapter;
    PlaceAdapter placeAdapter;
    EndlessScrollListener scrollListener;
    PelakService pelakService;
    /**
     * A page-1 response replaces this with a new list and a new adapter, so any earlier reference
     * to the old list no longer sees updates.
     */
    List<Place> places = new ArrayList<>();
    ProgressDialog progressDialog;
    int selectedCategoryIndex = 0;
    /**
     * One-based page counter. loadPlaces callbacks read it to decide whether a response replaces
     * the list (page 1) or appends to it.
     */
    int page = 1;
    /**
     * Index into places of the highlighted pin. It is set by list snapping and marker taps, and
     * reset to 0 on a category change and before each further page.
     */
    int selectedPlaceIndex = 0;
    private LocationManager locationManager;
    private Location currentLocation;
    private Marker myLocationMarker;
    /**
     * False until the first fix creates the own marker. Later fixes swap the marker at overlay
     * index 0 instead of recentering and rezooming.
     */
    private boolean myLocationMarkerAdded = false;
    private View rootView;
    @BindView(R.id.mapView)
    MapView mMapView;
    LinearLayoutManager categoryLayoutManager;
    LinearLayoutManager placeLayoutManager;
    @BindView(R.id.category_recycler)
    RecyclerView category_recycler;
    @BindView(R.id.places_recycler)
    RecyclerView places_recycler;
    @BindView(R.id.accept)
    Button accept;
    @BindView(R.id.no_data)
    LinearLayout no_data;
    @BindView(R.id.data)
    LinearLayout data;
    @BindView(R.id.my_location)
    FloatingActionButton my_location;

    public MapFragment() {
    }


    /**
     * Clears map focus only on the first page, then animates the map to the point.
     */
    private void selectPlace(double lat, double lon) {
        try {
            if (page == 1) {
                mMapView.clearFocus();
            }
            moveCamera(lat, lon, 15.3);
        } catch (Exception e) {

            Log.e("MapFragment", "markerSelectPlace: " + e);
        }
    }

    /**
     * Animates the map center to the point and keeps the current zoom. It does nothing once the
     * fragment is detached or the view is unbound.
     */
    private void moveCamera(double lat, double lon, double zoomSize) {
        try {
            if (getActivity() == null || mMapView == null) return;
            IMapController mapController = mMapView.getController();
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            mapController.animateTo(geoPoint);
        } catch (Exception e) {
            Log.e("MapFragment", "updateCameraLocation: " + e);
        }
    }

    /**
     * A selected value of 0 gives the normal pin, and any other value gives the highlighted pin.
     * Taps go to this fragment's onMarkerClick, which finds the place by exact coordinates.
     */
    private void addMarker(double lat, double lon, int selected) {
        try {
            if (getActivity() == null || mMapView == null) return;
            GeoPoint geoPoint = new GeoPoint(lat, lon);
            Marker marker = new Marker(mMapView);
            marker.setIcon(selected == 0 ? ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_normal_location, null) : ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_selected_location, null));
            marker.setPosition(geoPoint);
            // Anchoring at bottom-center puts the tip of the pin icon on the coordinate instead of
            // the icon's center.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            mMapView.getOverlays().add(marker);
            marker.setOnMarkerClickListener(this);
        } catch (Exception e) {
            Log.e("MapFragment", "addMarker: " + e);
        }
    }

    /**
     * Runs first in onCreateView, because osmdroid reads its configuration when the MapView is
     * inflated. Settings are loaded from the app's default shared preferences.
     */
    private void initPrerequisiteMap() {
        try {
            if (getActivity() == null) return;
            Context context = getActivity().getApplicationContext();
            Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
            // osmdroid sends this user agent with every tile request.
            Configuration.getInstance().setUserAgentValue("pelak/3.5.1");
        } catch (Exception e) {
            Log.e("MapFragment", "initPrerequisiteMap: " + e);
        }
    }

    /**
     * Uses the MAPNIK tile source and turns on the zoom buttons, rounded zoom levels and pinch
     * gestures.
     */
    private void initMap() {
        try {
            mMapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
            mMapView.setBuiltInZoomControls(true);
            mMapView.setZoomRounding(true);
            mMapView.setMultiTouchControls(true);
        } catch (Exception e) {
            Log.e("MapFragment", "initMap: " + e);
        }

    }




    /**
     * If neither location permission is held, it requests both on Android M and later and stops.
     * The result comes back in onRequestPermissionsResult, which calls this method again. Location
     * is read only when the GPS provider is enabled; otherwise currentLocation stays as it was.
     */
    private void getCoordinatesLocation() {
        try {
            if (getActivity() == null) return;
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 102 is the value onRequestPermissionsResult checks
                            // before it retries.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
                        }
                        return;
                    }
                } else {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Looks for a cached fix in the order network, passive, GPS, so the map
                        // can start before the first live GPS update.
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location == null)
                            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location == null)
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // onLocationChanged ignores null. If all three caches are empty, the map
                        // waits for the first GPS update.
                        onLocationChanged(location);
                        // Asks for GPS updates at most every 8000 ms and only after a move of 30 m
                        // or more. onDestroyView removes them.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 8000, 30, this);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MapFragment", "getCoordinatesLocation: " + e);
        }
    }

    /**
     * The order of the list sets each category's position. Only the first entry is created with
     * the selected flag 1, which matches the starting selectedCategoryIndex of 0.
     */
    private void addCategories() {
        categories.add(new Category(19, R.drawable.ic_photo_camera_black_24dp, 1, getResources().getString(R.string.tourism_cat_text)));
        categories.add(new Category(12, R.drawable.ic_restaurant_menu_black_24dp, 0, getResources().getString(R.string.food_drink_cat_text)));
        categories.add(new Category(21, R.drawable.ic_directions_bike_black_24dp, 0, getResources().getString(R.string.sport_cat_text)));
        categories.add(new Category(13, R.drawable.ic_mood_black_24dp, 0, getResources().getString(R.string.beauty_cat_text)));
        categories.add(new Category(14, R.drawable.ic_shopping_cart_black_24dp, 0, getResources().getString(R.string.buy_cat_text)));
        categories.add(new Category(22, R.drawable.ic_book_black_24dp, 0, getResources().getString(R.string.cultural_cat_text)));
        categories.add(new Category(16, R.drawable.ic_local_hospital_black_24dp, 0, getResources().getString(R.string.medical_cat_text)));
        categories.add(new Category(23, R.drawable.ic_card_giftcard_black_24dp, 0, getResources().getString(R.string.celebration_cat_text)));
        categories.add(new Category(15, R.drawable.ic_weekend_black_24dp, 0, getResources().getString(R.string.my_house_cat_text)));
        categories.add(new Category(17, R.drawable.ic_directions_car_black_24dp, 0, getResources().getString(R.string.car_cat_text)));
        categories.add(new Category(18, R.drawable.ic_account_balance_black_24dp, 0, getResources().getString(R.string.educational_cat_text)));
        categories.add(new Category(20, R.drawable.ic_child_friendly_black_24dp, 0, getResources().getString(R.string.child_cat_text)));
        categories.add(new Category(24, R.drawable.ic_local_laundry_service_black_24dp, 0, getResources().getString(R.string.local_service_cat_text)));
        categories.add(new Category(25, R.drawable.ic_phonelink_black_24dp, 0, getResources().getString(R.string.prof_service_cat_text)));
        categories.add(new Category(11, R.drawable.ic_location_city_black_24dp, 0, getResources().getString(R.string.city_village_cat_text)));
        categoryAdapter.setCategories(categories);
    }

    /**
     * The first page is loaded here only when a fix already exists. Otherwise places appear only
     * after a category tap.
     */
    @SuppressLint("MissingPermission")
    private void initPlaceLists() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (currentLocation != null) {
            progressDialog.show();
            loadPlaces(selectedCategoryIndex, page);
        }

        // A category tap clears every overlay, puts back the own marker, marks only the tapped
        // category as selected, and restarts paging from page 1 for that category.
        category_recycler.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                removeAllOverlays();
                if (currentLocation != null)
                    addMyLocationMarker();
                selectedCategoryIndex = position;
                for (int i = 0; i < categories.size(); i++)
                    categories.get(i).setSelected(0);
                categories.get(position).setSelected(1);
                categoryAdapter.setCategories(categories);
                // With page back at 1, the response handler replaces the list instead of appending
                // to it.
                page = 1;
                // Clears the endless listener's counters so it can trigger loading again for the
                // new, shorter list.
                scrollListener.resetState();
                selectedPlaceIndex = 0;
                progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                loadPlaces(selectedCategoryIndex, page);
            }
        }));

        placeAdapter = new PlaceAdapter(places, 1, getActivity(), this);
        placeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        places_recycler.setAdapter(placeAdapter);
        places_recycler.setLayoutManager(placeLayoutManager);
        // The listener's own page argument is not used. The fragment's page field is increased and
        // passed to loadPlaces so the response handler sees the same value.
        scrollListener = new EndlessScrollListener(placeLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                MapFragment.this.page++;
                selectedPlaceIndex = 0;
                loadPlaces(selectedCategoryIndex, MapFragment.this.page);
            }
        };
        places_recycler.addOnScrollListener(scrollListener);
        // findSnapView runs when the list settles on a card. That card's position becomes
        // selectedPlaceIndex, and the markers are rebuilt so its pin is highlighted and the map
        // centers on it.
        new LinearSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View snapView = super.findSnapView(layoutManager);
                if (snapView != null) {
                    selectedPlaceIndex = layoutManager.getPosition(snapView);
                    mMapView.clearFocus();
                    showSelectedPlacesMarkers();
                }
                return snapView;
            }
        }.attachToRecyclerView(places_recycler);
    }

    /**
     * On the first fix it sets zoom 15.3, centers the map and inserts the own marker at overlay
     * index 0. On later fixes it replaces whatever is at index 0 with a new own marker and leaves
     * the camera alone.
     */
    private void startMapWithThisLocation() {
        try {
            if (getActivity() == null || mMapView == null) return;
            if (!myLocationMarkerAdded) {
                IMapController mapController = mMapView.getController();
                mapController.setZoom(15.3); // Adjust for default zoom level
// Enter initial location
                GeoPoint geoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                mapController.setCenter(geoPoint);
                myLocationMarker = new Marker(mMapView);
                myLocationMarker.setIcon(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.my_location_icon_5, null));
                myLocationMarker.setPosition(geoPoint);
                myLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                // Index 0 is where the else branch and addMyLocationMarker expect the own marker
                // to be.
                mMapView.getOverlays().add(0, myLocationMarker);
                myLocationMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.your_location), Toast.LENGTH_SHORT).show();
                        // Returning false leaves the tap unconsumed after the toast is shown.
                        return false;
                    }
                });
                myLocationMarkerAdded = true;
                mMapView.invalidate();
            } else {
                // the own location marker is kept at overlay index 0
                mMapView.getOverlays().remove(0);
                addMyLocationMarker();
                mMapView.invalidate();
            }
            // Refreshes the distance note only for the selected card, since only that card's
            // distance changes visibly.
            updatePlaceDistance();
            mMapView.invalidate();
        } catch (Exception e) {
            Log.e("MapFragment", "startMapWithThisLocation: " + e);
        }
    }

    /**
     * Distance in meters from the current fix to the selected place, passed as text; for example,
     * 1234.5 m becomes "1234.5".
     */
    private void updatePlaceDistance() {
        Place place = places.get(selectedPlaceIndex);
        String placeDistance = "" + distanceBetween(place.getLatitude(), place.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
        placeAdapter.setPlaceNote(selectedPlaceIndex, placeDistance);
    }

    /**
     * Builds a new own-location marker from currentLocation and inserts it at overlay index 0.
     * Unlike the first-fix path, it leaves the myLocationMarker field and the flag unchanged.
     */
    private  void addMyLocationMarker() {
        try {
            GeoPoint geoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            Marker marker = new Marker(mMapView);
            marker.setIcon(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.my_location_icon_5, null));
            marker.setPosition(geoPoint);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.your_location), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            mMapView.getOverlays().add(0, marker);
        } catch (Exception e) {
            Log.e("MapFragment", "addMyLocationMarker: " + e);
        }
    }

    private void removeAllOverlays() {
        try {
            if (getActivity() == null || mMapView == null) return;
            // Passing the overlay list to its own removeAll empties it, including the own marker.
            mMapView.getOverlays().removeAll(mMapView.getOverlays());
            mMapView.invalidate();
        } catch (Exception e) {
            Log.e("MapFragment", "removeAllOverlays: " + e);
        }
    }

    /**
     * Parses the first point from strings with Double.valueOf; non-numeric text throws
     * NumberFormatException. Returns the distance in meters from Location.distanceTo. The provider
     * name is empty because only the coordinates are used.
     */
    public float distanceBetween(String lat1, String lng1, double lat2, double lng2) {

        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lng2);

        Location loc1 = new Location("");
        loc1.setLatitude(Double.valueOf(lat1));
        loc1.setLongitude(Double.valueOf(lng1));

        return loc2.distanceTo(loc1);
    }

    /**
     * Shows either the data layout or the no-data layout. The accept button calls this again as a
     * retry. The adapter has to exist before addCategories, which passes the list to it.
     */
    public void loadCategoriesIfOnline() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            data.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
            categoryAdapter = new CategoryAdapter(categories);
            categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            category_recycler.setAdapter(categoryAdapter);
            category_recycler.setLayoutManager(categoryLayoutManager);
            addCategories();
            initPlaceLists();
        } else {
            data.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request is built from the page parameter, but the callbacks read the page field. Callers
     * pass the field, so both match.
     */
    public void loadPlaces(int selectedCategoryIndex, int page) {
        if (getActivity() == null) return;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // A service instance is created for every call.
            pelakService = RetrofitClient.createService(PelakService.class);
            if (currentLocation != null) {
                // Coordinates go out as text made by concatenation, together with the id of the
                // selected category.
                Call<ApiResponse> call = pelakService.listPlaces("" + currentLocation.getLatitude(), "" + currentLocation.getLongitude(), page, categories.get(selectedCategoryIndex).getId(), 30);
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            // A new list and adapter drop earlier results. Later pages append to
                            // the existing list and adapter.
                            if (MapFragment.this.page == 1) {
                                places = new ArrayList<Place>();
                                placeAdapter = new PlaceAdapter(places, 1, getActivity(), MapFragment.this);
                                places_recycler.setAdapter(placeAdapter);
                            }
                            for (int i = 0; i < response.body().getData().getPlaces().size(); i++) {
                                Place place = response.body().getData().getPlaces().get(i);
                                // Each place's tag holds its distance in meters from the current
                                // fix, as text.
                                place.setTag("" + distanceBetween(place.getLatitude(), place.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude()));
                                places.add(place);
                            }
                            placeAdapter.setPlaces(places);
                            Log.i("MapFragment", "onResponse: " + places.size());
                            if (places.size() > 0)
                                showSelectedPlacesMarkers();
                        } else {
                            // A failed first page empties the list and shows a toast. A failed
                            // later page keeps what is already shown.
                            if (MapFragment.this.page == 1) {
                                places = new ArrayList<Place>();
                                placeAdapter.setPlaces(places);
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getResources().getString(R.string.not_data_exist_text), Toast.LENGTH_LONG).show();
                            }
                        }
                        progressDialog.dismiss();
                        // Registered after every response. While the list scrolls, it centers the
                        // map on the last fully visible card. Position 0 is skipped by the
                        // greater-than-zero test.
                        places_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                int snappedItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                                if (snappedItem > 0) {
                                    double lat = Double.parseDouble(places.get(snappedItem).getLatitude());
                                    double lng = Double.parseDouble(places.get(snappedItem).getLongitude());
                                    moveCamera(lat, lng, 15.3);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_to_contact_with_server_text), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                // Reached when no fix exists yet. progressDialog is checked for null because this
                // path can run before initPlaceLists creates it.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_location_cat_text), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the place to DetailActivity as Gson JSON under the "item" extra.
     */
    @Override
    public void onPlaceClick(Place place, int position) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        String json = new Gson().toJson(place);
        intent.putExtra("item", json);
        startActivity(intent);
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside. ACTION_VIEW
     * with a tel: URI opens the dialer with the number filled in; it does not place the call.
     */
    @Override
    public void onPhoneClick(String placeName, String placePhone) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.fast_call_text));
        alertDialog.setMessage(getResources().getString(R.string.contact_with_text) + placeName)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.call_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + placePhone));
                        startActivity(callIntent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Finds the place whose parsed coordinates exactly equal the marker's position; the first
     * match wins. It scrolls the card list there and moves the camera. The own marker has its own
     * listener, so it never reaches this method.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        try {
            for (int i = 0; i < places.size(); i++) {
                if (marker.getPosition().getLatitude() == Double.parseDouble(places.get(i).getLatitude()) && marker.getPosition().getLongitude() == Double.parseDouble(places.get(i).getLongitude())) {
                    selectedPlaceIndex = i;
                    places_recycler.smoothScrollToPosition(selectedPlaceIndex);
                    selectPlace(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("MapFragment", "onMarkerClick: " + e);
        }
        // Returning false leaves the tap unconsumed.
        return false;
    }

    /**
     * Rebuilds all overlays: the own marker at index 0, then one pin per place in list order. The
     * pin at selectedPlaceIndex gets the highlighted icon, and the camera moves to it.
     */
    public void showSelectedPlacesMarkers() {
        try {
            if (page == 1) {
                mMapView.clearFocus();
            }
            mMapView.getOverlays().removeAll(mMapView.getOverlays());
            addMyLocationMarker();
            for (int i = 0; i < places.size(); i++) {
                String lat = places.get(i).getLatitude();
                String lng = places.get(i).getLongitude();
                if (i == selectedPlaceIndex) {
                    addMarker(Double.parseDouble(lat), Double.parseDouble(lng), 1);
                    moveCamera(Double.parseDouble(lat), Double.parseDouble(lng), 15.3);
                } else {
                    addMarker(Double.parseDouble(lat), Double.parseDouble(lng), 0);
                }
            }
        } catch (Exception e) {
            Log.e("MapFragment", "selectPlacesMarkers: " + e);
        }
    }

    /**
     * Opens a maps directions URL whose start is the current fix and whose destination is the
     * place, after the user confirms.
     */
    @Override
    public void onRouteClick(String lat, String lng) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.google_map_call_text));
        alertDialog.setMessage(getResources().getString(R.string.login_google_map_text))
                .setCancelable(false)
                .setPositiveButton(getResources().
                        getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" +
                                        "saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() +
                                        "&daddr=" + lat + "," + lng));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Order matters here. osmdroid is configured before inflation, views are bound before initMap,
     * and the location is read before loadCategoriesIfOnline so that a cached fix lets
     * initPlaceLists load the first page right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPrerequisiteMap();
        // Allows every operation on this thread under StrictMode for the rest of the thread's
        // life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, rootView);
        initMap();
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategoriesIfOnline();
            }
        });
        getCoordinatesLocation();
        loadCategoriesIfOnline();
        my_location.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                if (currentLocation != null)
                    moveCamera(currentLocation.getLatitude(), currentLocation.getLongitude(), 15.3);
            }
        });
        return rootView;
    }

    /**
     * Stops GPS updates so no fixes reach a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    /**
     * Only non-null fixes replace currentLocation and move the map, so the last good fix is kept.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            currentLocation = location;
            startMapWithThisLocation();
        }
    }

    /**
     * Forwards pause and resume to the MapView, as osmdroid requires.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only the first result, FINE_LOCATION in the order requested, is checked before location is
     * read again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCoordinatesLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Provider status changes are ignored, as are the two provider callbacks above.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


}
