package org.readium.sdk.android.components.navigation;

/**
 * The root of a navigation tree; the navigation accessors in Package return this type. Its
 * source href is the navigation document's path inside the book.
 */
public abstract class NavigationTable extends NavigationElement {

    private final String sourceHref;

    protected NavigationTable(String title, String sourceHref) {
        super(title);
        this.sourceHref = sourceHref;
    }

    public String getSourceHref() {
        return sourceHref;
    }
}
