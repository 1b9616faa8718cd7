/*
 * Robolectric tests that open MainActivity's third bottom-bar tab and check the map fragment's
 * own-location and place markers, its category chip strip and its strip of place cards. Each test
 * first sets GPS state or a fix through TestSupport, then calls openTab or openMap, which build
 * the activity and fill the view fields that every later helper reads, so one of them must run
 * first. The touch helpers send real MotionEvents and then advance the main looper so that
 * snapping, marker updates and map moves finish before assertions. Tests that need paged data
 * point the server property at spotsServer with useServer and restore the old value in finally.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.fragment.HomePageFragment;
import com.norletra.pelak.view.fragment.location.MapFragment;
import com.norletra.pelak.view.fragment.location.ParentLocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import stubserver.PelakServer;

/** The map tab of MainActivity: ParentLocationFragment and its MapFragment. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Base URL of the 35-place server, kept static so its temp file and server are built once and
     * shared by every test in the run that asks for it.
     */
    private static String spots;
    /**
     * Set by openTab; parent is the tab's fragment, whose child fragment manager holds the map
     * fragment.
     */
    private MainActivity main;
    private ParentLocationFragment parent;
    /**
     * These three stay null when openTab finds no map fragment, as while permissions are still
     * pending.
     */
    private MapView mapView;
    private RecyclerView chips;
    private RecyclerView cards;

    /**
     * Returns the manager so a test can later simulate fixes on it or inspect its registered
     * listeners.
     */
    private static LocationManager gps(boolean on) {
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return manager;
    }

    /**
     * setup() takes the activity to resumed, and idling for zero seconds runs the fragment
     * transaction the tab click posted. Returns null, leaving the view fields unset, when no map
     * fragment is attached yet.
     */
    private View openTab() {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.bottomBar.getChildAt(2).performClick();
        idle(0);
        parent = (ParentLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        MapFragment map = (MapFragment) parent.getChildFragmentManager().findFragmentById(R.id.main_map_frameLayout);
        if (map == null) {
            return null;
        }
        mapView = map.getView().findViewById(R.id.mapView);
        // Keeps osmdroid from fetching tiles over the network during the test.
        mapView.setUseDataConnection(false);
        chips = map.getView().findViewById(R.id.category_recycler);
        cards = map.getView().findViewById(R.id.places_recycler);
        return map.getView();
    }

    /** The device at 35.70,51.40, the seed data's centre. */
    private View openMap() {
        TestSupport.gpsAt(35.70, 51.40);
        View map = openTab();
        // Cards are loaded asynchronously, so the fix must be in place before the tab opens.
        waitForCards();
        return map;
    }

    private void waitForCards() {
        // Waits for at least one card, then idles two seconds so the markers and camera move that
        // follow the load are in place.
        TestSupport.waitFor(() -> cards.getAdapter().getItemCount() > 0);
        idle(2);
    }

    /**
     * Runs main-looper tasks due within that much simulated time; zero runs only what is already
     * due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A finger down at (x0,y), moved in steps to (x1,y), held still, and lifted. */
    private static void touch(View view, float x0, float x1, float y, int steps) {
        // All events share down time t and move events come 20 ms apart. With steps = 0 the loop
        // is skipped, giving down, one still move and up: a tap. For swipeCards (300 to 20, 10
        // steps) x goes 272, 244, ... 20 over t+20..t+200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y, 0));
        }
        // A still move 200 ms after the last step, so the finger rests before lifting and the
        // gesture ends as a slow drag rather than a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 200, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 210, MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the snap scroll and whatever it triggers on the map run out.
        idle(2);
    }

    /** A slow swipe of about one card to the left. */
    private void swipeCards() {
        // A 280 px leftward drag at y 20, inside the card strip.
        touch(cards, 300, 20, 20, 10);
    }

    private void tapChip(int position) {
        // getLeft is in the strip's own coordinates, matching the events sent to it; getChildAt
        // indexes laid-out children, which match adapter positions only while the strip is
        // unscrolled.
        float x = chips.getChildAt(position).getLeft() + 10;
        touch(chips, x, x, 10, 0);
    }

    private void tapMarker(Marker marker) {
        // Drawing into an off-screen bitmap makes osmdroid work out which markers are on screen,
        // which isDisplayed reports; the projection then gives the marker's pixel position.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(marker.isDisplayed());
        Point point = mapView.getProjection().toPixels(marker.getPosition(), null);
        // Three pixels above the anchor point so the tap falls inside the icon, which osmdroid
        // draws above its position by default.
        touch(mapView, point.x, point.x, point.y - 3, 0);
    }

    private Marker marker(int index) {
        // Tests rely on index 0 being the own-location marker and later indices following the card
        // order.
        return (Marker) mapView.getOverlays().get(index);
    }

    private boolean shows(int index, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so this tells which icon
        // a marker was given without comparing pixels.
        return marker(index).getIcon().getConstantState() == ResourcesCompat.getDrawable(main.getResources(), drawable, null).getConstantState();
    }

    private static void assertAt(double latitude, double longitude, IGeoPoint point) {
        // Tolerance of 1e-4 degrees, roughly ten metres.
        assertEquals(latitude, point.getLatitude(), 1e-4);
        assertEquals(longitude, point.getLongitude(), 1e-4);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View card(int position) {
        // Only works for cards currently laid out; otherwise the holder is null and the test fails
        // with an exception.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The one card wholly in sight, where the snap leaves the chosen one. */
    private String snappedCard() {
        // The loop has no bound; if no child fits wholly in the strip, getChildAt eventually
        // returns null and the test fails.
        for (int i = 0; ; i++) {
            View card = cards.getChildAt(i);
            if (card.getLeft() >= 0 && card.getRight() <= cards.getWidth()) {
                return text(card, R.id.title);
            }
        }
    }

    private int chipColour(int position) {
        return ((TextView) chips.getChildAt(position).findViewById(R.id.title)).getCurrentTextColor();
    }

    private static AlertDialog press(int button) {
        // Returns the dialog so callers can check whether it still shows or read its message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    private static String useServer(String url) {
        TestSupport.startServer();
        // setProperty returns the previous URL, which callers keep and pass back in finally to
        // restore the server.
        return (String) System.getProperties().setProperty("pelak.server", url);
    }

    /** A server whose only places are 35 of category 19, 111 m apart going north from 35.70,51.40. */
    private static String spotsServer() throws Exception {
        // Place i has id i, pelak 3000+i and latitude 35.70+i*0.001 printed to three places, so
        // i=1 gives 35.701 and i=35 gives 35.735. Locale.US keeps the decimal separator a dot.
        if (spots == null) {
            StringBuilder json = new StringBuilder("{\"users\":[],\"comments\":[],\"places\":[");
            for (int i = 1; i <= 35; i++) {
                json.append(i > 1 ? "," : "").append(String.format(Locale.US, "{\"id\":%d,\"pelak\":\"%d\",\"name\":\"Spot %d\",\"intro\":\"-\","
                        + "\"address\":\"-\",\"latitude\":\"%.3f\",\"longitude\":\"51.4\",\"categories\":[19]}", i, 3000 + i, i, 35.70 + i * 0.001));
            }
            File data = File.createTempFile("spots", ".json");
            Files.write(data.toPath(), json.append("]}").toString().getBytes("UTF-8"));
            // The data path is set only while the server starts and is cleared afterwards, so
            // servers started later use their default data; the port is read back from the started
            // server rather than fixed.
            System.setProperty("pelak.data", data.getPath());
            spots = "http://127.0.0.1:" + PelakServer.start(0).port() + "/";
            System.clearProperty("pelak.data");
        }
        return spots;
    }

    @Test
    public void gpsOffAsksForSettingsAndGoesHomeOrCancels() {
        // With GPS off the tab asks to turn it on; the positive button opens location settings and
        // the tab falls back to the home page.
        gps(false);
        openTab();
        assertEquals(main.getString(R.string.check_gps_text), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(HomePageFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());

        // Reopening the tab asks again; the negative button dismisses the dialog, leaves no map
        // fragment, and makes the add button start nothing.
        MainActivity.bottomBar.getChildAt(2).performClick();
        idle(0);
        parent = (ParentLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertTrue(parent.getChildFragmentManager().getFragments().isEmpty());
        parent.getView().findViewById(R.id.add_location).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionsAskedAndAnyRefusalClosesTheApp() {
        gps(true);
        String[] three = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The three permissions are requested before any map fragment exists, so openTab returns
        // null.
        assertNull(openTab());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(three, request.requestedPermissions);
        shadowOf(TestSupport.app()).grantPermissions(three[0], three[1]);
        // The third result is denied (-1), and a single refusal is enough to finish the activity.
        main.onRequestPermissionsResult(request.requestCode, three, new int[]{0, 0, -1});
        assertTrue(main.isFinishing());

        // A fresh activity; new int[3] is all zeros, meaning every permission is granted, and the
        // fix is set first so the map can be built.
        openTab();
        request = shadowOf(main).getLastRequestedPermission();
        TestSupport.gpsAt(35.70, 51.40);
        main.onRequestPermissionsResult(request.requestCode, three, new int[3]);
        idle(0);
        assertFalse(main.isFinishing());
        assertNotNull(parent.getChildFragmentManager().findFragmentById(R.id.main_map_frameLayout));
    }

    @Test
    public void fixShowsOwnMarkerChipsAndNearestPlacesOfFirstChip() {
        openMap();
        // Fifteen categories; only the first chip starts highlighted in the accent colour.
        assertEquals(15, chips.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.tourism_cat_text), text(chips.getChildAt(0), R.id.title));
        assertEquals(main.getResources().getColor(R.color.colorAccentDark), chipColour(0));
        assertEquals(main.getResources().getColor(R.color.md_grey_900), chipColour(1));

        // The own marker plus three places of the first category, with the nearest place's marker
        // selected and the card's address field showing its distance to the device.
        assertEquals(4, mapView.getOverlays().size());
        assertAt(35.70, 51.40, marker(0).getPosition());
        assertTrue(shows(0, R.drawable.my_location_icon_5));
        assertAt(35.711, 51.392, marker(1).getPosition());
        assertAt(35.68, 51.421, marker(2).getPosition());
        assertTrue(shows(1, R.drawable.ic_selected_location));
        assertTrue(shows(2, R.drawable.ic_normal_location));
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Laleh Park", text(card(0), R.id.title));
        assertEquals("1/42 " + main.getString(R.string.distance_to_me_cat_text), text(card(0), R.id.address));
    }

    @Test
    public void offlineShowsNoDataPanelAndRetryLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the tab see no connection; the old info is kept so it can be
        // restored before the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.gpsAt(35.70, 51.40);
        View map = openTab();
        assertEquals(View.VISIBLE, map.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.data).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        map.findViewById(R.id.accept).performClick();
        waitForCards();
        assertEquals(View.VISIBLE, map.findViewById(R.id.data).getVisibility());
        assertEquals(15, chips.getAdapter().getItemCount());
        assertEquals("Laleh Park", text(card(0), R.id.title));
    }

    @Test
    public void chipShowsItsCategory() {
        openMap();
        // The third chip's category has two places, so three overlays: the own marker and two
        // place markers.
        tapChip(2);
        TestSupport.waitFor(() -> cards.getAdapter().getItemCount() == 2);
        idle(2);
        assertEquals(main.getResources().getColor(R.color.colorAccentDark), chipColour(2));
        assertEquals("Laleh Park", text(card(0), R.id.title));
        assertEquals("Azadi Sport Complex", text(card(1), R.id.title));
        assertEquals(3, mapView.getOverlays().size());
        assertAt(35.724, 51.275, marker(2).getPosition());
    }

    @Test
    public void swipeHighlightsSnappedCardsMarkerAndMapFollowsThenMyLocationRecentres() {
        View map = openMap();
        // One slow swipe snaps the second card into view, moves the selected icon to its marker
        // (index 2) and centres the map on that place.
        swipeCards();
        assertEquals("Golestan Palace", snappedCard());
        assertTrue(shows(2, R.drawable.ic_selected_location));
        assertTrue(shows(1, R.drawable.ic_normal_location));
        assertAt(35.68, 51.421, mapView.getMapCenter());

        // The my-location button centres the map back on the device's fix.
        map.findViewById(R.id.my_location).performClick();
        idle(2);
        assertAt(35.70, 51.40, mapView.getMapCenter());
    }

    @Test
    public void moreCardsLoadAsTheStripScrolls() throws Exception {
        String server = useServer(spotsServer());
        try {
            openMap();
            // The first page holds 30 of the 35 places, and since the stub places have no phone
            // the phone button is hidden.
            assertEquals(30, cards.getAdapter().getItemCount());
            assertEquals(View.GONE, card(0).findViewById(R.id.phone).getVisibility());
            // Swipes until the next page arrives; the cap of 40 ends the loop if it never does.
            for (int i = 0; i < 40 && cards.getAdapter().getItemCount() == 30; i++) {
                swipeCards();
            }
            TestSupport.waitFor(() -> cards.getAdapter().getItemCount() == 35);
            // Ten more swipes reach the end of the strip, where the farthest place from the
            // device, Spot 35, is snapped.
            for (int i = 0; i < 10; i++) {
                swipeCards();
            }
            assertEquals("Spot 35", snappedCard());
        } finally {
            useServer(server);
        }
    }

    @Test
    public void markerTapBringsItsCardAndOwnMarkerSaysItIsYou() {
        openMap();
        // The second chip has more than three places; zooming to 14 puts the markers on screen so
        // they can be tapped.
        tapChip(1);
        TestSupport.waitFor(() -> cards.getAdapter().getItemCount() > 3);
        idle(2);
        mapView.getController().setZoom(14.0);
        // Tapping the device's own marker only shows a toast.
        tapMarker(marker(0));
        assertEquals(main.getString(R.string.your_location), ShadowToast.getTextOfLatestToast());

        // Tapping a place marker snaps its card, selects its icon and centres the map on it.
        tapMarker(marker(3));
        assertEquals("Akbar Mashti Ice Cream", snappedCard());
        assertTrue(shows(3, R.drawable.ic_selected_location));
        assertAt(35.696, 51.406, mapView.getMapCenter());
    }

    @Test
    public void cardOpensPlaceAndItsPhoneAndRouteAskFirst() {
        openMap();
        // The card hands the whole place to DetailActivity as JSON in the item extra.
        card(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("item").contains("\"name\":\"Laleh Park\""));

        // Phone and route both ask first: the negative button shows the place's name in the
        // message and starts nothing, the positive one starts a view intent.
        card(0).findViewById(R.id.phone).performClick();
        assertEquals(main.getString(R.string.contact_with_text) + "Laleh Park",
                text(press(DialogInterface.BUTTON_NEGATIVE).getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(main).getNextStartedActivity());
        card(0).findViewById(R.id.phone).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02166000009", dial.getDataString());

        card(0).findViewById(R.id.route).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The route URL joins the device's fix as start and the place as destination.
        assertEquals("http://maps.google.com/maps?saddr=35.7,51.4&daddr=35.711,51.392", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void addPlaceButtonOpensTheForm() {
        openMap();
        parent.getView().findViewById(R.id.add_location).performClick();
        assertEquals(AddLocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placesWaitForAFixWithoutASpinnerThenLoadAndLeavingStopsTheFixes() {
        // Permissions granted and GPS on, but no fix yet: the tab must not show the loading
        // spinner.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager manager = gps(true);
        openTab();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing() && dialog instanceof ProgressDialog
                && main.getString(R.string.loading_info_text).contentEquals(shadowOf((ProgressDialog) dialog).getMessage())));
        tapChip(2);
        // Without a fix a chip tap only tells the user there is no location; no cards and no
        // markers appear.
        assertEquals(main.getString(R.string.no_location_cat_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards.getAdapter().getItemCount());
        assertTrue(mapView.getOverlays().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.70);
        fix.setLongitude(51.40);
        fix.setTime(System.currentTimeMillis());
        // The first fix brings just the own marker; places load on the next chip tap.
        shadowOf(manager).simulateLocation(fix);
        idle(1);
        assertEquals(1, mapView.getOverlays().size());
        assertTrue(shows(0, R.drawable.my_location_icon_5));
        tapChip(2);
        waitForCards();
        assertEquals("Laleh Park", text(card(0), R.id.title));
        MapFragment map = (MapFragment) parent.getChildFragmentManager().findFragmentById(R.id.main_map_frameLayout);
        // The map fragment listens for fixes while shown and is removed from the listeners once
        // another tab is chosen.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(map));
        MainActivity.bottomBar.getChildAt(0).performClick();
        idle(0);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void firstPageErrorClearsTheStripAndAFailureIsTold() throws Exception {
        String server = useServer(spotsServer());
        try {
            openMap();
            // The spots are all category 19, so the third chip's first page comes back empty: the
            // strip is cleared, a toast says so and only the own marker stays.
            tapChip(2);
            TestSupport.waitFor(() -> cards.getAdapter().getItemCount() == 0);
            assertEquals(main.getString(R.string.not_data_exist_text), ShadowToast.getTextOfLatestToast());
            assertEquals(1, mapView.getOverlays().size());

            // Port 1 gives a server the request cannot reach, so the chip tap ends in the server
            // error toast.
            useServer("http://127.0.0.1:1/");
            tapChip(0);
            TestSupport.waitFor(() -> main.getString(R.string.error_to_contact_with_server_text).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            useServer(server);
        }
    }
}
