/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.bn.nook.drpcommon.views;

public abstract class ViewLayoutBase
{
}
