/*
 * Styleable arrays and indexes kept the same way as in app.resources4.StyleableIds. The two
 * classes share a simple name, so code that uses both must qualify one with its package.
 */
package app.resources5;

/**
 * Styleable arrays (attribute ids in ascending order) and the index of each attribute in its
 * array, for obtainStyledAttributes. res/values/attrs.xml declares them; public.xml pins the ids.
 */
public abstract class StyleableIds {
    public static final int[] BottomBarLayout = { 0x7f040012 };
    public static final int BottomBarLayout_selected = 0;
    public static final int[] ButtonBar = { 0x7f040002, 0x7f040003, 0x7f040004 };
    public static final int ButtonBar_buttonNegativeText = 0;
    public static final int ButtonBar_buttonNeutralText = 1;
    public static final int ButtonBar_buttonPositiveText = 2;
    /**
     * The framework attribute comes first because android.R.attr ids (0x0101xxxx) are lower than
     * the app's 0x7f04 ids, which keeps the array ascending. CustomViewPager_android_layout_height
     * is therefore index 0.
     */
    public static final int[] CustomViewPager = { android.R.attr.layout_height, 0x7f040009 };
    public static final int CustomViewPager_android_layout_height = 0;
    public static final int CustomViewPager_enableSwipe = 1;
    /**
     * layout_width precedes layout_height because its framework id is the lower one. A view reads
     * layoutType from index 3 of the TypedArray.
     */
    public static final int[] ProductView2 = { android.R.attr.layout_width, android.R.attr.layout_height, 0x7f04000b, 0x7f04000c };
    public static final int ProductView2_android_layout_width = 0;
    public static final int ProductView2_android_layout_height = 1;
    public static final int ProductView2_layoutSize = 2;
    public static final int ProductView2_layoutType = 3;
    public static final int[] PurchaseFlowButton = { 0x7f040006 };
    public static final int PurchaseFlowButton_canUsePrimary = 0;
    public static final int[] TextView = { 0x7f04000d };
    public static final int TextView_nookfont = 0;
}
