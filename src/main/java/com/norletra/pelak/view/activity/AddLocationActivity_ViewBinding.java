/*
 * Wires the views of an AddLocationActivity to its fields and clears them again, following
 * ButterKnife's Unbinder contract. The constructor looks up each view in the given source view by
 * resource id and casts it to the field's type. unbind then drops the target and nulls every field
 * the constructor set. Construct once per bound layout, then call unbind at most once, because a
 * second call throws.
 */
package com.norletra.pelak.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

import org.osmdroid.views.MapView;

public class AddLocationActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind and null afterwards, which is how unbind detects a
   * repeated call.
   */
  private AddLocationActivity target;

  /**
   * Utils.findRequiredViewAsType throws when an id is absent from source or the view has a
   * different type, and the quoted description names the field. Every listed id must therefore
   * exist in the inflated layout.
   */
  public AddLocationActivity_ViewBinding(AddLocationActivity target, View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.txt_map = Utils.findRequiredViewAsType(source, R.id.txt_map, "field 'txt_map'", TextView.class);
    target.btn_map = Utils.findRequiredViewAsType(source, R.id.btn_map, "field 'btn_map'", Button.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.category, "field 'categorySpinner'", AppCompatSpinner.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram, "field 'instagram'", EditText.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.website, "field 'website'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
    target.intro = Utils.findRequiredViewAsType(source, R.id.intro, "field 'intro'", EditText.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.recyclerViewPics = Utils.findRequiredViewAsType(source, R.id.pics_recycler_view, "field 'recyclerViewPics'", RecyclerView.class);
    // The osmdroid MapView is bound like any other view, and nothing here touches its lifecycle.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    target.recyclerViewSelectedCats = Utils.findRequiredViewAsType(source, R.id.cats_recycler_view, "field 'recyclerViewSelectedCats'", RecyclerView.class);
    target.relativeLayoutRoot = Utils.findRequiredViewAsType(source, R.id.root_relative_layout, "field 'relativeLayoutRoot'", RelativeLayout.class);
    target.relativeLayoutNotLogin = Utils.findRequiredViewAsType(source, R.id.not_login_relative, "field 'relativeLayoutNotLogin'", RelativeLayout.class);
    target.buttonLogin = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'buttonLogin'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before any view is nulled, so a second
    // unbind sees null and throws IllegalStateException instead of touching the activity again.
    AddLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same nineteen fields the constructor assigned, so the activity no longer holds
    // references to its views after unbind.
    target.img = null;
    target.txt_map = null;
    target.btn_map = null;
    target.submit = null;
    target.categorySpinner = null;
    target.description = null;
    target.email = null;
    target.instagram = null;
    target.website = null;
    target.phone = null;
    target.address = null;
    target.intro = null;
    target.name = null;
    target.recyclerViewPics = null;
    target.mMapView = null;
    target.recyclerViewSelectedCats = null;
    target.relativeLayoutRoot = null;
    target.relativeLayoutNotLogin = null;
    target.buttonLogin = null;
  }
}
