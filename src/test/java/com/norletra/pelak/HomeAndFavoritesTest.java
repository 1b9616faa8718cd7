/*
 * Drives MainActivity's home and favourites tabs under Robolectric against the server TestSupport
 * starts. Each test steers the two inputs the home rows depend on: the device location and the
 * hour. The hour is pinned by replacing the JVM's default time zone, which tearDown restores. One
 * test repoints the pelak.server system property at a local HttpServer, and later at that server
 * once stopped, restoring the property in finally blocks. Helpers wait by polling until the
 * recommendation loader is gone, then give the looper a second so adapters bind their cards. Cards
 * are found through findViewHolderForAdapterPosition, which needs that layout.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Home tab (HomePageFragment, its rows and cards) and the favourites tab (FavoritePageFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAndFavoritesTest {

    /**
     * ROWS and TITLES are parallel: index i is the offers, timing, buy or recommendation row and
     * its title, in that order.
     */
    private static final int[] ROWS = {R.id.recyclerViewOffers, R.id.recyclerViewTiming, R.id.recyclerViewBuy, R.id.recyclerViewRec};
    private static final int[] TITLES = {R.id.textViewOffer, R.id.textViewTiming, R.id.textViewBuy, R.id.textViewRec};

    /**
     * Read when the test instance is created, before any test replaces the default, so tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Kept so tests can pause, stop or destroy the activity, or resume it, later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The app reads the hour from the JVM's clock; a zone where it is now hour:30 pins it. */
    private static void atHour(int hour) {
        // now is the milliseconds since UTC midnight. The offset moves local time to hour:30, and
        // an offset beyond twelve hours is wrapped to the negative side. Example: at 05:10 UTC
        // (18,600,000 ms) with hour 20, 73,800,000 minus 18,600,000 gives 55,200,000, which is
        // over 43,200,000, so the offset becomes -31,200,000 (-8h40m). Local time is then 20:30.
        // The half hour keeps the pinned time away from an hour boundary.
        long now = new Date().getTime() % 86400000L;
        long offset = Math.floorMod(hour * 3600000L + 1800000L - now, 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "hour" + hour));
    }

    private void openHome() {
        // setup() runs create, start and resume at once, so the location checks and row loading
        // start before the test continues.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void homeNearTehran() {
        // The fix is set before the activity opens, so the first load can use it.
        TestSupport.gpsAt(35.70, 51.40);
        openHome();
        waitForRows();
    }

    private void waitForRows() {
        // Posted work runs first so the requests start. The wait then polls only on the
        // recommendation row's loader, and a further second lets the adapters lay out.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> main.findViewById(R.id.layoutLoadingRec).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View card(int row, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition gives null for a position not laid out, so a missing
        // card ends the test with a NullPointerException.
        return ((RecyclerView) main.findViewById(row)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the activity's whole window, including views outside the current tab.
        return text(activity.getWindow().getDecorView(), id);
    }

    private boolean iconBookmarked(View card) {
        ImageView icon = card.findViewById(R.id.save_place_imageView);
        // Drawables are compared by constant state, because getDrawable returns a new object each
        // call while drawables from one resource share their constant state.
        return icon.getDrawable().getConstantState().equals(main.getDrawable(R.drawable.ic_is_bookmark_24dp).getConstantState());
    }

    private static LocationManager locationManager() {
        return (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DetailActivity openDetail(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // A non-empty name means the detail page has filled in its place.
        TestSupport.waitFor(() -> text(detail, R.id.place_name_textView).length() > 0);
        return detail;
    }

    @Test
    public void homeRowsFilledByTagNearDevice() {
        // Pinned to 20:30, so the timing row shows the dinner offer, as checked below.
        atHour(20);
        homeNearTehran();
        // Card counts expected for the offers, timing, buy and recommendation rows around 35.70,
        // 51.40.
        int[] counts = {4, 3, 4, 4};
        for (int i = 0; i < ROWS.length; i++) {
            assertTrue(main.findViewById(TITLES[i]).isShown());
            assertTrue(main.findViewById(ROWS[i]).isShown());
            assertEquals(counts[i], ((RecyclerView) main.findViewById(ROWS[i])).getAdapter().getItemCount());
        }
        View first = card(R.id.recyclerViewOffers, 0);
        assertEquals("Cafe Lale", text(first, R.id.place_name_textView));
        assertEquals("Coffee and cakes", text(first, R.id.place_intro_textView));
        assertEquals("Sofreh Khaneh", text(card(R.id.recyclerViewOffers, 1), R.id.place_name_textView));
        assertEquals(main.getString(R.string.dinner_offer), text(main, R.id.textViewTiming));
        assertEquals("Sangak Bakery", text(card(R.id.recyclerViewBuy, 0), R.id.place_name_textView));
        assertEquals("Akbar Mashti Ice Cream", text(card(R.id.recyclerViewRec, 0), R.id.place_name_textView));
    }

    @Test
    public void timingRowFollowsTheHour() {
        TestSupport.gpsAt(35.70, 51.40);
        // hours and meals are parallel, and each meal value indexes titles and second. The pairs
        // sit either side of each switch: dinner holds at 3, breakfast starts at 4, lunch at 11,
        // evening at 15 and dinner again at 18.
        int[] hours = {3, 4, 10, 11, 14, 15, 17, 18}, meals = {0, 1, 1, 2, 2, 3, 3, 0};
        int[] titles = {R.string.dinner_offer, R.string.breakfast_offer, R.string.lunch_offer, R.string.evening_offer};
        // The expected second card of the timing row for each meal index.
        String[] second = {"Sofreh Khaneh", "Sangak Bakery", "Shandiz Restaurant", "Akbar Mashti Ice Cream"};
        for (int i = 0; i < hours.length; i++) {
            atHour(hours[i]);
            openHome();
            waitForRows();
            int meal = meals[i];
            assertEquals("hour " + hours[i], main.getString(titles[meal]), text(main, R.id.textViewTiming));
            assertEquals("hour " + hours[i], second[meal], text(card(R.id.recyclerViewTiming, 1), R.id.place_name_textView));
            // Each round's activity is torn down before the next one opens under a new zone.
            controller.pause().stop().destroy();
        }
    }

    /** An empty row, a row the server fails and an unreachable server: hidden with their titles; the chain still goes on. */
    @Test
    public void emptyOrFailedRowsAreHidden() throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers every path and reads the tag from the decoded query string.
        fake.createContext("/", exchange -> {
            String tag = exchange.getRequestURI().getQuery();
            // Any query without one of the three named tags gets status 500, though the body is
            // still the empty-list JSON.
            boolean fail = !tag.contains("ویژه") && !tag.contains("محبوبترین") && !tag.contains("پیشنهاد");
            // Only the second named tag gets a place, a single one with id 7. The other two named
            // tags return 200 with an empty list.
            String places = tag.contains("محبوبترین") ? "{\"id\":7,\"name\":\"Only One\",\"intro\":\"x\"}" : "";
            byte[] body = ("{\"status\":200,\"data\":{\"places\":[" + places + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fake.start();
        // server holds the configured address to restore. stopped holds the fake's address, which
        // nothing answers once fake.stop(0) has run.
        String server = System.getProperty("pelak.server"), stopped = "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
        System.setProperty("pelak.server", stopped);
        try {
            homeNearTehran();
        } finally {
            System.setProperty("pelak.server", server);
            fake.stop(0);
        }
        // Only the buy row, index 2, has a place, so it alone shows. The empty row and the failed
        // rows are hidden along with their titles.
        boolean[] shown = {false, false, true, false};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(shown[i], main.findViewById(TITLES[i]).isShown());
            assertEquals(shown[i], main.findViewById(ROWS[i]).isShown());
        }
        assertEquals("Only One", text(card(R.id.recyclerViewBuy, 0), R.id.place_name_textView));

        // Second pass against the stopped fake: every request fails to connect, and none of the
        // four titles is shown.
        System.setProperty("pelak.server", stopped);
        try {
            homeNearTehran();
        } finally {
            System.setProperty("pelak.server", server);
        }
        for (int title : TITLES) assertFalse(main.findViewById(title).isShown());
    }

    @Test
    public void gpsOffUsesFallbackPoint() {
        // With GPS disabled, opening home shows the dialog asking to turn it on.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openHome();
        assertEquals(main.getString(R.string.turn_on_gps_home), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the location source settings.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back from the settings with GPS still off: asked again; now without GPS.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the second ask gives the no-location toast and a load from the fallback point.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.not_get_your_location), ShadowToast.getTextOfLatestToast());
        waitForRows();
        // Sorted from 0,0, not from Tehran:
        assertEquals("Milad Tower", text(card(R.id.recyclerViewOffers, 1), R.id.place_name_textView));
        // The add button still opens the form after the fallback.
        main.findViewById(R.id.buttonAddPlace).performClick();
        TestSupport.next(main, AddLocationActivity.class);
    }

    @Test
    public void cancellingLocationDialogUsesFallbackPoint() {
        TestSupport.gpsAt(35.70, 51.40);
        // Neither provider has a last known location. Cancelling the dialog that follows, without
        // pressing a button, must also lead to the fallback.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        openHome();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.not_get_your_location), ShadowToast.getTextOfLatestToast());
        waitForRows();
        assertEquals("Milad Tower", text(card(R.id.recyclerViewOffers, 1), R.id.place_name_textView));
    }

    @Test
    public void locationGrantedInPromptLoadsRows() {
        TestSupport.gpsAt(35.70, 51.40);
        // Both location permissions are denied at start, so the activity asks for them.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openHome();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Robolectric does not answer the request itself. The permissions are granted on the
        // shadow application and the result is delivered to the activity by hand.
        shadowOf(TestSupport.app()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForRows();
        // After the grant no dialog is left showing, and the offers row follows the Tehran order.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sofreh Khaneh", text(card(R.id.recyclerViewOffers, 1), R.id.place_name_textView));
    }

    /** The view made anew (detach and attach): after the fallback, then after a fix; GPS updates end with each view. */
    @Test
    public void recreatedViewLoadsRowsAgain() {
        // Starts on the fallback with GPS off and the dialog declined, then sets a fix before the
        // view is made anew.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openHome();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitForRows();
        TestSupport.gpsAt(35.70, 51.40);
        // The home fragment is the one held in contentContainer.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        for (int round = 0; round < 2; round++) {
            // commitNow runs the detach at once, and the GPS listener must be gone along with the
            // view.
            main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
            assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
            main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
            waitForRows();
            assertEquals("Sofreh Khaneh", text(card(R.id.recyclerViewOffers, 1), R.id.place_name_textView));
            assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerViewRec)).getAdapter().getItemCount());
            // Each live view holds exactly one listener, so two rounds show that listeners do not
            // pile up.
            assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        }
    }

    @Test
    public void offlineShowsInternetToast() {
        TestSupport.gpsAt(35.70, 51.40);
        // With no active network, the internet toast appears and the offers loader stays on
        // screen.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_internet_text), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.layoutLoadingOffers).isShown());
    }

    @Test
    public void addPlaceButtonsOpenForm() {
        TestSupport.gpsAt(35.70, 51.40);
        openHome();
        // buttonAddPlace and imageButtonAddPlace both start the form.
        main.findViewById(R.id.buttonAddPlace).performClick();
        TestSupport.next(main, AddLocationActivity.class);
        main.findViewById(R.id.imageButtonAddPlace).performClick();
        TestSupport.next(main, AddLocationActivity.class);
    }

    @Test
    public void cardOpensPlaceAndBookmarkMadeThereShowsOnReturn() {
        homeNearTehran();
        card(R.id.recyclerViewRec, 0).performClick();
        // The card starts DetailActivity for result with the place as JSON under "item". Plate
        // 1006 is the place checked just below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1006", new Gson().fromJson(started.intent.getStringExtra("item"), Place.class).getPlate());

        DetailActivity detail = openDetail(started.intent);
        assertEquals("Akbar Mashti Ice Cream", text(detail, R.id.place_name_textView));
        detail.findViewById(R.id.bookmarkPlace_imageButton).performClick();
        // The detail page is finished and its result handed back by hand, after which only the
        // first card shows the bookmark icon.
        detail.finish();
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(iconBookmarked(card(R.id.recyclerViewRec, 0)));
        assertFalse(iconBookmarked(card(R.id.recyclerViewRec, 1)));
    }

    @Test
    public void shareBuildsTextWithPlaceDetails() {
        homeNearTehran();
        card(R.id.recyclerViewOffers, 0).findViewById(R.id.share_place_imageView).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the name, a blank line, the plate label and plate 1001. It holds
        // the labelled phone and website, ends with the place link and contains no "<".
        assertTrue(shared, shared.startsWith("Cafe Lale\n\n" + main.getString(R.string.pelak_quotation_text) + "1001\n\n"));
        assertTrue(shared, shared.contains(main.getString(R.string.phone_quotation_text) + "02166000001"));
        assertTrue(shared, shared.contains(main.getString(R.string.website_quotation_text) + "cafelale.example"));
        assertTrue(shared, shared.endsWith("http://places.example/place/1001"));
        assertFalse(shared, shared.contains("<"));
    }

    @Test
    public void bookmarkOnCardStoredOnDevice() {
        homeNearTehran();
        // PlaceDbHelper reads the store on the device, where the first offer card is saved under
        // place id 1.
        PlaceDbHelper store = new PlaceDbHelper(TestSupport.app());
        card(R.id.recyclerViewOffers, 0).findViewById(R.id.save_place_imageView).performClick();
        assertTrue(store.isBookmarked(1));
        assertTrue(iconBookmarked(card(R.id.recyclerViewOffers, 0)));

        // A second tap on the same icon removes the bookmark, so the icon toggles.
        card(R.id.recyclerViewOffers, 0).findViewById(R.id.save_place_imageView).performClick();
        assertFalse(store.isBookmarked(1));
        assertFalse(iconBookmarked(card(R.id.recyclerViewOffers, 0)));
    }

    @Test
    public void favoritesListBookmarksWithPhoneAndRoute() {
        homeNearTehran();
        card(R.id.recyclerViewOffers, 0).findViewById(R.id.save_place_imageView).performClick();
        // Bottom bar child 3 is the favourites tab.
        MainActivity.bottomBar.getChildAt(3).performClick();
        View row = card(R.id.bookmark_recycler, 0);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.bookmark_recycler)).getAdapter().getItemCount());
        assertEquals("Cafe Lale", text(row, R.id.title));
        assertEquals("Coffee and cakes", text(row, R.id.address));
        assertFalse(main.findViewById(R.id.no_bookmark_textView).isShown());

        // Phone and route each ask first, and the positive button starts the call or map intent.
        row.findViewById(R.id.phone).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:02166000001", shadowOf(main).getNextStartedActivity().getDataString());

        row.findViewById(R.id.route).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The route runs from the device's 35.7,51.4 to Cafe Lale at 35.7012,51.401.
        assertEquals("http://maps.google.com/maps?saddr=35.7,51.4&daddr=35.7012,51.401", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void favoriteRemovedInPlacePageIsGoneOnReturn() {
        homeNearTehran();
        MainActivity.bottomBar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing bookmarked yet, the favourites tab shows its empty text.
        assertTrue(main.findViewById(R.id.no_bookmark_textView).isShown());

        // Child 0 returns to home, whose rows are loaded again before the buy card is bookmarked.
        MainActivity.bottomBar.getChildAt(0).performClick();
        waitForRows();
        card(R.id.recyclerViewBuy, 0).findViewById(R.id.save_place_imageView).performClick();
        MainActivity.bottomBar.getChildAt(3).performClick();
        card(R.id.bookmark_recycler, 0).performClick();
        DetailActivity detail = openDetail(shadowOf(main).getNextStartedActivity());
        assertEquals("Sangak Bakery", text(detail, R.id.place_name_textView));
        detail.findViewById(R.id.bookmarkPlace_imageButton).performClick();
        detail.finish();
        // Pausing and resuming the activity brings it back from the place page. After that the
        // list is empty and the empty text shows again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.bookmark_recycler)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.no_bookmark_textView).isShown());
    }
}
