/*
 * Fills title, address, img, phone and route of a PlaceAdapter search row from its view. These are
 * the same five ids as the bookmark row binding, since both rows inflate the same layout. A
 * missing id, or a view of another type, makes construction fail. unbind nulls every field and the
 * holder reference, so the holder cannot be unbound twice.
 */
package com.norletra.pelak.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class PlaceAdapter$ViewHolderSearchPlace_ViewBinding implements Unbinder {
  private PlaceAdapter.ViewHolderSearchPlace target;

  public PlaceAdapter$ViewHolderSearchPlace_ViewBinding(PlaceAdapter.ViewHolderSearchPlace target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ImageView.class);
    target.route = Utils.findRequiredViewAsType(source, R.id.route, "field 'route'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaceAdapter.ViewHolderSearchPlace target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.address = null;
    target.img = null;
    target.phone = null;
    target.route = null;
  }
}
