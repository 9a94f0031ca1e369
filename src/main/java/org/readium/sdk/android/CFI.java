/*
 * An abstract class in this package with no members.
 */
package org.readium.sdk.android;

public abstract class CFI {
}
