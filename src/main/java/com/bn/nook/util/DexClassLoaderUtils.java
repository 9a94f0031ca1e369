/*
 * Loads extra classes at run time by copying a dex file out of the app's assets into a private
 * directory and splicing its dex elements into this class's own loader, using reflection on
 * BaseDexClassLoader's internal path list. The elements are read from a throwaway DexClassLoader
 * built over the copied file, joined ahead of the existing ones, and written back. Later lookups
 * through the original loader therefore search the new dex first.
 */
package com.bn.nook.util;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import app.support.FileUtils2;

public abstract class DexClassLoaderUtils {
    private static String optimizedDirName = "optimized";
    private static String workingDirName = "working";

    /**
     * Reads the dexElements array from the loader's private pathList field. The field names are
     * those of the platform's BaseDexClassLoader, and a platform without them makes this throw
     * NoSuchFieldException.
     */
    private static Object getDexElements(BaseDexClassLoader bdcl) throws IllegalAccessException, NoSuchFieldException {
        Field f1 = BaseDexClassLoader.class.getDeclaredField("pathList");
        f1.setAccessible(true);
        Object pathList = f1.get(bdcl);
        Field f2 = pathList.getClass().getDeclaredField("dexElements");
        f2.setAccessible(true);
        return f2.get(pathList);
    }

    /**
     * Builds a new array of the shared component type holding array1's items followed by array2's.
     * Differing component types throw IllegalArgumentException.
     */
    private static Object concatArrays(Object array1, Object array2) {
        Class<?> type = array1.getClass().getComponentType();
        if (type != array2.getClass().getComponentType()) {
            throw new IllegalArgumentException();
        }
        int len1 = Array.getLength(array1);
        int len2 = Array.getLength(array2);
        Object combined = Array.newInstance(type, len1 + len2);
        int index = 0;
        for (int i = 0; i < len1; i++) {
            Array.set(combined, index, Array.get(array1, i));
            index++;
        }
        for (int i2 = 0; i2 < len2; i2++) {
            Array.set(combined, index, Array.get(array2, i2));
            index++;
        }
        return combined;
    }

    /**
     * Copies a dex file from the assets and puts its dex elements in front of those of this class's loader.
     */
    public static ClassLoader installDexFromAssets(Context context, String dexPathSuffix, String dexName) throws IOException, IllegalAccessException, NoSuchFieldException {
        String dexPathSuffix2 = "";
        if (!TextUtils.isEmpty(dexPathSuffix)) {
            dexPathSuffix2 = "_" + dexPathSuffix;
        }
        // A suffix "x" gives directories optimized_x and working_x; an empty one gives the plain
        // names.
        File outputDir = context.getDir(optimizedDirName + dexPathSuffix2, Context.MODE_PRIVATE);
        File dex = new File(context.getDir(workingDirName + dexPathSuffix2, Context.MODE_PRIVATE), dexName);
        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        // The file is made read-only after each copy, so a repeat install must make it writable
        // again before overwriting it.
        if (dex.exists()) {
            dex.setWritable(true);
        }
        try (InputStream in = context.getAssets().open(dexName);
             FileOutputStream out = new FileOutputStream(dex)) {
            FileUtils2.copyStream(in, out);
        }
        dex.setReadOnly();
        ClassLoader origLoader = DexClassLoaderUtils.class.getClassLoader();
        DexClassLoader dexLoader = new DexClassLoader(dex.getAbsolutePath(), outputDir.getAbsolutePath(), null, origLoader);
        if ((origLoader instanceof BaseDexClassLoader)) {
            BaseDexClassLoader bdcl = (BaseDexClassLoader) origLoader;
            Object originalElements = getDexElements(bdcl);
            // The new elements go first, so a class present in both dex sets resolves from the
            // asset dex.
            setDexElements(bdcl, concatArrays(getDexElements(dexLoader), originalElements));
            return origLoader;
        }
        throw new UnsupportedOperationException("Class loader not supported");
    }

    /**
     * Writes the array back to the same field that getDexElements reads.
     */
    private static void setDexElements(BaseDexClassLoader bcdl, Object dexElements) throws IllegalAccessException, NoSuchFieldException {
        Field f1 = BaseDexClassLoader.class.getDeclaredField("pathList");
        f1.setAccessible(true);
        Object pathList = f1.get(bcdl);
        Field f2 = pathList.getClass().getDeclaredField("dexElements");
        f2.setAccessible(true);
        f2.set(pathList, dexElements);
    }
}
