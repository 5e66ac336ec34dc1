// Stand-in for the FastSave library (com.appizona.yehiahd.fastsave), which no registry serves: a key-value
// store on SharedPreferences with the members the app calls. App.onCreate calls init.
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public class FastSave {
    private static FastSave instance;
    private final SharedPreferences preferences;

    private FastSave(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context) {
        instance = new FastSave(context.getSharedPreferences("FastSave", Context.MODE_PRIVATE));
    }

    public static FastSave getInstance() {
        if (instance == null) throw new IllegalStateException("FastSave.init(context) was not called");
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void deleteValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
