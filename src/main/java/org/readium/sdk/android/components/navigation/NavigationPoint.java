package org.readium.sdk.android.components.navigation;

/**
 * An entry of a navigation tree that points into the book: its title and the href of the content
 * it opens, relative to the navigation document.
 */
public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
