/*
 * Holds resource identifiers from 0x7f0f0002 to 0x7f0f0008 in declaration order. Only
 * pages_left_in_chapter is assigned in the static block rather than inline.
 */
package app.resources3;

public abstract class StringResources {
    public static final int inbox_notification_title = 0x7f0f0002;
    public static final int mtrl_badge_content_description = 0x7f0f0003;
    public static final int numberOfDays = 0x7f0f0004;
    public static final int numberOfHours = 0x7f0f0005;
    public static final int numberOfMinutes = 0x7f0f0006;
    public static final int numberOfRatings = 0x7f0f0007;
    public static final int pages_left_in_chapter;

    static {
        pages_left_in_chapter = 0x7f0f0008;
    }
}
