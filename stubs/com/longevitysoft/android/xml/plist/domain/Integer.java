/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist.domain;

/** A plist integer. */
public class Integer extends PListObject {

    private final java.lang.Integer value;

    public Integer(java.lang.Integer value) {
        super(PListObjectType.INTEGER);
        this.value = value;
    }

    public java.lang.Integer getValue() {
        return value;
    }
}
