/*
 * Drives AddLocationActivity and SelectLocationActivity under Robolectric against the server
 * TestSupport starts before each test, with the device's GPS placed at 35.70, 51.40. Helpers act
 * out each user step: opening the form, typing into its five text fields, choosing a spinner
 * category, passing a generated PNG through the chooser and cropper results, and tapping a map
 * point in the picker and handing its result back to the form. Checks read views, toasts and the
 * finishing state. For submissions, the tests also read the user's places back from the server
 * through RetrofitClient's PelakService. The main looper only runs posted work when told, so
 * helpers idle it after actions whose effects are posted.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.LoginActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.activity.SelectLocationActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The add-place form, its picture and map picker, sending a new place, editing one's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPlaceTest {

    /**
     * Runs before every test, so each one starts with the server up and a GPS fix near Tehran. The
     * picker test that needs no fix clears it itself.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.gpsAt(35.70, 51.40);
    }

    /**
     * Reaches the server directly, without the UI, to seed places or read them back.
     */
    private static PelakService service() {
        return RetrofitClient.createService(PelakService.class);
    }

    /** Known to the server (as after LoginActivity's code request), and signed in. */
    private static String register(String phone) throws Exception {
        // The body is closed at once because only the server-side effect matters here. If the call
        // fails, Retrofit's body() is null and the test stops with a NullPointerException.
        service().login(phone).execute().body().close();
        TestSupport.signIn(phone);
        return phone;
    }

    private static List<Place> myPlaces(String phone) throws Exception {
        // Follows the response's nesting down to the list of places. A null at any level ends the
        // test with an exception rather than a failed assertion.
        return service().getUserPlaces(phone).execute().body().getData().getPlaces();
    }

    /** As the profile opens it to edit a place (JSON in "data"), or with no extras for a new one. */
    private static AddLocationActivity open(String data) {
        Intent intent = new Intent(TestSupport.app(), AddLocationActivity.class);
        // setup() runs create, start and resume, so the returned form is already showing when the
        // test touches it.
        return Robolectric.buildActivity(AddLocationActivity.class, data == null ? intent : intent.putExtra("data", data)).setup().get();
    }

    private static AddLocationActivity openFromHome() {
        // Goes through the home screen's add button, so launching the form is covered too. The
        // activity that click started is picked up by TestSupport.next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAddPlace).performClick();
        return TestSupport.next(main, AddLocationActivity.class).get();
    }

    private static void idle(int seconds) {
        // idleFor advances the paused looper's clock, so posted work due within the given seconds
        // runs. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void fill(AddLocationActivity a, String... values) {
        // The values must come in this order: name, intro, description, address, phone. Fewer than
        // five throw ArrayIndexOutOfBoundsException, and extra values are ignored.
        int[] ids = {R.id.name, R.id.intro, R.id.description, R.id.address, R.id.phone};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickCategory(AddLocationActivity a, int position) {
        ((Spinner) a.findViewById(R.id.category)).setSelection(position);
        // The spinner's selection callback is posted, so the looper is run before the caller
        // checks its effect.
        idle(0);
    }

    private static RecyclerView chips(Activity a) {
        // One second of looper time lets the list lay out its rows before the caller counts or
        // clicks children.
        idle(1);
        return a.findViewById(R.id.cats_recycler_view);
    }

    private static Marker marker(MapView map) {
        // Returns the first Marker in overlay order, or null when the map has none.
        for (Object o : map.getOverlays()) if (o instanceof Marker) return (Marker) o;
        return null;
    }

    /** The gallery hands back a PNG file; the cropper the form starts runs and its result comes back. */
    private static void pickPicture(AddLocationActivity a) throws Exception {
        a.findViewById(R.id.img).performClick();
        // Tapping the picture starts a chooser. The intent it wraps must be a GET_CONTENT request.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The gallery file is an 800x500 solid red PNG in the cache directory. Its unequal sides
        // let a later test tell a square crop from the original.
        File file = new File(a.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI makes the form start the cropper, which is read as the next
        // activity started for result.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The cropper is built from the form's own intent. Whatever result code and data it holds
        // after setup go back to the form unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static SelectLocationActivity openPicker(AddLocationActivity a) {
        // The map button starts the picker for result. The picker is then built from that very
        // intent, so it gets the form's extras, and two seconds of looper time let its map settle.
        a.findViewById(R.id.btn_map).performClick();
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        idle(2);
        return picker;
    }

    private static void closePicker(AddLocationActivity a, SelectLocationActivity picker) {
        // Only a finishing picker has a final result. Passing back the same intent lets
        // Robolectric match it to the form's request.
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void tap(MapView map, double lat, double lng) {
        // The tap point comes from the map's current projection, so the coordinates must be on
        // screen for the tap to hit them.
        Point at = map.getProjection().toPixels(new GeoPoint(lat, lng), null);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 50 ms apart, make one short tap rather than a drag
        // or long press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle(1);
    }

    private static void pickLocation(AddLocationActivity a, double lat, double lng) {
        SelectLocationActivity picker = openPicker(a);
        tap(picker.findViewById(R.id.mapView), lat, lng);
        picker.findViewById(R.id.btn_map).performClick();
        closePicker(a, picker);
    }

    private static void refused(AddLocationActivity a, int message) {
        // A refusal means the latest toast is the given message and the form stays open.
        a.findViewById(R.id.submit).performClick();
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void signedOutShowsPanelLeadingToLoginAndLeavesWithoutAsking() {
        // No signIn call is made, so the signed-out panel replaces the form, and back leaves
        // without any dialog.
        AddLocationActivity a = openFromHome();
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_login_relative).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.root_relative_layout).getVisibility());
        a.findViewById(R.id.login_button).performClick();
        TestSupport.next(a, LoginActivity.class);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signedInLeavingAsksFirst() {
        TestSupport.signIn("09125550140");
        AddLocationActivity a = open(null);
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the dialog and keeps the form. The second back press
        // below uses the positive button, which finishes the form.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoriesBecomeChipsOnceAndAreRemovable() {
        TestSupport.signIn("09125550140");
        AddLocationActivity a = open(null);
        Spinner spinner = a.findViewById(R.id.category);
        // Sixteen entries: the prompt at position 0 and fifteen categories after it.
        assertEquals(16, spinner.getCount());
        assertEquals(a.getString(R.string.select_category_text), spinner.getItemAtPosition(0));
        // Choosing 1, then 3, then 1 again, then the prompt at 0 gives only two chips: the
        // repeated 1 and the prompt add nothing.
        pickCategory(a, 1);
        pickCategory(a, 3);
        pickCategory(a, 1);
        pickCategory(a, 0);
        RecyclerView chips = chips(a);
        assertEquals(View.VISIBLE, chips.getVisibility());
        assertEquals(2, chips.getChildCount());
        // Removing the first chip, the one from position 1, leaves the chip from position 3, which
        // has the sport title.
        chips.getChildAt(0).findViewById(R.id.remove_cat_imageView).performClick();
        chips = chips(a);
        assertEquals(1, chips.getChildCount());
        assertEquals(a.getString(R.string.sport_cat_text), text(chips.getChildAt(0), R.id.cat_title_textView));
    }

    @Test
    public void mapPickerOpensAtPointTapsConfirmsAndCancels() {
        TestSupport.signIn("09125550140");
        AddLocationActivity a = open(null);
        // After the first pick, the form's own marker sits on the tapped point to within 1e-4
        // degrees.
        pickLocation(a, 35.72, 51.43);
        Marker placed = marker(a.findViewById(R.id.mapView));
        assertEquals(35.72, placed.getPosition().getLatitude(), 1e-4);
        assertEquals(51.43, placed.getPosition().getLongitude(), 1e-4);

        SelectLocationActivity picker = openPicker(a);
        MapView map = picker.findViewById(R.id.mapView);
        // Reopened, the picker centres on the point chosen before, not on the device's 35.70,
        // 51.40.
        assertEquals(35.72, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(51.43, map.getMapCenter().getLongitude(), 1e-3);
        tap(map, 35.73, 51.44);
        // After the tap, overlay index 1 holds the picker's marker at the new point.
        assertEquals(35.73, ((Marker) map.getOverlays().get(1)).getPosition().getLatitude(), 1e-4);
        // Up navigation cancels. Handing back RESULT_CANCELED leaves the form's marker at 35.72,
        // as checked below.
        assertTrue(shadowOf(picker).clickMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        closePicker(a, picker);
        assertEquals(35.72, marker(a.findViewById(R.id.mapView)).getPosition().getLatitude(), 1e-4);
    }

    /** No device fix yet: the given point shows, a tap replaces it, and a later fix changes no choice. */
    @Test
    public void pickerKeepsTheChosenPointWhateverTheDeviceDoes() {
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known location of every provider means the picker opens with only its
        // extras to go on.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent().putExtra("latitude", 35.72).putExtra("longitude", 51.43)).setup().get();
        idle(2);
        MapView map = picker.findViewById(R.id.mapView);
        // The marker sits exactly on the extras' point, checked to 1e-9.
        assertEquals(35.72, marker(map).getPosition().getLatitude(), 1e-9);
        tap(map, 35.73, 51.44);
        GeoPoint chosen = marker(map).getPosition();
        // A GPS fix at 35.60, 51.30 arrives after the tap. The overlay count and the returned
        // latitude show that it changed neither the marker nor the result.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.60);
        fix.setLongitude(51.30);
        shadowOf(manager).simulateLocation(fix);
        idle(1);
        assertEquals(3, map.getOverlays().size());
        picker.findViewById(R.id.btn_map).performClick();
        // The result carries the latitude under "lat". The default of 0 would fail this comparison
        // if the extra were missing.
        assertEquals(chosen.getLatitude(), shadowOf(picker).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
    }

    /** With coarse location only, both follow the network provider, and only until they close. */
    @Test
    public void formAndPickerFollowTheDeviceOnlyWhileOpen() {
        TestSupport.signIn("09125550140");
        // With fine location denied only coarse remains, so listeners are expected on the network
        // provider.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<AddLocationActivity> form = Robolectric.buildActivity(AddLocationActivity.class).setup();
        ActivityController<SelectLocationActivity> picker = Robolectric.buildActivity(SelectLocationActivity.class).setup();
        // Two network listeners are registered while both screens are open: one from the form and
        // one from the picker.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // Once both are destroyed, no listener remains on any provider.
        picker.pause().stop().destroy();
        form.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void submitRefusesEachRuleWithItsOwnToast() throws Exception {
        TestSupport.signIn("09125550140");
        AddLocationActivity a = open(null);
        // Every text starts valid and the phone empty, with no picture, location or category. The
        // refusals below come in this order: picture, name, intro, address, description, location,
        // category, phone. Each step breaks one rule and is then repaired so the next rule is
        // reached.
        fill(a, "Abcde", "Abcdefgh", "Abcdefghij", "Abcdefghij", "");
        refused(a, R.string.select_pic_text);
        pickPicture(a);
        // A four-letter name is refused and five letters pass. The same pattern puts the minimum
        // at eight for the intro and ten for the address and the description.
        type(a, R.id.name, "Abcd");
        refused(a, R.string.naming_rules_text);
        type(a, R.id.name, "Abcde");
        type(a, R.id.intro, "Abcdefg");
        refused(a, R.string.intro_rules_text);
        type(a, R.id.intro, "Abcdefgh");
        type(a, R.id.address, "Abcdefghi");
        refused(a, R.string.address_rule_text);
        type(a, R.id.address, "Abcdefghij");
        type(a, R.id.description, "Abcdefghi");
        refused(a, R.string.description_rule_text);
        type(a, R.id.description, "Abcdefghij");
        // The device's GPS fix alone is no chosen location.
        refused(a, R.string.select_location_rule_text);
        pickLocation(a, 35.71, 51.42);
        refused(a, R.string.select_category_rule_text);
        pickCategory(a, 2);
        // The empty phone got past every earlier check, but the three-digit "123" is refused.
        type(a, R.id.phone, "123");
        refused(a, R.string.phone_rule_text);
    }

    @Test
    public void croppedPictureAndValidNewPlaceAreSentAndWaitAmongMyPlaces() throws Exception {
        // register makes this phone known to the server, so the new place can be read back under
        // it afterwards.
        String phone = register("09125550141");
        AddLocationActivity a = openFromHome();
        pickPicture(a);
        assertTrue(((ImageView) a.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        pickLocation(a, 35.71, 51.42);
        pickCategory(a, 2);
        fill(a, "Tea House Sara", "Tea and sweets", "Open every day from 9 to 21", "Valiasr St, Tehran", "0211");
        a.findViewById(R.id.submit).performClick();
        // Sending completes only after the server answers, so the test polls until the form
        // finishes rather than idling for a fixed time.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Your place was saved and will be shown after review.", ShadowToast.getTextOfLatestToast());
        List<Place> mine = myPlaces(phone);
        assertEquals(1, mine.size());
        Place p = mine.get(0);
        // The stored place has publicity 0, and the phone is kept as the "0211" typed into the
        // form.
        assertEquals("Tea House Sara 0211 0", p.getName() + " " + p.getPhone() + " " + p.getPublicity());
        assertEquals(35.71, Double.parseDouble(p.getLatitude()), 1e-4);
        // Spinner position 2 reached the server as category id 12.
        assertEquals("[12]", p.getCategories().toString());
        // The server has the cropped square of the 800x500 picture.
        try (InputStream in = new URL(p.getImage()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(500, uploaded.getWidth());
            assertEquals(500, uploaded.getHeight());
        }
    }

    @Test
    public void serverRefusalAndNoNetworkKeepTheForm() throws Exception {
        // This phone was never registered, so the server refuses the place while the form is
        // otherwise valid.
        TestSupport.signIn("09125550149");
        AddLocationActivity a = open(null);
        pickPicture(a);
        pickLocation(a, 35.71, 51.42);
        pickCategory(a, 2);
        fill(a, "Unknown Owner", "Not on the server", "Nobody registered this phone", "Somewhere, Tehran", "");
        a.findViewById(R.id.submit).performClick();
        // After the error toast the form stays open and the picture view is clickable, so the user
        // can try again.
        TestSupport.waitFor(() -> a.getString(R.string.send_info_error_text).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.img).isClickable());
        // With no active network, the next submit is refused with the internet toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refused(a, R.string.error_to_internet_access_text);
    }

    @Test
    public void editMyPlaceFillsFormAndSaves() throws Exception {
        String phone = register("09125550143");
        // Seeds a place straight through the service with fifteen parts in addPlace's order. The
        // latitude is 35.705, the categories are the text "[19,21]", three parts are "-", one is
        // "bookcorner" and one is null.
        service().addPlace(part(phone), part("Book Corner"), part("Books and tea"), part("Quiet reading room"),
                part("35.705"), part("51.405"), part("Enghelab St, Tehran"), part("-"), part("-"), part("-"),
                part("bookcorner"), part("[19,21]"), part("[]"), null, part("")).execute().body().close();
        Place place = myPlaces(phone).get(0);
        // The place read back is serialized with Gson and handed to the form under "data".
        AddLocationActivity a = open(new Gson().toJson(place));
        View form = a.findViewById(R.id.root_relative_layout);
        // The form shows an empty phone and "bookcorner" as the Instagram handle. Joining the
        // three fields with "|" checks them all at once.
        assertEquals("Book Corner||bookcorner", text(form, R.id.name) + "|" + text(form, R.id.phone) + "|" + text(form, R.id.instagram));
        assertEquals(35.705, marker(a.findViewById(R.id.mapView)).getPosition().getLatitude(), 1e-9);
        RecyclerView chips = chips(a);
        assertEquals(2, chips.getChildCount());
        // Category 19 comes first and shows the tourism title.
        assertEquals(a.getString(R.string.tourism_cat_text), text(chips.getChildAt(0), R.id.cat_title_textView));
        type(a, R.id.name, "Book Corner Cafe");
        a.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.successed_edit_place), ShadowToast.getTextOfLatestToast());
        // An edit finishes with RESULT_OK and its own success toast, unlike the new-place toast.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Place saved = myPlaces(phone).get(0);
        assertEquals("Book Corner Cafe", saved.getName());
        // Categories stay [19, 21], and the image URL is unchanged because no new picture was
        // picked.
        assertEquals("[19, 21]", saved.getCategories().toString());
        assertEquals(place.getImage(), saved.getImage());
    }

    private static RequestBody part(String value) {
        // Wraps a plain string as a multipart/form-data part. The OkHttp 3 create call takes the
        // media type first, then the content.
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }
}
