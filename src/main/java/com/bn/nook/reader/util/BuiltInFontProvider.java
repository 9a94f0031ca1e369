/*
 * Supplies a fixed, read-only list of six bundled fonts through one lazily created shared
 * instance. The list is built on the first getFonts call and reused after that, and the source
 * reports that its fonts are not downloadable.
 */
package com.bn.nook.reader.util;

import readerconfig.FontListSource;
import app.reader.FontInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuiltInFontProvider implements FontListSource {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static BuiltInFontProvider instance;
    /**
     * Null until getFonts first runs; after that it holds the unmodifiable list, so callers cannot
     * add or remove entries.
     */
    private List fonts;

    private BuiltInFontProvider() {
    }

    @Override
    public boolean isDownloadable() {
        // Every font here points at a packaged path under /fonts, so nothing has to be fetched.
        return false;
    }

    public static BuiltInFontProvider getInstance() {
        if (instance == null) {
            instance = new BuiltInFontProvider();
        }
        return instance;
    }

    @Override
    public List<FontInfo> getFonts() {
        if (fonts == null) {

            // Ids run 1 to 6 in list order, so the font with id n sits at index n-1.
            List arrayList = new ArrayList();
            arrayList.add(new FontInfo(1, "Baskervville", "/fonts/Baskervville-Regular.ttf"));
            arrayList.add(new FontInfo(2, "Merriweather", "/fonts/Merriweather-Regular.ttf"));
            arrayList.add(new FontInfo(3, "Gelasio", "/fonts/Gelasio-Regular.ttf"));
            arrayList.add(new FontInfo(4, "Roboto", "/fonts/Roboto-Regular.ttf"));
            arrayList.add(new FontInfo(5, "Jost", "/fonts/Jost-Regular.ttf"));
            arrayList.add(new FontInfo(6, "Lato", "/fonts/Lato-Regular.ttf"));
            fonts = Collections.unmodifiableList(arrayList);

        }
        return fonts;
    }
}
