/*
 * Robolectric tests follow startup from SplashScreenActivity through the GPS and permission
 * checks, the language dialog and the intro slides into MainActivity. They then check the
 * bottom-bar tabs and the Back key. Main-looper time is advanced by hand with idleSeconds, so the
 * splash's delayed steps happen at known points. The language dialog appears between one and two
 * seconds after going on. Several tests launch the splash more than once, and later launches see
 * the preferences and permissions left by earlier ones. Tabs are found by label text, in whatever
 * language the activity shows.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.activity.AppIntroActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.activity.SplashScreenActivity;
import com.norletra.pelak.view.fragment.FavoritePageFragment;
import com.norletra.pelak.view.fragment.HomePageFragment;
import com.norletra.pelak.view.fragment.SearchRootFragment;
import com.norletra.pelak.view.fragment.location.ParentLocationFragment;
import com.norletra.pelak.view.fragment.profile.ParentProfilePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

    /**
     * The order matters: assertArrayEquals compares request order, and index 0 and 1 are the
     * location permissions, 2 the storage one.
     */
    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static SplashScreenActivity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static void idleSeconds(int seconds) {
        // idleFor moves the main-looper clock forward and runs every task due within that span.
        // Zero seconds runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean languageDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Farsi option view marks the language dialog and tells it apart from the GPS dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.farsi_lang_textView) != null;
    }

    private static void gpsOff() {
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is turned off. The network provider keeps its state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        // Idling lets the fragment transactions triggered by Back finish before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tab(MainActivity main, String title) {
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            // A bar item's last child is taken as its label and compared with the given text.
            if (title.contentEquals(((TextView) item.getChildAt(item.getChildCount() - 1)).getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No item had that label, for example because the activity is showing another language.
        throw new AssertionError("no tab " + title);
    }

    private static void tab(MainActivity main, int title) {
        tab(main, main.getString(title));
    }

    @Test
    public void gpsOffDialogOffersSettingsOrGoingOnWithoutAskingPermissions() {
        gpsOff();
        SplashScreenActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.turn_on_gps_splash),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No permission is asked while the GPS dialog is up.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // The negative button carries on without GPS. The language dialog follows after more than
        // one second but within two.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleSeconds(1);
        assertFalse(languageDialogShown());
        idleSeconds(1);
        assertTrue(languageDialogShown());

        SplashScreenActivity again = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleSeconds(0);
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // Even a canceled return from the settings carries on to the language dialog.
        shadowOf(again).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idleSeconds(2);
        assertTrue(languageDialogShown());
    }

    @Test
    public void gpsOnAsksPermissionsGrantedGoesOnRefusedCloses() {
        TestSupport.gpsAt(35.70, 51.40);
        // All permissions are denied, so the splash must ask for all three together with request
        // code 200.
        shadowOf(TestSupport.app()).denyPermissions(ASKED);
        SplashScreenActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);
        shadowOf(TestSupport.app()).grantPermissions(ASKED);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for each one.
        splash.onRequestPermissionsResult(200, ASKED, new int[3]);
        idleSeconds(2);
        assertTrue(languageDialogShown());

        shadowOf(TestSupport.app()).denyPermissions(ASKED);
        SplashScreenActivity refused = launch();
        // -1 is PERMISSION_DENIED. Refusing everything finishes the splash.
        refused.onRequestPermissionsResult(200, ASKED, new int[]{-1, -1, -1});
        assertTrue(refused.isFinishing());
        // location without storage goes on, as the startup check lets a later start do
        SplashScreenActivity located = launch();
        shadowOf(TestSupport.app()).grantPermissions(ASKED[0], ASKED[1]);
        // Granting location and denying storage lets the splash carry on.
        located.onRequestPermissionsResult(200, ASKED, new int[]{0, 0, -1});
        assertFalse(located.isFinishing());
        idleSeconds(2);
        assertTrue(languageDialogShown());
        // once any one of them is held, nothing is asked
        SplashScreenActivity held = launch();
        assertNull(shadowOf(held).getLastRequestedPermission());
    }

    @Test
    public void backDuringTheWaitGoesNoFurther() {
        TestSupport.gpsAt(35.70, 51.40);
        SplashScreenActivity splash = launch();
        // Back during the splash wait stops the flow: no language dialog appears and no activity
        // starts.
        splash.onBackPressed();
        idleSeconds(2);
        assertFalse(languageDialogShown());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void farsiShowsPersianIntroAndMainAndSkippedIntroIsNotShownAgain() {
        TestSupport.gpsAt(35.70, 51.40);
        SplashScreenActivity splash = launch();
        idleSeconds(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.farsi_lang_textView).performClick();
        // Choosing Farsi stores language id 1, and the intro receives the same value as its
        // lang_type extra.
        assertEquals(1, PreferencesManager.getInstance(splash).getInt("language_id"));
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        assertEquals(1, intro.getIntent().getIntExtra("lang_type", -1));
        View slides = intro.getWindow().getDecorView();
        // clickText on a Persian title proves the slide is shown in Persian.
        TestSupport.clickText(slides, "مسیریابی آسان"); // shown, in Persian
        TestSupport.clickText(slides, "رد کردن");
        MainActivity main = TestSupport.next(intro, MainActivity.class).get();
        assertEquals(HomePageFragment.class, shown(main).getClass());
        tab(main, "جستجو");
        assertEquals(SearchRootFragment.class, shown(main).getClass());

        // The second launch skips the language dialog and goes straight to MainActivity.
        SplashScreenActivity second = launch();
        idleSeconds(2);
        assertFalse(languageDialogShown());
        TestSupport.next(second, MainActivity.class);
    }

    @Test
    public void introHasFourSlidesAndDoneOpensMain() {
        TestSupport.gpsAt(35.70, 51.40);
        SplashScreenActivity splash = launch();
        idleSeconds(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.eng_lang_textView).performClick();
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        View root = intro.getWindow().getDecorView();
        int[] titles = {R.string.easy_routing, R.string.smart_search, R.string.suggest_place, R.string.add_place_to_pelak};
        // Each slide title is clicked in turn, and the arrow advances between slides. The last
        // slide has no arrow; Done closes it.
        for (int i = 0; i < titles.length; i++) {
            TestSupport.clickText(root, intro.getString(titles[i]));
            if (i < titles.length - 1) {
                TestSupport.clickText(root, "\u2192");
            }
        }
        TestSupport.clickText(root, intro.getString(R.string.done_text));
        assertTrue(intro.isFinishing());
        // Finishing the intro stores show_intro as true.
        assertTrue(PreferencesManager.getInstance(intro).getBoolean("show_intro"));
        TestSupport.next(intro, MainActivity.class);
    }

    @Test
    @Config(qualifiers = "fa")
    public void defaultLanguageFollowsThePersianSystem() {
        TestSupport.gpsAt(35.70, 51.40);
        SplashScreenActivity splash = launch();
        idleSeconds(2);
        // The default option stores language id 0 and sets show_lang. On a Persian system the
        // labels are then Persian.
        ShadowDialog.getLatestDialog().findViewById(R.id.default_lang_textView).performClick();
        assertEquals(0, PreferencesManager.getInstance(splash).getInt("language_id"));
        assertTrue(PreferencesManager.getInstance(splash).getBoolean("show_lang"));
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        TestSupport.clickText(intro.getWindow().getDecorView(), "رد کردن");
        MainActivity main = TestSupport.next(intro, MainActivity.class).get();
        tab(main, "پروفایل");
        assertEquals(ParentProfilePageFragment.class, shown(main).getClass());
    }

    @Test
    @Config(qualifiers = "fa")
    public void englishChosenOnAPersianSystemShowsEnglish() {
        TestSupport.gpsAt(35.70, 51.40);
        SplashScreenActivity splash = launch();
        idleSeconds(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.eng_lang_textView).performClick();
        AppIntroActivity intro = TestSupport.next(splash, AppIntroActivity.class).get();
        // Choosing English on a Persian system gives the English Skip and Search labels.
        TestSupport.clickText(intro.getWindow().getDecorView(), "Skip");
        tab(TestSupport.next(intro, MainActivity.class).get(), "Search");
    }

    @Test
    public void fiveTabsEachShowTheirPageHomeFirst() {
        TestSupport.gpsAt(35.70, 51.40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomePageFragment.class, shown(main).getClass());
        tab(main, R.string.tab_search_title);
        assertEquals(SearchRootFragment.class, shown(main).getClass());
        // tagRecycler is a static field of SearchRootFragment, read here directly.
        assertTrue(SearchRootFragment.tagRecycler.isShown());
        tab(main, R.string.tab_add_location_title);
        assertEquals(ParentLocationFragment.class, shown(main).getClass());
        // The location tab holds a map child fragment in main_map_frameLayout.
        assertTrue(shown(main).getChildFragmentManager().findFragmentById(R.id.main_map_frameLayout) != null);
        tab(main, R.string.tab_favorite_title);
        assertEquals(FavoritePageFragment.class, shown(main).getClass());
        // With no bookmarks saved, the favourites tab shows its empty text.
        assertTrue(main.findViewById(R.id.no_bookmark_textView).isShown());
        tab(main, R.string.tab_profile_title);
        assertEquals(ParentProfilePageFragment.class, shown(main).getClass());
        tab(main, R.string.tab_home_title);
        assertEquals(HomePageFragment.class, shown(main).getClass());
    }

    /** With coarse location only, the home and search tabs each follow the network provider. */
    @Test
    public void coarseLocationOnlyTabsFollowTheNetwork() {
        TestSupport.gpsAt(35.70, 51.40);
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int title : new int[]{R.string.tab_home_title, R.string.tab_search_title}) {
            tab(main, title);
            // The tab title id is the assertion message, naming the tab that failed. After each
            // tab there must be no GPS listener and exactly one network listener.
            assertTrue(title + "", shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            assertEquals(title + "", 1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        }
    }

    @Test
    public void backOnHomeLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        // The default language is Persian, so the first Back shows the Persian exit toast.
        assertEquals("برای خروج دو بار برگشت را بزنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Three seconds is longer than the two-second window, so the next Back counts as a first
        // press again.
        idleSeconds(3);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnSearchResultsShowsTagsThenOtherTabsGoHome() {
        TestSupport.gpsAt(35.70, 51.40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.string.tab_search_title);
        // One second gives the tag grid time to lay out its cells before tagItem searches them.
        idleSeconds(1);
        tagItem(SearchRootFragment.tagRecycler, "coffee shop").performClick();
        // placeAdapter is static and stays null until a search has run, hence the null check
        // before the count.
        TestSupport.waitFor(() -> SearchRootFragment.placeAdapter != null && SearchRootFragment.placeAdapter.getItemCount() > 0);
        assertTrue(main.findViewById(R.id.search_recycler).isShown());
        // Back with results shown brings back the tags and an empty query, and stays on the search
        // tab.
        back(main);
        assertEquals(SearchRootFragment.class, shown(main).getClass());
        assertTrue(SearchRootFragment.tagRecycler.isShown());
        assertEquals("", SearchRootFragment.searchEditText.getText().toString());
        // A second Back leaves search for home.
        back(main);
        assertEquals(HomePageFragment.class, shown(main).getClass());

        tab(main, R.string.tab_favorite_title);
        // Back on the favourites tab goes home instead of closing the app.
        back(main);
        assertEquals(HomePageFragment.class, shown(main).getClass());
        assertFalse(main.isFinishing());
    }

    private static View tagItem(ViewGroup grid, String name) {
        // Only children already laid out in the grid are searched, so a tag that is off screen
        // raises the AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tag_name_textView)).getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + name);
    }
}
