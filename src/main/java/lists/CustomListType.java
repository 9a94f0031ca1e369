package lists;

/**
 * The shop's custom lists. A list's id in search parameters is the ordinal, so the order stays.
 */
public enum CustomListType {
    WishList,
    RecentlyViewed
}
