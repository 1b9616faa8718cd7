/*
 * Runs a two-step sign-in on one screen that reuses a single text field. In the first step the
 * submit button checks the typed phone number, and requestCode asks the server to send a code,
 * which the JSON reply also carries. In the second step the typed code is compared with that
 * stored code. On a match, fetchUserInfo loads the account, saves it to preferences and opens the
 * next screen. The codeSent flag decides which step the submit button, the back button, the text
 * watcher and updateUiForStep act on, and phoneNumber and expectedCode carry values between the
 * steps.
 */
package com.norletra.pelak.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.DigitConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends LanguageActivity {

    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.phone)
    EditText phone;

    @BindView(R.id.submit)
    Button submit;

    /**
     * Created in onCreate and reused by requestCode, which only reconfigures and shows it, so
     * requestCode must not run before onCreate. fetchUserInfo replaces it with a new dialog.
     */
    ProgressDialog progressDialog;

    PreferencesManager preferences ;

    PelakService pelakService ;

    private User user;

    /**
     * false while the field holds a phone number; true once the server has replied with status 200
     * to the code request.
     */
    boolean codeSent = false;

    /**
     * The code read from the login reply. The second step passes only when the field text equals
     * it exactly.
     */
    String expectedCode = "";

    /**
     * The last phone number that passed validation. It is used to refill the field when going back
     * to step 1 and as the key for the user-info request.
     */
    String phoneNumber = "";

    /**
     * Adds a TextWatcher to the phone input that auto-submits when the user
     * enters the full code while on step 2.
     */
    private void setupPhoneTextWatcher() {
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In step 2 (code), auto-submit when 4-digit code is completed.
                if (codeSent && s.length() == 4) {
                    // The length filter caps input at 4 characters, so this fires on the fourth
                    // digit and runs the same check as tapping the button. setText calls in code
                    // also reach this listener, which is why codeSent is changed before any text
                    // is set.
                    submit.callOnClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ignore
            }
        });
    }

    /**
     * Updates UI texts and input hint according to current login step.
     */
    private void updateUiForStep() {
        // Callers change codeSent before calling this. In step 2 the field is emptied, so the
        // watcher sees length 0 and does not auto-submit.
        if (!codeSent) {
            // Step 1: phone number
            message.setText(getResources().getString(R.string.login_intro_phone_text));
            phone.setHint(getResources().getString(R.string.login_phone_text));
            // Removes the 4-character filter from step 2. Without this, the 11-digit number
            // restored on the next line would be cut to its first 4 digits.
            phone.setFilters(new InputFilter[0]);
            phone.setText(phoneNumber);
        } else {
            // Step 2: verification code
            phone.setText("");
            message.setText(getResources().getString(R.string.enter_code_text));
            phone.setHint(getResources().getString(R.string.four_digit_code_text));
        }
        submit.setText(getResources().getString(R.string.login_text));
    }

    /**
     * Limits the code input field to 4 characters (used in step 2).
     */
    private void applyCodeLengthFilter() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(4);
        phone.setFilters(filterArray);
    }

    /**
     * Fetches user info by phone number and, on success, stores it and navigates to the main screen,
     * or to the profile form while the account has no name yet.
     */
    private void fetchUserInfo() {
        // With no network this method returns without any request or message.
        if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
            progressDialog.show();

            if (!phoneNumber.isEmpty()) {
                RetrofitClient.createService(PelakService.class).getUserInfo(phoneNumber).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            // HTTP success is not enough: the body's own status must also be 200.
                            // Otherwise the same upload_error_text toast appears as for an HTTP
                            // error.
                            if (response.body() != null && response.body().getStatus() == 200) {
                                user = response.body().getData().getUser();
                                preferences.saveUserProfile(user);
                                // Marks the session as logged in and stores the phone number next
                                // to the saved profile.
                                preferences.saveString("logged", "true");
                                preferences.saveString("phone", phoneNumber);
                                progressDialog.dismiss();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.welcome_text), Toast.LENGTH_LONG).show();
                                // An account with an empty or null name goes to
                                // CheckProfileActivity, with the number as the "phone_number"
                                // extra. Any other account goes to MainActivity. finish() then
                                // removes this screen, so back does not return to the login.
                                startActivity(TextUtils.isEmpty(user.getName())
                                        ? new Intent(LoginActivity.this, CheckProfileActivity.class).putExtra("phone_number", phoneNumber)
                                        : new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the number to the login endpoint. The parameter shadows the EditText field of the same
     * name, so phone here is the number string.
     */
    public void requestCode (String phone) {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            progressDialog.setMessage(getResources().getString(R.string.loading_info_text));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            pelakService = RetrofitClient.createService(PelakService.class);
            pelakService.login(phone).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Turning an HTTP error into an IOException sends it down the same catch
                        // path as an unreadable body. Every failure then dismisses the dialog and
                        // shows one toast.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        JSONObject responseObj = new JSONObject(response.body().string());
                        // A missing status key or data.code key throws JSONException, which the
                        // catch below handles like any other failure.
                        if (responseObj.getInt("status") == 200) {
                            // Order matters here. codeSent is set first, so updateUiForStep
                            // switches to step 2 and empties the field. The 4-character filter is
                            // applied only after that.
                            codeSent = true;
                            updateUiForStep();
                            expectedCode = responseObj.getJSONObject("data").getString("code");
                            progressDialog.dismiss();
                            applyCodeLengthFilter();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException | IOException e) {
                        Log.e("Login_activity", "onResponse: " + e);
                        progressDialog.dismiss();
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.not_connect_to_server_text), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // The network check failed, so the dialog was never shown here; dismissing it has no
            // visible effect beyond the check-internet toast.
            Toast.makeText(getBaseContext(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DigitConverter.apply(this);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Must exist before the submit listener can call requestCode, which shows this dialog
        // without creating one.
        progressDialog = new ProgressDialog(LoginActivity.this);
        preferences = PreferencesManager.getInstance(getBaseContext());

        setupPhoneTextWatcher();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1 accepts only 11-character input beginning with "09". For example,
                // "09123456789" passes, while "9123456789" (10 characters) or "08123456789" gets a
                // toast. Whether the characters are digits is not checked.
                if (!codeSent) {
                    // Step 1: request verification code
                    if (!phone.getText().toString().startsWith("09") || phone.getText().toString().length() != 11) {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.phone_number_correctly_text), Toast.LENGTH_LONG).show();
                    } else {
                        phoneNumber = phone.getText().toString();
                        requestCode(phoneNumber);
                    }
                } else {
                    // Step 2: verify code and fetch user info
                    if (expectedCode.equals(phone.getText().toString())) {
                        // The code is checked on the device against the value from requestCode. No
                        // server call is made until it matches.
                        fetchUserInfo();
                    } else {
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.code_error_text), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In step 2, back only returns to phone entry. phoneNumber is kept so the field is
                // refilled, and expectedCode stays until a new request replaces it.
                if (!codeSent) {
                    // Step 1: leave the screen
                    onBackPressed();
                } else {
                    // Step 2: return to phone-number input
                    codeSent = false;
                    updateUiForStep();
                }
            }
        });
    }
}
