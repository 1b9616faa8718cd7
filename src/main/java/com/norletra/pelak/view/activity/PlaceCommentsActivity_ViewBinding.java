/*
 * Connects PlaceCommentsActivity's four @BindView fields to the views with matching ids inside a
 * source view, and clears them again in unbind.
 */
package com.norletra.pelak.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norletra.pelak.R;

public class PlaceCommentsActivity_ViewBinding implements Unbinder {
  private PlaceCommentsActivity target;

  /**
   * Each lookup uses findRequiredViewAsType, which fails with an error naming the field when the
   * id is absent or the view is of another type.
   */
  public PlaceCommentsActivity_ViewBinding(PlaceCommentsActivity target, View source) {
    this.target = target;

    target.fabAddComment = Utils.findRequiredViewAsType(source, R.id.add_comment_fab, "field 'fabAddComment'", FloatingActionButton.class);
    target.imageButtonBack = Utils.findRequiredViewAsType(source, R.id.back_imageButton, "field 'imageButtonBack'", ImageButton.class);
    target.recyclerViewComments = Utils.findRequiredViewAsType(source, R.id.comments_recyclerView, "field 'recyclerViewComments'", RecyclerView.class);
    target.textViewToolbarTitle = Utils.findRequiredViewAsType(source, R.id.title_textView, "field 'textViewToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceCommentsActivity target = this.target;
    // unbind works once per instance. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabAddComment = null;
    target.imageButtonBack = null;
    target.recyclerViewComments = null;
    target.textViewToolbarTitle = null;
  }
}
