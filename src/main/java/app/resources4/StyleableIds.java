/*
 * Pairs each styleable int array with its index constants. A view passes the array to
 * obtainStyledAttributes and reads each value from the TypedArray at the matching constant, so
 * every index must equal its attribute's position in the array.
 */
package app.resources4;

/**
 * Styleable arrays (attribute ids in ascending order) and the index of each attribute in its
 * array, for obtainStyledAttributes. res/values/attrs.xml declares them; public.xml pins the ids.
 */
public abstract class StyleableIds {
    /**
     * Index 3, FontSizeIndicatorView_selectedIndicatorColor, points at 0x7f040013. The ids jump
     * past 0x7f040012, which is BottomBarLayout's selected attribute in
     * app.resources5.StyleableIds.
     */
    public static final int[] FontSizeIndicatorView = { 0x7f04000e, 0x7f04000f, 0x7f040010, 0x7f040013, 0x7f040014, 0x7f040015 };
    public static final int FontSizeIndicatorView_normalIndicatorColor = 0;
    public static final int FontSizeIndicatorView_normalIndicatorSize = 1;
    public static final int FontSizeIndicatorView_numberOfIndicators = 2;
    public static final int FontSizeIndicatorView_selectedIndicatorColor = 3;
    public static final int FontSizeIndicatorView_selectedIndicatorHeight = 4;
    public static final int FontSizeIndicatorView_selectedIndicatorWidth = 5;
    public static final int[] ProductButtonsView = { 0x7f040005 };
    public static final int ProductButtonsView_buttons_orientation = 0;
    public static final int[] ScheduleModeItem = { 0x7f040007, 0x7f040017 };
    public static final int ScheduleModeItem_description = 0;
    public static final int ScheduleModeItem_title = 1;
    public static final int[] SearchActivityView = { 0x7f04000a };
    public static final int SearchActivityView_hideGroupView = 0;
    /**
     * Like the other one-attribute arrays here, its only index is 0.
     */
    public static final int[] SecurityQuestionSpinner = { 0x7f040001 };
    public static final int SecurityQuestionSpinner_attr_prompt = 0;
}
