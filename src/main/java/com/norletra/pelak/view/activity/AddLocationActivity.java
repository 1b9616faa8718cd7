/*
 * Lets a logged-in user create a new place or edit an existing one, and posts the form to the
 * server as a multipart request. onCreate reads the stored phone number. If it is empty, only a
 * login panel is shown. Otherwise it sets up the map, current location, edit data, categories and
 * pictures. A new image goes through a chooser, then a cropper, and ends up as imagePart. The map
 * button opens a location picker that sets latitude and longitude. Spinner choices build
 * selectedCategories. submitForm validates all of this shared state and then calls sendNewPlace or
 * sendEditPlace depending on mode.
 */
package com.norletra.pelak.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.model.BitmapHolder;
import com.norletra.pelak.model.IdentifiedName;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.LocationService;
import com.norletra.pelak.view.adapter.PlacePictureAdapter;
import com.norletra.pelak.view.adapter.SelectedCategoryAdapter;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for adding or editing a place. It listens to its own category spinner and receives
 * location fixes from LocationManager.
 */
public class AddLocationActivity extends LanguageActivity implements AdapterView.OnItemSelectedListener, LocationListener {

    /**
     * Log tag used by every Log call in this class except the "OK" debug lines.
     */
    private static final String TAG = "Add_Location_Activity";

    /**
     * Adapter for the chosen-category list. It is created in initSelectedCategoriesList, which
     * must run before initCategories or onItemSelected can use it.
     */
    private SelectedCategoryAdapter selectedCatsAdapter;
    private PlacePictureAdapter picturesAdapter;

    /**
     * Shown instead of relativeLayoutRoot when no phone number is stored.
     */
    @BindView(R.id.relativeLayoutNotLogin)
    RelativeLayout relativeLayoutNotLogin;
    @BindView(R.id.relativeLayoutRoot)
    RelativeLayout relativeLayoutRoot;
    @BindView(R.id.buttonLogin)
    Button buttonLogin;

    @BindView(R.id.img) ImageView img;
    @BindView(R.id.btn_map) Button btn_map;
    @BindView(R.id.txt_map) TextView txt_map;
    @BindView(R.id.recyclerViewSelectedCats) RecyclerView recyclerViewSelectedCats;
    @BindView(R.id.recyclerViewPics) RecyclerView recyclerViewPics;

    @BindView(R.id.name) EditText name;
    @BindView(R.id.intro) EditText intro;
    @BindView(R.id.description) EditText description;
    @BindView(R.id.address) EditText address;
    @BindView(R.id.phone) EditText phone;
    @BindView(R.id.website) EditText website;
    @BindView(R.id.instagram) EditText instagram;
    @BindView(R.id.email) EditText email;
    @BindView(R.id.mMapView) MapView mMapView;

    @BindView(R.id.submit) Button submit;
    @BindView(R.id.categorySpinner) AppCompatSpinner categorySpinner;

    /**
     * Full-size decode of the cropped image. Only the scaled copy is displayed.
     */
    private Bitmap pickedBitmap;
    private Bitmap scaledBitmap;

    /**
     * 0 means a new place and 1 means edit mode. readIntentData sets it before initCategories and
     * submitForm read it.
     */
    private int mode;
    /**
     * Place being edited, parsed from the launching intent. It stays null in new mode.
     */
    private Place place;

    /**
     * Becomes true after a successful crop, or at once in edit mode because the place already has
     * an image. submitForm refuses to send while it is false.
     */
    private boolean hasPicture = false;
    /**
     * 0 doubles as "no coordinate yet". onLocationChanged only fills it while it is still 0, and
     * the picker result is ignored when it returns a latitude of 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Phone number stored after login and sent with every request. Empty means the form is hidden
     * and back closes without confirmation.
     */
    private String phoneNumber = "";

