/*
 * Declares an empty interface in the dictionary package with no methods.
 */
package com.bn.nook.dictionary;

public interface DictionaryCallback {
}
