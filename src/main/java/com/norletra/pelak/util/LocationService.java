/*
 * Reads a position once in the constructor, after checking both location permissions. If fine
 * permission is granted and GPS is on, it also registers itself for GPS updates, and each fix that
 * arrives overwrites the stored position. The getters only read the stored value. stopUsingGps
 * ends the registration, so a caller that creates an instance should call it when finished.
 */
package com.norletra.pelak.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position, GPS first, else network. While GPS is on, its fixes keep the
 * position current until stopUsingGps. Without a fix or permission the position is 0,0.
 */
public class LocationService implements LocationListener {
    private final LocationManager locationManager;
    private Location location;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The permissions are checked only here. Later changes to permissions do not affect this
        // instance.
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // minTime 0 and minDistance 0 ask for every fix. Registering a listener this way
            // requires a thread with a Looper, so the constructor must run on a thread such as the
            // main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // The network provider is tried whenever GPS gave no fix, including when the GPS step was
        // skipped, and coarse permission alone is enough for it.
        if (location == null && (fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * The provider to ask for updates: GPS needs fine location; with coarse only, the network
     * provider serves.
     */
    public static String updatesProvider(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGps() {
        // Ends this listener's registration. Any fix stored before this stays readable through the
        // getters.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces the stored one, so a later getter call reads the newest position.
        this.location = location;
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
}
