package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an EPUB navigation tree (a table of contents, page list, ...): its title and the nodes
 * below it, in reading order.
 */
public abstract class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<>();

    protected NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }

    public void appendChild(NavigationElement child) {
        children.add(child);
    }
}
