/*
 * Declares an empty abstract class in the dictionary package with no members.
 */
package com.bn.nook.dictionary;

public abstract class DictionaryBase {
}
