/*
 * Robolectric tests for the place page and its comments page. The page is opened either with an
 * item extra holding a Place that carries only its plate, as the lists open it, or with a view
 * link, and start waits until it either finishes or shows its root layout. Tests read the
 * displayed fields, click the like, bookmark, contact and share controls, confirm dialogs, and
 * check the intents that are started. The comments page is reached by clicking the comments label,
 * and the tests wait for its adapter to be set before counting rows. The stub server is started
 * before each test; some tests sign in, swap one response, or point the server property elsewhere.
 */
package com.norletra.pelak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.LoginActivity;
import com.norletra.pelak.view.activity.PlaceCommentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The place page (DetailActivity) and its comments page (PlaceCommentsActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlacePageTest {

    @Before
    public void setUp() {
        // Every test talks to the stub server started here.
        TestSupport.startServer();
    }

    /** Opens the page as the lists do: the item extra is the Gson text of the row's place. */
    private static DetailActivity open(String pelak) {
        // Only the plate is set, so everything else the page shows has to come from the server,
        // looked up by plate.
        Place place = new Place();
        place.setPlate(pelak);
        return start(new Intent(TestSupport.app(), DetailActivity.class).putExtra("item", new Gson().toJson(place)));
    }

    private static DetailActivity start(Intent intent) {
        // Waits for either outcome: the page finishes, as for an unknown plate, or its loaded
        // content becomes visible.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> detail.isFinishing() || shown(detail, R.id.root_linearLayout));
        return detail;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.comments_recyclerView);
        // -1 until an adapter is set, so waiting for rows >= 0 tells a list still loading from one
        // that loaded empty.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Intent confirm(Activity a) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void loginDialogLeadsToLogin(Activity a) {
        // Signed-out actions show a MaterialDialog whose positive button must lead to
        // LoginActivity.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.next(a, LoginActivity.class);
    }

    @Test
    public void opensFromListWithServersPlace() {
        // Each open counts as a view on the server, so the second open must show one more than the
        // first.
        int views = Integer.parseInt(text(open("1001"), R.id.view_count_textView));
        DetailActivity d = open("1001");
        assertEquals(views + 1, Integer.parseInt(text(d, R.id.view_count_textView)));
        assertEquals("Cafe Lale", text(d, R.id.place_name_textView));
        assertEquals("1001", text(d, R.id.pelak));
        assertEquals("Enghelab St, Tehran", text(d, R.id.place_address_textView));
        assertEquals("Coffee and cakes", text(d, R.id.intro));
        assertTrue(text(d, R.id.like_count_textView).matches("[0-9]+"));
        assertEquals("02166000001", text(d, R.id.phone));
        assertEquals("cafelale.example", text(d, R.id.link));
        assertEquals("@cafelale", text(d, R.id.instagram));
        // The ads card and call button appear because this place has an ad and a phone, and the
        // map gets a marker at the place.
        assertTrue(shown(d, R.id.ads_cardView) && shown(d, R.id.fab));
        assertTrue(((MapView) d.findViewById(R.id.mapView)).getOverlays().get(0) instanceof Marker);
        // Comments load after the page, so the count is read only once the adapter is set.
        TestSupport.waitFor(() -> rows(d) >= 0);
        assertEquals(3, rows(d));

        TextView description = d.findViewById(R.id.description);
        // Read more toggles the description between one line and unlimited lines, and its label
        // between close and read more.
        d.findViewById(R.id.read_more_textView).performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals(d.getString(R.string.close_text), text(d, R.id.read_more_textView));
        d.findViewById(R.id.read_more_textView).performClick();
        assertEquals(1, description.getMaxLines());
        assertEquals(d.getString(R.string.read_more_text), text(d, R.id.read_more_textView));
    }

    @Test
    public void opensFromLinkAndHidesWhatThePlaceLacks() {
        // The scheme and host are in mixed case and still resolve to the place.
        DetailActivity d = start(new Intent(Intent.ACTION_VIEW, Uri.parse("HTTP://Pelak.example/place/1002")));
        assertEquals("Sangak Bakery", text(d, R.id.place_name_textView));
        // This place has no email, link, Instagram or ad, so those views are hidden.
        for (int id : new int[]{R.id.email, R.id.link, R.id.instagram, R.id.ads_cardView}) {
            assertFalse(shown(d, id));
        }
        // Clicking the hidden controls still answers with a toast instead of starting anything.
        d.findViewById(R.id.link).performClick();
        assertEquals(d.getString(R.string.no_link_exist_text), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.instagram).performClick();
        assertEquals(d.getString(R.string.no_insta_id_text), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.img_ads).performClick();
        assertEquals(d.getString(R.string.no_link_exist_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPlateOrLinkClosesWithToast() {
        // An unknown plate finishes the page with the not-found toast.
        DetailActivity d = open("99999");
        assertTrue(d.isFinishing());
        assertEquals(d.getString(R.string.not_found_place_text), ShadowToast.getTextOfLatestToast());
        // An unknown id, a non-numeric id and a path that is not a place all end the same way; the
        // reset makes each check see only its own toast.
        for (String link : new String[]{"http://pelak.example/place/99999", "http://pelak.example/place/12a", "http://pelak.example/about"}) {
            ShadowToast.reset();
            d = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertTrue(link, d.isFinishing());
            assertEquals(d.getString(R.string.not_found_place_text), ShadowToast.getTextOfLatestToast());
        }
        String server = System.getProperty("pelak.server");
        // An unreachable server makes the page close with a connection toast; the property is
        // restored right after the open so later tests are unaffected.
        System.setProperty("pelak.server", "http://127.0.0.1:1/");
        try {
            d = open("1001");
        } finally {
            System.setProperty("pelak.server", server);
        }
        assertTrue(d.isFinishing());
        assertEquals(d.getString(R.string.not_connect_to_server_text), ShadowToast.getTextOfLatestToast());
        // With no active network the page closes with the internet-access toast before asking the
        // server.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        d = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pelak.example/place/1001")));
        assertTrue(d.isFinishing());
        assertEquals(d.getString(R.string.error_to_internet_access_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndUnlikeWhenSignedIn() {
        // Signed in, so the like is sent to the server; the test waits for the count to change
        // before checking it rose by one.
        TestSupport.signIn("09125550131");
        DetailActivity d = open("1003");
        int likes = Integer.parseInt(text(d, R.id.like_count_textView));
        assertEquals(R.drawable.ic_favorite_grey, heart(d));
        d.findViewById(R.id.like_imageButton).performClick();
        TestSupport.waitFor(() -> !text(d, R.id.like_count_textView).equals("" + likes));
        assertEquals(d.getString(R.string.like_place_text), ShadowToast.getTextOfLatestToast());
        assertEquals("" + (likes + 1), text(d, R.id.like_count_textView));

        DetailActivity again = open("1003");
        assertEquals(R.drawable.ic_favorite_red, heart(again));
        // The second like control on a reopened page removes the like, restoring the count and the
        // grey heart.
        again.findViewById(R.id.like_imageView).performClick();
        TestSupport.waitFor(() -> text(again, R.id.like_count_textView).equals("" + likes));
        assertEquals(again.getString(R.string.unlike_place_text), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_grey, heart(again));
    }

    private static int heart(Activity a) {
        // The resource id the button's drawable was loaded from.
        return shadowOf(((ImageButton) a.findViewById(R.id.like_imageButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeWhenSignedOutAsksToSignIn() {
        DetailActivity d = open("1003");
        // Signed out, a like click only shows the sign-in dialog.
        d.findViewById(R.id.like_imageButton).performClick();
        loginDialogLeadsToLogin(d);
    }

    @Test
    public void failedLikeCheckAndBadCoordinateStillShowThePlace() throws Exception {
        TestSupport.signIn("09125550134");
        // A one-element array lets the lambda below hand the opened activity back.
        DetailActivity[] d = new DetailActivity[1];
        // Replaces the place lookup with a place whose coordinates are empty and whose optional
        // fields are "-"; the page must still open and show the name.
        TestSupport.withServer(() -> d[0] = open("1021"), "/place/pelak", "{\"status\":200,\"data\":{\"data\":[{\"id\":21,"
                + "\"pelak\":\"1021\",\"name\":\"No Point\",\"latitude\":\"\",\"longitude\":\"\",\"phone\":\"-\",\"email\":\"-\","
                + "\"website\":\"-\",\"instagram\":\"-\",\"ads\":\"-\",\"ads_link\":\"-\"}]}}");
        assertFalse(d[0].isFinishing());
        assertEquals("No Point", text(d[0], R.id.place_name_textView));
    }

    @Test
    public void bookmarkIsStoredAndHandedBack() {
        DetailActivity d = open("1004");
        // A bookmark click stores the place's id in the local database and returns RESULT_OK with
        // bookmark_state true.
        d.findViewById(R.id.bookmarkPlace_imageButton).performClick();
        assertTrue(new PlaceDbHelper(d).isBookmarked(4));
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("bookmark_state", false));
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        DetailActivity again = open("1004");
        // On a fresh page the same click removes the bookmark and sends false back.
        again.findViewById(R.id.bookmarkPlace_imageButton).performClick();
        assertFalse(new PlaceDbHelper(d).isBookmarked(4));
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("bookmark_state", true));
    }

    @Test
    public void contactActionsOpenTheirIntents() {
        // The fix is set first because the route link starts from the device's location.
        TestSupport.gpsAt(35.70, 51.40);
        DetailActivity d = open("1001");
        // Each contact control asks first; confirming starts an intent for the phone, website,
        // Instagram profile (the handle without its @), ad link or route.
        d.findViewById(R.id.fab).performClick();
        assertEquals(Uri.parse("tel:02166000001"), confirm(d).getData());
        d.findViewById(R.id.phone).performClick();
        assertEquals(Uri.parse("tel:02166000001"), confirm(d).getData());
        d.findViewById(R.id.link).performClick();
        assertEquals(Uri.parse("http://cafelale.example"), confirm(d).getData());
        d.findViewById(R.id.instagram).performClick();
        assertEquals(Uri.parse("https://www.instagram.com/cafelale/"), confirm(d).getData());
        d.findViewById(R.id.img_ads).performClick();
        assertEquals(Uri.parse("http://pelak.example"), confirm(d).getData());
        d.findViewById(R.id.location).performClick();
        assertEquals(Uri.parse("http://maps.google.com/maps?saddr=35.7,51.4&daddr=35.7012,51.401"), confirm(d).getData());

        // The share button follows the bookmark button and its word.
        View bookmark = (View) d.findViewById(R.id.bookmarkPlace_imageButton).getParent();
        // The share button is the sibling after the bookmark's container in the button bar.
        ViewGroup bar = (ViewGroup) bookmark.getParent();
        bar.getChildAt(bar.indexOfChild(bookmark) + 1).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent sends the place's name followed by its
        // link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Cafe Lale") && shared.endsWith("http://pelak.example/place/1001"));
    }

    private static PlaceCommentsActivity commentsOf(DetailActivity d) {
        // Opens the comments page by clicking its label and waits for its adapter to be set.
        TestSupport.clickText(d.getWindow().getDecorView(), d.getString(R.string.comments_text));
        PlaceCommentsActivity c = TestSupport.next(d, PlaceCommentsActivity.class).get();
        TestSupport.waitFor(() -> rows(c) >= 0);
        return c;
    }

    /** The comment text of every row, as each row would show it. */
    private static List<String> contents(PlaceCommentsActivity c) {
        RecyclerView list = c.findViewById(R.id.comments_recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position, so every item is read, including
            // those not on screen.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(R.id.comment_textView)).getText().toString());
        }
        return texts;
    }

    @Test
    public void allCommentsPageLoadsMoreAsItScrolls() throws Exception {
        PelakService service = RetrofitClient.createService(PelakService.class);
        // Twelve comments are added directly through the service to place 18, enough to need more
        // than the first page.
        service.login("09125550132").execute();
        for (int i = 0; i < 12; i++) {
            service.addComment("place/18/newComment", RequestBody.create(MediaType.parse("text/plain"), "09125550132"),
                    RequestBody.create(MediaType.parse("text/plain"), "paging " + i)).execute();
        }
        PlaceCommentsActivity c = commentsOf(open("1018"));
        assertEquals(c.getString(R.string.comments_dash_text) + " Paytakht Mobile Center", text(c, R.id.title_textView));
        RecyclerView list = c.findViewById(R.id.comments_recyclerView);
        // After the first page loads, scrolling to its last row asks for the next page.
        TestSupport.waitFor(() -> rows(c) >= 10);
        list.scrollToPosition(rows(c) - 1);
        TestSupport.waitFor(() -> rows(c) >= 12);
        List<String> shown = contents(c);
        // Every comment must appear exactly once, with no row repeated when pages are joined.
        assertEquals(shown.size(), new HashSet<>(shown).size());
        for (int i = 0; i < 12; i++) assertTrue(shown.contains("paging " + i));
    }

    @Test
    public void addCommentSignedOutAsksToSignIn() {
        PlaceCommentsActivity c = commentsOf(open("1017"));
        // Signed out, the add button only shows the sign-in dialog.
        c.findViewById(R.id.add_comment_fab).performClick();
        loginDialogLeadsToLogin(c);
    }

    @Test
    public void addCommentIsSentAndListedNextTime() throws Exception {
        // Logged in on the server and in the app, so the comment can be sent.
        RetrofitClient.createService(PelakService.class).login("09125550133").execute();
        TestSupport.signIn("09125550133");
        DetailActivity d = open("1017");
        PlaceCommentsActivity c = commentsOf(d);
        c.findViewById(R.id.add_comment_fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty comment is refused with a toast and the dialog stays open.
        dialog.findViewById(R.id.add_comment_button).performClick();
        assertEquals(c.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.comment_content_editText)).setText("Good service 133");
        dialog.findViewById(R.id.add_comment_button).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals(c.getString(R.string.success_to_send_comment), ShadowToast.getTextOfLatestToast());
        // Reopening the comments lists the new comment first.
        assertEquals("Good service 133", contents(commentsOf(d)).get(0));
    }

    @Test
    public void upAndBackClose() {
        DetailActivity d = open("1005");
        // The up button, the back key and the comments page's own back button each finish their
        // page.
        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
        d = open("1005");
        d.onBackPressed();
        assertTrue(d.isFinishing());
        PlaceCommentsActivity c = commentsOf(open("1005"));
        c.findViewById(R.id.back_imageButton).performClick();
        assertTrue(c.isFinishing());
    }
}
