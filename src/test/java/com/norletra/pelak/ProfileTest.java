/*
 * Robolectric tests that drive the profile tab of MainActivity against a local test server, which
 * TestSupport starts before each test. Each test signs in by putting a server user into
 * PreferencesManager and may seed places through the same Retrofit service the app uses. It then
 * opens the tab and checks views, dialogs, toasts and started intents against what the server
 * reports afterwards. The fields main and list hold the current activity and its place list. They
 * are replaced on each openProfile or restart, so helpers that read them must run after one of
 * those calls.
 */
package com.norletra.pelak;

import static com.norletra.pelak.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.LoginActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.activity.SplashScreenActivity;
import com.norletra.pelak.view.fragment.profile.ParentProfilePageFragment;
import com.norletra.pelak.view.fragment.profile.navigation.AboutFragment;
import com.norletra.pelak.view.fragment.profile.navigation.setting.SettingsFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Profile tab, its place actions, the drawer, Settings and About, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Calls the server directly, outside the app, to seed data and to read back the results that
     * the UI actions should have produced.
     */
    private final PelakService service = RetrofitClient.createService(PelakService.class);
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // A fixed location for the whole test, so screens that ask for a position get one without
        // a real sensor.
        TestSupport.gpsAt(35.70, 51.40);
    }

    private static PreferencesManager prefs() {
        return PreferencesManager.getInstance(TestSupport.app());
    }

    /** Stores the server's user as LoginActivity does, after giving it waiting places. */
    private User signIn(String phone, int places) throws Exception {
        // The login call goes first so the server knows the phone before its user record is read
        // back.
        service.login(phone).execute();
        User user = userOnServer(phone);
        TestSupport.signIn(phone);
        prefs().saveUserProfile(user);
        // Places are added one by one after sign-in, so the titles run from Place 1 up to Place N
        // in server order; the paging and removal tests rely on that order.
        for (int i = 1; i <= places; i++) {
            addPlace(phone, "Place " + i);
        }
        return user;
    }

    private void addPlace(String phone, String name) throws Exception {
        MediaType t = MediaType.parse("text/plain");
        // One empty text part is reused for every field these tests do not check.
        RequestBody e = RequestBody.create(t, "");
        // The null part is skipped by Retrofit's multipart encoding, so the request carries no
        // file for it.
        service.addPlace(RequestBody.create(t, phone), RequestBody.create(t, name), e, e, RequestBody.create(t, "35.7"),
                RequestBody.create(t, "51.4"), RequestBody.create(t, "Street " + name), e, e, e, e,
                RequestBody.create(t, "[12]"), e, null, e).execute();
    }

    private List<Place> onServer(String phone) throws Exception {
        // Unwraps the envelope without checking it, so a refused request surfaces as a
        // NullPointerException in the test itself.
        return service.getUserPlaces(phone).execute().body().getData().getPlaces();
    }

    private User userOnServer(String phone) throws Exception {
        return service.getUserInfo(phone).execute().body().getData().getUser();
    }

    /** The main screen, then a tap on the bar's profile tab. */
    private void openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fifth child of the shared bottom bar is the profile tab.
        MainActivity.bottomBar.getChildAt(4).performClick();
        waitFor(() -> true);
        list = main.findViewById(R.id.user_post_recyclerView);
    }

    private int rows() {
        // Position 0 holds the header, so place rows are counted without it: 12 adapter items mean
        // 11 places. With no adapter yet, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    private View row(int position) {
        // Scrolling first makes the RecyclerView bind a holder for the position. Without it,
        // findViewHolderForAdapterPosition returns null for off-screen rows and the next line
        // fails.
        list.scrollToPosition(position);
        waitFor(() -> true);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void tap(int text) {
        TestSupport.clickText(main.getWindow().getDecorView(), main.getString(text));
        waitFor(() -> true);
    }

    /**
     * Always acts on the latest dialog, so a chain of presses follows each newly opened dialog in
     * turn.
     */
    private void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        waitFor(() -> true);
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
    }

    private Class<?> shown() {
        // The class of whatever fragment currently fills the main container; it tells which screen
        // is in front.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass();
    }

    private void assertBar(int visibility) {
        assertEquals(visibility, MainActivity.bottomBar.getVisibility());
    }

    private void assertToast(int text) {
        assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void signedOutShowsLoginPanel() {
        openProfile();
        assertEquals(View.VISIBLE, visibility(R.id.not_login_relative));
        // A signed-out visitor gets no drawer button and no loading spinner, only the login panel.
        assertEquals(View.GONE, visibility(R.id.navigation_imageButton));
        assertEquals(View.GONE, visibility(R.id.main_progress_bar));
        click(R.id.login_button);
        TestSupport.next(main, LoginActivity.class);
    }

    @Test
    public void headerCountsAndPlacesTenAtATime() throws Exception {
        User user = signIn("09125551001", 12);
        openProfile();
        // The header row is not checked until the first page has arrived and the adapter holds
        // rows.
        waitFor(() -> rows() > 0);
        View header = row(0);
        assertEquals(user.getUsername(), text(header, R.id.user_name_textView));
        // All twelve seeded places are still waiting for confirmation, so the confirmed count is 0
        // and the waiting count is 12.
        assertEquals("0", text(header, R.id.user_ConPlace_count_textView));
        assertEquals("12", text(header, R.id.user_notConPlace_count_textView));
        // Only the first page of ten places loads at first, even though twelve exist.
        assertEquals(10, rows());
        assertEquals("Street Place 1", text(row(1), R.id.address));
        assertEquals(main.getString(R.string.waiting_for_confirm), text(row(1), R.id.place_status_textView));
        int[] inserted = new int[2];
        // Records the last inserted range, so the next page can be shown to be appended rather
        // than reloaded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        // Reaching row 10, the last of the first page, makes the list fetch the rest. The two
        // remaining places are inserted at adapter positions 11 and 12, which is why start 11 and
        // count 2 are expected.
        row(10);
        assertEquals(12, rows());
        assertArrayEquals(new int[]{11, 2}, inserted);
        assertEquals("Place 12", text(row(12), R.id.title));
        // Scrolling back up and then down to the end again must not fetch the page a second time;
        // the count stays at 12 with no duplicates.
        list.scrollBy(0, -2000);
        row(12);
        assertEquals(12, rows());
    }

    @Test
    public void seeOpensOnlyConfirmedPlaces() throws Exception {
        // No places are seeded here. The test relies on the server already holding places for this
        // phone, some with publicity "1" and some without.
        signIn("09120000001", 0);
        openProfile();
        waitFor(() -> rows() > 0);
        List<Place> places = onServer("09120000001");
        int confirmed = 0;
        for (Place place : places) {
            confirmed += place.getPublicity().equals("1") ? 1 : 0;
        }
        // The check only has meaning with both kinds present, so it first makes sure neither group
        // is empty.
        assertTrue(confirmed > 0 && confirmed < places.size());
        assertEquals("" + confirmed, text(row(0), R.id.user_ConPlace_count_textView));
        assertEquals("" + (places.size() - confirmed), text(row(0), R.id.user_notConPlace_count_textView));
        // List rows follow server order, so place i sits at row i, one past its index in the
        // server list.
        for (int i = 1; i <= rows(); i++) {
            Place place = places.get(i - 1);
            boolean isConfirmed = place.getPublicity().equals("1");
            View item = row(i);
            assertEquals(place.getName(), text(item, R.id.title));
            assertEquals(main.getString(isConfirmed ? R.string.confirmed_place : R.string.waiting_for_confirm),
                    text(item, R.id.place_status_textView));
            item.performClick();
            // The neutral action of the row's dialog opens details. Only confirmed places start
            // DetailActivity, with the place passed as JSON in the "item" extra. Others start
            // nothing and show a toast.
            press(DialogAction.NEUTRAL);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (isConfirmed) {
                assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getStringExtra("item").contains("\"pelak\":\"" + place.getPlate() + "\""));
            } else {
                assertNull(started);
                assertToast(R.string.not_confirm_place_text);
            }
        }
    }

    @Test
    public void editOpensFormAndReloadsAfterSave() throws Exception {
        signIn("09125551002", 11);
        openProfile();
        waitFor(() -> rows() > 0);
        row(2).performClick();
        // The positive action on a row's dialog means edit. It opens AddLocationActivity for a
        // result, with the place as JSON in the "data" extra.
        press(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddLocationActivity.class.getName(), form.intent.getComponent().getClassName());
        // The request code is sent through a fragment, and FragmentActivity keeps the fragment's
        // own code in the low 16 bits. The mask recovers it whatever index sits in the high bits.
        assertEquals(108, form.requestCode & 0xffff);
        assertTrue(form.intent.getStringExtra("data").contains("\"name\":\"Place 2\""));

        // A place added behind the app's back only shows if the screen reloads. A cancelled result
        // must keep the old count of 11.
        addPlace("09125551002", "Place 12");
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        assertEquals("11", text(row(0), R.id.user_notConPlace_count_textView));
        row(1).performClick();
        press(DialogAction.POSITIVE);
        // A successful edit result reloads from page one, so the new place raises the count to 12.
        // The list again starts with 10 rows and pages to the twelfth.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("12", text(row(0), R.id.user_notConPlace_count_textView));
        assertEquals(10, rows());
        row(10);
        assertEquals(12, rows());
        assertEquals("Place 12", text(row(12), R.id.title));
    }

    @Test
    public void removeAsksThenServerDeletesAndRowGoes() throws Exception {
        String phone = "09125551003";
        signIn(phone, 3);
        openProfile();
        waitFor(() -> rows() > 0);
        row(1).performClick();
        // The first negative press chooses remove in the row's dialog. The second one declines the
        // confirmation that follows, so the server still holds all three places.
        press(DialogAction.NEGATIVE);
        press(DialogAction.NEGATIVE);
        assertEquals(3, onServer(phone).size());

        // Binds the last row before the removal, so the assertion below can show that the bound
        // rows are renumbered after it.
        row(3);
        row(1).performClick();
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE);
        // Removing Place 1 takes its row out without a reload, and the server drops it too.
        waitFor(() -> rows() == 2);
        assertToast(R.string.success_to_remove_place);
        assertEquals("Place 2", text(row(1), R.id.title));
        assertEquals(2, onServer(phone).size());
        // The last row, bound before the removal, must now stand for the second place.
        assertEquals("Place 3", text(row(2), R.id.title));
        // Removing the row now at position 2 must delete Place 3, not the place that row was first
        // bound to, leaving Place 2 alone on both sides.
        row(2).performClick();
        press(DialogAction.NEGATIVE);
        press(DialogAction.POSITIVE);
        waitFor(() -> rows() == 1);
        assertEquals("Place 2", text(row(1), R.id.title));
        assertEquals("Place 2", onServer(phone).get(0).getName());
    }

    @Test
    public void drawerSettingsAboutBackAndExit() throws Exception {
        signIn("09125551004", 0);
        openProfile();
        // A user with no places gets the empty-list message once loading has finished.
        waitFor(() -> visibility(R.id.main_progress_bar) == View.GONE);
        assertEquals(View.VISIBLE, visibility(R.id.notAdded_place_textView));
        click(R.id.navigation_imageButton);
        // Lets a second of main-looper time pass so the drawer's opening can finish before the
        // drawer is drawn and checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(() -> true);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        View navHeader = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("09125551004", text(navHeader, R.id.user_phone_textView));
        // The drawer header shows the stored phone and the server's user name. The test expects
        // that name to begin with "user".
        assertTrue(text(navHeader, R.id.user_name_textView).startsWith("user"));

        drawer(R.id.nav_cat_setting);
        assertEquals(SettingsFragment.class, shown());
        // Settings and About cover the whole screen, so the bottom bar is hidden while they show
        // and comes back after leaving them.
        assertBar(View.GONE);
        click(R.id.back_imageButton);
        assertEquals(ParentProfilePageFragment.class, shown());
        assertBar(View.VISIBLE);

        drawer(R.id.nav_about_page);
        assertEquals(AboutFragment.class, shown());
        assertBar(View.GONE);
        // The first two rows open web links with ACTION_VIEW. The email row builds a mailto URI
        // and uses ACTION_SENDTO.
        String[] links = {main.getString(R.string.about_instagram), main.getString(R.string.about_website),
                "mailto:" + main.getString(R.string.about_email)};
        int[] ids = {R.id.insta_layout, R.id.web_layout, R.id.email_layout};
        for (int i = 0; i < 3; i++) {
            click(ids[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(i < 2 ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, intent.getAction());
            assertEquals(Uri.parse(links[i]), intent.getData());
        }
        // The system back press must lead back to the profile page just as the in-screen back
        // button did.
        main.onBackPressed();
        waitFor(() -> true);
        assertEquals(ParentProfilePageFragment.class, shown());
        assertBar(View.VISIBLE);

        drawer(R.id.nav_exit);
        // Declining the exit dialog keeps the activity. Accepting it finishes the activity, opens
        // the splash screen and clears the stored profile and phone.
        press(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());
        drawer(R.id.nav_exit);
        press(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
        TestSupport.next(main, SplashScreenActivity.class);
        assertEquals(0, prefs().getUserProfile().getId());
        assertEquals("", prefs().getString("phone"));
    }

    @Test
    public void changeLanguageChecksSavedOneAndRestartsInIt() throws Exception {
        // The saved language id 2 must appear as the English row's check mark when the language
        // screen opens.
        prefs().saveInt("language_id", 2);
        prefs().saveBoolean("show_lang", true);
        prefs().saveBoolean("show_intro", true);
        signIn("09125551005", 0);
        openProfile();
        drawer(R.id.nav_cat_setting);
        tap(R.string.change_language_text);
        // A row counts as checked when it has an end (right) compound drawable, and it must be the
        // check icon.
        assertEquals(main.getResources().getDrawable(R.drawable.ic_check_black).getConstantState(),
                ((TextView) main.findViewById(R.id.england_lang_textView)).getCompoundDrawables()[2].getConstantState());
        assertNull(((TextView) main.findViewById(R.id.farsi_lang_textView)).getCompoundDrawables()[2]);
        assertNull(((TextView) main.findViewById(R.id.default_lang_textView)).getCompoundDrawables()[2]);
        click(R.id.back_imageButton);
        assertEquals(SettingsFragment.class, shown());

        tap(R.string.change_language_text);
        // Choosing a language saves its id, here 1 for the Persian row, and finishes the activity
        // so the app restarts in it.
        click(R.id.farsi_lang_textView);
        assertEquals(1, prefs().getInt("language_id"));
        assertTrue(main.isFinishing());
        restart();
        // Finding the tab by its title in the chosen language shows that the restarted screen
        // really uses it.
        TestSupport.clickText(main.getWindow().getDecorView(), "پروفایل");

        // System default after Persian follows the device's language (English here), not Persian.
        drawer(R.id.nav_cat_setting);
        tap(R.string.change_language_text);
        assertTrue(checked(R.id.farsi_lang_textView) && !checked(R.id.default_lang_textView));
        click(R.id.default_lang_textView);
        assertEquals(0, prefs().getInt("language_id"));
        restart();
        // With id 0 the app follows the device language, which is English here, so the English tab
        // title is found.
        TestSupport.clickText(main.getWindow().getDecorView(), "Profile");
        drawer(R.id.nav_cat_setting);
        tap(R.string.change_language_text);
        assertEquals("Profile", main.getString(R.string.tab_profile_title));
        assertTrue(checked(R.id.default_lang_textView) && !checked(R.id.farsi_lang_textView));
    }

    /** The splash screen that a language choice starts, then the main screen it opens. */
    private void restart() {
        // Follows the chain that a language choice starts: the splash screen first, then the main
        // screen it opens.
        SplashScreenActivity splash = TestSupport.next(main, SplashScreenActivity.class).get();
        // Two seconds of main-looper time let the splash screen reach the point where it starts
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main = TestSupport.next(splash, MainActivity.class).get();
    }

    private boolean checked(int language) {
        // Index 2 of getCompoundDrawables is the end (right) drawable, which the language rows use
        // as their check mark.
        return ((TextView) main.findViewById(language)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void editMyProfileWithOptionalAvatarThenExitFromSettings() throws Exception {
        String phone = "09125551006";
        User user = signIn(phone, 0);
        openProfile();
        // No places are seeded, so the wait is for the header-only adapter instead of for rows.
        waitFor(() -> list.getAdapter() != null);
        row(0).findViewById(R.id.edit_profile_textView).performClick();
        waitFor(() -> main.findViewById(R.id.main_scroll_view) != null
                && main.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE);
        assertBar(View.GONE);
        assertEquals(phone, text(main.getWindow().getDecorView(), R.id.userPhone_editText));
        assertEquals(user.getUsername(), text(main.getWindow().getDecorView(), R.id.userName_editText));
        // An empty user name is refused before any request is made, with a toast. A malformed
        // email is refused the same way.
        type(R.id.userName_editText, "");
        click(R.id.save_info_button);
        assertToast(R.string.enter_user_and_user_name);
        type(R.id.userName_editText, "nima");
        type(R.id.name_editText, "Nima Test");
        type(R.id.email_editText, "nima@");
        click(R.id.save_info_button);
        assertToast(R.string.email_not_valid);
        type(R.id.email_editText, "nima@example.com");
        click(R.id.save_info_button);
        // A valid save returns to the profile page and updates the server. The avatar stays as it
        // was, because no image was chosen.
        waitFor(() -> shown() == ParentProfilePageFragment.class);
        assertToast(R.string.success_to_update_text);
        assertBar(View.VISIBLE);
        User saved = userOnServer(phone);
        assertEquals("nima@example.com", saved.getEmail());
        assertEquals(user.getAvatar(), saved.getAvatar());
        // The profile page was rebuilt after the edit screen, so the list has to be looked up
        // again.
        list = main.findViewById(R.id.user_post_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("nima", text(row(0), R.id.user_name_textView));

        drawer(R.id.nav_cat_setting);
        tap(R.string.edit_profile_text);
        waitFor(() -> visibility(R.id.main_scroll_view) == View.VISIBLE);
        click(R.id.user_imageView);
        // The avatar tap starts an image chooser for a result. The test answers it with a 300 by
        // 200 PNG written to the cache directory.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = new File(main.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The chosen image then goes to the cropper. A real CropImageActivity is run, and its
        // result is passed back unchanged.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(R.id.save_info_button);
        // Opened from Settings, a save returns to Settings, where the bottom bar stays hidden.
        waitFor(() -> shown() == SettingsFragment.class);
        assertBar(View.GONE);
        String avatar = userOnServer(phone).getAvatar();
        // The upload gives the server a new avatar, and the same value is stored locally.
        assertFalse(avatar.equals(user.getAvatar()));
        assertEquals(avatar, prefs().getUserProfile().getAvatar());

        // The exit option in Settings works the same way: it clears the stored profile and opens
        // the splash screen.
        click(R.id.exitAccount_textView);
        press(DialogAction.POSITIVE);
        TestSupport.next(main, SplashScreenActivity.class);
        assertEquals(0, prefs().getUserProfile().getId());
    }

    @Test
    public void leavingEditProfileBeforeTheServerAnswers() throws Exception {
        String phone = "09125551007";
        signIn(phone, 0);
        openProfile();
        openEditProfile();
        waitFor(() -> visibility(R.id.main_scroll_view) == View.VISIBLE);
        type(R.id.userName_editText, "late");
        type(R.id.name_editText, "Late");
        // The back press comes right after save, so the server's answer arrives after the edit
        // screen is gone. The update must still be applied on the server and kept locally.
        main.findViewById(R.id.save_info_button).performClick();
        main.onBackPressed();
        waitFor(TestSupport::answered);
        assertEquals(ParentProfilePageFragment.class, shown());
        assertEquals("late", userOnServer(phone).getUsername());
        assertEquals("late", prefs().getUserProfile().getUsername());

        // A phone the server does not know, so the profile's load is refused after the screen went.
        prefs().saveString("phone", "09125559997");
        // With a phone the server does not know, the edit screen's load is refused after the
        // screen has been left. The profile page must still be shown afterwards.
        openEditProfile();
        main.onBackPressed();
        waitFor(TestSupport::answered);
        assertEquals(ParentProfilePageFragment.class, shown());
    }

    /** The header's edit link on the profile tab, with the edit screen made at once. */
    private void openEditProfile() {
        list = main.findViewById(R.id.user_post_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        row(0).findViewById(R.id.edit_profile_textView).performClick();
        // Runs the pending transaction at once, so the edit screen exists before the immediate
        // back press and is what that press pops.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void serverRefusalsLeaveTheScreenAsItWas() throws Exception {
        String phone = "09125551009";
        signIn(phone, 1);
        openProfile();
        waitFor(() -> rows() == 1);
        // The place is deleted on the server first, so the app's own removal request is refused.
        service.removePlace("api/v2/place/delete/" + onServer(phone).get(0).getId()).execute();
        row(1).performClick();
        press(DialogAction.NEGATIVE);
        int toasts = ShadowToast.shownToastCount();
        press(DialogAction.POSITIVE);
        // After a refused removal the dialog closes, but the row stays and no toast is shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A user id and phone the server does not know: the place list never gets an adapter, and
        // loading the edit screen fails with an upload error toast and no form.
        User stranger = new User();
        stranger.setId(99);
        stranger.setPhone("09125559998");
        prefs().saveUserProfile(stranger);
        prefs().saveString("phone", "09125559998");
        openProfile();
        waitFor(() -> visibility(R.id.main_progress_bar) == View.GONE);
        assertNull(list.getAdapter());
        drawer(R.id.nav_cat_setting);
        tap(R.string.edit_profile_text);
        waitFor(() -> main.getString(R.string.upload_error_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, visibility(R.id.main_scroll_view));

        // With no active network the profile tab does not call the server. It shows the connection
        // toast and hides the spinner straight away.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openProfile();
        assertToast(R.string.check_internet_text);
        assertEquals(View.GONE, visibility(R.id.main_progress_bar));
    }
}
