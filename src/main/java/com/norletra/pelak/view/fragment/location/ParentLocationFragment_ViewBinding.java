/*
 * Connects ParentLocationFragment's two view fields to views in its inflated layout and clears
 * them again. The constructor looks up each id and casts it to the field's type. unbind nulls both
 * fields, and a second call throws because target is already null.
 */
package com.norletra.pelak.view.fragment.location;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class ParentLocationFragment_ViewBinding implements Unbinder {
    private ParentLocationFragment target;

    public ParentLocationFragment_ViewBinding(ParentLocationFragment target, View source) {
        this.target = target;

        // A required lookup fails when source has no view with this id or the view has another
        // type.
        target.add_location = Utils.findRequiredViewAsType(source, R.id.add_location, "field 'add_location'", ImageView.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.main_map_frameLayout, "field 'frameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ParentLocationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.add_location = null;
        target.frameLayout = null;
    }

}
