package com.norletra.pelak;

import android.app.Application;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Holds the default font that Calligraphy applies to views inflated after the language is chosen.
 */
public class MyApplication extends Application {

    public static void usePersian() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iran_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * No default font path, so English text keeps the platform font.
     */
    public static void useEnglish() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
