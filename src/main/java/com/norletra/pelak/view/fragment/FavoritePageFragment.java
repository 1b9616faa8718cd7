/*
 * Shows the device's bookmarked places in a vertical list and handles the three row actions that
 * PlaceAdapter reports. onCreateView only wires up the views and the bookmark database. onResume
 * loads all bookmarks, sets a new adapter and shows or hides the empty-list text. A tap on a row
 * opens DetailActivity with the place as Gson JSON under the extra key item. The phone action
 * opens a tel: link after a confirmation dialog, and the route action opens a Google Maps
 * directions link from the device's position after a confirmation dialog.
 */
package com.norletra.pelak.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norletra.pelak.R;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;
import com.norletra.pelak.util.LocationService;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.adapter.PlaceAdapter;

import java.util.List;

/**
 * Favourites tab: the places bookmarked on this device, read again each time the tab is shown.
 */
public class FavoritePageFragment extends Fragment implements PlaceAdapter.PlaceClickListener {
    private RecyclerView bookmarkRecycler;
    private TextView noBookmarkText;
    private PlaceDbHelper bookmarkRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_page, container, false);
        bookmarkRecycler = rootView.findViewById(R.id.bookmark_recycler);
        noBookmarkText = rootView.findViewById(R.id.no_bookmark_textView);
        bookmarkRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Creating a SQLiteOpenHelper does not open the database. The file is opened on the first
        // read in onResume.
        bookmarkRepository = new PlaceDbHelper(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bookmarks may have changed in DetailActivity meanwhile.
        List<Place> places = bookmarkRepository.getBookmarkedPlaces();
        // A new adapter replaces the whole list each time, so rows for bookmarks removed elsewhere
        // disappear without any diff.
        bookmarkRecycler.setAdapter(new PlaceAdapter(places, 2, getActivity(), this));
        // GONE, unlike INVISIBLE, makes the text take no space when there are bookmarks.
        noBookmarkText.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlaceClick(Place place, int position) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // The whole place is sent as a JSON string rather than as a Parcelable, so every field of
        // Place must survive a Gson round trip.
        intent.putExtra("item", new Gson().toJson(place));
        startActivity(intent);
    }

    @Override
    public void onPhoneClick(String placeName, String placePhone) {
        // setCancelable(false) stops the back key and taps outside from closing the dialog; only
        // the two buttons close it.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.fast_call_text))
                .setMessage(getResources().getString(R.string.contact_with_text) + placeName)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.call_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // ACTION_VIEW with a tel: URI opens the dialer with the number already
                        // filled in, without placing the call.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + placePhone)));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also triggers any cancel listener, unlike dismiss(); this
                        // dialog sets none.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * The route starts at the device's last known position, read once as DetailActivity does.
     */
    @Override
    public void onRouteClick(String lat, String lng) {
        // Creating LocationService may register for GPS updates, so updates are stopped right
        // after both coordinates are read. If there is no fix, the route starts from 0,0.
        LocationService locationService = new LocationService(getActivity());
        final double myLat = locationService.getLatitude();
        final double myLng = locationService.getLongitude();
        locationService.stopUsingGps();
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.google_map_call_text))
                .setMessage(getResources().getString(R.string.login_google_map_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // For example, a position of 35.7,51.4 and a place with lat "35.8" and lng
                        // "51.5" give saddr=35.7,51.4&daddr=35.8,51.5. The place strings are
                        // inserted as they are, without URL encoding.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="
                                + myLat + "," + myLng + "&daddr=" + lat + "," + lng)));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
