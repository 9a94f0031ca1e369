package org.readium.sdk.android.components.navigation;

import navigation.NavigationItem;

/**
 * Abstract with no members; the navigation accessors in Package return this type.
 */
public abstract class NavigationTable extends NavigationItem {
}
