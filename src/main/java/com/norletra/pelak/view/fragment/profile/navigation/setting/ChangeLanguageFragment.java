/*
 * Lets the user choose among the default language, Farsi and English, stored as ids 0, 1 and 2
 * under "language_id" through PreferencesManager. onCreateView inflates the layout, wires the
 * click listeners and then puts a check icon on the saved choice. A tap saves the new id, moves
 * the check icon, starts SplashScreenActivity and finishes the hosting activity.
 */
package com.norletra.pelak.view.fragment.profile.navigation.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.activity.SplashScreenActivity;

public class ChangeLanguageFragment extends Fragment {
  private View rootView;
  private PreferencesManager preferences;

  private TextView farsiLangText;
  private TextView englishLangText;
  private TextView defaultLangText;
  private ImageButton backButton;

  /**
   * The black check marks the chosen row and the grey one marks the others; both are loaded once
   * in initViews and shown as the right-hand compound drawable.
   */
  private Drawable checkDrawable;
  private Drawable uncheckDrawable;

  private void initViews() {
    checkDrawable = getContext().getResources().getDrawable(R.drawable.ic_check_black);
    uncheckDrawable = getContext().getResources().getDrawable(R.drawable.ic_check_grey);
    farsiLangText = rootView.findViewById(R.id.farsi_lang_textView);
    englishLangText = rootView.findViewById(R.id.england_lang_textView);
    defaultLangText = rootView.findViewById(R.id.default_lang_textView);
    backButton = rootView.findViewById(R.id.back_imageButton);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    farsiLangText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Farsi is id 1, English 2 and the default row 0; highlightSavedLanguage reads the same
        // mapping back, so the two places must change together.
        setLanguage(1);
      }
    });
    englishLangText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setLanguage(2);
      }
    });
    defaultLangText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setLanguage(0);
      }
    });
  }

  /**
   * Uses preferences, which highlightSavedLanguage assigns inside onCreateView; no click can
   * arrive before that, so the field is set by the time this runs.
   */
  private void setLanguage(int id) {
    preferences.saveInt("language_id", id);
    switch (id) {
      case 0:
        defaultLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        englishLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        farsiLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        break;
      case 1:
        defaultLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        englishLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        farsiLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        break;
      case 2:
        defaultLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        englishLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        farsiLangText.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckDrawable, null);
        break;
      default:
        break;
    }
    // Every tap restarts, even on the row that is already checked.
    startActivity(new Intent(getActivity(), SplashScreenActivity.class));
    getActivity().finish();
  }

  /**
   * Also fetches the PreferencesManager instance that setLanguage uses later. Any stored value
   * other than 1 or 2 marks the default row. Only the selected row's icon is set here; the other
   * rows keep whatever the layout gives them.
   */
  private void highlightSavedLanguage() {
    preferences = PreferencesManager.getInstance(getActivity());
    TextView selectedView;
    switch (preferences.getInt("language_id")) {
      case 0:
        selectedView = defaultLangText;
        break;
      case 1:
        selectedView = farsiLangText;
        break;
      case 2:
        selectedView = englishLangText;
        break;
      default:
        selectedView = defaultLangText;
        break;
    }
    selectedView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {
    // initViews must run first, because highlightSavedLanguage uses the text views and the check
    // drawable that it sets up.
    rootView = inflater.inflate(R.layout.fragment_change_language_fragment, container, false);
    initViews();
    highlightSavedLanguage();
    return rootView;
  }
}
