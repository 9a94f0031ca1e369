/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bn.nook.reader.curlOGL;

public abstract class CurlBase
{
}
