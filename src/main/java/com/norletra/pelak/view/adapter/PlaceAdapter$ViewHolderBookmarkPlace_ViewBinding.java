/*
 * Fills the five fields of a PlaceAdapter bookmark row (title, img, address, phone and route) from
 * the row view. phone and route are looked up as ImageView. Construction fails if any id is
 * missing or its view is not the expected type. unbind clears the holder's fields and drops the
 * holder, so calling it twice throws IllegalStateException.
 */
package com.norletra.pelak.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class PlaceAdapter$ViewHolderBookmarkPlace_ViewBinding implements Unbinder {
  private PlaceAdapter.ViewHolderBookmarkPlace target;

  public PlaceAdapter$ViewHolderBookmarkPlace_ViewBinding(PlaceAdapter.ViewHolderBookmarkPlace target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ImageView.class);
    target.route = Utils.findRequiredViewAsType(source, R.id.route, "field 'route'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaceAdapter.ViewHolderBookmarkPlace target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.img = null;
    target.address = null;
    target.phone = null;
    target.route = null;
  }
}