    /**
     * Set only by the location picker result or by edit-mode loading, never by a GPS fix.
     * Submitting therefore needs an explicit location.
     */
    boolean locationSelected = false;
    /**
     * categoryNames and categoryIds are parallel lists. A spinner position i maps to name i and
     * server id i, and position 0 is the prompt with id 0.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<Integer> categoryIds = new ArrayList<>();

    /**
     * Categories the user has chosen. It backs selectedCatsAdapter, and its ids are turned into
     * the categories JSON at send time.
     */
    private List<IdentifiedName> selectedCategories = new ArrayList<IdentifiedName>();
    /**
     * Rebuilt from selectedCategories on each send, so it always reflects the current selection.
     */
    private JSONArray categoriesJson = new JSONArray();
    private JSONArray pictureIdsJson = new JSONArray();

    private PreferencesManager preferences;

    /**
     * Created only in the logged-in branch of onCreate. The send methods reach it through submit,
     * which exists only in that branch.
     */
    ProgressDialog progressDialog;
    /**
     * Multipart "image" field built after cropping. It is passed as-is to both requests.
     */
    MultipartBody.Part imagePart;
    RequestBody imageBody;
    private PelakService service;

    private List<BitmapHolder> pictures = new ArrayList<>();

    /**
     * Kept as a field so onDestroy can unregister the updates that getCurrentLocation requested.
     */
    private LocationManager locationManager;

    boolean gpsEnabled = false;

