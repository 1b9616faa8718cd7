/*
 * Lets the user choose a point on an osmdroid map and returns it to the caller. Location fixes
 * move a device marker, and until a point is selected they also set the coordinates to return. A
 * tap on the map replaces the selection marker and fixes the coordinates. The button sends
 * latitude and longitude back as the extras "lat" and "long" with RESULT_OK.
 */
package com.norletra.pelak.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norletra.pelak.R;
import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.util.LocationService;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class  SelectLocationActivity extends LanguageActivity implements LocationListener {
    @BindView(R.id.mapView)
    MapView mMapView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_map)
    Button btn_map;
    /**
     * Set by startLocationUpdates. onDestroy removes updates only when it was set.
     */
    private LocationManager locationManager;
    /**
     * The coordinates that will be returned. They come from the extras, a tap, or device fixes
     * while no point is selected.
     */
    private double longitude, latitude;
    /**
     * mapInitialized turns true once the device-location marker exists. After that, new fixes only
     * move that marker. pointSelected turns true once a point is selected, by the extras or a
     * tap; from then on fixes no longer replace the coordinates to return.
     */
    boolean gpsEnabled = false, mapInitialized = false, pointSelected = false;
    /**
     * Created by the first fix in showLocation. removeSelectionMarkers skips it by comparing
     * references.
     */
    private Marker locationMarker;

    /**
     * If the provider check throws, gpsEnabled stays false and the dialog still appears. Confirm
     * opens the system location settings and finishes this activity. Cancel keeps the picker open
     * without GPS.
     */
    private void checkGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.i("Select_location=", "onCreateView: " + e);
        }

        if (!gpsEnabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(SelectLocationActivity.this);
            dialog.setMessage(getResources().getString(R.string.check_gps_add_place_text));
            dialog.setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });

            dialog.setNegativeButton(getResources().getString(R.string.cancel_text), null);
            dialog.show();
        }
    }

    /**
     * The first call centres the map at zoom 15.3 and inserts the device marker. Later calls only
     * move that marker and do not re-centre the map. Any exception is logged and the map stays as
     * it was.
     */
    private void showLocation(double lat, double lng) {
        try {
            if (!mapInitialized) {
                IMapController mapController = mMapView.getController();
                mapController.setZoom(15.3);
                GeoPoint startPoint = new GeoPoint(lat, lng);
                mapController.setCenter(startPoint);
                locationMarker = new Marker(mMapView);
                locationMarker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.my_location_icon_5, null));
                locationMarker.setPosition(startPoint);
                // Anchor (0.5, 1.0) puts the bottom centre of the icon on the coordinate.
                locationMarker.setAnchor(0.5F, 1.0F);
                // Index 0 keeps the device marker first; the selection marker goes in after it.
                mMapView.getOverlays().add(0, locationMarker);
                locationMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        Toast.makeText(SelectLocationActivity.this,
                                SelectLocationActivity.this.getResources().getString(R.string.your_location),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
                mapInitialized = true;
            } else {
                GeoPoint startPoint = new GeoPoint(lat, lng);
                locationMarker.setPosition(startPoint);
            }
            mMapView.invalidate();
        } catch (Exception e) {
            Log.e("Select_location=", "startMapWithThisLocation: " + e);
        }

    }

    /**
     * onCreate calls this before setContentView, so the osmdroid configuration is loaded before
     * the MapView is inflated.
     */
    private void initMapPrerequisites() {
        try {
            Context ctx = getApplicationContext();
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        } catch (Exception e) {
            Log.e("Select_location=", "initPrerequisiteMap: " + e);
        }
    }

    /**
     * Inserting at index 1 puts the selected-place marker directly after the device-location
     * marker; on a map with no overlay yet it goes first.
     */
    private void addPlaceMarker(double lat, double lng) {
        try {
            if (mMapView != null) {
                IMapController mapController = mMapView.getController();
                GeoPoint startPoint = new GeoPoint(lat, lng);
                // Moves the view to the new point with animation and keeps the current zoom.
                mapController.animateTo(startPoint);
                Marker startMarker = new Marker(mMapView);
                startMarker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_location, null));
                startMarker.setPosition(startPoint);
                startMarker.setAnchor(0.5F, 1.0F);
                // Example: in onCreate the overlay list is empty, so a point from the extras goes
                // in at index 0. The events overlay is then appended, and the first fix inserts
                // the device marker at 0, giving device, selection, events. With that list of size
                // 3, a later tap inserts at index 1.
                mMapView.getOverlays().add(Math.min(1, mMapView.getOverlays().size()), startMarker);
                mMapView.invalidate();
            }

        } catch (Exception e) {
            Log.e("Select_location=", "addPlaceMarker: " + e);
        }
    }

    /**
     * Uses the MAPNIK tile source, with built-in zoom buttons, zoom rounding and pinch gestures. A
     * failure is logged and the map keeps its defaults.
     */
    private void configureMap() {
        try {
            mMapView.setTileSource(TileSourceFactory.MAPNIK);
            mMapView.setBuiltInZoomControls(true);
            mMapView.setZoomRounding(true);
            mMapView.setMultiTouchControls(true);
        } catch (Exception e) {
            Log.e("Select_location=", "initMap: " + e);
        }
    }

    /**
     * When neither fine nor coarse location is granted, it requests both with code 102 and
     * returns; onRequestPermissionsResult calls it again on a grant. Updates start only while the
     * GPS provider is on. The last known fix is tried from the network provider, then passive,
     * then GPS, and is shown at once. Updates then follow every 20000 ms or 40 m from the provider
     * that LocationService.updatesProvider chooses.
     */
    private void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                //if permission is not given,request permission
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Below API 23 requestPermissions is not available, so the method returns with
                    // no request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 102);

                    }
                    return;
                }

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation == null)
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    if (lastLocation == null)
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    // May pass null when no provider has a last fix; onLocationChanged ignores
                    // null.
                    onLocationChanged(lastLocation);
                    locationManager.requestLocationUpdates(LocationService.updatesProvider(this), 20000, 40, this);
                }
            }
        } catch (Exception e) {
            Log.e("Select_location=", "getCoordinatesLocation: " + e);
        }

    }

    /**
     * Removes the selection markers; the device marker is never touched. Non-Marker overlays, such
     * as the events overlay, are skipped.
     */
    private void removeSelectionMarkers() {
        try {
            for (int i = 0; i < mMapView.getOverlays().size(); i++) {
                Overlay overlay = mMapView.getOverlays().get(i);
                if (overlay instanceof Marker && overlay != locationMarker) {
                    ((Marker) overlay).remove(mMapView);
                    mMapView.invalidate();
                }
            }
        } catch (Exception e) {
            Log.e("Select_location=", "removeSelectionMarkers: " + e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView; see initMapPrerequisites.
        initMapPrerequisites();
        setContentView(R.layout.activity_select_location);
        ButterKnife.bind(this);
        checkGpsEnabled();
        configureMap();
        startLocationUpdates();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            // A latitude of 0 is no point yet, as the caller counts it too.
            pointSelected = latitude != 0;
            // Runs before any overlay exists, so this marker is first in the list until a fix adds
            // the device marker in front of it.
            addPlaceMarker(latitude, longitude);
        }

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.add_location_select_location_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the icon color of toolbar back button
        toolbar.getNavigationIcon().setColorFilter(getResources()
                .getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Returns the selected point, or the device location while none is selected.
                returnIntent.putExtra("lat", latitude);
                returnIntent.putExtra("long", longitude);
                // The next setResult call replaces this code, so the caller receives RESULT_OK
                // with returnIntent.
                setResult(1003);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });


        MapEventsReceiver tapReceiver = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                try {
                    // A device marker, once there, plus the events overlay are always present. A
                    // further entry is a previous selection, which is removed before the new one
                    // is added.
                    if (mMapView.getOverlays().size() > (mapInitialized ? 2 : 1)) {
                        // Example: with no fix yet the list is selection and events, so size 2 is
                        // greater than 1 and the old selection is removed. After a fix it is
                        // device, selection and events, so size 3 is greater than 2. With only the
                        // events overlay, nothing is removed.
                        removeSelectionMarkers();
                    }
                    // Setting this before the coordinates change stops later fixes from
                    // overwriting the tapped point.
                    pointSelected = true;
                    latitude = p.getLatitude();
                    longitude = p.getLongitude();
                    addPlaceMarker(latitude, longitude);

                } catch (Exception e) {
                    Log.e("Select_location=", "singleTapConfirmedHelper: " + e);
                }
                // Returning true marks the tap as handled. Long presses return false and are left
                // to other handlers.
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        };


        MapEventsOverlay eventsOverlay = new MapEventsOverlay(tapReceiver);
        // Appended at the end of the overlay list, so it sits after any selection marker already
        // added from the extras.
        mMapView.getOverlays().add(eventsOverlay);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up-arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Required by LocationListener; status and provider changes cause no action here.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 102 matches the request in startLocationUpdates. Only grantResults[0], the answer
        // for fine location, is checked before updates are retried.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Null fixes are ignored. A fix always moves the device marker, but it changes the returned
     * coordinates only while pointSelected is false.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (!pointSelected) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            showLocation(location.getLatitude(), location.getLongitude());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause and resume on to the MapView.
        mMapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops fixes from reaching this activity after it is destroyed. The check skips the call
        // when startLocationUpdates never set the manager.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

}
