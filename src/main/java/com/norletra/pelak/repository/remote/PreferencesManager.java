package com.norletra.pelak.repository.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norletra.pelak.model.User;

/**
 * The app's settings and signed-in user, kept in one SharedPreferences file.
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "pelak_preferences";
    private static final String KEY_USER_PROFILE = "user_profile";
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same file, so nothing is cached across contexts.
     */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveUserProfile(User user) {
        preferences.edit().putString(KEY_USER_PROFILE, new Gson().toJson(user)).apply();
    }

    /**
     * Without a saved user this is a new User whose id is 0, meaning nobody is signed in.
     */
    public User getUserProfile() {
        String json = preferences.getString(KEY_USER_PROFILE, null);
        if (json == null) {
            return new User();
        }
        return new Gson().fromJson(json, User.class);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
