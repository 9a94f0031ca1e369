/*
 * Declares resource identifiers as public static final int fields, with no methods or state;
 * callers pass a field's value to whatever loads the resource. Every value shares the high half
 * 0x7f01, and the low half rises in listed order, which is also name order, from 0x0000 to 0x0051.
 * Each field is a constant expression, so javac copies its value into every class that reads it,
 * and a changed value reaches only callers that are recompiled.
 */
package app.resources4;

/**
 * Being abstract, the class can't be created with new, yet it keeps the implicit constructor, so a
 * subclass can inherit these constants and use them without the class name.
 */
public abstract class AnimationRes {

    /**
     * Each value is an identifier, not an animation: abc_fade_in is 0x7f010000, that is 2130771968
     * in decimal, and the fields after it count up by one from there.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int anim_slide_down_in = 0x7f01000c;
    public static final int anim_slide_down_out = 0x7f01000d;
    /**
     * The btn_checkbox_ and btn_radio_ fields take twelve consecutive values, 0x7f01000e through
     * 0x7f010019.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000e;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000f;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010010;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010013;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010016;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010019;
    public static final int design_bottom_sheet_slide_in = 0x7f01001a;
    public static final int design_bottom_sheet_slide_out = 0x7f01001b;
    public static final int design_snackbar_in = 0x7f01001c;
    public static final int design_snackbar_out = 0x7f01001d;
    /**
     * fade_in and fade_out (0x7f01001e, 0x7f01001f) are distinct from abc_fade_in and abc_fade_out
     * (0x7f010000, 0x7f010001), so swapping one name for the other selects a different resource,
     * and the compiler can't catch it since both are plain ints.
     */
    public static final int fade_in = 0x7f01001e;
    public static final int fade_out = 0x7f01001f;
    public static final int fadein_change = 0x7f010020;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010021;
    public static final int gallery_transition_in = 0x7f010022;
    public static final int gallery_transition_out = 0x7f010023;
    public static final int hl_slide_in_left = 0x7f010024;
    public static final int hl_slide_in_right = 0x7f010025;
    public static final int hl_slide_out_right = 0x7f010026;
    public static final int hydraulic_brake_interpolator = 0x7f010027;
    public static final int item_bottom_slide_up = 0x7f010028;
    public static final int layout_fade = 0x7f010029;
    public static final int minipdp_slide_top_in = 0x7f01002a;
    public static final int minipdp_slide_top_out = 0x7f01002b;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002c;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01002d;
    public static final int mtrl_card_lowers_interpolator = 0x7f01002e;
    public static final int my_slide_down_in = 0x7f01002f;
    public static final int my_slide_down_out = 0x7f010030;
    public static final int my_slide_top = 0x7f010031;
    public static final int my_slide_top_to_bottom = 0x7f010032;
    public static final int no_anim = 0x7f010033;
    public static final int popover_enter = 0x7f010034;
    public static final int popover_exit = 0x7f010035;
    public static final int popover_v5_bottom_arrow_enter = 0x7f010036;
    public static final int popover_v5_left_arrow_enter = 0x7f010037;
    public static final int popover_v5_right_arrow_enter = 0x7f010038;
    public static final int popover_v5_top_arrow_enter = 0x7f010039;
    /**
     * After popover_v5_top_arrow_enter at 0x7f010039 the sequence resumes at 0x7f01003c, so a
     * field's offset no longer equals its position: this field is the 59th listed, which would be
     * offset 0x3a if the values were dense, yet it holds 0x3c.
     */
    public static final int scrubber_anim_slide_down_in = 0x7f01003c;
    public static final int scrubber_anim_slide_down_out = 0x7f01003d;
    public static final int slide_down = 0x7f01003e;
    public static final int slide_down_enter = 0x7f01003f;
    public static final int slide_down_exit = 0x7f010040;
    public static final int slide_in_left = 0x7f010041;
    public static final int slide_in_right = 0x7f010042;
    public static final int slide_in_up = 0x7f010043;
    public static final int slide_out_down = 0x7f010044;
    public static final int slide_out_left = 0x7f010045;
    public static final int slide_out_right = 0x7f010046;
    public static final int slide_up = 0x7f010047;
    public static final int slide_up_enter = 0x7f010048;
    public static final int slide_up_exit = 0x7f010049;
    public static final int spread_zoomin = 0x7f01004a;
    public static final int spread_zoomout = 0x7f01004b;
    /**
     * A second skip happens here: spread_zoomout ends at 0x7f01004b and w_slide_in_left starts at
     * 0x7f01004e, so no field here holds 0x7f01004c or 0x7f01004d.
     */
    public static final int w_slide_in_left = 0x7f01004e;
    public static final int w_slide_in_right = 0x7f01004f;
    public static final int widget_fade_in = 0x7f010050;
    /**
     * 0x7f010051 is the highest value here; the 78 fields spread over the 82 offsets 0x00 to 0x51,
     * less the four skipped ones.
     */
    public static final int widget_fade_out = 0x7f010051;

}
