/*
 * Fills title, address, phone and route of a PlaceAdapter map row. Unlike the other row bindings
 * it has no img, matching ViewHolderMapPlace. Each lookup fails at construction if its id is
 * missing or the view has another type. unbind nulls the four fields and the stored holder, so a
 * second call throws IllegalStateException.
 */
package com.norletra.pelak.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class PlaceAdapter$ViewHolderMapPlace_ViewBinding implements Unbinder {
  private PlaceAdapter.ViewHolderMapPlace target;

  public PlaceAdapter$ViewHolderMapPlace_ViewBinding(PlaceAdapter.ViewHolderMapPlace target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ImageView.class);
    target.route = Utils.findRequiredViewAsType(source, R.id.route, "field 'route'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaceAdapter.ViewHolderMapPlace target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.address = null;
    target.phone = null;
    target.route = null;
  }
}
