/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist.domain;

/** The kinds of value a plist holds. */
public enum PListObjectType {
    ARRAY, DICT, STRING, INTEGER, TRUE, FALSE
}
