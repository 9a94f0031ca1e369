/*
 * Declares an empty abstract type with no members.
 */
package com.bn.nook.reader.adeactivation;

public abstract class AdeActivationMarker {
}
