/*
 * Keeps one shared wrapper around the private SharedPreferences file "gesture_lock", created on
 * the first getInstance call, and reads and writes string values through it.
 */
package fenbevia.com.gesture;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static SharedPreferencesHelper sharedPreferencesHelper;

    private SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        sp = context.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
    }

    /**
     * 第一次调用时需传入context，之后返回同一个实例
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        if (sharedPreferencesHelper == null) {
            // The application context is kept, not the passed one; the first call must supply a
            // non-null context.
            sharedPreferencesHelper = new SharedPreferencesHelper(context.getApplicationContext());
        }
        return sharedPreferencesHelper;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }
}
