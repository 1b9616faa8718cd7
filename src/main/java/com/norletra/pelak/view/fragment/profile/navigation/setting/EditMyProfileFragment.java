/*
 * Shows the signed-in user's profile for editing and sends the changes, including a new avatar, to
 * the server. onCreateView binds the views, reads the phone from PreferencesManager and requests
 * the profile by that phone. On success the profile is cached and copied into the fields, and the
 * progress indicator gives way to the form. Tapping the avatar opens an image chooser, then a
 * square crop, and turns the cropped file into a multipart "avatar" part. Save validates the
 * fields and posts them with that part; a reply with status 200 is cached together with the
 * server's avatar URL, and the screen goes back.
 */
package com.norletra.pelak.view.fragment.profile.navigation.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.view.activity.MainActivity;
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

public class EditMyProfileFragment extends Fragment {
  private View rootView;

  private PreferencesManager preferences;
  private User userProfile;
  /**
   * Stays empty until loadPhoneNumber runs; fetchUserProfile sends no request while it is empty.
   */
  private String phone = "";
  private Bitmap originalBitmap;
  /**
   * Only a preview for userAvatar, at most 200 pixels on its longer side; the upload never uses
   * it.
   */
  private Bitmap scaledBitmap;
  /**
   * Null until a crop succeeds in onActivityResult; uploadProfile passes it as it stands, null
   * included.
   */
  private MultipartBody.Part avatarPart;
  /**
   * Zero until fillViews copies the id from the fetched profile. validateAndSubmit uploads only
   * when it is nonzero, and the id becomes part of the upload path.
   */
  private int userId = 0;
  /**
   * Read from the "login_type" argument. SettingsFragment passes 1, and only the default 0 makes
   * onDestroy show the main bottom bar.
   */
  private int loginType = 0;
  private RequestBody avatarBody;
  @BindView(R.id.save_info_button)
  Button buttonSaveInfo;

  @BindView(R.id.address_editText)
  EditText editTextAddress;

  @BindView(R.id.email_editText)
  EditText editTextEmail;

  @BindView(R.id.instagram_editText)
  EditText editTextInstagram;

  @BindView(R.id.name_editText)
  EditText editTextName;

  @BindView(R.id.userName_editText)
  EditText editTextUserName;

  @BindView(R.id.userPhone_editText)
  EditText editTextUserPhone;

  @BindView(R.id.back_imageButton)
  ImageButton imageButtonBack;

  @BindView(R.id.main_progress_bar)
  AVLoadingIndicatorView progressBarMain;

  @BindView(R.id.main_scroll_view)
  ScrollView scrollViewMain;

  @BindView(R.id.user_imageView)
  CircleImageView userAvatar;

  private void loadPhoneNumber() {
    // Also assigns preferences, which fetchUserProfile and saveUserProfileLocally rely on, so this
    // must run before either of them.
    preferences = PreferencesManager.getInstance(getActivity());
    phone = preferences.getString("phone");
  }

  private void saveUserProfileLocally(
          int id,
          String phone,
          String userName,
          String name,
          String email,
          String instagram,
          String address,
          String active,
          String pathImage) {
    // Combines the values the user submitted with the avatar path the server returned, then hands
    // the result to saveUserProfile.
    User user = new User();
    user.setId(id);
    user.setPhone(phone);
    user.setUsername(userName);
    user.setName(name);
    user.setEmail(email);
    user.setInstagram(instagram);
    user.setAddress(address);
    user.setActive(active);
    user.setAvatar(pathImage);
    preferences.saveUserProfile(user);
  }

