/*
 * Wraps the app's private SharedPreferences file, named after the package, in one shared instance
 * for reading and writing booleans and ints. getInstance must succeed once before any getter or
 * setter runs, because the static preferences and editor are set only there.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.content.SharedPreferences;

public class MyStore {
    private static MyStore sharePref = new MyStore();


    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences preferences = null;




    public static MyStore getInstance(Context context) {
        if (preferences == null) {
            try {
                preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                editor = preferences.edit();

            } catch (IllegalStateException ex) {
                // Returns null and leaves preferences unset, so a later call tries again.
                return null;
            }
        }
        return sharePref;
    }


    public boolean getBoolean(String key, boolean defaultValue) {

        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is saved when this returns.
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {

        editor.putInt(key, value);
        editor.commit();
    }



}
