/*
 * Wraps one private shared preferences file as a string key-value store.
 */
package galnofen.android.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent key-value store, kept in the app's shared preferences.
 */
public class Store {

    private final SharedPreferences preferences;

    public Store(Context context) {
        this.preferences = context.getSharedPreferences("galnofen", Context.MODE_PRIVATE);
    }

    public boolean has(String key) {
        return preferences.contains(key);
    }

    public String get(String key) {
        // An absent key gives null.
        return preferences.getString(key, null);
    }

    public void save(String key, String value) {
        // commit writes synchronously, so a get made after save returns sees the new value.
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
