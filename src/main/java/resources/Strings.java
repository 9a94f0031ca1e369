package resources;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class Strings {
    public static final int accessibility_nav_text_of_between_page_numbers = 0x7f11004f;
    public static final int learning_reading_speed = 0x7f11061f;
}
