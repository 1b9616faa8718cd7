/*
 * Runs the start-up gate before the app's first real screen. onCreate loads the shared preferences
 * and calls checkGpsAndPermissions, which either asks the user to turn on GPS or checks and
 * requests location and storage permissions. Each path that continues ends in proceedAfterDelay,
 * which waits two seconds and then shows the language dialog or opens the next screen. The keys
 * "show_lang", "language_id" and "show_intro" in PreferencesManager carry state between launches,
 * and "show_intro" picks MainActivity over AppIntroActivity. openNextScreen finishes this activity
 * after starting the next one.
 */
package com.norletra.pelak.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.R;
import com.norletra.pelak.repository.remote.PreferencesManager;

public class SplashScreenActivity extends LanguageActivity {

    /**
     * Assigned only in the GPS-on branch, right before the check and the request with code 200.
     * onRequestPermissionsResult reads it back, so it is already set when that result arrives.
     */
    private String[] permissions;
    private PreferencesManager preferences;

    /**
     * type reaches only the intro screen, as "lang_type": 0 for the default choice or a skipped
     * dialog, and 1 or 2 for the two explicit language choices. finish() removes the splash, so
     * Back from the next screen does not return here.
     */
    private void openNextScreen(int type) {
        if (preferences.getBoolean("show_intro")) {
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashScreenActivity.this, AppIntroActivity.class);
            intent.putExtra("lang_type", type);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The two-second wait runs on the looper of the calling thread, which is the UI thread for
     * every caller here. Nothing follows it once the screen is finishing, e.g. after Back. The
     * language dialog appears only until one of its choices has saved "show_lang" as true.
     */
    private void proceedAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (preferences.getBoolean("show_lang")) {
                    openNextScreen(0);
                } else {
                    showLanguageDialog();
                }
            }
        }, 2000);
    }


    private void checkGpsAndPermissions() {
        // Any exception from the provider check leaves enabled false, so the user is treated as
        // having GPS off and sees the dialog.
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            builder.setMessage(getResources().getString(R.string.turn_on_gps_splash));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 1 marks this return in onActivityResult, which goes on
                            // with start-up. GPS is not checked again after the settings screen
                            // closes.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                        }
                    }
            );
            builder.setNegativeButton(getResources().getString(R.string.go_with_out_gps_enabled), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going on without GPS skips the permission check and request
                            // entirely.
                            proceedAfterDelay();
                        }
                    }
            );
            builder.show();
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // Any one of the three being granted is enough. For example, coarse location alone
            // passes even with fine location and storage denied.
            if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                    , permissions[0]) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                            , permissions[1]) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                            , permissions[2]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterDelay();
            } else {
                // Runtime requests exist only from API 23. Below that, with none granted, this
                // method returns without continuing or finishing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissions, 200);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than 1 continues, whatever the request code. For example, the
        // settings screen returning 0 on request 1 takes the else branch and proceeds.
        if (resultCode == 1) {
            // A result of 1 only continues for the location settings request
            if (requestCode == 1) {
                proceedAfterDelay();
            }
        } else {
            proceedAfterDelay();
        }
    }

    private void showLanguageDialog() {
        Dialog dialog = new Dialog(SplashScreenActivity.this);
        // A transparent window background leaves only the layout's own drawing visible around its
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_dialog_lang);
        // Not cancelable, so the dialog closes only through one of the three choices below.
        dialog.setCancelable(false);
        dialog.show();
        final TextView faLangTextView = dialog.findViewById(R.id.farsi_lang_textView);
        final TextView enLangTextView = dialog.findViewById(R.id.eng_lang_textView);
        TextView defaultLangTextView = dialog.findViewById(R.id.default_lang_textView);
        faLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.saveBoolean("show_lang", true);
                // The saved language_id matches the type handed to openNextScreen: 1 here, and 2
                // and 0 in the two handlers below.
                preferences.saveInt("language_id", 1);
                dialog.dismiss();
                openNextScreen(1);
            }
        });
        enLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.saveBoolean("show_lang", true);
                preferences.saveInt("language_id", 2);
                dialog.dismiss();
                openNextScreen(2);
            }
        });
        defaultLangTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.saveBoolean("show_lang", true);
                preferences.saveInt("language_id", 0);
                dialog.dismiss();
                openNextScreen(0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Must be set before checkGpsAndPermissions, since every path that continues reads it
        // through proceedAfterDelay or the language handlers.
        preferences = PreferencesManager.getInstance(SplashScreenActivity.this);

        checkGpsAndPermissions();

    }

    /**
     * Request 200 continues if any one of the three permissions is granted, as the startup check
     * does, otherwise the screen closes. The check re-reads the field this.permissions, not the
     * grantResults argument.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200:
                if ((ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                        , this.permissions[0]) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                                , this.permissions[1]) == PackageManager.PERMISSION_GRANTED) ||
                        ActivityCompat.checkSelfPermission(SplashScreenActivity.this
                                , this.permissions[2]) == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterDelay();
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
