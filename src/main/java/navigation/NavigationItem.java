package navigation;

/**
 * Base of the navigation tables (contents, page list, illustrations) that the EPUB package hands
 * out; the tables add their own members.
 */
public abstract class NavigationItem {
}
