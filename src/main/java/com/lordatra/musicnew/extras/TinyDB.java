/*
 * Wraps the default SharedPreferences for typed reads and writes. A list is stored as one Gson
 * JSON string under its key and rebuilt from it using the element class the caller passes.
 */
package com.lordatra.musicnew.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        // A missing key reads as the empty string, which getListObject treats as no stored list.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply makes the value visible to reads at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putListObject(String key, ArrayList<?> objArray) {
        putString(key, new Gson().toJson(objArray));
    }

    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = getString(key);
        if (json.equals("")) {
            return new ArrayList<>();
        }
        // TypeToken.getParameterized builds the ArrayList<T> type at runtime, so Gson creates
        // instances of mClass rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }
}
