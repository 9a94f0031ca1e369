/*
 * Declares no members, and being abstract it cannot be instantiated.
 */
package com.bn.nook.util;

public abstract class MiscUtils {
}
