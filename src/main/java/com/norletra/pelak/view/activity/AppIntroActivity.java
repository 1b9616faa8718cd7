/*
 * Shows a four-slide onboarding carousel built on the AppIntro library, with white text in a
 * bundled font on coloured backgrounds. onCreate first applies a locale chosen by the lang_type
 * extra, then calls super and adds the slides, so their strings resolve in that language. Pressing
 * Done or Skip stores show_intro as true through PreferencesManager, opens MainActivity and
 * finishes this screen. routingSlide is kept as a field because setBackgroundColor reaches it
 * after onCreate.
 */
package com.norletra.pelak.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.util.LocaleHelper;

/**
 * getDefaultBackgroundColor and setBackgroundColor below are this class's implementation of
 * ISlideBackgroundColorHolder.
 */
public class AppIntroActivity extends AppIntro implements ISlideBackgroundColorHolder {

    /**
     * Of these three fields only routingSlide is read again after onCreate, in setBackgroundColor;
     * the other two are used only while building the slides.
     */
    private SliderPage routingSlide;
    private SliderPage searchSlide;
    private SliderPage suggestSlide;

    @Override
    public int getDefaultBackgroundColor() {
        // Resolves primaryText through ResourcesCompat with a null theme, so the colour comes
        // directly from resources.
        return ResourcesCompat.getColor(getBaseContext().getResources(), R.color.primaryText, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any value other than 1 or 2, including the default 0 when the key is missing, leaves the
        // current locale as it is. The launching Intent is expected to carry an extras bundle,
        // since getExtras() is used directly.
        int languageType = getIntent().getExtras().getInt("lang_type", 0);

        if (languageType == 1) { //Persian
            LocaleHelper.setLocale(this, "fa");
        } else if (languageType == 2) { //English
            LocaleHelper.setLocale(this, "en");
        }
        // The locale is set before super.onCreate so that every resource loaded from here on,
        // including slide titles and button labels, uses the chosen language.
        super.onCreate(savedInstanceState);

        // Each slide gets a title and description, the iran_sans asset font, white text, an icon
        // and its own background colour. It is then wrapped by AppIntroFragment.newInstance and
        // added. Slides appear in the order added: routing, search, suggest, add place.
        routingSlide = new SliderPage();
        routingSlide.setTitle(getResources().getString(R.string.easy_routing));
        routingSlide.setTitleTypeface("fonts/iran_sans.ttf");
        routingSlide.setTitleColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        routingSlide.setDescription(getResources().getString(R.string.easy_routing_long));
        routingSlide.setDescTypeface("fonts/iran_sans.ttf");
        routingSlide.setDescColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        routingSlide.setImageDrawable(R.drawable.ic_directions);
        routingSlide.setBgColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.md_blue_500, null));
        addSlide(AppIntroFragment.newInstance(routingSlide));

        searchSlide = new SliderPage();
        searchSlide.setTitle(getResources().getString(R.string.smart_search));
        searchSlide.setTitleColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        searchSlide.setTitleTypeface("fonts/iran_sans.ttf");
        searchSlide.setDescription(getResources().getString(R.string.smart_search_long));
        searchSlide.setDescTypeface("fonts/iran_sans.ttf");
        searchSlide.setDescColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        searchSlide.setImageDrawable(R.drawable.ic_location_searching_intro);
        searchSlide.setBgColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.md_green_500, null));
        addSlide(AppIntroFragment.newInstance(searchSlide));

        suggestSlide = new SliderPage();
        suggestSlide.setTitle(getResources().getString(R.string.suggest_place));
        suggestSlide.setTitleColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        suggestSlide.setTitleTypeface("fonts/iran_sans.ttf");
        suggestSlide.setDescription(getResources().getString(R.string.suggest_place_long));
        suggestSlide.setDescTypeface("fonts/iran_sans.ttf");
        suggestSlide.setDescColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        suggestSlide.setImageDrawable(R.drawable.ic_pin_drop_intro);
        suggestSlide.setBgColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.md_red_400, null));
        addSlide(AppIntroFragment.newInstance(suggestSlide));

        // addPlaceSlide is a local, unlike the others, because nothing after onCreate refers to
        // it.
        SliderPage addPlaceSlide = new SliderPage();
        addPlaceSlide.setTitle(getResources().getString(R.string.add_place_to_pelak));
        addPlaceSlide.setTitleColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        addPlaceSlide.setTitleTypeface("fonts/iran_sans.ttf");
        addPlaceSlide.setDescription(getResources().getString(R.string.add_place_to_pelak_long));
        addPlaceSlide.setDescTypeface("fonts/iran_sans.ttf");
        addPlaceSlide.setDescColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        addPlaceSlide.setImageDrawable(R.drawable.ic_restaurant_menu_intro);
        addPlaceSlide.setBgColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.md_teal_500, null));
        addSlide(AppIntroFragment.newInstance(addPlaceSlide));

        // The Skip and Done labels reuse the slides' font and white colour so the buttons match
        // the text above them.
        setSkipText(getResources().getString(R.string.skip_text));
        setSkipTextTypeface("fonts/iran_sans.ttf");
        setColorSkipButton(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));

        setDoneText(getResources().getString(R.string.done_text));
        setDoneTextTypeface("fonts/iran_sans.ttf");
        setColorDoneText(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));

        // Shows the skip button and the next/done button and hides the status bar for the whole
        // intro.
        showSkipButton(true);
        setProgressButtonEnabled(true);
        showStatusBar(false);

        setNextArrowColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null));
        // The first colour is used for the selected indicator dot and the second, secondaryText,
        // for the unselected dots.
        setIndicatorColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.colorWhiteTextView, null),
                ResourcesCompat.getColor(getBaseContext().getResources(), R.color.secondaryText, null));

    }


    @Override
    public void onDonePressed(Fragment currentFragment) {
        // The library handler runs first, then the show_intro flag is saved. finish removes this
        // screen, so Back from MainActivity does not return to the intro.
        super.onDonePressed(currentFragment);
        PreferencesManager.getInstance(this).saveBoolean("show_intro", true);
        startActivity(new Intent(AppIntroActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skip behaves exactly like Done, with the same flag, the same target activity and the
        // same finish.
        super.onSkipPressed(currentFragment);
        PreferencesManager.getInstance(this).saveBoolean("show_intro", true);
        startActivity(new Intent(AppIntroActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        // Only forwards to the library; there is no per-slide handling.
        super.onSlideChanged(oldFragment, newFragment);
    }


    @Override
    public void setBackgroundColor(int backgroundColor) {
        // The null check covers a call that arrives before onCreate has created routingSlide. The
        // colour set is primaryText, the same value getDefaultBackgroundColor returns.
        if (routingSlide != null) {
            routingSlide.setBgColor(ResourcesCompat.getColor(getBaseContext().getResources(), R.color.primaryText, null));
        }
    }
}