    /**
     * Adds one pin at the given point without clearing earlier overlays. The anchor 0.5,1.0 puts
     * the bottom-centre of the icon, the pin tip, on the coordinate. Any map error is logged and
     * ignored.
     */
    private void addMarker(double lat, double lon) {
        try {
            if (mMapView != null) {
                GeoPoint newPos = new GeoPoint(lat, lon);
                org.osmdroid.views.overlay.Marker marker = new org.osmdroid.views.overlay.Marker(mMapView);
                marker.setIcon(
                        androidx.core.content.res.ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_selected_location,
                                null
                        )
                );
                marker.setPosition(newPos);
                marker.setAnchor(0.5f, 1.0f);
                mMapView.getOverlays().add(marker);
            }
        } catch (Exception e) {
            Log.e(TAG, "addMarker: " + e);
        }
    }

    /**
     * Moves the map to a point with animation, then clears every overlay before adding the new
     * pin, so only one marker is ever left. Swapping the last two steps would delete the fresh
     * pin.
     */
    private void updateCameraLocation(double lat, double lon, double zoom) {
        try {
            if (mMapView != null) {
                org.osmdroid.api.IMapController mapController = mMapView.getController();
                mapController.setZoom(zoom);
                GeoPoint startPoint = new GeoPoint(lat, lon);
                mapController.animateTo(startPoint);
                removeAllOverlays();
                addMarker(lat, lon);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateCameraLocation: " + e);
        }
    }

    /**
     * Builds and posts a new place. Short optional fields become "-": an email or website under 2
     * characters, or an instagram handle under 3. For example, "ab" as an instagram handle is sent
     * as "-". fillFormFromPlace turns "-" back into an empty field.
     */
    private void sendNewPlace(String _name, String _intro, String _description, String _address, String _phone, String _email, String _website, String _instagram) {
        if (_email.length() < 2) _email = "-";
        if (_website.length() < 2) _website = "-";
        if (_instagram.length() < 3) _instagram = "-";

        // Stops a new image from being picked while sending; a failed send allows it again.
        img.setClickable(false);

        // Without a network the request is never built. A toast is shown and the image is made
        // clickable again.
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

            progressDialog.setMessage(getResources().getString(R.string.send_info_text));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Rebuilt from scratch so a retry does not append duplicate ids. For example, chosen
            // ids 19 and 12 give [19,12].
            categoriesJson = new JSONArray(new ArrayList<Integer>());

            for (int i = 0; i < selectedCategories.size(); i++) {
                categoriesJson.put(selectedCategories.get(i).getId());
            }

            // phonePart carries the logged-in account's stored number. telPart, below, carries the
            // phone typed into the form.
            RequestBody phonePart = RequestBody.create(MediaType.parse("multipart/form-data"), phoneNumber);
            RequestBody namePart = RequestBody.create(MediaType.parse("multipart/form-data"), _name);
            RequestBody introPart = RequestBody.create(MediaType.parse("multipart/form-data"), _intro);
            RequestBody descriptionPart = RequestBody.create(MediaType.parse("multipart/form-data"), _description);
            // Coordinates are sent as decimal text made by string concatenation, for example 35.7
            // becomes "35.7".
            RequestBody latitudePart = RequestBody.create(MediaType.parse("multipart/form-data"), "" + latitude);
            RequestBody longitudePart = RequestBody.create(MediaType.parse("multipart/form-data"), "" + longitude);
            RequestBody addressPart = RequestBody.create(MediaType.parse("multipart/form-data"), _address);
            RequestBody telPart = RequestBody.create(MediaType.parse("multipart/form-data"), _phone);
            RequestBody emailPart = RequestBody.create(MediaType.parse("multipart/form-data"), _email);
            RequestBody websitePart = RequestBody.create(MediaType.parse("multipart/form-data"), _website);
            RequestBody instagramPart = RequestBody.create(MediaType.parse("multipart/form-data"), _instagram);
            // String.valueOf on a JSONArray yields its JSON text, so the server receives an array
            // literal such as "[19,12]".
            RequestBody categoriesPart = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(categoriesJson));
            RequestBody picturesPart = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(pictureIdsJson));
            RequestBody pictures2Part = RequestBody.create(MediaType.parse("multipart/form-data"), "");

            service = RetrofitClient.createService(PelakService.class);
            // Arguments are positional, so their order must match the parameter order of
            // PelakService.addPlace.
            Call<ResponseBody> call = service.addPlace(phonePart, namePart, introPart, descriptionPart, latitudePart, longitudePart, addressPart, telPart, emailPart, websitePart, instagramPart, categoriesPart, picturesPart, imagePart, pictures2Part);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Success needs two things: an HTTP 2xx response and a JSON body whose
                    // "status" is 200. Anything else leaves the user on the form to try again.
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is parsed straight into a
                            // JSONObject.
                            JSONObject obj = new JSONObject(response.body().string());
                            if (obj.getInt("status") == 200) {
                                Log.d("OK", obj.toString());
                                // The toast text comes from the server's data.message field. The
                                // activity then closes without setting a result.
                                Toast.makeText(getBaseContext(), obj.getJSONObject("data").getString("message"), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            // A parse or read failure shows the generic error toast, and the
                            // dialog is still dismissed after the if/else.
                            Log.e(TAG, "onResponse:" + e);
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // For a non-2xx response the error body is logged as plain text after
                        // Html.fromHtml strips its markup.
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
                        try {
                            Log.d("OK", Html.fromHtml(response.errorBody().string()).toString());
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: " + e);
                        }
                    }
                    // Runs after every branch of onResponse, so the spinner dialog always closes
                    // and image picking is re-enabled.
                    progressDialog.dismiss();
                    img.setClickable(true);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Called when the request could not complete at all, for example because the
                    // connection failed.
                    Log.e(TAG, "onFailure: " + t);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_contact_with_server_text), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    img.setClickable(true);
                }

            });

        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            img.setClickable(true);
        }

    }

    /**
     * Binds the name list to the spinner with the platform's stock item layouts. Positions line up
     * with categoryIds.
     */
    private void setupCategorySpinner(ArrayList<String> categoryNames) {
        ArrayAdapter<String> categoriesDataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryNames);
        categoriesDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoriesDataAdapter);
        categorySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Same flow as sendNewPlace, with three differences: the URL carries the edited place's id,
     * there is an extra field set to "0", and success returns RESULT_OK to the caller instead of
     * showing the server message.
     */
    private void sendEditPlace(String _name, String _intro, String _description, String _address, String _phone, String _email, String _website, String _instagram) {

        if (_email.length() < 2) _email = "-";
        if (_website.length() < 2) _website = "-";
        if (_instagram.length() < 3) _instagram = "-";

        img.setClickable(false);

        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

            progressDialog.setMessage(getResources().getString(R.string.send_info_text));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            categoriesJson = new JSONArray(new ArrayList<Integer>());
            for (int i = 0; i < selectedCategories.size(); i++) {
                categoriesJson.put(selectedCategories.get(i).getId());
            }

            RequestBody phonePart = RequestBody.create(MediaType.parse("multipart/form-data"), phoneNumber);
            RequestBody namePart = RequestBody.create(MediaType.parse("multipart/form-data"), _name);
            RequestBody introPart = RequestBody.create(MediaType.parse("multipart/form-data"), _intro);
            RequestBody descriptionPart = RequestBody.create(MediaType.parse("multipart/form-data"), _description);
            RequestBody latitudePart = RequestBody.create(MediaType.parse("multipart/form-data"), "" + latitude);
            RequestBody longitudePart = RequestBody.create(MediaType.parse("multipart/form-data"), "" + longitude);
            RequestBody addressPart = RequestBody.create(MediaType.parse("multipart/form-data"), _address);
            RequestBody telPart = RequestBody.create(MediaType.parse("multipart/form-data"), _phone);
            RequestBody emailPart = RequestBody.create(MediaType.parse("multipart/form-data"), _email);
            RequestBody websitePart = RequestBody.create(MediaType.parse("multipart/form-data"), _website);
            RequestBody instagramPart = RequestBody.create(MediaType.parse("multipart/form-data"), _instagram);
            RequestBody categoriesPart = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(categoriesJson));
            RequestBody picturesPart = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(pictureIdsJson));
            RequestBody pictures2Part = RequestBody.create(MediaType.parse("multipart/form-data"), "");
            // Extra field sent only by the update call, always with the value "0".
            RequestBody betaPart = RequestBody.create(MediaType.parse("multipart/form-data"), "0");

            service = RetrofitClient.createService(PelakService.class);
            // The target URL is built per call from place.getId(). This call needs place to be
            // set, which happens only in edit mode.
            Call<ResponseBody> call = service.updatePlace("https://places.example/api/v2/place/update/" + place.getId() + "?api_token=YOUR_API_TOKEN", phonePart, namePart, introPart, descriptionPart, latitudePart, longitudePart, addressPart, telPart, emailPart, websitePart, instagramPart, categoriesPart, picturesPart, imagePart, pictures2Part, betaPart);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            if (obj.getInt("status") == 200) {
                                Toast.makeText(AddLocationActivity.this, getResources().getString(R.string.successed_edit_place), Toast.LENGTH_LONG).show();
                                Intent returnIntent = new Intent(AddLocationActivity.this, MainActivity.class);
                                // RESULT_OK tells the launching screen that the edit succeeded
                                // before this activity finishes.
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            Log.e(TAG, "onResponse:" + e);
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
                        try {
                            Log.d("OK", Html.fromHtml(response.errorBody().string()).toString());
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: " + e);
                        }
                    }
                    progressDialog.dismiss();
                    img.setClickable(true);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_contact_with_server_text), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    img.setClickable(true);
                }

            });

        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            img.setClickable(true);
        }

    }

    /**
     * If the GPS provider is off, or the check throws and leaves gpsEnabled false, a dialog is
     * shown. Confirm opens the system location settings and closes this screen. Cancel keeps the
     * form open without GPS.
     */
    private void checkGpsEnabled() {
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.i(TAG, "onCreateView: " + e);
        }
        if (!gpsEnabled) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.check_gps_add_place_text));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.confirm_text),
                              new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                      Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                      startActivity(i);
                                      finish();
                                  }
                              });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_text), null);
            alertDialogBuilder.show();
        }
    }

    /**
     * Any extras at all switch to edit mode. The place is decoded with Gson from the JSON string
     * under "data".
     */
    private void readIntentData() {
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            mode = 0; // new mode
        } else {
            mode = 1; // edit mode
            Gson gson = new Gson();
            place = gson.fromJson(extra.getString("data"), Place.class);
        }
    }

    /**
     * Loads the edited place into the form and the map. It runs after getCurrentLocation, so its
     * coordinates replace any last-known fix. Because latitude is then non-zero, later GPS updates
     * no longer move the map.
     */
    private void fillFormFromPlace() {
        if (place == null) return;

        hasPicture = true;

        Picasso.with(this).load(place.getImage()).into(img);

        // "-" is the server placeholder for an empty field, as written by the send methods, so it
        // is shown as an empty box.
        name.setText(place.getName().equals("-") ? "" : place.getName());
        intro.setText(place.getIntro().equals("-") ? "" : place.getIntro());
        address.setText(place.getAddress().equals("-") ? "" : place.getAddress());
        phone.setText(place.getPhone().equals("-") ? "" : place.getPhone());
        website.setText(place.getWebsite().equals("-") ? "" : place.getWebsite());
        instagram.setText(place.getInstagram().equals("-") ? "" : place.getInstagram());
        email.setText(place.getEmail().equals("-") ? "" : place.getEmail());
        // Coordinates arrive as strings. A value that is not numeric makes Double.parseDouble
        // throw NumberFormatException.
        latitude = Double.parseDouble(place.getLatitude());
        longitude = Double.parseDouble(place.getLongitude());
        locationSelected = true;
        updateCameraLocation(latitude, longitude, 15.3);

        // On API 24 and later Html.fromHtml needs a mode flag. Older versions use the
        // single-argument form. Either way the text is wrapped in a paragraph tag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description.setText(Html.fromHtml("<p>" + place.getDescription() + "</p>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            description.setText(Html.fromHtml("<p>" + place.getDescription() + "</p>"));
        }

    }

    /**
     * Restores the spinner and chosen list from the place. If there is no single category name,
     * each id in getCategories is matched against categoryIds and added once. Otherwise the name
     * is matched against categoryNames and only the spinner selection is set.
     */
    private void selectCategoriesFromPlace() {
        if (place.getCategory() == null || place.getCategory().isEmpty()) {
            if (place.getCategories().size() > 0) {
                ArrayList<Integer> catIds = place.getCategories();
                for (int i = 0; i < catIds.size(); i++) {
                    // d is an int, so comparing it with the Integer from categoryIds unboxes and
                    // compares values, not object identity.
                    int d = catIds.get(i);
                    for (int j = 0; j < categoryIds.size(); j++) {
                        if (categoryIds.get(j) == d) {
                            categorySpinner.setSelection(j);
                            int id = categoryIds.get(j);
                            String name = categoryNames.get(j);
                            // The found check keeps an id from being added twice, including when
                            // the spinner's own selection callback adds the same entry.
                            boolean found = false;
                            for (int z = 0; z < selectedCategories.size(); z++) {
                                if (selectedCategories.get(z).getId() == id) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                IdentifiedName cat = new IdentifiedName();
                                cat.setId(id);
                                cat.setName(name);
                                selectedCatsAdapter.addCategory(cat);
                                recyclerViewSelectedCats.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < categoryNames.size(); i++) {
                if (categoryNames.get(i).equals(place.getCategory())) {
                    categorySpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Wires the view handlers. The map button passes the current coordinates so the picker can
     * start there, and its request code 1003 is matched in onActivityResult.
     */
    private void setListeners() {
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddLocationActivity.this, LoginActivity.class));
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        categorySpinner.setOnItemSelectedListener(this);

        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddLocationActivity.this, SelectLocationActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, 1003);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Reads the "phone" preference. onCreate uses it to decide whether the form or the login panel
     * is shown.
     */
    private void loadPhoneNumber() {
        preferences = PreferencesManager.getInstance(getBaseContext());
        phoneNumber = preferences.getString("phone");
    }

    /**
     * Fills the parallel lists in the order the spinner shows them. Each name is added together
     * with its server id, so changing one list without the other breaks the mapping by index. In
     * edit mode it then restores the place's categories, which needs selectedCatsAdapter to exist
     * already.
     */
    private void initCategories() {
        categoryNames.add(getResources().getString(R.string.select_category_text));
        categoryIds.add(0);
        categoryNames.add(getResources().getString(R.string.tourism_cat_text));
        categoryIds.add(19);
        categoryNames.add(getResources().getString(R.string.food_drink_cat_text));
        categoryIds.add(12);
        categoryNames.add(getResources().getString(R.string.sport_cat_text));
        categoryIds.add(21);
        categoryNames.add(getResources().getString(R.string.beauty_cat_text));
        categoryIds.add(13);
        categoryNames.add(getResources().getString(R.string.buy_cat_text));
        categoryIds.add(14);
        categoryNames.add(getResources().getString(R.string.cultural_cat_text));
        categoryIds.add(22);
        categoryNames.add(getResources().getString(R.string.medical_cat_text));
        categoryIds.add(16);
        categoryNames.add(getResources().getString(R.string.celebration_cat_text));
        categoryIds.add(23);
        categoryNames.add(getResources().getString(R.string.my_house_cat_text));
        categoryIds.add(15);
        categoryNames.add(getResources().getString(R.string.car_cat_text));
        categoryIds.add(17);
        categoryNames.add(getResources().getString(R.string.educational_cat_text));
        categoryIds.add(18);
        categoryNames.add(getResources().getString(R.string.child_cat_text));
        categoryIds.add(20);
        categoryNames.add(getResources().getString(R.string.local_service_cat_text));
        categoryIds.add(24);
        categoryNames.add(getResources().getString(R.string.prof_service_cat_text));
        categoryIds.add(25);
        categoryNames.add(getResources().getString(R.string.city_village_cat_text));
        categoryIds.add(11);
        setupCategorySpinner(categoryNames);

        if (mode == 1) {
            selectCategoriesFromPlace();
        }
    }

    /**
     * Vertical list of chosen categories, backed by selectedCategories.
     */
    private void initSelectedCategoriesList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewSelectedCats.setLayoutManager(layoutManager);
        selectedCatsAdapter = new SelectedCategoryAdapter(this, selectedCategories);
        recyclerViewSelectedCats.setAdapter(selectedCatsAdapter);
    }

    /**
     * Horizontal list backed by pictures.
     */
    private void initPicturesList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPics.setLayoutManager(layoutManager);
        picturesAdapter = new PlacePictureAdapter(this, pictures);
        recyclerViewPics.setAdapter(picturesAdapter);
    }

    /**
     * Asks for location permission if neither fine nor coarse is granted, using request code 102,
     * and returns. onRequestPermissionsResult calls this again after a grant. Below API 23 the
     * permissions are granted at install, so no request is made.
     */
    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (locationManager != null) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(new String[]{
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 102);
                    return;
                }

                // Nothing happens while the GPS provider is off. checkGpsEnabled has already
                // offered the settings screen in that case.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // fall back from network to passive to gps last known location
                    Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (loc == null) loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    // loc may still be null here. onLocationChanged ignores null, and the map then
                    // waits for the first update.
                    onLocationChanged(loc);

                    locationManager.requestLocationUpdates(LocationService.updatesProvider(this), 20000, 40, this); //update using this method in every 20 seconds or 40 meter
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCoordinatesLocation: " + e);
        }
    }

    /**
     * Loads the osmdroid configuration from the default shared preferences. onCreate calls it
     * before setContentView, so the configuration is in place when the layout's MapView is
     * created.
     */
    private void initPrerequisiteMap() {
        try {
            Context ctx = getApplicationContext();
            org.osmdroid.config.Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        } catch (Exception e) {
            Log.e(TAG, "initPrerequisiteMap: " + e);
        }
    }

    /**
     * Uses the MAPNIK tile source, built-in zoom buttons, rounded zoom levels and pinch gestures.
     */
    private void initMap() {
        try {
            mMapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
            mMapView.setBuiltInZoomControls(true);
            mMapView.setZoomRounding(true);
            mMapView.setMultiTouchControls(true);
        } catch (Exception e) {
            Log.e(TAG, "initMap: " + e);
        }
    }

    /**
     * Centres the map instantly, without animation, on the stored coordinates and drops a pin.
     * Unlike updateCameraLocation it does not clear earlier overlays first.
     */
    private void startMapWithThisLocation() {
        try {
            if (mMapView != null) {
                org.osmdroid.api.IMapController mapController = mMapView.getController();
                mapController.setZoom(15.3);
                GeoPoint startPoint = new GeoPoint(latitude, longitude);
                mapController.setCenter(startPoint);
                addMarker(latitude, longitude);
            }
        } catch (Exception e) {
            Log.e(TAG, "startMapWithThisLocation: " + e);
        }
    }

    /**
     * Passing the overlay list to its own removeAll empties it. invalidate then redraws the map
     * without the old pins.
     */
    private void removeAllOverlays() {
        try {
            if (mMapView != null) {
                mMapView.getOverlays().removeAll(mMapView.getOverlays());
                mMapView.invalidate();
            }
        } catch (Exception e) {
            Log.e(TAG, "removeAllOverlays: " + e);
        }
    }

    /**
     * Opens a chooser for any image type. Request code 1000 hands the chosen image to the cropper
     * in onActivityResult.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image_text)), 1000);
    }

    /**
     * Returns the bitmap unchanged only when both sides are below maxDimension. Otherwise the
     * longer side becomes maxDimension and the shorter side is truncated. For example, 1200x800
     * gives ratio 1.5 and becomes 400x266. 300x900 becomes 133x400. 400x300 is rescaled to its own
     * size. A square image takes the else branch, so 800x800 becomes 400x400.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxDimension) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (originalWidth < maxDimension && originalHeight < maxDimension) {
            return bitmap;
        }

        // keep the aspect ratio, the longer side becomes maxDimension
        float ratio = (float) originalWidth / originalHeight;
        int resizedWidth;
        int resizedHeight;
        if (ratio > 1) {
            resizedWidth = maxDimension;
            resizedHeight = (int) (maxDimension / ratio);
        } else {
            resizedHeight = maxDimension;
            resizedWidth = (int) (maxDimension * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
    }

    /**
     * Checks the rules in a fixed order and toasts only the first one that fails: picture, name of
     * at least 5 characters, intro of at least 8, address of at least 10, description of at least
     * 10, a picked location, at least one category, then a phone that is either empty or at least
     * 4 characters. For example, the name "Cafe" fails on the name rule even if later fields are
     * also invalid.
     */
    public void submitForm() {
        String _name = name.getText().toString();
        String _intro = intro.getText().toString();
        String _description = description.getText().toString();
        String _address = address.getText().toString();
        String _phone = phone.getText().toString();
        String _email = email.getText().toString();
        String _website = website.getText().toString();
        String _instagram = instagram.getText().toString();
        String msg = "";
        if (hasPicture) {
            if (_name.length() >= 5) {
                if (_intro.length() >= 8) {
                    if (_address.length() >= 10) {
                        if (_description.length() >= 10) {
                            if (locationSelected) {
                                if (selectedCategories.size() > 0) {
                                    // An empty form phone is accepted. A phone such as "123" is
                                    // rejected with the phone rule message.
                                    if (_phone.isEmpty()) {
                                        if (mode == 0) {
                                            sendNewPlace(_name, _intro, _description, _address, _phone, _email, _website, _instagram);
                                        } else {
                                            sendEditPlace(_name, _intro, _description, _address, _phone, _email, _website, _instagram);
                                        }
                                        return;
                                    } else {
                                        if (_phone.length() >= 4) {
                                            if (mode == 0) {
                                                sendNewPlace(_name, _intro, _description, _address, _phone, _email, _website, _instagram);
                                            } else {
                                                sendEditPlace(_name, _intro, _description, _address, _phone, _email, _website, _instagram);
                                            }
                                            return;
                                        } else {
                                            msg = getResources().getString(R.string.phone_rule_text);
                                        }
                                    }
                                } else {
                                    msg = getResources().getString(R.string.select_category_rule_text);
                                }
                            } else {
                                msg = getString(R.string.select_location_rule_text);
                            }
                        } else {
                            msg = getResources().getString(R.string.description_rule_text);
                        }
                    } else {
                        msg = getResources().getString(R.string.address_rule_text);
                    }
                } else {
                    msg = getResources().getString(R.string.intro_rules_text);
                }
            } else {
                msg = getResources().getString(R.string.naming_rules_text);
            }
        } else {
            msg = getResources().getString(R.string.select_pic_text);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1. The
     * try-with-resources block closes the stream even if a read throws.
     */
    public byte[] readStreamBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // you can increase or decrease this value according to your need
        int bytesRead;
        try (InputStream in = stream) {
            while ((bytesRead = in.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        }
        return output.toByteArray();
    }

    /**
     * Asks before leaving an unsent form. Yes finishes the activity, and No just dismisses the
     * dialog.
     */
    public void showExitDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.exit_select_place_text));
        alertDialogBuilder.setMessage(getResources().getString(R.string.alert_when_exit_register_text));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the image chooser, and its result is passed on to the cropper. The
        // cropper's own result arrives as CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            CropImage.activity(data.getData()).setActivityMenuIconColor(getResources().getColor(R.color.primaryText))
                    .setCropMenuCropButtonTitle(getResources().getString(R.string.confirm_text)).setAllowFlipping(false).setAspectRatio(4, 4).start(this);
        } else if(requestCode==1003 && resultCode == RESULT_OK && data != null) {
            if(data.getDoubleExtra("lat", 0)!=0) {
                locationSelected = true;
                latitude = data.getDoubleExtra("lat", 0);
                longitude = data.getDoubleExtra("long", 0);
                updateCameraLocation(latitude, longitude, 15.3);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop results are read whatever the result code. A cancelled crop falls through both
            // branches below and changes nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Math.random() is below 1, so the value is 1 to 50. It is appended straight
                    // after the millisecond time, so time T and value 7 give "image-" + T +
                    // "7.jpg".
                    int random = (int) (Math.random() * 50 + 1);

                    pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    // The 400-pixel copy is only for the preview. The upload below reads the
                    // cropped file itself.
                    scaledBitmap = scaleBitmap(pickedBitmap, 400);
                    img.setImageBitmap(scaledBitmap);

                    // The cropped file is read again as raw bytes so the server receives the
                    // full-resolution crop.
                    byte[] bytes = readStreamBytes(getContentResolver().openInputStream(resultUri));
                    imageBody = RequestBody.create(MediaType.parse("image/*"), bytes);
                    imagePart = MultipartBody.Part.createFormData("image", "image-" + new Date().getTime() + random + ".jpg", imageBody);

                    // Set only after decoding and reading both succeed. An IOException keeps the
                    // previous image state.
                    hasPicture = true;

                } catch (IOException e) {
                    Log.e(TAG, "onActivityResult: " + e);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG, "onActivityResult: " + error);
            }
        }
    }

    /**
     * A logged-in user gets the exit confirmation. Without a stored phone the form was never
     * shown, so the screen just closes.
     */
    @Override
    public void onBackPressed() {
        if (!phoneNumber.isEmpty()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Same leave rule as onBackPressed, for a View click.
     */
    public void onCLick_btnBack(View v) {
        if (!phoneNumber.isEmpty()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Order matters here. The map configuration loads before the layout is inflated, and
     * ButterKnife binds before any view is touched. Within the logged-in branch, readIntentData
     * sets mode and place before initCategories and fillFormFromPlace, and
     * initSelectedCategoriesList creates the adapter that initCategories uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPrerequisiteMap();
        setContentView(R.layout.activity_add_location);

        ButterKnife.bind(this);

        setListeners();
        loadPhoneNumber();

        if (!phoneNumber.isEmpty()) {
            checkGpsEnabled();
            initMap();
            getCurrentLocation();
            readIntentData();
            initSelectedCategoriesList();
            initCategories();
            initPicturesList();

            fillFormFromPlace();

            progressDialog = new ProgressDialog(this);
        } else {
            relativeLayoutRoot.setVisibility(View.GONE);
            relativeLayoutNotLogin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Position 0 is the prompt and adds nothing. Other positions add their category unless its id
     * is already chosen, so picking the same entry twice adds it once.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            int catId = categoryIds.get(position);
            String catName = categoryNames.get(position);

            boolean found = false;
            for (int i = 0; i < selectedCategories.size(); i++) {
                if (selectedCategories.get(i).getId() == catId) {
                    found = true;
                }
            }
            if (!found) {
                IdentifiedName plainCategory = new IdentifiedName();
                plainCategory.setId(catId);
                plainCategory.setName(catName);
                selectedCatsAdapter.addCategory(plainCategory);
                recyclerViewSelectedCats.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The toolbar home arrow goes through the same confirmation logic as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The map view is told about pause and resume so it can stop and restart its own work with the
     * activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Retries location only for request 102 and only when the first result, fine location, was
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Stops the periodic updates started by getCurrentLocation. locationManager is null when the
     * form was never set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Takes only the first usable fix while latitude is still 0 and ignores later ones. It never
     * sets locationSelected, so submitting still needs a location picked by the user or loaded in
     * edit mode.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (latitude == 0 && location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            startMapWithThisLocation();
        }
    }

    /**
     * Required by LocationListener. This screen needs no action when provider status changes.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

}
