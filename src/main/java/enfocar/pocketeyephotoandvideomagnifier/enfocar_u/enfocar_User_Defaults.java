/*
 * Static helpers that read and write typed values in one private SharedPreferences file, opened by
 * name on every call. Each put uses apply, which updates the in-memory values at once and writes
 * to disk in the background. A get straight after a put therefore sees the new value.
 */
package enfocar.pocketeyephotoandvideomagnifier.enfocar_u;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera screen's settings, kept in one SharedPreferences file between launches.
 */
public class enfocar_User_Defaults {

    /**
     * Every stored setting lives under this file name; changing it starts from the defaults.
     */
    private static final String PREFS_NAME = "enfocar_User_Defaults";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException when a key was stored with a different type, so
     * each key must always be written and read with the same pair.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * Passing null removes the key, so a later getString returns the default.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
