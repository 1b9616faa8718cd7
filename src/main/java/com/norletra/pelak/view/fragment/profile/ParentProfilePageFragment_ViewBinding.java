/*
 * Fills the nine view fields of ParentProfilePageFragment from its inflated profile layout and
 * clears them again. The constructor resolves each id against source and casts the view to the
 * field's type. unbind sets target to null first and then nulls each field, so a second unbind
 * call throws instead of running again.
 */
package com.norletra.pelak.view.fragment.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.norletra.pelak.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ParentProfilePageFragment_ViewBinding implements Unbinder {
    private ParentProfilePageFragment target;


    /**
     * Every lookup is required, so source must contain all nine ids with matching view types. That
     * includes the signed-out layout and the login button, which the fragment shows only when no
     * user is signed in.
     */
    public ParentProfilePageFragment_ViewBinding(ParentProfilePageFragment target, View source) {
        this.target = target;

        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'",  NavigationView.class);
        target.progressBarMain = Utils.findRequiredViewAsType(source,R.id.main_progress_bar, "field 'progressBarMain'", AVLoadingIndicatorView.class);
        target.recyclerViewMain = Utils.findRequiredViewAsType(source,R.id.user_post_recyclerView, "field 'recyclerViewMain'", RecyclerView.class);
        target.relativeLayoutNotLogin = Utils.findRequiredViewAsType(source,R.id.not_login_relative, "field 'relativeLayoutNotLogin'", RelativeLayout.class);
        target.buttonLogin = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'buttonLogin'", Button.class);
        // The fragment looks this view up again by the same id, as an ImageView, when it wires the
        // drawer button.
        target.imageButtonOpenNavigation=Utils.findRequiredViewAsType(source, R.id.navigation_imageButton, "field 'imageButtonOpenNavigation'", ImageButton.class);
        target.textViewNotAddedPlace = Utils.findRequiredViewAsType(source, R.id.notAdded_place_textView, "field 'textViewNotAddedPlace'",  TextView.class);
        target.relativeLayoutMainRecycler = Utils.findRequiredViewAsType(source,R.id.recyclerView_relativeLayout, "field 'relativeLayoutMainRecycler'", RelativeLayout.class);

    }

    @Override
    public void unbind() {
        ParentProfilePageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields is what lets the null check above catch a repeated
        // call.
        this.target = null;

        target.drawerLayout = null;
        target.navigationView = null;
        target.progressBarMain = null;
        target.recyclerViewMain = null;
        target.relativeLayoutNotLogin = null;
        target.buttonLogin = null;
        target.imageButtonOpenNavigation = null;
        target.textViewNotAddedPlace = null;
        target.relativeLayoutMainRecycler = null;
    }

}