  private void uploadProfile(
          final String active,
          final String userName,
          final String name,
          final String email,
          final String instagram,
          final String address) {
    // Both callbacks dismiss the dialog first, so it closes on success, on an HTTP error and on a
    // network failure.
    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.show();
    // Each text value becomes its own form part. saveUserInfo receives them in the order active,
    // username, name, email, instagram, address, then the avatar.
    RequestBody activePart = RequestBody.create(
            MediaType.parse("multipart/form-data"), active);
    RequestBody userNamePart = RequestBody.create(
            MediaType.parse("multipart/form-data"), userName);
    RequestBody namePart = RequestBody.create(
            MediaType.parse("multipart/form-data"), name);
    RequestBody emailPart = RequestBody.create(
            MediaType.parse("multipart/form-data"), email);
    RequestBody instagramPart = RequestBody.create(
            MediaType.parse("multipart/form-data"), instagram);
    RequestBody addressPart = RequestBody.create(
            MediaType.parse("multipart/form-data"), address);

    PelakService uploadService = RetrofitClient.createService(PelakService.class);
    // The path carries userId; for id 42 it starts with "user/changeProfile/42".
    Call<ResponseBody> callUpload = uploadService
            .saveUserInfo("user/changeProfile/" + userId +
                            "?api_token=YOUR_API_TOKEN",
                    activePart, userNamePart, namePart, emailPart,
                    instagramPart, addressPart, avatarPart);
    callUpload.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressDialog.dismiss();
        if (response.isSuccessful()) {
          try {
            if (response.body() != null) {
              // The body is read as a string and parsed by hand. A reply whose "status" is not 200
              // takes no further action, and unreadable or malformed JSON goes to the catch below.
              JSONObject jsonObject = new JSONObject(response.body().string());
              if (jsonObject.getInt("status") == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                saveUserProfileLocally(
                        userId,
                        phone,
                        userName,
                        name,
                        email,
                        instagram,
                        address,
                        active,
                        data.getString("avatar"));
                // The cache write above happens even after the fragment has left its activity.
                // Only the toast and the back step are skipped then, because getActivity returns
                // null and getResources would fail.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.success_to_update_text),
                        Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
              }
            }
          } catch (IOException | JSONException e) {
            Log.e("edit_profile_fragment", "onResponse:" + e);
            if (getActivity() != null)
              Toast.makeText(getActivity(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
          }
        } else if (getActivity() != null) {
          Toast.makeText(getActivity(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressDialog.dismiss();
        if (getActivity() == null) return;
        Toast.makeText(getActivity(),
                getResources().getString(R.string.error_to_contact_with_server_text),
                Toast.LENGTH_SHORT).show();
      }
    });
  }

  private boolean isValidEmail(String target) {
    // validateAndSubmit calls this only for non-empty input, so a blank email is accepted.
    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  private void fetchUserProfile() {
    if (!phone.isEmpty()) {
      PelakService service = RetrofitClient.createService(PelakService.class);
      service.getUserInfo(phone).enqueue(new Callback<ApiResponse>() {
        @Override
        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
          // Returns early when the reply arrives after the fragment has left its activity.
          if (getActivity() == null) return;
          if (response.isSuccessful() &&
                  response.body() != null &&
                  response.body().getStatus() == 200) {
            // The fetched profile replaces the cached one and fills the form; fillViews also sets
            // userId, which allows saving.
            userProfile = response.body().getData().getUser();
            preferences.saveUserProfile(userProfile);
            fillViews();
            progressBarMain.setVisibility(View.GONE);
            scrollViewMain.setVisibility(View.VISIBLE);
          } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
          }
        }

        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
          if (getActivity() == null) return;
          Toast.makeText(getActivity(),
                  getResources().getString(R.string.not_connect_to_server_text),
                  Toast.LENGTH_LONG).show();
        }
      });
    }
  }

  private void fillViews() {
    // Picasso loads the avatar URL into the circular view asynchronously. The text fields take the
    // fetched values and overwrite anything typed before the reply came.
    if (userProfile != null) {
      userId = userProfile.getId();
      Picasso.with(getActivity())
              .load(userProfile.getAvatar()).into(userAvatar);
      editTextUserPhone.setText(userProfile.getPhone());
      editTextUserName.setText(userProfile.getUsername());
      editTextName.setText(userProfile.getName());
      editTextEmail.setText(userProfile.getEmail());
      editTextInstagram.setText(userProfile.getInstagram());
      editTextAddress.setText(userProfile.getAddress());
    }
  }

