/*
 * Copies views from an inflated layout into the fields of a DetailActivity, and later clears them.
 * The constructor finds each view in source by its resource ID, checks its class and assigns it to
 * the matching field of target. unbind sets each of those fields back to null and drops the
 * reference to target. The constructor runs once before unbind, and unbind may run only once.
 */
package com.norletra.pelak.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norletra.pelak.R;

import org.osmdroid.views.MapView;

public class DetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled. unbind sets it to null, and that null is how a
   * second unbind call is detected.
   */
  private DetailActivity target;

  /**
   * Each lookup searches source for the ID and throws if the view is absent or is not of the
   * requested class. The quoted field name is used only in that error message, so a missing view
   * in the layout fails here at bind time rather than later as a null field.
   */
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    // Fields are assigned in the same order as they are cleared in unbind. That keeps the two
    // lists easy to compare when a view is added or removed.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageViewMain = Utils.findRequiredViewAsType(source, R.id.main_imageView, "field 'imageViewMain'", ImageView.class);
    target.img_ads = Utils.findRequiredViewAsType(source, R.id.img_ads, "field 'img_ads'", ImageView.class);
    target.pelak = Utils.findRequiredViewAsType(source, R.id.pelak, "field 'pelak'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.place_name_textView, "field 'textViewName'", TextView.class);
    target.textViewAddress = Utils.findRequiredViewAsType(source, R.id.place_address_textView, "field 'textViewAddress'", TextView.class);
    target.textViewLikeCount = Utils.findRequiredViewAsType(source, R.id.like_count_textView, "field 'textViewLikeCount'", TextView.class);
    target.textViewViewCount = Utils.findRequiredViewAsType(source, R.id.view_count_textView, "field 'textViewViewCount'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // MapView here is the osmdroid class. The layout must declare an osmdroid map under this ID,
    // or the type check fails.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    target.textViewReadMore = Utils.findRequiredViewAsType(source, R.id.read_more_textView, "field 'textViewReadMore'", TextView.class);
    target.imageButtonLike = Utils.findRequiredViewAsType(source, R.id.like_imageButton, "field 'imageButtonLike'", ImageButton.class);
    target.intro = Utils.findRequiredViewAsType(source, R.id.intro, "field 'intro'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", TextView.class);
    target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram, "field 'instagram'", TextView.class);
    // Field names do not always match their IDs. fabCall comes from R.id.fab and
    // largeImageViewLike from R.id.like_imageView, so check the ID on each line rather than the
    // field name when the layout changes.
    target.fabCall = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fabCall'", FloatingActionButton.class);
    target.largeImageViewLike = Utils.findRequiredViewAsType(source, R.id.like_imageView, "field 'largeImageViewLike'", ImageView.class);
    target.recyclerViewComments = Utils.findRequiredViewAsType(source, R.id.comments_recyclerView, "field 'recyclerViewComments'", RecyclerView.class);
    target.relativeLayoutProgress = Utils.findRequiredViewAsType(source, R.id.progress_relativeLayout, "field 'relativeLayoutProgress'", RelativeLayout.class);
    target.linearLayoutMain = Utils.findRequiredViewAsType(source, R.id.root_linearLayout, "field 'linearLayoutMain'", LinearLayout.class);
    target.imageButtonBookmark = Utils.findRequiredViewAsType(source, R.id.bookmarkPlace_imageButton, "field 'imageButtonBookmark'", ImageButton.class);
    target.cardViewAds = Utils.findRequiredViewAsType(source, R.id.ads_cardView, "field 'cardViewAds'", CardView.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local first, so the field can be cleared at once while the activity's
    // view fields can still be reached below.
    DetailActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released while the activity object itself lives on.
    // Any field added to the constructor needs a matching line here.
    target.toolbar = null;
    target.imageViewMain = null;
    target.img_ads = null;
    target.pelak = null;
    target.description = null;
    target.textViewName = null;
    target.textViewAddress = null;
    target.textViewLikeCount = null;
    target.textViewViewCount = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.mMapView = null;
    target.textViewReadMore = null;
    target.imageButtonLike = null;
    target.intro = null;
    target.location = null;
    target.phone = null;
    target.email = null;
    target.link = null;
    target.instagram = null;
    target.fabCall = null;
    target.largeImageViewLike = null;
    target.recyclerViewComments = null;
    target.relativeLayoutProgress = null;
    target.linearLayoutMain = null;
    target.imageButtonBookmark = null;
    target.cardViewAds = null;
  }
}
