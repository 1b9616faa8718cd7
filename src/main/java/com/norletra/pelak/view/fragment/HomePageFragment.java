/*
 * Shows a home screen of four horizontal rows of places, each fetched from the remote service by a
 * fixed tag and the user's latitude and longitude. onCreateView calls checkGpsEnabled, which
 * either falls back to position 0,0 or runs initLocationFlow: a progress dialog, location updates
 * and four empty rows. The first usable fix goes to loadOffers, and each finished request starts
 * the next row, down to the recommended row. The location field, the once-only load flags and the
 * four adapters are shared by all these steps. Clicks and bookmarks come back from the rows with
 * an index from 0 to 3, and that index picks the adapter to update.
 */
package com.norletra.pelak.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.DigitConverter;
import com.norletra.pelak.util.LocationService;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.adapter.FeaturePostAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own LocationListener for the updates it asks for, and the listener for all
 * four adapters. Its callbacks and the network callbacks all write to the same fields, so they
 * depend on the order described on each method.
 */
public class HomePageFragment extends Fragment implements LocationListener, FeaturePostAdapter.FeaturePostListener {

    @BindView(R.id.imageButtonAddPlace)
    ImageButton imageButtonAddPlace;
    @BindView(R.id.buttonAddPlace)
    Button buttonAddPlace;
    @BindView(R.id.recyclerViewOffers)
    RecyclerView recyclerViewOffers;
    @BindView(R.id.recyclerViewTiming)
    RecyclerView recyclerViewTiming;
    @BindView(R.id.recyclerViewBuy)
    RecyclerView recyclerViewBuy;
    @BindView(R.id.recyclerViewRec)
    RecyclerView recyclerViewRec;
    @BindView(R.id.textViewOffer)
    TextView textViewOffer;
    @BindView(R.id.textViewTiming)
    TextView textViewTiming;
    @BindView(R.id.textViewBuy)
    TextView textViewBuy;
    @BindView(R.id.textViewRec)
    TextView textViewRec;
    @BindView(R.id.layoutLoadingOffers)
    FrameLayout layoutLoadingOffers;
    @BindView(R.id.layoutLoadingTiming)
    FrameLayout layoutLoadingTiming;
    @BindView(R.id.layoutLoadingBuy)
    FrameLayout layoutLoadingBuy;
    @BindView(R.id.layoutLoadingRec)
    FrameLayout layoutLoadingRec;

    /**
     * Replaced by a new service at the start of every row request, so no call depends on an
     * earlier instance.
     */
    private PelakService pelakService;
    private FeaturePostAdapter offersAdapter;
    private FeaturePostAdapter timingAdapter;
    private FeaturePostAdapter buyAdapter;
    private FeaturePostAdapter recommendationAdapter;
    /**
     * Must exist before setupRecyclerViews runs, because each adapter receives it when it is
     * built. onCreateView creates it before calling checkGpsEnabled for this reason.
     */
    private PlaceDbHelper bookmarkRepository;
    /**
     * Only set by showLocationProgress. It may still point to an old dismissed dialog, which is
     * why callers test isShowing before dismissing it or dismiss it again.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until a first non-null fix arrives or a fallback sets 0,0. Every row request
     * returns at once while it is null.
     */
    private Location location;
    private View rootView;
    /**
     * The row (0 to 3) of the item last opened in DetailActivity, read together with
     * pendingItemPosition when the result comes back.
     */
    private int listIndex;
    /**
     * Set once the first fix has started loadOffers, so later fixes only replace the stored
     * location.
     */
    private boolean locationRequested = false;
    /**
     * One flag per chained row. Each is set after its row has started the next request, so a
     * repeated request for a row does not start the rows below it again.
     */
    private boolean offersLoaded = false,
            timingLoaded = false,
            buyLoaded = false;
    /**
     * Adapter position of the item last opened in DetailActivity. The value -1 means no item has
     * been opened since the fragment was created.
     */
    private int pendingItemPosition = -1;
    /**
     * Keeps its previous value when isProviderEnabled throws, because the catch block leaves it as
     * it was. On the first call that value is false.
     */
    private boolean gpsEnabled = false;

