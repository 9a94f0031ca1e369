/*
 * Keeps a lazily loaded, process-wide Properties cache backed by nook.properties in the app's
 * debug directory. Reads go through the cache, while setProperty and removeProperty change the
 * cache and then write the whole set back to the file, and clearCache makes the next call reload
 * from disk.
 */
package com.lorvoro.app;

import android.content.Context;

import app.support.FileUtils2;

import java.io.File;
import java.util.Properties;

/**
 * The NookPropertiesStore class reads and writes
 * properties stored in the nook.properties file.
 *
 */
public abstract class NookPropertiesStore {
    /** Cached contents of the properties file. */
    private static Properties properties = null;

    public static void clearCache() {
        properties = null;
    }

    public static void removeProperty(Context context, String key) {
        loadProperties(context);
        properties.remove(key);
        FileUtils2.storeProperties(properties, getPropertiesFile(context), null);
    }

    private static File getPropertiesFile(Context context) {
        return new File(AppUtils.getDebugDir(context), "nook.properties");
    }

    public static String getProperty(Context context, String key) {
        loadProperties(context);
        return properties.getProperty(key);
    }

    /**
     * If the file cannot be loaded, an empty Properties is used, so getters return null and the
     * next write stores only the new entry.
     */
    private static void loadProperties(Context context) {
        if (properties == null) {
            properties = FileUtils2.loadProperties(getPropertiesFile(context));
            if (properties == null) {
                properties = new Properties();
            }
        }
    }

    public static void setProperty(Context context, String key, String value) {
        loadProperties(context);
        properties.setProperty(key, value);
        FileUtils2.storeProperties(properties, getPropertiesFile(context), null);
    }

}
