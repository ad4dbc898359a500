package com.telmelix.commercialcommon.utils.cache;

import com.daltedex.business.bbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept on disk in the app's cache folder, one file per key, each with an optional expiry.
 */
public class DiskCache {

    /**
     * Single process-wide instance; put and getAsObject are synchronized on it, so reads and
     * writes of a file never overlap.
     */
    private static final DiskCache INSTANCE = new DiskCache();

    public static DiskCache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Serializable value) {
        // Expiry 0 marks a value that never expires; getAsObject skips the time check for it.
        put(key, value, 0L);
    }

    /**
     * Keeps the value for saveTime seconds.
     */
    public void put(String key, String value, int saveTime) {
        // saveTime is in seconds, and 1000L makes the product a long so it cannot overflow int: 60
        // gives now + 60000 ms. A saveTime of 0 expires as soon as the clock moves.
        put(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    private synchronized void put(String key, Serializable value, long expiry) {
        File file = file(key);
        file.getParentFile().mkdirs();
        // File layout: the expiry long first, then the object; getAsObject reads them in this
        // order.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (IOException e) {
            // A failed write is only printed, never rethrown; a later read of an unreadable file
            // returns null.
            e.printStackTrace();
        }
    }

    /**
     * The value put under key; null when there is none or it has expired.
     */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            // Expired files are deleted when read, not before.
            if (expiry != 0 && expiry < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A truncated file, or one holding a class that can't be loaded, reads as a miss.
            return null;
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    private File file(String key) {
        // One file per key hashCode, in a DiskCache folder under the app's cache dir.
        return new File(new File(bbase.app().getCacheDir(), "DiskCache"), String.valueOf(key.hashCode()));
    }
}
