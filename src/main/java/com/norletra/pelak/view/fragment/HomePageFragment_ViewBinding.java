/*
 * Binds HomePageFragment's view fields to the views with matching ids in the inflated layout, and
 * clears them again later. The constructor looks up each of the fourteen views with
 * Utils.findRequiredViewAsType, which throws an exception naming the field if the id is missing or
 * the view has a different type. unbind sets every field to null, so the fragment no longer holds
 * the old view tree. Each instance can bind once and unbind once.
 */
package com.norletra.pelak.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class HomePageFragment_ViewBinding implements Unbinder {
  private HomePageFragment target;

  /**
   * The fields are assigned directly from another class, so in HomePageFragment they must be
   * visible to this package.
   */
  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when this view cannot be found
    // or cast.
    target.imageButtonAddPlace = Utils.findRequiredViewAsType(source, R.id.imageButtonAddPlace, "field 'imageButtonAddPlace'", ImageButton.class);
    target.buttonAddPlace = Utils.findRequiredViewAsType(source, R.id.buttonAddPlace, "field 'buttonAddPlace'", Button.class);
    target.recyclerViewOffers = Utils.findRequiredViewAsType(source, R.id.recyclerViewOffers, "field 'recyclerViewOffers'", RecyclerView.class);
    target.recyclerViewTiming = Utils.findRequiredViewAsType(source, R.id.recyclerViewTiming, "field 'recyclerViewTiming'", RecyclerView.class);
    target.recyclerViewBuy = Utils.findRequiredViewAsType(source, R.id.recyclerViewBuy, "field 'recyclerViewBuy'", RecyclerView.class);
    target.recyclerViewRec = Utils.findRequiredViewAsType(source, R.id.recyclerViewRec, "field 'recyclerViewRec'", RecyclerView.class);
    target.textViewOffer = Utils.findRequiredViewAsType(source, R.id.textViewOffer, "field 'textViewOffer'", TextView.class);
    target.textViewTiming = Utils.findRequiredViewAsType(source, R.id.textViewTiming, "field 'textViewTiming'", TextView.class);
    target.textViewBuy = Utils.findRequiredViewAsType(source, R.id.textViewBuy, "field 'textViewBuy'", TextView.class);
    target.textViewRec = Utils.findRequiredViewAsType(source, R.id.textViewRec, "field 'textViewRec'", TextView.class);
    // The four loading frames pair by name suffix with the four lists and four titles: Offers,
    // Timing, Buy and Rec.
    target.layoutLoadingOffers = Utils.findRequiredViewAsType(source, R.id.layoutLoadingOffers, "field 'layoutLoadingOffers'", FrameLayout.class);
    target.layoutLoadingTiming = Utils.findRequiredViewAsType(source, R.id.layoutLoadingTiming, "field 'layoutLoadingTiming'", FrameLayout.class);
    target.layoutLoadingBuy = Utils.findRequiredViewAsType(source, R.id.layoutLoadingBuy, "field 'layoutLoadingBuy'", FrameLayout.class);
    target.layoutLoadingRec = Utils.findRequiredViewAsType(source, R.id.layoutLoadingRec, "field 'layoutLoadingRec'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HomePageFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so every later call fails the check above.
    this.target = null;

    target.imageButtonAddPlace = null;
    target.buttonAddPlace = null;
    target.recyclerViewOffers = null;
    target.recyclerViewTiming = null;
    target.recyclerViewBuy = null;
    target.recyclerViewRec = null;
    target.textViewOffer = null;
    target.textViewTiming = null;
    target.textViewBuy = null;
    target.textViewRec = null;
    target.layoutLoadingOffers = null;
    target.layoutLoadingTiming = null;
    target.layoutLoadingBuy = null;
    target.layoutLoadingRec = null;
  }
}
