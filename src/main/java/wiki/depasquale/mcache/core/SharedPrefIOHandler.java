/*
 * Keeps each object as Gson JSON in the SharedPreferences that MCache.getIOHandler sets into the
 * @PrefName field; get returns null for a missing key, and clean clears that whole file.
 */
package wiki.depasquale.mcache.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * {@link IOHandler} that keeps objects as JSON in the "default" shared preferences.
 */
public class SharedPrefIOHandler implements IOHandler {
    @PrefName
    SharedPreferences preferences;

    @Override
    public <T> T get(CharSequence id, Class<T> aClass) {
        // For example, class java.lang.String with id "a" gives key "java.lang.String:a", so equal
        // ids of different classes get separate keys.
        String json = preferences.getString(aClass.getName() + ":" + id, null);
        return json == null ? null : new Gson().fromJson(json, aClass);
    }

    @Override
    public <T> void save(T object, CharSequence id, Class<?> aClass) {
        preferences.edit().putString(aClass.getName() + ":" + id, new Gson().toJson(object)).apply();
    }

    @Override
    public void clean() {
        preferences.edit().clear().apply();
    }
}
