/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.bn.nook.drpcommon.views;

public abstract class DrpViewBase {

}
