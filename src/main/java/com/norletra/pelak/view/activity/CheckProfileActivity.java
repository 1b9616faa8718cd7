/*
 * Lets a user review and edit their profile, then upload it with an optional new avatar. onCreate
 * binds the views and reads the phone number from the launching intent. When that number is
 * non-empty it fetches the profile, and on success it caches the profile, fills the fields, sets
 * userId and reveals the form. Tapping the avatar runs a gallery pick and then a square crop, and
 * the cropped file becomes the multipart avatarPart. Save validates the fields and sends a
 * multipart request; status 200 caches the result, marks the session logged in and opens
 * MainActivity. Save does nothing until a fetch has set a non-zero userId.
 */
package com.norletra.pelak.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckProfileActivity extends LanguageActivity {

    @BindView(R.id.user_imageView)
    CircleImageView userAvatar;
    @BindView(R.id.userPhone_editText)
    EditText editTextUserPhone;
    @BindView(R.id.userName_editText)
    EditText editTextUserName;
    @BindView(R.id.name_editText)
    EditText editTextName;
    @BindView(R.id.email_editText)
    EditText editTextEmail;
    @BindView(R.id.instagram_editText)
    EditText editTextInstagram;
    @BindView(R.id.address_editText)
    EditText editTextAddress;
    @BindView(R.id.main_progress_bar)
    AVLoadingIndicatorView progressBarMain;
    @BindView(R.id.main_scroll_view)
    ScrollView scrollViewMain;
    @BindView(R.id.save_info_button)
    Button buttonSaveInfo;

    /**
     * userInfo, userId and avatarPart are shared between the fetch callback, the crop result and
     * saveProfile. userId stays 0 until populateFields runs, and avatarPart stays null until an
     * avatar has been cropped.
     */
    private PreferencesManager sessionManager;
    private User userInfo;
    private MultipartBody.Part avatarPart;
    /**
     * The empty default makes fetchUserInfo skip the request when the intent carries no extras.
     */
    private String phoneNumber = "";
    private int userId = 0;

    /**
     * originalBitmap and scaledBitmap serve only the on-screen preview; the uploaded bytes are
     * read from the cropped file itself.
     */
    private RequestBody avatarBody;
    private Bitmap originalBitmap;
    private Bitmap scaledBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_profile);

        // Binding must come after setContentView so the annotated ids exist in the inflated
        // layout.
        ButterKnife.bind(this);

        sessionManager = PreferencesManager.getInstance(CheckProfileActivity.this);
        // The order matters because fetchUserInfo reads the phoneNumber set by loadPhoneNumber.
        loadPhoneNumber();
        fetchUserInfo();

        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        buttonSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    /**
     * Load telephone number from intent extras
     */
    private void loadPhoneNumber() {
        // With no extras bundle, phoneNumber keeps its empty default.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            phoneNumber = extras.getString("phone_number");
        }
    }

    /**
     * Cache user info with preference manger
     */
    private void cacheUserInfo(int userId, String phone, String username, String name, String email, String instagram, String address, String active, String avatar) {
        // Builds a User from the given values and passes it to sessionManager.saveUserProfile, the
        // same call fetchUserInfo makes with the server's copy.
        User user = new User();

        user.setId(userId);
        user.setPhone(phone);
        user.setUsername(username);
        user.setName(name);
        user.setEmail(email);
        user.setInstagram(instagram);
        user.setAddress(address);
        user.setActive(active);
        user.setAvatar(avatar);

        sessionManager.saveUserProfile(user);
    }

    /**
     * Uploading user profile to server
     */
    private void uploadProfile(String active, final String username, final String name, final String email, final String instagram, final String address) {

        // The dialog is shown before the request and dismissed at the start of both callbacks, so
        // every outcome closes it.
        final ProgressDialog progress = new ProgressDialog(CheckProfileActivity.this);
        progress.setMessage(getResources().getString(R.string.loading_info_text));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();

        // Each text value becomes a RequestBody typed multipart/form-data. avatarPart is passed as
        // it stands, which is null unless an avatar was cropped.
        RequestBody activePart = RequestBody.create(MediaType.parse("multipart/form-data"), active);
        final RequestBody usernamePart = RequestBody.create(MediaType.parse("multipart/form-data"), username);
        final RequestBody namePart = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        final RequestBody emailPart = RequestBody.create(MediaType.parse("multipart/form-data"), email);
        final RequestBody instagramPart = RequestBody.create(MediaType.parse("multipart/form-data"), instagram);
        final RequestBody addressPart = RequestBody.create(MediaType.parse("multipart/form-data"), address);

        // userId in the path comes from populateFields. Retrofit's enqueue runs the request in the
        // background and delivers the callbacks on Android's main thread, so views can be touched
        // in them.
        RetrofitClient.createService(PelakService.class)
                .saveUserInfo("user/changeProfile/" + userId + "?api_token=YOUR_API_TOKEN", activePart,
                        usernamePart, namePart, emailPart, instagramPart, addressPart,
                        avatarPart)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progress.dismiss();
                        if (response.isSuccessful()) {
                            try {
                                if (response.body() != null) {
                                    // The raw body is parsed by hand. string() consumes the body,
                                    // so it is read only once here.
                                    JSONObject jsonObject = new JSONObject(response.body().string());

                                    // Any JSON status other than 200, even on HTTP success, leaves
                                    // the screen unchanged and shows no message.
                                    if (jsonObject.getInt("status") == 200) {
                                        JSONObject data = jsonObject.getJSONObject("data");

                                        // Marks the session as logged in with the intent's phone
                                        // number. It then caches the submitted values together
                                        // with the avatar URL returned in data.
                                        sessionManager.saveString("logged", "true");
                                        sessionManager.saveString("phone", phoneNumber);

                                        cacheUserInfo(userId, phoneNumber, username,
                                                name, email, instagram, address, active, data.getString("avatar"));

                                        Toast.makeText(CheckProfileActivity.this,
                                                getResources().getString(R.string.success_to_update_text),
                                                Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(CheckProfileActivity.this, MainActivity.class));
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                // A read failure or malformed JSON is only logged, and the user
                                // sees nothing.
                                Log.e("check_activity", "onResponse:" + e);
                            }
                        } else {
                            // HTTP error codes show upload_error_text; network failures arrive in
                            // onFailure instead.
                            Toast.makeText(CheckProfileActivity.this.getBaseContext(),
                                    getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progress.dismiss();
                        Toast.makeText(CheckProfileActivity.this,
                                getResources().getString(R.string.error_to_contact_with_server_text),
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Checking email address to valid input
     */
    private boolean isValidEmail(String email) {
        // Called only for a non-empty email, because saveProfile skips the check when the field is
        // blank.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fetching user info from server
     */
    private void fetchUserInfo() {
        // Without a phone number nothing is requested, so the form is never revealed by this
        // method.
        if (!phoneNumber.isEmpty()) {
            RetrofitClient.createService(PelakService.class)
                    .getUserInfo(phoneNumber)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (response.isSuccessful() && response.body() != null
                                    && response.body().getStatus() == 200) {
                                // On status 200 the server copy is cached at once. populateFields
                                // then sets userId, which is what lets saveProfile proceed.
                                userInfo = response.body().getData().getUser();
                                sessionManager.saveUserProfile(userInfo);
                                populateFields();
                                // The progress bar is hidden and the form and save button shown
                                // only on this path, so failures leave the views as the layout set
                                // them.
                                progressBarMain.setVisibility(View.GONE);
                                scrollViewMain.setVisibility(View.VISIBLE);
                                buttonSaveInfo.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(CheckProfileActivity.this.getBaseContext(),
                                        getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            Toast.makeText(CheckProfileActivity.this.getBaseContext(),
                                    getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        }
    }

    /**
     * Populating fields view from user info
     */
    private void populateFields() {
        // Takes userId from the fetched profile. Picasso loads the avatar URL into the circular
        // view asynchronously.
        if (userInfo != null) {
            userId = userInfo.getId();
            Picasso.with(this).load(userInfo.getAvatar()).into(userAvatar);
            editTextUserPhone.setText(userInfo.getPhone());
            editTextUserName.setText(userInfo.getUsername());
            editTextName.setText(userInfo.getName());
            editTextEmail.setText(userInfo.getEmail());
            editTextInstagram.setText(userInfo.getInstagram());
            editTextAddress.setText(userInfo.getAddress());
        }
    }

    /**
     * Open gallery image chooser for optain profile avatar
     */
    private void openImagePicker() {
        // Request code 1003 routes the picker result to the first branch of onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image_text)), 1003);
    }

    /**
     * Saving user profile
     */
    private void saveProfile() {
        // Reads the current field text. active is taken from the fetched profile because the form
        // has no field for it.
        String userName = editTextUserName.getText().toString();
        String name = editTextName.getText().toString();
        String email = editTextEmail.getText().toString();
        String instagram = editTextInstagram.getText().toString();
        String address = editTextAddress.getText().toString();
        String active = userInfo.getActive();

        // A userId of 0 means no profile was fetched, and the click does nothing. Username and
        // name are required. Email is optional but must match Patterns.EMAIL_ADDRESS when given,
        // so an empty email passes.
        if (userId != 0) {
            if (!userName.isEmpty() && !name.isEmpty()) {
                if (email.length() > 0 && !isValidEmail(email)) {
                    Toast.makeText(this, getResources().getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show();
                } else {
                    uploadProfile(active, userName, name, email, instagram, address);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.enter_user_and_user_name),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scaling user avatar size
     */
    public Bitmap scaleBitmap(Bitmap realImage, int maxImageSize) {
        // Fits the image inside a maxImageSize square, keeping its aspect ratio and setting the
        // longer side to the limit. With a limit of 400, a 1200x800 image has ratio 1.5 and
        // becomes 400x266, since 400/1.5 truncates to 266. A 600x900 image becomes 266x400.
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        // images already smaller than the limit are kept as they are
        if (width < maxImageSize && height < maxImageSize) {
            return realImage;
        }
        float ratio = (float) width / height;
        int newWidth;
        int newHeight;
        // A square image has a ratio of exactly 1, takes the else branch and becomes maxImageSize
        // on both sides. An image with one side equal to the limit is not skipped by the check
        // above, but it comes out at the same size.
        if (ratio > 1.0F) {
            newWidth = maxImageSize;
            newHeight = (int) (maxImageSize / ratio);
        } else {
            newHeight = maxImageSize;
            newWidth = (int) (maxImageSize * ratio);
        }

        // The filter flag is true, so the result is smoothed while scaling.
        return Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);
    }


    /**
     * Reading stream for the system
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len;
        // read returns -1 at end of stream. The last read may fill only part of the buffer. The
        // stream is closed afterwards, also on an error.
        try (InputStream in = inputStream) {
            while ((len = in.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }
        }
        // Returns every byte read, or an empty array if the stream was empty.
        return byteStream.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // First step: a picked image goes to the cropper with a 4:4 (square) ratio and flipping
        // disabled. Its result comes back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE to the
        // next branch.
        if (requestCode == 1003 && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            Uri mImageUri = intent.getData();
            CropImage.activity(mImageUri)
                    .setActivityMenuIconColor(getResources().getColor(R.color.primaryText))
                    .setCropMenuCropButtonTitle(getResources().getString(R.string.confirm_text))
                    .setAllowFlipping(false)
                    .setAspectRatio(4, 4)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Reads the crop outcome, its file Uri or its error, from the returned intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
           if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Decodes the cropped file for the preview and shrinks it to at most 400
                    // pixels on its longer side.
                    originalBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), resultUri);

                    scaledBitmap = scaleBitmap(originalBitmap, 400);

                    userAvatar.setImageBitmap(scaledBitmap);

                    // The upload bytes are read again from the cropped file, not from
                    // scaledBitmap, so the image sent keeps the crop's full size.
                    byte[] byteArray = readStream(getContentResolver().openInputStream(resultUri));

                    avatarBody = RequestBody.create(
                            MediaType.parse("image/*"), byteArray);

                    // The part is named avatar, and its file name comes from the current epoch
                    // milliseconds; a time of 1000 gives avatar-1000.jpg. An IOException before
                    // this line leaves the previous avatarPart in place.
                    avatarPart = MultipartBody.Part.createFormData(
                            "avatar", "avatar-" + new Date().getTime() + ".jpg", avatarBody);
                } catch (IOException e) {
                    Log.e("check_activity", "onActivityResult: " + e);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged, and both the avatar and any pending part stay as
                // they were.
                Exception error = result.getError();
                Log.e("check_activity", "onActivityResult: " + error);
            }
        }
    }
}
