/*
 * Connects the three row layouts of AboutFragment to its fields. The constructor finds each view
 * by id inside the source view and stores it in the fragment, and unbind clears those fields
 * again.
 */
package com.norletra.pelak.view.fragment.profile.navigation;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.relativeLayoutInsta = Utils.findRequiredViewAsType(source, R.id.insta_layout, "field 'relativeLayoutInsta'", RelativeLayout.class);
    target.relativeLayoutWeb = Utils.findRequiredViewAsType(source, R.id.web_layout, "field 'relativeLayoutWeb'", RelativeLayout.class);
    target.relativeLayoutEmail = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'relativeLayoutEmail'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutInsta = null;
    target.relativeLayoutWeb = null;
    target.relativeLayoutEmail = null;
  }
}
