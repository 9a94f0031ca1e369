/*
 * Stand-in for the Android plist parser library (com.longevitysoft.android.xml.plist), which no
 * package registry serves: only the members the reader calls, written from those callers.
 */
package com.longevitysoft.android.xml.plist.domain;

/** The plist value <true/>. */
public class True extends PListObject {

    public True() {
        super(PListObjectType.TRUE);
    }

    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
