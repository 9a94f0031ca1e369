/*
 * Declares an empty abstract class with no members.
 */
package com.bn.nook.reader.curlOGL;

public abstract class CurlSupport {
}
