/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/** A plist dict, its keys in document order. */
public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Dict() {
        super(PListObjectType.DICT);
    }

    public void put(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    /**
     * The value under a key; a key with dots ("a.b") names a value inside nested dicts, and empty
     * segments are skipped. Null when a segment is missing or not a dict.
     */
    public PListObject getConfigurationObject(java.lang.String key) {
        PListObject current = this;
        for (java.lang.String part : key.split("\\.")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!(current instanceof Dict)) {
                return null;
            }
            current = ((Dict) current).configMap.get(part);
        }
        return current == this ? null : current;
    }

    /** The string under a key (see getConfigurationObject), or null. */
    public String getConfiguration(java.lang.String key) {
        final PListObject value = getConfigurationObject(key);
        return value instanceof String ? (String) value : null;
    }
}
