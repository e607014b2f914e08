package cn.jiguang.commons.app;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's small key-value cache, kept in SharedPreferences. */
public final class PrefsCache {
    private static final PrefsCache INSTANCE = new PrefsCache();

    private PrefsCache() {}

    public static PrefsCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("cn.jiguang.prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) { return prefs().getString(key, def); }

    public void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }

    public long getLong(String key, long def) { return prefs().getLong(key, def); }

    public void putLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }

    public int getInt(String key, int def) { return prefs().getInt(key, def); }

    public void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }
}
