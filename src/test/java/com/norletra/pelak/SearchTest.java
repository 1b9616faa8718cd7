/*
 * Robolectric tests drive the search tab of MainActivity against the stub server started through
 * TestSupport. They cover the tag grid, the typed and tag modes, the result rows, paging,
 * clearing, and the dial, route and detail actions of a result. Each test begins with openSearch,
 * which sets main and root. All the small view helpers look up views under root, so none of them
 * can be used before openSearch has run. Answers arrive asynchronously, so each search is followed
 * by waitForAnswer before any row is read. One test swaps the pelak.server system property and
 * restores it in a finally block.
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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.adapter.PlaceAdapter;
import com.norletra.pelak.view.fragment.SearchRootFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The search tab: tag grid, both modes, typed and tag searches, paging, clearing and a result's actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The activity built by the most recent openSearch call. A test that calls openSearch a second
     * time replaces it.
     */
    private MainActivity main;
    /**
     * The content container of main, which holds the views of SearchRootFragment once the search
     * tab is open.
     */
    private View root;

    /** MainActivity in the given language (1 fa, 2 en), then a tap on the search tab. */
    private void openSearch(int language, boolean fix) {
        TestSupport.startServer();
        TestSupport.waitFor(TestSupport::answered);
        // With fix false no GPS position is set. The no-fix test and the location-settings test
        // depend on this.
        if (fix) TestSupport.gpsAt(35.70, 51.40);
        // The language is stored before the activity is built, so it is in place when MainActivity
        // starts.
        PreferencesManager.getInstance(TestSupport.app()).saveInt("language_id", language);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is found by its title text, so the lookup works in whichever language was just
        // stored.
        TestSupport.clickText(main.getWindow().getDecorView(), main.getString(R.string.tab_search_title));
        // Fails at once if the tap did not put SearchRootFragment into the content container.
        assertEquals(SearchRootFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass());
        root = main.findViewById(R.id.contentContainer);
    }

    private EditText query() {
        return root.findViewById(R.id.query);
    }

    private RecyclerView results() {
        return root.findViewById(R.id.search_recycler);
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the text and taps the search icon, then waits for the list or the no-place text. */
    private void search(String text) {
        query().setText(text);
        root.findViewById(R.id.search).performClick();
        waitForAnswer();
    }

    /** Also waits out the next-page call a short first page makes, so no stale answer lands in the next step. */
    private void waitForAnswer() {
        // Requires the server to have answered and also the list or the no-place text to be
        // visible. This allows for the answer landing before the views switch.
        TestSupport.waitFor(() -> TestSupport.answered() && (shown(R.id.search_recycler) || shown(R.id.no_place_textView)));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for rows on screen.
        return results().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String dialogMessage() {
        // An AlertDialog shows its text in android.R.id.message, so this reads the text of the
        // newest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses the positive button of the newest dialog. It then idles the main looper so work
     * posted by the button, such as starting an activity, has run before the next check.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tagGridInAppLanguage() {
        openSearch(1, true);
        assertTrue(shown(R.id.tag_recyclerView));
        RecyclerView tags = root.findViewById(R.id.tag_recyclerView);
        // The grid has exactly one cell per category from CategoryProvider.
        assertEquals(new CategoryProvider().loadCategories().size(), tags.getAdapter().getItemCount());
        // With language 1 the English tag names must not appear anywhere under root.
        assertTrue(TestSupport.findText(root, "coffee shop") == null);
        TestSupport.clickText(root, "کافی شاپ");
        waitForAnswer();
        assertEquals("Cafe Lale", rowText(0, R.id.title));
        // The distance of the first row is written in Persian digits, which the range ۰-۹ matches,
        // followed by the metres unit string.
        assertTrue(rowText(0, R.id.address).matches("[۰-۹]+ " + main.getString(R.string.distance_to_me_metter_cat_text)));

        // A second openSearch builds a fresh activity in English, so the tag labels switch to the
        // English names and the Persian name disappears.
        openSearch(2, true);
        assertTrue(TestSupport.findText(root, "coffee shop") != null && TestSupport.findText(root, "کافی شاپ") == null);
        assertTrue(TestSupport.findText(root, "snack") != null);
    }

    /** A row that showed a place without a phone shows the phone icon again for a place with one. */
    @Test
    public void reboundRowShowsItsPlacesPhone() {
        openSearch(2, true);
        List<Place> places = new ArrayList<>();
        // The adapter is built over a list that the loop below fills, so each bind reads whatever
        // place is at index 0 at that moment.
        PlaceAdapter adapter = new PlaceAdapter(places, 0, main, null);
        // A single view holder is bound twice, as happens when a RecyclerView reuses a row for
        // another place.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(results(), 0);
        // The first place has the phone value "-", the no-phone case named in the test's doc
        // comment. The second place has a real number.
        for (String phone : new String[]{"-", "02166000001"}) {
            Place place = new Place();
            place.setPhone(phone);
            place.setTag("100");
            // Inserting at index 0 makes the bind at position 0 show the place just added.
            places.add(0, place);
            adapter.onBindViewHolder(row, 0);
        }
        // If a bind only ever hid the icon and never showed it again, this check would fail.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.phone).getVisibility());
    }

    @Test
    public void switchModeChangesHintAndClearsResults() {
        openSearch(2, true);
        search("Lale");
        assertTrue(shown(R.id.search_recycler));

        // The mode switch is found by its label text. Switching must clear the typed text, empty
        // the adapter and bring back the grid.
        TestSupport.clickText(root, main.getString(R.string.search_with_tag_text));
        assertEquals(main.getString(R.string.search_with_tag_text), query().getHint().toString());
        assertEquals("", query().getText().toString());
        assertEquals(0, results().getAdapter().getItemCount());
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.search_recycler));
        // In tag mode the Persian tag name is the query, and it yields three places with Laleh
        // Park first.
        search("گردشگری");
        assertEquals(3, results().getAdapter().getItemCount());
        assertEquals("Laleh Park", rowText(0, R.id.title));

        // Switching back to typed mode empties the results again and leaves no progress bar
        // showing.
        TestSupport.clickText(root, main.getString(R.string.search_text));
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(main.getString(R.string.search_text), query().getHint().toString());
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.main_progress_bar));
    }

    @Test
    public void typedSearchShowsNearestFirstWithDistance() {
        openSearch(2, true);
        search("lale");
        // The lowercase query matches both "Cafe Lale" and "Laleh Park".
        assertEquals(2, results().getAdapter().getItemCount());
        assertEquals("Cafe Lale", rowText(0, R.id.title));
        // The nearer place comes first, with a distance of 100 to 199 followed by the metres unit
        // string.
        assertTrue(rowText(0, R.id.address).matches("1\\d\\d " + main.getString(R.string.distance_to_me_metter_cat_text)));
        assertEquals("Laleh Park", rowText(1, R.id.title));
        // The farther place is shown as 1/ followed by digits and the other distance unit string.
        assertTrue(rowText(1, R.id.address).matches("1/\\d+ " + main.getString(R.string.distance_to_me_cat_text)));

        query().setText("Kebab");
        // The keyboard's search action starts a search just as the icon does.
        query().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForAnswer();
        assertEquals("Haj Ali Kebab", rowText(0, R.id.title));
    }

    @Test
    public void typedSearchRefusalsAndErrors() throws Exception {
        openSearch(2, true);
        // An empty query is refused at once with a toast asking for a name, so there is nothing to
        // wait for.
        root.findViewById(R.id.search).performClick();
        assertEquals(main.getString(R.string.input_location_name_cat_text), ShadowToast.getTextOfLatestToast());

        search("no such place here");
        // When nothing matches, only the no-place text is shown, with both the list and the grid
        // hidden.
        assertTrue(shown(R.id.no_place_textView) && !shown(R.id.search_recycler) && !shown(R.id.tag_recyclerView));

        String server = System.getProperty("pelak.server");
        int closed;
        // Port 0 lets the system pick a free port. Closing the socket leaves an address where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("pelak.server", "http://127.0.0.1:" + closed + "/");
        try {
            query().setText("Lale");
            root.findViewById(R.id.search).performClick();
            String error = main.getString(R.string.error_to_contact_with_server_text);
            // The connection failure surfaces asynchronously, so the test waits until the
            // server-error toast is the latest one.
            TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.main_progress_bar));
        } finally {
            // Restored even on failure, so the rest of this test and the tests after it reach the
            // stub server again.
            System.setProperty("pelak.server", server);
        }

        // With no active network the tab refuses before making any request, so the toast can be
        // checked without waiting.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        root.findViewById(R.id.search).performClick();
        assertEquals(main.getString(R.string.check_internet_text), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.main_progress_bar));
    }

    @Test
    public void typedSearchWithoutLocationFix() {
        openSearch(2, false);
        query().setText("Lale");
        root.findViewById(R.id.search).performClick();
        // Without a location fix a typed search is refused with a toast, and the grid stays
        // without a progress bar.
        assertEquals(main.getString(R.string.no_location_cat_text), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.main_progress_bar));
    }

    /** Location off: GPS turned on in the settings the dialog opens is used on return; updates end with the tab. */
    @Test
    public void locationTurnedOnInSettingsIsUsed() {
        // Both location permissions are granted, so the disabled providers are the only thing
        // keeping a fix away.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openSearch(2, false);
        // Opening the tab with both providers off shows the GPS dialog, and confirming it starts
        // the settings screen.
        assertEquals(main.getString(R.string.check_gps_text), dialogMessage());
        confirm();
        // The fix is set while the settings screen is open, standing for GPS being switched on
        // there.
        TestSupport.gpsAt(35.70, 51.40);
        // The settings result comes back as RESULT_CANCELED, as Back from that screen gives, so
        // picking up the new fix cannot depend on RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        search("lale");
        assertEquals("Cafe Lale", rowText(0, R.id.title));

        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The fragment itself is registered as a location listener while its tab is shown.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(tab));
        // The first bottom-bar item replaces the tab. After idling, the fragment must no longer be
        // among the listeners.
        MainActivity.bottomBar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(tab));
    }

    @Test
    public void tapOnTagSearchesIt() {
        openSearch(2, true);
        TestSupport.clickText(root, "restaurant");
        waitForAnswer();
        // Tapping the English label fills the query with the Persian tag name and switches to the
        // tag-mode hint.
        assertEquals("رستوران", query().getText().toString());
        assertEquals(main.getString(R.string.search_with_tag_text), query().getHint().toString());
        // The restaurant tag yields three places, checked in order.
        assertEquals(3, results().getAdapter().getItemCount());
        assertEquals("Haj Ali Kebab", rowText(0, R.id.title));
        assertEquals("Sofreh Khaneh", rowText(1, R.id.title));
        assertEquals("Shandiz Restaurant", rowText(2, R.id.title));
    }

    @Test
    public void moreResultsLoadAtTheEndOfTheList() {
        openSearch(2, true);
        // Runs twice so the second search is shown to restart paging from its first page of 10
        // rather than continue from 19.
        for (int round = 0; round < 2; round++) {
            search("10");
            assertEquals(10, results().getAdapter().getItemCount());
            // A large scroll reaches the end of the list, which must load the next page and bring
            // the total to 19.
            results().scrollBy(0, 100000);
            TestSupport.waitFor(() -> TestSupport.answered() && results().getAdapter().getItemCount() == 19);
        }
    }

    @Test
    public void clearShowsTagsAndALateAnswerKeepsThem() {
        openSearch(2, true);
        search("lale");
        // Clear empties the query and shows the grid instead of the list.
        root.findViewById(R.id.clear).performClick();
        assertEquals("", query().getText().toString());
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.search_recycler));

        query().setText("lale");
        // The search is cleared before its answer arrives.
        root.findViewById(R.id.search).performClick();
        root.findViewById(R.id.clear).performClick();
        // The late answer still fills the adapter with both places, yet the grid must stay shown
        // and the list and progress bar hidden.
        TestSupport.waitFor(() -> results().getAdapter().getItemCount() == 2);
        assertTrue(shown(R.id.tag_recyclerView) && !shown(R.id.search_recycler) && !shown(R.id.main_progress_bar));
    }

    @Test
    public void resultOpensPlaceCallsAndRoutes() {
        openSearch(2, true);
        search("Cafe Lale");

        row(0).findViewById(R.id.phone).performClick();
        // The call dialog's message is the contact text followed by the place name.
        assertEquals(main.getString(R.string.contact_with_text) + "Cafe Lale", dialogMessage());
        confirm();
        // Confirming starts an ACTION_VIEW intent with a tel: URI for the place's number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02166000001", dial.getDataString());

        row(0).findViewById(R.id.route).performClick();
        confirm();
        // The maps URL takes saddr from the GPS fix set in openSearch and daddr from the place's
        // own coordinates.
        assertEquals("http://maps.google.com/maps?saddr=35.7,51.4&daddr=35.7012,51.401",
                shadowOf(main).getNextStartedActivity().getDataString());

        row(0).performClick();
        // Tapping the row opens DetailActivity. Its name view fills in asynchronously, so the test
        // waits for the place name.
        DetailActivity detail = TestSupport.next(main, DetailActivity.class).get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.place_name_textView) != null
                && "Cafe Lale".contentEquals(((TextView) detail.findViewById(R.id.place_name_textView)).getText()));
    }
}
