package cn.jalvonex.afclick.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import cn.jalvonex.afclick.AnalyticsReporter;

/**
 * Small key-value store of the SDK. Values are kept in memory; save() writes them to the
 * "afclick_local_cache" preferences of the context that AnalyticsReporter was set up with, which
 * also fill the store on first use. Without that context the store lives in memory only.
 */
public class LocalCache {

    private static volatile LocalCache instance;

    private final HashMap<String, Object> values = new HashMap<>();
    private SharedPreferences prefs;

    public static LocalCache getInstance() {
        if (instance == null) {
            synchronized (LocalCache.class) {
                if (instance == null) {
                    instance = new LocalCache();
                }
            }
        }
        instance.open();
        return instance;
    }

    private synchronized void open() {
        Context context = AnalyticsReporter.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences current = context.getSharedPreferences("afclick_local_cache", 0);
        if (current != prefs) {
            prefs = current;
            values.clear();
            values.putAll(current.getAll());
        }
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized void save() {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }
}
