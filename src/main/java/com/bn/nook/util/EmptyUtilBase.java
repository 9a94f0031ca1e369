/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.bn.nook.util;

public abstract class EmptyUtilBase
{
}
