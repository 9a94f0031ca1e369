/*
 * Tells builders how many covers to arrange, which changes the widths and the middle cover's
 * vertical offset.
 */
package contentimage;

public enum ContentLayout {
    CONTENT_1_ITEM, CONTENT_2_ITEMS, CONTENT_3_ITEMS
}
