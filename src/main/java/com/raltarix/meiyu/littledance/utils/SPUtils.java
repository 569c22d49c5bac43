/*
 * Reads and writes strings and booleans in one private SharedPreferences file named by SP_NAME,
 * through a single shared instance.
 */
package com.raltarix.meiyu.littledance.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String SP_NAME = "app_sp";
    private static final SPUtils sInstance = new SPUtils();

    public static SPUtils getInstance() {
        return sInstance;
    }

    /**
     * Looked up on every call through the application context; the platform caches
     * SharedPreferences per name, so repeated lookups are cheap.
     */
    private SharedPreferences getSp() {
        return Utils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously, but reads through this class see the new value at
        // once.
        getSp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
