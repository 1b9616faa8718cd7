/*
 * Applies the saved language choice when the activity is created: it reads the stored language_id,
 * switches MyApplication to Persian or English, then passes the matching locale code to
 * LocaleHelper. The base context is wrapped by Calligraphy before the activity attaches.
 */
package com.norletra.pelak;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.util.LocaleHelper;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageActivity extends AppCompatActivity {

    /**
     * The wrapped context becomes this activity's base, so resource access and view inflation pass
     * through Calligraphy.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Declared final yet assigned in each of the three handled cases; the default branch
        // returns before any read, which satisfies definite assignment.
        final String language_code;
        // 0 follows the system language, 1 forces Persian, 2 forces English
        switch (PreferencesManager.getInstance(this).getInt("language_id")) {
            case 0:
                // Only a default locale whose language is exactly "fa" selects Persian; any other
                // language falls back to English.
                if (Locale.getDefault().getLanguage().equals("fa")) {
                    MyApplication.usePersian();
                    language_code = "fa";
                } else {
                    MyApplication.useEnglish();
                    language_code = "en";
                }
                break;
            case 1:
                MyApplication.usePersian();
                language_code = "fa";
                break;
            case 2:
                MyApplication.useEnglish();
                language_code = "en";
                break;
            // Any other stored id returns early, leaving both MyApplication and the locale
            // unchanged.
            default:
                return;
        }
        LocaleHelper.setLocale(this, language_code);
    }

}