  private void openImagePicker() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // onActivityResult matches request code 1003 to start the crop step.
    startActivityForResult(
            Intent.createChooser(intent, getResources().getString(R.string.select_image_text)), 1003);
  }

  private void validateAndSubmit() {
    String userName = editTextUserName.getText().toString();
    String name = editTextName.getText().toString();
    String email = editTextEmail.getText().toString();
    String instagramId = editTextInstagram.getText().toString();
    String address = editTextAddress.getText().toString();
    // The form has no field for active; the value held in the fetched profile is sent back
    // unchanged.
    String active = userProfile.getActive();
    // Name and username are required; an email may be blank, but a non-empty one must match
    // Patterns.EMAIL_ADDRESS. Only the first rule broken gets a toast.
    if (userId != 0) {
      if (userName.isEmpty() || name.isEmpty()) {
        Toast.makeText(getActivity(),
                getResources().getString(R.string.enter_user_and_user_name),
                Toast.LENGTH_SHORT).show();
      } else if (email.length() > 0 && !isValidEmail(email)) {
        Toast.makeText(getActivity(), getResources().getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show();
      } else {
        uploadProfile(active, userName, name, email, instagramId, address);
      }
    }
  }

  // Shrinks the bitmap so its longer side equals newSize, keeping the aspect ratio.
  public Bitmap scaleBitmap(Bitmap bm, int newSize) {
    int width = bm.getWidth();
    int height = bm.getHeight();
    // An image smaller than newSize on both sides comes back unchanged, while one with a side
    // equal to newSize still goes through scaling. Example: 800x600 with newSize 200 gives a ratio
    // of 1.333, so width 200 and height 150.
    if (width < newSize && height < newSize) {
      return bm;
    }
    float aspectRatio = width / (float) height;

    // A square has ratio 1 and takes the else branch, so 400x400 becomes 200x200. For 600x800 the
    // ratio is 0.75, giving height 200 and width 150. The int casts truncate.
    if (aspectRatio > 1) {
      width = newSize;
      height = (int) (width / aspectRatio);
    } else {
      height = newSize;
      width = (int) (height * aspectRatio);
    }

    return Bitmap.createScaledBitmap(bm, width, height, true);
  }

  public byte[] readBytes(InputStream inputStream)
          throws IOException {
    // Copies the stream in 1024-byte chunks until read returns -1; closing the stream is left to
    // the caller.
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len = 0;
    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }
    return byteBuffer.toByteArray();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Uri imageUri;
    // Two steps share this callback. The chooser result (code 1003) starts a square crop with
    // flipping disabled, and the crop result comes back here under CropImage's request code.
    if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      imageUri = data.getData();
      CropImage.activity(imageUri)
              .setActivityMenuIconColor(getResources().getColor(R.color.primaryText))
              .setCropMenuCropButtonTitle(getResources().getString(R.string.confirm_text))
              .setAllowFlipping(false)
              .setAspectRatio(4, 4).start(this.getContext(), this);
    } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      CropImage.ActivityResult result = CropImage.getActivityResult(data);
      if (resultCode == Activity.RESULT_OK) {
        Uri resultUri = result.getUri();
        try {
          // The decoded bitmap is only shown. The upload reads the same cropped file again as raw
          // bytes, so the server gets the crop output, not the 200-pixel preview.
          originalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
          scaledBitmap = scaleBitmap(originalBitmap, 200);
          userAvatar.setImageBitmap(scaledBitmap);
          InputStream imageStream = getActivity().getContentResolver().openInputStream(resultUri);
          byte[] imageBytes = readBytes(imageStream);
          imageStream.close();
          avatarBody = RequestBody.create(MediaType.parse("image/*"), imageBytes);
          avatarPart = MultipartBody.Part.createFormData(
                  "avatar", "avatar-" + (new Date()).getTime() + ".jpg", avatarBody);
        } catch (IOException e) {
          Log.e("edit_profile_fragment", "onActivityResult: " + e);
        }
      } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Exception error = result.getError();
        Log.e("edit_profile_fragment", "onActivityResult: " + error);
      }
    }
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_edit_my_profile, container, false);
    ButterKnife.bind(this, rootView);
    // Without arguments, loginType stays 0.
    if (getArguments() != null) {
      loginType = getArguments().getInt("login_type", 0);
    }
    loadPhoneNumber();
    // The request runs asynchronously, so the listeners below are attached before it answers.
    fetchUserProfile();
    userAvatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openImagePicker();
      }
    });
    buttonSaveInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        validateAndSubmit();
      }
    });
    imageButtonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // When the fragment is opened from SettingsFragment (login_type 1), the bar is left alone,
    // because SettingsFragment's own onDestroy shows it.
    if (loginType == 0) {
      MainActivity.bottomBar.setVisibility(View.VISIBLE);
    }
  }
}
