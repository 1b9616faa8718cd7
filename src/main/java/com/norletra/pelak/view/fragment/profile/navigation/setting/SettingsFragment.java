/*
 * Drives the profile settings screen: onCreateView inflates the layout, and setupListeners wires
 * the back, change-language, edit-profile and exit rows. Change language and edit profile each
 * replace the host activity's content container with a new fragment and push the step onto the
 * back stack, so back returns here; edit profile also passes login_type 1. Exit asks for
 * confirmation, then clears the stored preferences and restarts at SplashScreenActivity.
 */
package com.norletra.pelak.view.fragment.profile.navigation.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.activity.SplashScreenActivity;

public class SettingsFragment extends Fragment {
  private View rootView;
  /**
   * Reassigned on every navigation click; a committed transaction is never reused.
   */
  private FragmentTransaction transaction;

  private void setupListeners() {
    ImageButton backButton = rootView.findViewById(R.id.back_imageButton);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    TextView changeLangText = rootView.findViewById(R.id.change_language_textView);
    changeLangText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer, new ChangeLanguageFragment())
                .addToBackStack("settings_page");
        transaction.commit();
      }
    });
    TextView editProfileText = rootView.findViewById(R.id.edit_profile_textView);
    editProfileText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Fragment fragment = new EditMyProfileFragment();
        Bundle bundle = new Bundle();
        // With login_type 1, EditMyProfileFragment does not show the bottom bar when it is
        // destroyed and leaves that to this fragment.
        bundle.putInt("login_type", 1);
        fragment.setArguments(bundle);
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer, fragment)
                .addToBackStack("edit_my_profile");
        transaction.commit();
      }
    });
    TextView exitText = rootView.findViewById(R.id.exitAccount_textView);
    exitText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showExitDialog();
      }
    });
  }

  private void showExitDialog() {
    new MaterialStyledDialog.Builder(getActivity())
            .setTitle(getResources().getString(R.string.exit_account_text))
            .setDescription(getResources().getString(R.string.are_you_sure_exit_account_text))
            .setStyle(Style.HEADER_WITH_ICON)
            .setIcon(R.drawable.ic_account_circle)
            .setHeaderColor(R.color.colorAccentLight)
            .withDialogAnimation(true)
            .setPositiveText(getResources().getString(R.string.yes_text))
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
                // Only the positive button has a callback. It clears the preferences, starts the
                // splash screen and finishes this activity, so back cannot return to it.
                PreferencesManager.getInstance(getActivity()).clear();
                startActivity(new Intent(getActivity(), SplashScreenActivity.class));
                getActivity().finish();
              }
            })
            .setNegativeText(getResources().getString(R.string.cancel_text_main))
            .show();
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_parent_setting, container, false);
    setupListeners();
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A replace that is added to the back stack destroys only this fragment's view. So this runs
    // when the settings screen itself is popped or removed, not when the user moves on to a child
    // screen.
    MainActivity.bottomBar.setVisibility(View.VISIBLE);
  }
}
