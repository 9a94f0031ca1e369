package app.adept.epub;

/**
 * Reading direction of a publication, as its package's page-progression-direction gives it.
 */
public enum TextDirection {
    leftToRight, rightToLeft;

    /** "rtl" gives rightToLeft; "ltr", "default", an empty or a missing value give leftToRight. */
    public static TextDirection fromString(String direction) {
        return "rtl".equalsIgnoreCase(direction == null ? null : direction.trim()) ? rightToLeft : leftToRight;
    }
}
