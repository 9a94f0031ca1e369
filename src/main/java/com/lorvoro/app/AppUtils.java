/*
 * Small static helpers: one grows an array by one element, one finds an app-specific debug
 * directory, and two read Android system properties by reflection, with one of them optionally
 * logging the outcome.
 */
package com.lorvoro.app;

import android.content.Context;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import debug.DebugConfig;

public abstract class AppUtils {
    /**
     * Precondition: array and element are not both null, because a null array leaves only the
     * element's runtime class to build the new array.
     */
    public static <T> T[] appendElement(T[] array, T element) {
        if(array == null && element == null){
            throw new IllegalArgumentException("Cannot generate array of generic type w/o class info");
        }
        // With a null array, the new array takes the element's runtime class, so
        // appendElement(null, "a") gives String[]{"a"}. Otherwise Arrays.copyOf keeps the old
        // component type and fills the new last slot with null. Storing an element of an
        // incompatible runtime type then throws ArrayStoreException.
        T[] newArray = array == null ? (T[])Array.newInstance(element.getClass(), 1) : Arrays.copyOf(array, array.length + 1);
        newArray[newArray.length - 1] = element;
        return newArray;
    }

    /**
     * Returns null if the platform reports no external storage or the caught exception occurs.
     */
    public static File getDebugDir(Context ctx) {
        File file = null;
        try {
            file = ctx.getExternalFilesDir("debug");
        } catch (ArrayIndexOutOfBoundsException aie) {
            aie.printStackTrace();
        }
        return file;

    }

    /**
     * Returns null on any exception. The log line shows the value, "(null)", or the exception
     * message, and it is written only when debug is on and tag is non-null.
     */
    public static String getSystemPropertyLogged(String key, String tag){
        String result = null;
        String note = "(null)";
        try {
            note = result = getSystemProperty(key);
        } catch (Exception e) {
            note = "(threw exception " + e.getMessage() + ")";
        }
        if(DebugConfig.enabled && tag != null) {
            Log.d(tag, "SystemProperties.get " + key + " -> " + note);
        }
        return result;
    }

    /**
     * The class and its static get(String) are looked up by name at runtime, so each lookup
     * failure surfaces as one of the declared reflective exceptions.
     */
    public static String getSystemProperty(String key) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String spClassName = "android.os.SystemProperties";
        Class spClass = Class.forName(spClassName);
        Method method = spClass.getMethod("get", String.class);
        return (String) method.invoke(spClass, key);
    }
}
