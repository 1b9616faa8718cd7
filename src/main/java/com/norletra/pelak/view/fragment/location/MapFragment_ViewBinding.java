/*
 * Fills the fragment's view fields from the inflated root by resource id and clears them again on
 * unbind. The constructor looks up each id as the expected type. The description string names the
 * field in the error raised when a view is missing or has the wrong type.
 */
package com.norletra.pelak.view.fragment.location;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norletra.pelak.R;

import org.osmdroid.views.MapView;

public class MapFragment_ViewBinding implements Unbinder {
    private MapFragment target;

    /**
     * All seven lookups run at bind time, so a missing view fails at once instead of when it is
     * first used.
     */
    public MapFragment_ViewBinding(MapFragment target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
        target.category_recycler = Utils.findRequiredViewAsType(source, R.id.category_recycler, "field 'category_recycler'", RecyclerView.class);
        target.places_recycler = Utils.findRequiredViewAsType(source, R.id.places_recycler, "field 'places_recycler'", RecyclerView.class);
        target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", Button.class);
        target.no_data = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'no_data'", LinearLayout.class);
        target.data = Utils.findRequiredViewAsType(source, R.id.data, "field 'data'", LinearLayout.class);
        target.my_location = Utils.findRequiredViewAsType(source, R.id.my_location, "field 'my_location'", FloatingActionButton.class);
    }

    /**
     * Clears the fragment's view references so views from the old layout are not kept after the
     * view is gone.
     */
    @Override
    public void unbind() {
        MapFragment target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target first means a second unbind returns early and does nothing.
        this.target = null;

        target.mMapView = null;
        target.category_recycler = null;
        target.places_recycler = null;
        target.accept = null;
        target.no_data = null;
        target.data = null;
        target.my_location = null;
    }

}
