/*
 * Empty abstract type in the search add-on package; it declares no members.
 */
package com.bn.nook.reader.addons.search;

public abstract class AddOnSearchBase {
}
