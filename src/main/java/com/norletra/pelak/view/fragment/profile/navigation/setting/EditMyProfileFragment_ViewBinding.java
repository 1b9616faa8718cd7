/*
 * Connects the eleven @BindView fields of EditMyProfileFragment to views found by id in its
 * layout. ButterKnife.bind in onCreateView does this through this class, and unbind clears the
 * fields later.
 */
package com.norletra.pelak.view.fragment.profile.navigation.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norletra.pelak.R;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditMyProfileFragment_ViewBinding implements Unbinder {
  private EditMyProfileFragment target;

  /**
   * ButterKnife.bind runs right after inflation, so every field is assigned before any listener in
   * onCreateView can use it. Each lookup fails at once if the id is missing from the layout or the
   * view is not the expected type; the quoted text names the field in that error.
   */
  public EditMyProfileFragment_ViewBinding(EditMyProfileFragment target, View source) {
    this.target = target;

    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_imageView, "field 'userAvatar'", CircleImageView.class);
    target.editTextUserPhone = Utils.findRequiredViewAsType(source, R.id.userPhone_editText, "field 'editTextUserPhone'", EditText.class);
    target.editTextUserName = Utils.findRequiredViewAsType(source, R.id.userName_editText, "field 'editTextUserName'", EditText.class);
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.name_editText, "field 'editTextName'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.email_editText, "field 'editTextEmail'", EditText.class);
    target.editTextInstagram = Utils.findRequiredViewAsType(source, R.id.instagram_editText, "field 'editTextInstagram'", EditText.class);
    target.editTextAddress = Utils.findRequiredViewAsType(source, R.id.address_editText, "field 'editTextAddress'", EditText.class);
    target.progressBarMain = Utils.findRequiredViewAsType(source, R.id.main_progress_bar, "field 'progressBarMain'", AVLoadingIndicatorView.class);
    target.scrollViewMain = Utils.findRequiredViewAsType(source, R.id.main_scroll_view, "field 'scrollViewMain'", ScrollView.class);
    target.buttonSaveInfo = Utils.findRequiredViewAsType(source, R.id.save_info_button, "field 'buttonSaveInfo'", Button.class);
    target.imageButtonBack = Utils.findRequiredViewAsType(source, R.id.back_imageButton, "field 'imageButtonBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    // Copies target into a local variable and nulls the field before clearing the views, so a
    // second call throws instead of clearing twice.
    EditMyProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound view field of the fragment is null.
    target.userAvatar = null;
    target.editTextUserPhone = null;
    target.editTextUserName = null;
    target.editTextName = null;
    target.editTextEmail = null;
    target.editTextInstagram = null;
    target.editTextAddress = null;
    target.progressBarMain = null;
    target.scrollViewMain = null;
    target.buttonSaveInfo = null;
    target.imageButtonBack = null;
  }
}