    /**
     * Decides between the real location flow and the 0,0 fallback. The dialog cannot be cancelled,
     * so the user has to pick one of its two buttons before any row loads.
     */
    private void checkGpsEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        try {
            // Only the GPS provider is checked here, not the network provider, even though later
            // reads also try the network and passive providers.
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gpsEnabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getResources().getString(R.string.turn_on_gps_home));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Sends the user to the system location settings. Request code 100 brings the
                    // return to onActivityResult, which runs the flow or this check again.
                    HomePageFragment.this.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.go_with_out_gps_enabled), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The fallback builds a position of latitude 0 and longitude 0 and skips
                    // initLocationFlow. No progress dialog or location updates are started, so the
                    // rows are loaded only once, for that position.
                    location = new Location("");
                    location.setLatitude(0);
                    location.setLongitude(0);
                    setupClickListeners();

                    // The rows are built before loadOffers, because the response writes into
                    // offersAdapter and the row views.
                    setupRecyclerViews();
                    loadOffers(location);
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_get_your_location), Toast.LENGTH_LONG).show();
                }
            });
            dialog.show();
        } else {
            initLocationFlow();
        }
    }

    /**
     * Fills the first row and, through its response handler, starts the chain of the other rows.
     * With no network it only shows a toast, so none of the later rows are requested either.
     */
    private void loadOffers(Location location) {
        if (getActivity() == null || location == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            // Closes the location dialog at the last moment before the request, in case a fallback
            // path reached here while it was still open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Creating service:
            pelakService = RetrofitClient.createService(PelakService.class);
            // Getting offers:
            pelakService.getPlacesWithTagAndLocation("ویژه", location.getLatitude() + "", location.getLongitude() + "").enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful response must carry data with a place list. The list
                        // replaces the adapter contents even when it is empty.
                        List<Place> places = response.body().getData().getPlaces();
                        offersAdapter.setPlaces(places);
                        // A non-empty list hides the loading view and shows the row. An empty list
                        // hides the title as well, so the whole section disappears.
                        if (places.size() > 0) {
                            // Hide loading animation:
                            layoutLoadingOffers.setVisibility(View.GONE);
                            recyclerViewOffers.setVisibility(View.VISIBLE);
                        } else {
                            textViewOffer.setVisibility(View.GONE);
                            layoutLoadingOffers.setVisibility(View.GONE);
                            recyclerViewOffers.setVisibility(View.GONE);
                        }
                    } else {
                        // Any non-2xx response, including the artificial 500 built in onFailure,
                        // hides the whole offers section.
                        textViewOffer.setVisibility(View.GONE);
                        layoutLoadingOffers.setVisibility(View.GONE);
                        recyclerViewOffers.setVisibility(View.GONE);
                    }
                    // Rows load strictly one after another: a finished offers request, successful
                    // or not, starts the timing row, which starts the popular row, which starts
                    // the recommended row. The flag makes sure later location fixes that call
                    // loadOffers again refresh only this row and never start the chain a second
                    // time. onFailure passes a failed call on as an unsuccessful response, so the
                    // row is hidden and the chain goes on after a network failure too.
                    if (offersLoaded) {
                        return;
                    }
                    loadTimedOffers();
                    offersLoaded = true;
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        Log.e("HomePageFragment", "onFailure: " + t);
                        // Runs only while the fragment is attached, so a failure after the user
                        // has left the screen does not touch the views or start the next row.
                        onResponse(call, Response.error(500, ResponseBody.create(null, "")));
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads whichever meal tag loadTimedOffers picked. Every tag fills the timing row and its
     * views only, and the row reads the stored location field, not a parameter.
     */
    private void loadPlacesWithTag(String tag) {
        if (getActivity() == null || location == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            // Creating service:
            pelakService = RetrofitClient.createService(PelakService.class);
            // Getting places:
            pelakService.getPlacesWithTagAndLocation(tag, location.getLatitude() + "", location.getLongitude() + "").enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        List<Place> places = response.body().getData().getPlaces();
                        timingAdapter.setPlaces(places);
                        if (places.size() > 0) {
                            // Hide loading animation:
                            layoutLoadingTiming.setVisibility(View.GONE);
                            recyclerViewTiming.setVisibility(View.VISIBLE);
                        } else {
                            textViewTiming.setVisibility(View.GONE);
                            layoutLoadingTiming.setVisibility(View.GONE);
                            recyclerViewTiming.setVisibility(View.GONE);
                        }
                    } else {
                        textViewTiming.setVisibility(View.GONE);
                        layoutLoadingTiming.setVisibility(View.GONE);
                        recyclerViewTiming.setVisibility(View.GONE);
                    }
                    // Once the timing row has started the buy row, a later timing response only
                    // refreshes its own row.
                    if (timingLoaded) {
                        return;
                    }
                    loadBuyPlaces();
                    timingLoaded = true;
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        onResponse(call, Response.error(500, ResponseBody.create(null, "")));
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The order matters. The dialog is shown first, while location is still null. A last known fix
     * found by startLocationUpdates can call loadOffers at once and dismiss the dialog. The
     * listeners and empty rows are then set up after that call. Because the response comes back
     * asynchronously, the adapters exist by the time it writes into them.
     */
    private void initLocationFlow() {
        // Show the progress to the user:
        showLocationProgress();
        // Get user current location:
        startLocationUpdates();
        // Setup click listeners:
        setupClickListeners();
        // Setup each list with empty data:
        setupRecyclerViews();
    }

    /**
     * Reads a last known position so the rows can load without waiting for a new fix. It then asks
     * for regular updates, which go to onLocationChanged on this fragment.
     */
    private void startLocationUpdates() {
        try {
            if (getActivity() != null) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    return;
                }

                // Either fine or coarse permission is enough to go on. When both are missing, both
                // are requested with code 102 on API 23 and above. This call then ends without
                // starting updates, and the progress dialog stays open until
                // onRequestPermissionsResult runs it again on a grant.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
                    }
                    return;
                }

                // Nothing is read or requested when the GPS provider is off, so the dialog stays
                // open until the user cancels it.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Tries the network provider, then the passive provider, then GPS. Whichever
                    // returns a position first wins, and all three may return null.
                    Location myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (myLocation == null) {
                        myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (myLocation == null) {
                            myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                    // A null position is passed on too. onLocationChanged ignores it, and the
                    // fragment waits for the updates below.
                    onLocationChanged(myLocation);

                    // Updates are asked for at most every 60,000 ms (one minute) and for moves of
                    // at least 60 metres, from the provider chosen by
                    // LocationService.updatesProvider.
                    locationManager.requestLocationUpdates(
                            LocationService.updatesProvider(getActivity()),
                            60 * 1000, 60, this);
                }
            }
        } catch (Exception ex) {
            // Any exception, for example from the location manager calls, is only logged. No row
            // loads until the dialog is cancelled.
            Log.e("HomePageFragment", "getCoordinatesLocation: " + ex);
        }
    }

    /**
     * Opens the dialog only when no location is stored yet. When the view is recreated after a
     * fix, the stored location suppresses it.
     */
    private void showLocationProgress() {
        if (getActivity() != null) {
            if (location == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(getResources().getString(R.string.get_your_location));
                progressDialog.setMessage(getResources().getString(R.string.get_your_location_long));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                // Cancelling the dialog is the fallback out of a missing fix. It uses position
                // 0,0, rebuilds the rows and loads the chain once. The click listeners were
                // already set by initLocationFlow.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        location = new Location("");
                        location.setLatitude(0);
                        location.setLongitude(0);

                        // Rebuilding gives the fallback load fresh empty adapters, whatever state
                        // the rows had before.
                        setupRecyclerViews();
                        loadOffers(location);
                        Toast.makeText(getActivity(), getResources().getString(R.string.not_get_your_location), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Creates new adapters each time it runs, replacing any earlier ones. Responses that arrive
     * afterwards write into the newest adapters.
     */
    private void setupRecyclerViews() {
        setupOffersList();
        setupTimingList();
        setupBuyList();
        setupRecommendationList();

        // Sets the meal title before any request, so the timing row header is right while the row
        // is still loading.
        updateTimingTitle();
    }

    /**
     * Uses the same hour ranges as loadTimedOffers. The hour comes from the 24-hour "HH" pattern,
     * passes through DigitConverter.toEnglishDigits and is then parsed as an int.
     */
    private void updateTimingTitle() {
        if (getActivity() != null) {
            String currentTime = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
            currentTime = DigitConverter.toEnglishDigits(currentTime);
            int hour = Integer.parseInt(currentTime);
            // The four ranges cover every hour from 0 to 23 exactly once. For example, 14 falls in
            // the second branch (lunch), and 3 falls in the last one through hour < 4 (dinner).
            if (hour >= 4 && hour < 11) {// 4-11
                textViewTiming.setText(getResources().getString(R.string.breakfast_offer));
            } else if (hour >= 11 && hour < 15) {// 11-15
                textViewTiming.setText(getResources().getString(R.string.lunch_offer));
            } else if (hour >= 15 && hour < 18) {// 15-18
                textViewTiming.setText(getResources().getString(R.string.evening_offer));
            } else if (hour >= 18 || hour < 4) {// 18-4
                textViewTiming.setText(getResources().getString(R.string.dinner_offer));
            }
        }
    }

    /**
     * Both add buttons open the same screen. Only the fallback paths and initLocationFlow set
     * these listeners.
     */
    private void setupClickListeners() {

        buttonAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddLocationActivity.class));
            }
        });
        imageButtonAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddLocationActivity.class));
            }
        });
    }

    private void setupOffersList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewOffers.setLayoutManager(linearLayoutManager);
        ArrayList<Place> places = new ArrayList<>();
        // The last number is the row index, here 0 for offers. The adapter reports it back as
        // listIndex, and onBookmarkClick and onActivityResult use it to pick this adapter.
        offersAdapter = new FeaturePostAdapter(getActivity(), places, this, 0, bookmarkRepository);
        recyclerViewOffers.setAdapter(offersAdapter);

        // The fall-down animation is attached here and scheduled after the empty data set change,
        // so the row animates when its layout first runs.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerViewOffers.getContext(), R.anim.layout_animation_fall_down);
        recyclerViewOffers.setLayoutAnimation(controller);
        recyclerViewOffers.getAdapter().notifyDataSetChanged();
        recyclerViewOffers.scheduleLayoutAnimation();
    }

    private void setupTimingList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTiming.setLayoutManager(linearLayoutManager);
        ArrayList<Place> places = new ArrayList<>();
        // Row index 1 is the timing row. It must match case 1 in the bookmark and result switches.
        timingAdapter = new FeaturePostAdapter(getActivity(), places, this, 1, bookmarkRepository);
        recyclerViewTiming.setAdapter(timingAdapter);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerViewTiming.getContext(), R.anim.layout_animation_fall_down);
        recyclerViewTiming.setLayoutAnimation(controller);
        recyclerViewTiming.getAdapter().notifyDataSetChanged();
        recyclerViewTiming.scheduleLayoutAnimation();
    }

    private void setupBuyList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewBuy.setLayoutManager(linearLayoutManager);
        ArrayList<Place> places = new ArrayList<>();
        // Row index 2 is the buy row, handled by case 2 in both switches.
        buyAdapter = new FeaturePostAdapter(getActivity(), places, this, 2, bookmarkRepository);
        recyclerViewBuy.setAdapter(buyAdapter);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerViewBuy.getContext(), R.anim.layout_animation_fall_down);
        recyclerViewBuy.setLayoutAnimation(controller);
        recyclerViewBuy.getAdapter().notifyDataSetChanged();
        recyclerViewBuy.scheduleLayoutAnimation();
    }

    private void setupRecommendationList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewRec.setLayoutManager(linearLayoutManager);
        ArrayList<Place> places = new ArrayList<>();
        // Row index 3 is the recommended row, handled by case 3 in both switches.
        recommendationAdapter = new FeaturePostAdapter(getActivity(), places, this, 3, bookmarkRepository);
        recyclerViewRec.setAdapter(recommendationAdapter);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerViewRec.getContext(), R.anim.layout_animation_fall_down);
        recyclerViewRec.setLayoutAnimation(controller);
        recyclerViewRec.getAdapter().notifyDataSetChanged();
        recyclerViewRec.scheduleLayoutAnimation();
    }

    /**
     * Picks the meal tag and its title from the current hour, using the same ranges as
     * updateTimingTitle. For example, hour 16 requests the afternoon tag and sets the evening
     * title. The request is sent before the title is set, but its response always arrives later.
     */
    private void loadTimedOffers() {
        if (getActivity() != null) {
            String currentTime = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
            currentTime = DigitConverter.toEnglishDigits(currentTime);
            int hour = Integer.parseInt(currentTime);
            if (hour >= 4 && hour < 11) {// 4-11
                loadPlacesWithTag("صبحانه");
                textViewTiming.setText(getResources().getString(R.string.breakfast_offer));
            } else if (hour >= 11 && hour < 15) {// 11-15
                loadPlacesWithTag("نهار");
                textViewTiming.setText(getResources().getString(R.string.lunch_offer));
            } else if (hour >= 15 && hour < 18) {// 15-18
                loadPlacesWithTag("عصرونه");
                textViewTiming.setText(getResources().getString(R.string.evening_offer));
            } else if (hour >= 18 || hour < 4) {// 18-4
                loadPlacesWithTag("شام");
                textViewTiming.setText(getResources().getString(R.string.dinner_offer));
            }
        }
    }

    /**
     * Third row of the chain. It is started only by the first timing response, and in turn it
     * starts the recommended row once.
     */
    private void loadBuyPlaces() {
        if (getActivity() == null || location == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            // Creating service:
            pelakService = RetrofitClient.createService(PelakService.class);
            // Getting places:
            pelakService.getPlacesWithTagAndLocation("محبوبترین ها", location.getLatitude() + "", location.getLongitude() + "").enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    // Same display rules as the other rows: content shows the row, while an empty
                    // or failed result hides the title, the loading view and the list.
                    if (response.isSuccessful()) {
                        List<Place> places = response.body().getData().getPlaces();
                        buyAdapter.setPlaces(places);
                        if (places.size() > 0) {
                            // Hide loading animation:
                            layoutLoadingBuy.setVisibility(View.GONE);
                            recyclerViewBuy.setVisibility(View.VISIBLE);
                        } else {
                            textViewBuy.setVisibility(View.GONE);
                            layoutLoadingBuy.setVisibility(View.GONE);
                            recyclerViewBuy.setVisibility(View.GONE);
                        }
                    } else {
                        textViewBuy.setVisibility(View.GONE);
                        layoutLoadingBuy.setVisibility(View.GONE);
                        recyclerViewBuy.setVisibility(View.GONE);
                    }
                    if (buyLoaded) {
                        return;
                    }
                    loadRecommendedPlaces();
                    buyLoaded = true;
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // This handler does not check whether the fragment is attached before passing
                    // on the artificial 500 response.
                    onResponse(call, Response.error(500, ResponseBody.create(null, "")));
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last row of the chain, so its response hides or shows only its own views and starts nothing
     * further.
     */
    private void loadRecommendedPlaces() {
        if (getActivity() == null || location == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            // Creating service:
            pelakService = RetrofitClient.createService(PelakService.class);
            // Getting places:
            pelakService.getPlacesWithTagAndLocation("پیشنهاد", location.getLatitude() + "", location.getLongitude() + "").enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    if (response.isSuccessful()) {
                        List<Place> places = response.body().getData().getPlaces();
                        recommendationAdapter.setPlaces(places);
                        if (places.size() > 0) {
                            // Hide loading animation:
                            layoutLoadingRec.setVisibility(View.GONE);
                            recyclerViewRec.setVisibility(View.VISIBLE);
                        } else {
                            textViewRec.setVisibility(View.GONE);
                            layoutLoadingRec.setVisibility(View.GONE);
                            recyclerViewRec.setVisibility(View.GONE);
                        }
                    } else {
                        textViewRec.setVisibility(View.GONE);
                        layoutLoadingRec.setVisibility(View.GONE);
                        recyclerViewRec.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    onResponse(call, Response.error(500, ResponseBody.create(null, "")));
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
        }
    }

    // When an item is shared in one of the four rows
    @Override
    public void onShareClick(Place place) {
        // Builds one plain-text message of the place's fields, each after its label string and
        // separated by blank lines. The message ends with a link made from a fixed base address
        // and the plate.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Html.fromHtml with a mode flag exists from API 24, so older devices use the
        // single-argument form. The description is wrapped in a paragraph tag and turned into
        // styled text before being appended.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    new StringBuilder()
                            .append(place.getName())
                            .append("\n\n")
                            .append(getResources().getString(R.string.pelak_quotation_text))
                            .append(place.getPlate())
                            .append("\n\n")
                            .append(getResources().getString(R.string.address_quotation_text))
                            .append(place.getAddress())
                            .append("\n\n")
                            .append(getResources().getString(R.string.phone_quotation_text))
                            .append(place.getPhone())
                            .append("\n\n")
                            .append(getResources().getString(R.string.website_quotation_text))
                            .append(place.getWebsite())
                            .append("\n\n")
                            .append(getResources().getString(R.string.insta_quotation_text))
                            .append(place.getInstagram())
                            .append("\n\n")
                            .append(getResources().getString(R.string.email_quotation_text))
                            .append(place.getEmail())
                            .append("\n\n")
                            .append(Html.fromHtml(new StringBuilder()
                                            .append("<p>")
                                            .append(place.getDescription())
                                            .append("</p>")
                                            .toString(),
                                    Html.FROM_HTML_MODE_COMPACT))
                            .append("\n\n")
                            .append(getResources().getString(R.string.info_quotation_text))
                            .append("\n\n")
                            .append("http://places.example/place/")
                            .append(place.getPlate())
                            .toString());
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    new StringBuilder()
                            .append(place.getName())
                            .append("\n\n")
                            .append(getResources().getString(R.string.pelak_quotation_text))
                            .append(place.getPlate())
                            .append("\n\n")
                            .append(getResources().getString(R.string.address_quotation_text))
                            .append(place.getAddress())
                            .append("\n\n")
                            .append(getResources().getString(R.string.phone_quotation_text))
                            .append(place.getPhone())
                            .append("\n\n")
                            .append(getResources().getString(R.string.website_quotation_text))
                            .append(place.getWebsite())
                            .append("\n\n")
                            .append(getResources().getString(R.string.insta_quotation_text))
                            .append(place.getInstagram())
                            .append("\n\n")
                            .append(getResources().getString(R.string.email_quotation_text))
                            .append(place.getEmail())
                            .append("\n\n")
                            .append(Html.fromHtml(new StringBuilder()
                                    .append("<p>")
                                    .append(place.getDescription())
                                    .append("</p>")
                                    .toString()))
                            .append("\n\n")
                            .append(getResources().getString(R.string.info_quotation_text))
                            .append("\n\n")
                            .append("http://places.example/place/")
                            .append(place.getPlate())
                            .toString());
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.place_text));
        sendIntent.setType("text/plain");
        // A chooser is used, so the user picks the app that receives the text.
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_text_main)));
    }

    // When an item is clicked in one of the four rows
    @Override
    public void onPlaceClick(Place place, int adapterPosition, int listIndex) {
        // Row and position are stored so the DetailActivity result, which carries no row
        // information, can update the right item.
        this.listIndex = listIndex;
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // The whole place goes to DetailActivity as JSON under the key "item". Request code 105
        // routes the return to onActivityResult.
        String json = new Gson().toJson(place);
        intent.putExtra("item", json);
        startActivityForResult(intent, 105);
        pendingItemPosition = adapterPosition;
    }

    // When an item is bookmarked in one of the four rows
    @Override
    public void onBookmarkClick(Place place, int adapterPosition, int listIndex, boolean removeBookmark) {
        // Starts as false, so a removal always reports the item as not bookmarked.
        boolean bookmarkState = false;
        // When adding, an item that is already saved or a failed save returns early, and the icon
        // is left as it is. Only a successful add sets the state to true.
        if (!removeBookmark) {
            if (!bookmarkRepository.isBookmarked(place.getId())) {
                if (bookmarkRepository.addPlaceBookmark(place)) { // Save the place item:
                    bookmarkState = true;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // A removal deletes by id without checking whether the item was saved, then falls
            // through to clear the icon.
            bookmarkRepository.deletePlaceBookmark(place.getId());
        }
        // Uses the row index given to each adapter in the setup methods. Any value outside 0 to 3
        // leaves every row unchanged.
        switch (listIndex) {
            case 0:
                offersAdapter.updateBookmark(adapterPosition, bookmarkState);
                break;
            case 1:
                timingAdapter.updateBookmark(adapterPosition, bookmarkState);
                break;
            case 2:
                buyAdapter.updateBookmark(adapterPosition, bookmarkState);
                break;
            case 3:
                recommendationAdapter.updateBookmark(adapterPosition, bookmarkState);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A bookmark result needs RESULT_OK and a stored position. The extras must then hold a
        // boolean under "bookmark_state", and that value replaces the item's icon in the stored
        // row.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            if (pendingItemPosition != -1) {
                boolean bookmarkState = data.getExtras().getBoolean("bookmark_state");
                switch (listIndex) {
                    case 0:
                        offersAdapter.updateBookmark(pendingItemPosition, bookmarkState);
                        break;
                    case 1:
                        timingAdapter.updateBookmark(pendingItemPosition, bookmarkState);
                        break;
                    case 2:
                        buyAdapter.updateBookmark(pendingItemPosition, bookmarkState);
                        break;
                    case 3:
                        recommendationAdapter.updateBookmark(pendingItemPosition, bookmarkState);
                        break;
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == 1) {
                initLocationFlow();
            } else {
                checkGpsEnabled();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 102 is the request code passed by startLocationUpdates, which now passes the permission
        // check. A denial leaves the progress dialog, whose cancel takes the fallback position.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to happen before the flags are reset and before checkGpsEnabled, because
        // every later step uses the bound views.
        rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        ButterKnife.bind(this, rootView);
        // A new view has empty rows, so its first fix or fallback starts the whole chain again.
        locationRequested = offersLoaded = timingLoaded = buyLoaded = false;
        bookmarkRepository = new PlaceDbHelper(getActivity());

        checkGpsEnabled();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates asked for by startLocationUpdates end with the view; a new view asks again.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The null check is needed because startLocationUpdates also passes last known positions,
        // which can all be null. A detached fragment ignores the fix.
        if (location != null && getActivity() != null) {
            // Close the dialog, if one was opened (none is while a location is already stored):
            if (progressDialog != null) progressDialog.dismiss();
            // Show places to the user:
            this.location = location;
            // Only the first non-null fix of each view starts loading. Later fixes from
            // requestLocationUpdates only replace the stored location, which the later rows read
            // from the field rather than from a parameter.
            if (!locationRequested) {
                loadOffers(location);
                locationRequested = true;
            }
        }
    }

    /**
     * No provider status, enabling or disabling changes anything. The flow only reacts to
     * positions.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
