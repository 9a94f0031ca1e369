/*
 * Groups named int constants in an abstract class. Its values lie between 2130903042 and
 * 2130903082, a range no other constant class here uses.
 */
package app.resources6;

public abstract class ArrayResources {

	public static final int best_color_cover_spec_size = 2130903042;
	public static final int best_color_cover_spec_string = 2130903043;
	public static final int best_mono_cover_spec_size = 2130903044;
	public static final int best_mono_cover_spec_string = 2130903045;
	/**
	 * Each ...Array name and its matching ...Values name take consecutive values, for example
	 * drpAnimationArray 2130903047 and drpAnimationValues 2130903048.
	 */
	public static final int drpAnimationArray = 2130903047;
	public static final int drpAnimationValues = 2130903048;
	public static final int drp_fonts_array = 2130903049;
	public static final int drp_reader_actions = 2130903050;
	public static final int epub2PageModeArray = 2130903051;
	public static final int epub2PageModeValues = 2130903052;
	public static final int epubAnimationArray = 2130903053;
	public static final int epubAnimationValues = 2130903054;
	/**
	 * Here the ..._values name comes first: font_weight_values is 2130903060 and font_weights is
	 * 2130903061.
	 */
	public static final int font_weight_values = 2130903060;
	public static final int font_weights = 2130903061;
	public static final int fonts_array = 2130903062;
	public static final int fonts_array_custom = 2130903063;
	public static final int readerOrientationArray = 2130903066;
	public static final int readerOrientationValues = 2130903067;
	public static final int upgrade_messages = 2130903079;
	public static final int upgrade_messages_nook_device = 2130903080;
	public static final int view_types = 2130903081;
	public static final int view_types_with_large_grid = 2130903082;
	
}
