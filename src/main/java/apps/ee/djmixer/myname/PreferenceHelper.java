/*
 * Keeps one process-wide instance wrapping the default SharedPreferences. init must run before any
 * put or get call, since prefs stays null until then. Reads return fixed defaults when a key is
 * absent.
 */
package apps.ee.djmixer.myname;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreferenceHelper instance = null;
    private Context context;
    private SharedPreferences prefs;

    private PreferenceHelper() {
        // default private constructor
    }

    public static PreferenceHelper getInstance() {
        if(instance == null) {
            synchronized (PreferenceHelper.class) {
                if(instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first context is kept; later calls change nothing once both fields are set.
     */
    public void init(Context context) {
        if(this.context == null) {
            this.context = context;
        }
        if(this.prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        }
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // apply updates memory at once and writes to disk in the background, so a crash right
        // after may lose the write.
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * The int default is widened to long; an absent key returns it unchanged.
     */
    public long getLong(String key, int defValue) {
        return prefs.getLong(key, defValue);
    }
}
