/*
 * Hosts the main screen, where a bottom tab bar swaps one fragment per tab into the content
 * container and records which tab is showing. The back button uses that recorded tab. On home it
 * exits only after two presses. On search it clears shown results through SearchRootFragment's
 * static fields. Otherwise it returns to the home tab. onCreate runs setupBottomBar, which sets
 * the static bottomBar that onBackPressed reads.
 */
package com.norletra.pelak.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import co.ronash.pushe.Pushe;

import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.fragment.FavoritePageFragment;
import com.norletra.pelak.view.fragment.HomePageFragment;
import com.norletra.pelak.view.fragment.SearchRootFragment;
import com.norletra.pelak.view.fragment.location.ParentLocationFragment;
import com.norletra.pelak.view.fragment.profile.ParentProfilePageFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends LanguageActivity {

    /**
     * Static so other classes can reach the bar. It refers to the view of the most recently
     * created MainActivity.
     */
    public static BottomBar bottomBar;

    /**
     * Index of the shown tab, from 0 for home through 4 for profile. The tab listener sets it and
     * onBackPressed reads it.
     */
    private int currentTab = 0;

    private void setupBottomBar () {
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Each selection builds a new fragment instance, so a tab's fragment state is not
                // kept when switching away and back.
                switch (tabId) {
                    case R.id.tab_home:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new HomePageFragment());
                        currentTab = 0;
                        break;
                    case R.id.tab_search:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new SearchRootFragment());
                        currentTab = 1;
                        break;
                    case R.id.tab_add_location:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new ParentLocationFragment());
                        currentTab = 2;
                        break;
                    case R.id.tab_favorite:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer,new FavoritePageFragment());
                        currentTab = 3;
                        break;
                    case R.id.tab_profile:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new ParentProfilePageFragment());
                        currentTab = 4;
                        break;
                }
                fragmentTransaction.commit();
            }
        });
    }

    private FragmentTransaction fragmentTransaction;

    /**
     * The order of checks matters. Home is tested first, then whether the bar is visible, and only
     * a hidden bar falls through to the default handling.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 0) {
            exitOnDoubleBack ();
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            // On the search tab with results shown, reset the search instead of switching tabs
            if (currentTab == 1 && SearchRootFragment.tagRecycler.getVisibility() != View.VISIBLE) {
                // A hidden tagRecycler means search results are showing. This branch restores the
                // ready state, empties the query, hides the no-result text and progress bar,
                // clears the results, shows the tags again and resets paging to page 1, all while
                // staying on the search tab.
                SearchRootFragment.searchState = SearchRootFragment.SEARCH_READY_STATE;
                SearchRootFragment.searchEditText.setText("");
                SearchRootFragment.noPlaceText.setVisibility(View.GONE);
                SearchRootFragment.progressBar.setVisibility(View.GONE);
                SearchRootFragment.placeAdapter.clear();
                SearchRootFragment.tagRecycler.setVisibility(View.VISIBLE);
                SearchRootFragment.page = 1;
            } else {
                // Any other tab returns to home, position 0, instead of leaving the activity.
                bottomBar.selectTabAtPosition(0, true);
            }
        } else {
            // With the bar hidden, the default back behavior applies.
            super.onBackPressed();
        }
    }

    boolean backPressedOnce = false;


    private void exitOnDoubleBack () {
        // A second press within 2000 ms of the first uses the default back behavior.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;

        Toast.makeText(MainActivity.this, "برای خروج دو بار برگشت را بزنید.", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a later press starts the count again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Pushe.initialize(this, true);
        setupBottomBar();
        PreferencesManager preferences = PreferencesManager.getInstance(this);
        // Writes show_intro as true every time this screen is created.
        preferences.saveBoolean("show_intro", true);
    }
}
