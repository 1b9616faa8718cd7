/*
 * Shows the details of one place in the Pelak app. It fetches the place through PelakService using
 * a key taken from the launching intent, then fills the header, the text fields, the ad banner and
 * an osmdroid map, and loads the place's comments and the signed-in user's like state. onCreate
 * binds the views and reads the stored phone, then loadFromIntent chooses the key and calls
 * loadPlace. loadPlace's callback writes the place field, which every later callback and click
 * handler reads. The content layout stays behind the progress layout until populateViews and
 * showContent run, either at once or after checkLikeStatus answers. The buttons open dial, web,
 * share and map intents behind confirm dialogs, toggle likes on the server, and toggle a local
 * bookmark whose state is returned as the activity result.
 */
package com.norletra.pelak.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.Comment;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.local.PlaceDbHelper;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.LocationService;
import com.norletra.pelak.view.adapter.CommentAdapter;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The onClick_ handlers below are public and take a single View, the signature android:onClick
 * needs, and this class never attaches them as listeners itself.
 */
public class DetailActivity extends LanguageActivity {

    /**
     * Only loadComments assigns this, replacing it with a fresh service on each call; the other
     * requests build their own local service.
     */
    private PelakService pelakService;

    /**
     * Static, so one flag is shared by every DetailActivity instance. It is set in onStart and
     * onResume and cleared in onPause and onStop, and the map is only touched while it is true. A
     * place response that arrives while paused therefore fills the other views and leaves the map
     * alone.
     */
    private static boolean mapActive;

    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.linearLayoutMain)
    LinearLayout linearLayoutMain;
    @BindView(R.id.relativeLayoutProgress)
    RelativeLayout relativeLayoutProgress;

    @BindView(R.id.textViewName)
    TextView textViewName;
    @BindView(R.id.textViewAddress)
    TextView textViewAddress;
    @BindView(R.id.textViewLikeCount)
    TextView textViewLikeCount;
    @BindView(R.id.textViewViewCount)
    TextView textViewViewCount;
    @BindView(R.id.imageButtonBookmark)
    ImageButton imageButtonBookmark;
    @BindView(R.id.imageButtonLike)
    ImageButton imageButtonLike;
    @BindView(R.id.largeImageViewLike)
    ImageView largeImageViewLike;
    @BindView(R.id.pelak)
    TextView pelak;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.textViewReadMore)
    TextView textViewReadMore;
    @BindView(R.id.intro)
    TextView intro;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.link)
    TextView link;
    @BindView(R.id.instagram)
    TextView instagram;
    @BindView(R.id.fabCall)
    FloatingActionButton fabCall;

    @BindView(R.id.imageViewMain)
    ImageView imageViewMain;
    @BindView(R.id.img_ads)
    ImageView img_ads;
    @BindView(R.id.cardViewAds)
    CardView cardViewAds;
    @BindView(R.id.mMapView)
    MapView mMapView;

    @BindView(R.id.recyclerViewComments)
    RecyclerView recyclerViewComments;

    /**
     * Mirrors whether the local database holds this place. updateBookmarkIcon sets it from the
     * database and onClick_to_bookmark flips it, so it is only meaningful after a place response
     * has arrived.
     */
    private boolean bookmarked;
    /**
     * Created in onCreate before loadFromIntent, because loadPlace's callback and populateViews
     * both query it.
     */
    private PlaceDbHelper bookmarkRepository;

    /**
     * Read from preferences in onCreate. The like button treats an empty value as signed out,
     * while loadPlace only checks the like state when the value has more than two characters.
     */
    private String userPhone;
    /**
     * Null until loadFromIntent parses the intent extra, or on the link path until loadPlace's
     * response arrives. It is overwritten with the server's copy once that response lands.
     */
    private Place place;

    /**
     * Starts false, so the first read-more tap expands the description.
     */
    private boolean descriptionExpanded = false;
    private String logTag = "detail_activity";

    /**
     * Zooms to 15.3, animates the map to the point and pins a marker there. It is skipped whenever
     * mapActive is false, and any exception from osmdroid is logged, not thrown. Each call adds
     * another Marker overlay and leaves any earlier ones in the overlay list.
     */
    private void showLocation(double lat, double lng) {
        try {
            if (mMapView != null && mapActive) {

                if (mMapView != null) {

                    IMapController mapController = mMapView.getController();
                    mapController.setZoom(15.3);
                    GeoPoint center = new GeoPoint(lat, lng);
                    mapController.animateTo(center);


                    if (mapActive && mMapView != null) {

                        Marker startMarker = new Marker(mMapView, this);
                        startMarker.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_selected_location, null));
                        startMarker.setPosition(center);
                        // An anchor of (0.5, 1.0) puts the bottom-centre of the icon on the point,
                        // so the pin's tip marks the location.
                        startMarker.setAnchor(0.5f, 1.0f);
                        mMapView.getOverlays().add(startMarker);

                    }

                }
            }

        } catch (Exception e) {
            Log.e(logTag, "locationUpdate: " + e);
        }
    }

    /**
     * Reads the bookmark state from the local database, not the server, and keeps the field and
     * the icon in step with it.
     */
    private void updateBookmarkIcon(int placeId) {
        bookmarked = bookmarkRepository.isBookmarked(placeId);
        imageButtonBookmark.setImageResource(bookmarked ? R.drawable.ic_is_bookmark_24dp : R.drawable.ic_not_bookmark_24dp);

    }

    /**
     * Asks the server whether userPhone has liked the place and sets both heart icons to match.
     * Whatever the outcome, including an HTTP error, a JSON error or a network failure, it ends by
     * calling populateViews and showContent, so the page never stays stuck on the progress view.
     */
    private void checkLikeStatus(String placeId) {

        PelakService mService = RetrofitClient.createService(PelakService.class);
        Call<ResponseBody> call = mService.checkLike("https://pelak.example/api/v2/place/" + placeId + "/checkLike?api_token=YOUR_API_TOKEN", userPhone);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        int status = jsonObject.getInt("status");
                        // The JSON status field is checked apart from the HTTP code. A body with
                        // status other than 200 leaves the hearts as they are, and the page still
                        // fills.
                        if (status == 200) {

                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String like_result = dataObject.getString("type");

                            // Only the exact type "notLiked" gives grey hearts. Any other type
                            // string, e.g. "liked" or "", turns them red.
                            if (like_result.equals("notLiked")) {
                                imageButtonLike.setImageResource(R.drawable.ic_favorite_grey);
                                largeImageViewLike.setImageResource(R.drawable.ic_favorite_grey);
                            } else {
                                imageButtonLike.setImageResource(R.drawable.ic_favorite_red);
                                largeImageViewLike.setImageResource(R.drawable.ic_favorite_red);
                            }
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(logTag, "onResponse: " + e);
                    }
                }
                // The place shows whatever the like check answered; only the hearts wait for it.
                populateViews();
                showContent();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure still reveals the page, with the hearts left at their layout
                // defaults.
                populateViews();
                showContent();
            }
        });

    }

    /**
     * Builds a vertical list with a new CommentAdapter on every call, so a later call replaces the
     * comments shown rather than adding to them.
     */
    private void showComments(List<Comment> list) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        CommentAdapter commentAdapter = new CommentAdapter(this, list, 1);
        recyclerViewComments.setLayoutManager(layoutManager);
        recyclerViewComments.setAdapter(commentAdapter);
    }

    /**
     * Toggles the description between unlimited lines and one line, and swaps the link text
     * between the close and read-more strings. descriptionExpanded records which state is showing.
     */
    private void setupReadMore() {
        textViewReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!descriptionExpanded) {
                    descriptionExpanded = true;
                    description.setMaxLines(Integer.MAX_VALUE);
                    textViewReadMore.setText(getResources().getString(R.string.close_text));

                } else {
                    descriptionExpanded = false;
                    description.setMaxLines(1);
                    textViewReadMore.setText(getResources().getString(R.string.read_more_text));
                }
            }
        });
    }

    /**
     * Fetches the place by the given key and drives the rest of the load. On success it starts the
     * comment request, refreshes the bookmark icon, and then either checks the like state or fills
     * the page directly. An empty result, an HTTP error or a network failure each show a toast and
     * finish the activity.
     */
    private void loadPlace(String query) {
        PelakService mService = RetrofitClient.createService(PelakService.class);
        Call<ApiResponse> call = mService.getPlaceWithPelak(query);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData().getData().size() > 0) {
                        // Each entry in turn becomes place and starts its own comment and like
                        // requests. When the loop ends the field holds the last entry, and
                        // callbacks that run later read whatever the field holds at that moment.
                        for (int i = 0; i < response.body().getData().getData().size(); i++) {
                            place = response.body().getData().getData().get(i);
                            loadComments();

                            updateBookmarkIcon(place.getId());
                            // The like state can only be checked for a signed-in user
                            if (userPhone.length() > 2) {
                                checkLikeStatus(String.valueOf(place.getId()));
                            } else {

                                populateViews();
                                showContent();
                            }
                        }
                    } else {
                        // An empty result list means no place matched the key, so the activity
                        // closes rather than showing empty views.
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.not_found_place_text), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // A non-2xx HTTP code lands here, for example a 404 or 500 from the server.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_data_exist_text), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Covers transport errors such as no connection or a timeout. The activity closes
                // because no place data exists to show.
                Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Runs before setContentView so that osmdroid's configuration, kept in default shared
     * preferences, is loaded before the MapView is inflated. A failure is only logged.
     */
    private void initOsmdroid() {
        try {
            Context ctx = getApplicationContext();
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        } catch (Exception e) {
            Log.e(logTag, "initPrerequisiteMap: " + e);
        }

    }

    /**
     * Uses the MAPNIK tile source and turns on the built-in zoom buttons, pinch zoom and zoom
     * rounding. It needs the ButterKnife bind to have run, because mMapView is a bound view.
     */
    private void initMap() {
        try {
            mMapView.setTileSource(TileSourceFactory.MAPNIK);
            mMapView.setBuiltInZoomControls(true);
            mMapView.setZoomRounding(true);
            mMapView.setMultiTouchControls(true);
        } catch (Exception e) {
            Log.e(logTag, "initMap: " + e);
        }

    }

    /**
     * Picks the lookup key. A view link yields a numeric id taken from its URL. Any other launch
     * expects an "item" extra holding a Gson-serialized Place and uses that place's plate.
     */
    private void loadFromIntent() {
        String intentAction = getIntent().getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
            // Opened from a place link: what is left after the prefix must be a numeric id
            String query = getIntent().getDataString();
            // The data string is lower-cased before the prefix is stripped, so an upper-case
            // scheme or host still matches. For example, the place prefix followed by 123 leaves
            // "123", while a trailing query such as ?a=1 leaves non-digits and the activity
            // finishes.
            query = query.toLowerCase().replace("http://pelak.example/place/", "");
            if (!query.matches("[0-9]+")) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.not_found_place_text), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Only the link path checks the network up front. The extra path relies on loadPlace's
            // onFailure to show the error.
            if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            loadPlace(query);
        } else {
            Gson gson = new Gson();
            // This parsed Place is used for its plate and as an early value for place; the server
            // response replaces it.
            place = gson.fromJson(getIntent().getStringExtra("item"), Place.class);
            loadPlace(String.valueOf(place.getPlate()));
        }
    }

    /**
     * Shows the place name as the title only when the app bar is fully collapsed, and a single
     * space otherwise. Reading the name needs place to be set by the time the bar can collapse.
     */
    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Fields of the anonymous listener, kept between callbacks. -1 marks a scroll range
            // not yet read.
            int totalScrollRange = -1;
            boolean wasCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first offset callback, and cached
                // from then on.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range. For
                // example, with a range of 300 an offset of -300 sums to 0, which counts as
                // collapsed, while -299 does not.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(place.getName());
                    wasCollapsed = true;
                } else {
                    // wasCollapsed makes the title reset happen once on leaving the collapsed
                    // state, not on every scroll step.
                    if (wasCollapsed == false) return;
                    collapsingToolbarLayout.setTitle(" ");
                    wasCollapsed = false;

                }
            }
        });
    }

    /**
     * Swaps the progress layout for the content layout; nothing here reverses it.
     */
    private void showContent() {
        linearLayoutMain.setVisibility(View.VISIBLE);
        relativeLayoutProgress.setVisibility(View.GONE);
    }

    /**
     * Loads the place's comments into the list, passing "3" as the second argument of
     * getCommentsPerPage. It needs place to be set, because the URL uses place.getId(). A failed
     * request only shows a toast or logs the error and leaves the list empty, without closing the
     * activity.
     */
    private void loadComments() {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            pelakService = RetrofitClient.createService(PelakService.class);
            Call<ResponseBody> call = pelakService.getCommentsPerPage("https://pelak.example/api/v2/place/" + place.getId() + "/getComments?api_token=YOUR_API_TOKEN", "3");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                // The "data" array is turned back into a JSON string so Gson can
                                // map it onto Comment objects.
                                String itemArray = String.valueOf(jsonObject.getJSONArray("data"));
                                Gson gson = new Gson();
                                // The TypeToken subclass keeps the List<Comment> element type,
                                // which Java's type erasure would otherwise lose from a plain
                                // List.class.
                                Type commentsType = new TypeToken<List<Comment>>() {
                                }.getType();
                                List<Comment> comments = gson.fromJson(itemArray, commentsType);
                                showComments(comments);
                            } else {
                                // Status values other than 200 inside a successful HTTP reply are
                                // shown as a send-info error toast.
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(logTag, "onResponse:" + e);
                        }
                    } else {
                        try {
                            // The error body is passed through Html.fromHtml to strip any markup
                            // before it is logged at debug level.
                            String errorString = Html.fromHtml(response.errorBody().string()).toString();
                            Log.d("OK", errorString);
                        } catch (IOException e) {
                            Log.e(logTag, "onResponse: " + e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_contact_with_server_text), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Flips the user's like on the server and shows a spinner dialog while the request runs. On a
     * status of 200 it sets the like count and both hearts from the reply. Without a network it
     * only shows a toast, and no dialog or request is made.
     */
    private void toggleLike() {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            final ProgressDialog progressDialog = new ProgressDialog(DetailActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            PelakService mService = RetrofitClient.createService(PelakService.class);
            // The server identifies the liker by userPhone. onClick_to_like only calls this when
            // that value is non-empty.
            Call<ResponseBody> call = mService.likeUnLike("https://pelak.example/api/v2/place/" + place.getId() + "/likeUnlike?api_token=YOUR_API_TOKEN", userPhone);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int status = jsonObject.getInt("status");
                            if (status == 200) {

                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String like_result = dataObject.getString("type");
                                // The count shown comes from the server's "likes" value, not from
                                // adding or subtracting one locally.
                                int likes_total = dataObject.getInt("likes");

                                // "like" means the place is now liked. Any other type, e.g.
                                // "unlike", takes the grey branch.
                                if (like_result.equals("like")) {
                                    Toast.makeText(DetailActivity.this, getResources().getString(R.string.like_place_text), Toast.LENGTH_SHORT).show();
                                    textViewLikeCount.setText(likes_total + "");
                                    imageButtonLike.setImageResource(R.drawable.ic_favorite_red);
                                    largeImageViewLike.setImageResource(R.drawable.ic_favorite_red);
                                } else {
                                    Toast.makeText(DetailActivity.this, getResources().getString(R.string.unlike_place_text), Toast.LENGTH_SHORT).show();
                                    textViewLikeCount.setText(likes_total + "");
                                    imageButtonLike.setImageResource(R.drawable.ic_favorite_grey);
                                    largeImageViewLike.setImageResource(R.drawable.ic_favorite_grey);
                                }
                                progressDialog.dismiss();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(logTag, "onResponse: " + e);
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.not_data_exist_text), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                    // This dismiss is reached on every onResponse path, including a non-200 status
                    // or a JSON or IO error where the earlier dismiss calls are skipped. So the
                    // spinner never outlives the reply.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies place onto every view. It runs once per place response, after the like check or in
     * its place.
     */
    @SuppressLint("RestrictedApi")
    public void populateViews() {
        // When the place is bookmarked, the stored copy is overwritten with the fresh server data,
        // so the saved bookmark picks up changed fields.
        if (bookmarkRepository.isBookmarked(place.getId())) {
            bookmarkRepository.updatePlaceBookmarkInfo(place);
        }
        // The collapsed-title typeface comes from a bundled asset font. The title is blanked with
        // a space until the app bar listener puts the name in.
        collapsingToolbarLayout.setCollapsedTitleTypeface(Typeface.createFromAsset(getAssets(), "fonts/iransans_engnum.ttf"));
        collapsingToolbarLayout.setTitle(" ");
        Picasso.with(this)
                .load(place.getImage())
                .into(imageViewMain);
        // Appending "" turns the numeric counts into strings. Calling setText with a bare int
        // would be read as a string resource id.
        textViewViewCount.setText(place.getViews() + "");
        textViewLikeCount.setText(place.getLikes() + "");
        textViewName.setText(place.getName());
        textViewAddress.setText(place.getAddress());
        pelak.setText(place.getPlate());

        // FROM_HTML_MODE_COMPACT only exists from API 24 (N) onward. Older devices use the
        // one-argument fromHtml. The <p> wrapper gives the parser a block element around the
        // description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.setText(Html.fromHtml("<p>" + place.getDescription() + "</p>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            description.setText(Html.fromHtml("<p>" + place.getDescription() + "</p>"));
        }
        // "-" means the place has no ad banner
        if (!place.getAds().equals("-")) {
            // Picasso loads the banner asynchronously into img_ads, and the card stays visible.
            Picasso.with(getBaseContext())
                    .load(place.getAds())
                    .into(img_ads);
        } else {
            cardViewAds.setVisibility(View.GONE);
        }

        if (mapActive) {
            // Double.valueOf throws NumberFormatException on a non-numeric coordinate; the map is
            // then left without a marker and the other fields still fill.
            try {
                showLocation(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));
            } catch (NumberFormatException e) {
                Log.e(logTag, "populateViews: " + e);
            }
        }
        intro.setText(place.getIntro());
        location.setText(place.getAddress());
        // Values shorter than two characters, such as "" or "-", count as missing. The row is
        // hidden, and for the phone the call button is hidden too, even though the placeholder
        // text is set first.
        if (place.getPhone().length() < 2) {
            phone.setText(getResources().getString(R.string.does_not_have_text));
            phone.setVisibility(View.GONE);
            fabCall.setVisibility(View.GONE);
        } else {
            phone.setText(place.getPhone());
            fabCall.setVisibility(View.VISIBLE);
        }

        if (place.getEmail().length() < 2) {
            email.setText(getResources().getString(R.string.does_not_have_text));
            email.setVisibility(View.GONE);
        } else {
            email.setText(place.getEmail());
        }

        if (place.getWebsite().length() < 2) {
            link.setText(getResources().getString(R.string.does_not_have_text));
            link.setVisibility(View.GONE);
        } else {
            link.setText(place.getWebsite());
        }

        if (place.getInstagram().length() < 2) {
            instagram.setText(getResources().getString(R.string.does_not_have_text));
            instagram.setVisibility(View.GONE);
        } else {
            // The handle is stored without "@" and prefixed for display only.
            // onClick_btn_instagram uses the raw handle to build the URL.
            instagram.setText("@" + place.getInstagram());
        }

    }

    /**
     * Uses the same under-two-characters rule as populateViews to decide that no phone exists.
     * Otherwise it asks for confirmation in a dialog that the user cannot cancel by tapping
     * outside or pressing back. The tel: URI goes out with ACTION_VIEW rather than ACTION_CALL, so
     * the dialer opens with the number and the app places no call itself.
     */
    public void onClick_btn_call(View view) {
        if (place.getPhone().length() < 2) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_phone_exist_text), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.fast_call_text));
            builder.setMessage(getResources().getString(R.string.contact_with_text) + place.getName());
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.call_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + place.getPhone()));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Behaves exactly like onClick_btn_call: same check, same non-cancelable dialog, same tel:
     * intent.
     */
    public void onClick_btn_callPhone(View view) {
        if (place.getPhone().length() < 2) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_phone_exist_text), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.fast_call_text));
            builder.setMessage(getResources().getString(R.string.contact_with_text) + place.getName());
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.call_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + place.getPhone()));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Passes the place's id and name as "place_id" and "place_name" extras, so the comments screen
     * can load and title the full list.
     */
    public void onClick_btn_comments(View view) {
        Intent intent = new Intent(this, PlaceCommentsActivity.class);
        intent.putExtra("place_id", place.getId());
        intent.putExtra("place_name", place.getName());
        startActivity(intent);
    }

    /**
     * Uses the raw handle, without the "@" added for display. For example, handle abc becomes the
     * profile URL ending in /abc/.
     */
    public void onClick_btn_instagram(View view) {
        if (place.getInstagram().length() < 2) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_insta_id_text), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.open_link_text));
            builder.setMessage(getResources().getString(R.string.open_insta_text) + place.getName());
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.open_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.instagram.com/" + place.getInstagram() + "/"));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void onClick_btn_link(View view) {
        if (place.getWebsite().length() < 2) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_link_exist_text), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.open_link_text));
            builder.setMessage(getResources().getString(R.string.open_site_text) + place.getName());
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.open_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://" + place.getWebsite()));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Reads the device's current position from LocationService, then offers to open a maps
     * directions URL that runs from there to the place's stored coordinates. Any exception, for
     * example from location access, is logged, and no dialog appears.
     */
    public void onClick_btn_map(View view) {
        try {
            LocationService mLocationService = new LocationService(DetailActivity.this);
            // The coordinates are read once, into final locals, so the dialog's callback can use
            // them after GPS has been stopped on the next line.
            final double myLat = mLocationService.getLatitude();
            final double myLng = mLocationService.getLongitude();
            mLocationService.stopUsingGps();
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.google_map_call_text));
            builder.setMessage(getResources().getString(R.string.login_google_map_text));
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + myLat + "," + myLng + "&daddr=" + place.getLatitude() + "," + place.getLongitude()));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e(logTag, "onClick_btn_map: " + e);
        }

    }

    /**
     * Shares a plain-text summary through the system chooser. The summary holds the name, plate,
     * contact fields, the description with its HTML stripped, and a place link built from the
     * plate. The two branches differ only in the fromHtml overload, which depends on the API
     * level.
     */
    public void onClick_btn_share(View view) {
        String textIntro;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textIntro = place.getName() + "\n\n" + getResources().getString(R.string.pelak_quotation_text) + place.getPlate() + "\n\n" +
                    getResources().getString(R.string.address_quotation_text) + place.getAddress() + "\n\n" +
                    getResources().getString(R.string.phone_quotation_text) + place.getPhone() + "\n\n" +
                    getResources().getString(R.string.website_quotation_text) + place.getWebsite() + "\n\n" +
                    getResources().getString(R.string.insta_quotation_text) + place.getInstagram() + "\n\n" +
                    getResources().getString(R.string.email_quotation_text) + place.getEmail() + "\n\n" +
                    Html.fromHtml("<p>" + place.getDescription() + "</p>", Html.FROM_HTML_MODE_COMPACT) + "\n\n" +
                    getResources().getString(R.string.info_quotation_text) + "\n\n" + "http://pelak.example/place/" + place.getPlate();
        } else {
            textIntro = place.getName() + "\n\n" + getResources().getString(R.string.pelak_quotation_text) + place.getPlate() + "\n\n" +
                    getResources().getString(R.string.address_quotation_text) + place.getAddress() + "\n\n" +
                    getResources().getString(R.string.phone_quotation_text) + place.getPhone() + "\n\n" +
                    getResources().getString(R.string.website_quotation_text) + place.getWebsite() + "\n\n" +
                    getResources().getString(R.string.insta_quotation_text) + place.getInstagram() + "\n\n" +
                    getResources().getString(R.string.email_quotation_text) + place.getEmail() + "\n\n" +
                    Html.fromHtml("<p>" + place.getDescription() + "</p>") + "\n\n" +
                    getResources().getString(R.string.info_quotation_text) + "\n\n" + "http://pelak.example/place/" + place.getPlate();
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, textIntro);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.place_text));
        // createChooser makes the user pick a target app each time, rather than reusing a default
        // share target.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_text_main)));
    }

    public void onClick_img_ads(View view) {
        if (place.getAdsLink().length() < 2) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_link_exist_text), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
            builder.setTitle(getResources().getString(R.string.open_link_text));
            builder.setMessage(getResources().getString(R.string.open_site_text) + place.getAdsLink());
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.open_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://" + place.getAdsLink()));
                    startActivity(intent);
                }
            }).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Flips the bookmark, adds or removes the place in the local database, and updates the icon.
     * Each tap replaces the activity result, so the caller receives "bookmark_state" as it stood
     * at the last tap.
     */
    public void onClick_to_bookmark(View view) {
        bookmarked = !bookmarked;
        if (bookmarked) {
            bookmarkRepository.addPlaceBookmark(place);
            imageButtonBookmark.setImageResource(R.drawable.ic_is_bookmark_24dp);
        } else {
            bookmarkRepository.deletePlaceBookmark(place.getId());
            imageButtonBookmark.setImageResource(R.drawable.ic_not_bookmark_24dp);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("bookmark_state", bookmarked);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Only an empty userPhone counts as signed out here. A signed-out user gets a dialog whose
     * positive button opens LoginActivity, and no like request is sent.
     */
    public void onClick_to_like(View view) {
        if (!userPhone.isEmpty()) {
            toggleLike();
        } else {
            new MaterialStyledDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.login_and_signup))
                    .setDescription(getResources().getString(R.string.login_and_signup_to_like))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.ic_account_circle)
                    .setHeaderColor(R.color.md_red_400)
                    .withDialogAnimation(true)
                    .setPositiveText(getResources().getString(R.string.login_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(DetailActivity.this, LoginActivity.class));
                        }
                    })
                    .setNegativeText(getResources().getString(R.string.cancel_text_main))
                    .show();
        }
    }

    /**
     * The order of steps matters. osmdroid is configured before the layout is inflated, views are
     * bound before bookmarkRepository, userPhone and the map are used, and loadFromIntent starts
     * the request last, after everything its callbacks touch is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOsmdroid();
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);


        bookmarkRepository = new PlaceDbHelper(this);
        // userPhone is read before loadFromIntent, because loadPlace's callback compares its
        // length.
        userPhone = PreferencesManager.getInstance(this).getString("phone");
        initMap();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the toolbar's up arrow with the accent colour, which needs
        // setDisplayHomeAsUpEnabled to have created the navigation icon first.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        loadFromIntent();
        setupAppBarListener();
        setupReadMore();

    }

    /**
     * The toolbar's up button finishes the activity, going back to the previous screen, rather
     * than navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the pause to osmdroid's MapView and then clears mapActive, so late place responses
     * skip the map.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mapActive = false;
    }

    /**
     * Resumes the MapView, which osmdroid needs after a pause, and sets mapActive again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mapActive = true;
    }


    /**
     * Setting the flag here too lets the map update between onStart and onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapActive = true;
    }

    /**
     * Clears the flag once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mapActive = false;
    }
}
