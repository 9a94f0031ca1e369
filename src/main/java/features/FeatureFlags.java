package features;

/**
 * The shop's feature switches that the product details screens read (the end-of-book details of a
 * finished audiobook, the rental profile assignment and format tabs, the reviews' type filter).
 * Nothing in the app turns them on, so each reads as off.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isTypeFilterDisabled() {
        return false;
    }
}
