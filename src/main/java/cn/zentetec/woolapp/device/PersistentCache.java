/*
 * Keeps a process-wide map from string keys to Serializable values in a file under the app's
 * private storage. The singleton loads the whole map on first access. put and get work only in
 * memory, and nothing reaches disk until save serializes the full map to a temporary file and
 * renames it over the old one. A missing, empty or unreadable file yields an empty map. No method
 * here synchronizes access to the map.
 */
package cn.zentetec.woolapp.device;

import android.content.Context;

import cn.zentetec.woolapp.APP.WoolApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PersistentCache {
    private static volatile PersistentCache instance;
    /**
     * Not null after init, because load replaces a missing or unreadable file with an empty
     * HashMap.
     */
    public Map<String, Serializable> entries;
    private File cacheFile;

    private PersistentCache() {

    }

    public static byte[] serialize(Object obj) {
        if (obj == null) return null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            return bo.toByteArray();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * Takes its context from WoolApplication rather than from a caller, so getInstance needs no
     * arguments.
     */
    private void init() {
        Context context = WoolApplication.getAppContext();
        File dir = context.getDir("wool__cache", Context.MODE_PRIVATE);
        cacheFile = new File(dir, "wool.data");
        load();
    }

    /**
     * Reads the whole file and keeps the result only if it is a Map; the cast does not check key
     * or value types.
     */
    private void load() {
        if (cacheFile.exists()) {
            try {
                byte[] data;
                try (FileInputStream in = new FileInputStream(cacheFile)) {
                    data = new byte[in.available()];
                    in.read(data);
                }
                if (data.length == 0) {
                    return;
                }
                ByteArrayInputStream bi = new ByteArrayInputStream(data);
                ObjectInputStream oi = new ObjectInputStream(bi);
                Object obj = oi.readObject();
                if (obj != null && obj instanceof Map) {
                    entries = (Map<String, Serializable>) obj;
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        if (entries == null) {
            entries = new HashMap<>();
        }

    }

    /**
     * init, including the file read, finishes before the volatile field is set, so other threads
     * never see a half-loaded instance.
     */
    public static PersistentCache getInstance() {
        if (instance == null) {
            synchronized (PersistentCache.class) {
                if (instance == null) {
                    PersistentCache created = new PersistentCache();
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }


    /**
     * Returns null for a null key, a missing key, or a null map.
     */
    public Serializable get(String key) {
        if (entries == null || key == null) {
            return null;
        }
        Serializable val = entries.get(key);
        return val;
    }

    /**
     * The old file is replaced only once the new data is written. If serialization returns null,
     * no file remains and the next load starts empty.
     */
    public void save() {
        // Writes the whole map each time; DeviceInfo calls save right after each put.
        byte[] data = serialize(entries);
        if (data == null) {
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            return;
        }

        try {
            File tmpFile = new File(cacheFile.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmpFile);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            tmpFile.renameTo(cacheFile);
        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }

    }

    /**
     * A null value removes the key, so get cannot tell a removed key from one never set. Changes
     * stay in memory until save.
     */
    public void put(String key, Serializable val) {
        if (entries == null || key == null) {
            return;
        }
        if (val == null) {
            entries.remove(key);
            return;
        }
        entries.put(key, val);
    }


}
