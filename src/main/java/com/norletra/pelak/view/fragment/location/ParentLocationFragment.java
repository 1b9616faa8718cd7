/*
 * Builds the location tab: it inflates a layout holding an add button and a map container, then
 * checks that the GPS provider is on before doing anything else. With GPS off it only shows a
 * dialog that can send the user to the system location settings. With GPS on it checks that fine
 * location, coarse location and external-storage read permissions are all held, and requests them
 * when any is missing. Only once all three are granted, either at view creation or in the
 * permission callback, does initMap place the map child fragment and wire the add button; a
 * refusal finishes the host activity.
 */
package com.norletra.pelak.view.fragment.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.MainActivity;

public class ParentLocationFragment extends Fragment {

    private static final String TAG = "ParentLocationFragment";

    private View rootView;
    /**
     * Filled only on the GPS-enabled path of onCreateView. onRequestPermissionsResult reads it
     * back, so it must be set before any request with code 200 is made.
     */
    String[] permissions;

    @BindView(R.id.add_location)
    ImageView add_location;

    @BindView(R.id.main_map_frameLayout)
    FrameLayout frameLayout;


    PreferencesManager sessionManager;

    public ParentLocationFragment() {
    }

    /**
     * Called only after all three permissions are granted. The child fragment manager ties the map
     * fragment to this fragment inside main_map_frameLayout, and replace drops any map fragment
     * already there.
     */
    private void initMap() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_map_frameLayout, new MapFragment());
        fragmentTransaction.commit();
        sessionManager=PreferencesManager.getInstance(getActivity());

        // The add button gets its listener only here, so on the GPS-off path it stays without one.
        add_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), AddLocationActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_location, container, false);
        // ButterKnife fills add_location and frameLayout from rootView, and initMap uses
        // add_location, so binding has to come first.
        ButterKnife.bind(this, rootView);

        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        // If the provider query throws, the error is logged and gpsEnabled stays false, so the
        // user sees the GPS dialog instead of the map.
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.i(TAG, "onCreateView: "+e);
        }

        if (!gpsEnabled) {
            //if gps disable , show alert dialog to user
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.check_gps_text));
            builder.setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    // After settings are opened, the host's shared bottom bar is switched to tab
                    // 0, moving the user off this tab; no map is built for this view.
                    MainActivity.bottomBar.selectTabAtPosition(0,true);
                }
            });

            // A null listener means Cancel only dismisses the dialog, and the tab is left without
            // a map.
            builder.setNegativeButton(getResources().getString(R.string.cancel_text), null);

            builder.show();
        } else {
            //check permission
            permissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,READ_EXTERNAL_STORAGE};
            // If any one of the three is missing, all of them are requested together.
            if (ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), permissions[1]) != PackageManager.PERMISSION_GRANTED||
                    ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), permissions[2]) != PackageManager.PERMISSION_GRANTED) {
                //this permission not granded yet , permission will applay to enable
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // onRequestPermissionsResult matches on request code 200; the call is made
                    // only from API 23 (M) upward.
                    requestPermissions(permissions, 200);
                }
            } else {
                //permission was granded
                initMap();
            }

        }

        return rootView;
    }

    //check permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // grantResults is not read. The current grant state of each name in the field is
                // checked again, so a partial grant counts as a refusal and finishes the activity.
                if (ActivityCompat.checkSelfPermission(getActivity(), this.permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), this.permissions[1]) != PackageManager.PERMISSION_GRANTED||
                        ActivityCompat.checkSelfPermission(getActivity(), this.permissions[2]) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                } else {
                    //permission was granded
                    initMap();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
