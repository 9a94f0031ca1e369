/*
 * Holds integer identifiers for style resources as public static final fields of an abstract class
 * with no methods, so callers read them directly as StyleIds.Name and never need an instance. All
 * but two fields get a hex literal and are compile-time constants. The other two are blank finals
 * set in the static block at the end, which runs once when the class is first initialized. Every
 * value shares the 0x7F12 high half, so fields differ only in the low 16 bits. Fields are declared
 * in character-code order of their names, which often differs from the order of their values.
 */
package app.resources3;

/**  Resource IDs with types: 'style'  */
public abstract class StyleIds {

	/**
	 * Smallest value in the class: 0x7F120000 is 2131886080 in decimal. Its top byte 0x7F is below
	 * 0x80, so the int is positive, as is every other value here up to 0x7F120608. In the
	 * platform's packed resource-id layout the top byte names the package, the next byte the type,
	 * and the low 16 bits the entry, so this field has entry 0. Java copies a constant like this
	 * into each class that reads it, so a changed value reaches callers only after they are
	 * rebuilt against the new one.
	 */
	public static final int ActionBadge = 0x7F120000;
	/**
	 * The values jump from 0x7F120000 to 0x7F120002 here, the first of many skips, so IDs in this
	 * class are not dense. A caller must take a value from its named field and never derive one by
	 * adding or subtracting from a neighbour. Once passed around as a bare int, two fields with
	 * the same value could not be told apart, so any new field needs a value no other field here
	 * holds.
	 */
	public static final int AddEditNoteActivityTheme_WithActionBar = 0x7F120002;
	/**
	 * This field and the eight after it run without a break from 0x7F120003 to 0x7F12000B, nine
	 * values for nine names. In this stretch, declaration order and value order agree, but that
	 * holds only inside such runs, not across the class.
	 */
	public static final int AddOnSearchEditText = 0x7F120003;
	public static final int AddOnSearchFindResultsView = 0x7F120004;
	public static final int AddOnSearchProgress = 0x7F120005;
	public static final int AdeAccountPreference = 0x7F120006;
	public static final int AdeAccountPreferenceSummary = 0x7F120007;
	public static final int AdeAccountPreferenceTexts = 0x7F120008;
	public static final int AdeAccountPreferenceTitle = 0x7F120009;
	public static final int AdeActivationErrorTextView = 0x7F12000A;
	public static final int AdeActivationLayout = 0x7F12000B;
	/**
	 * Names are compared character by character on their codes. 'Ade' precedes 'Ale' because 'd'
	 * (0x64) is below 'l' (0x6C), and here the values agree: 0x7F12000B comes before 0x7F12000C.
	 */
	public static final int AlertDialog_AppCompat = 0x7F12000C;
	public static final int AlertDialog_AppCompat_Light = 0x7F12000D;
	public static final int AndroidThemeColorAccentYellow = 0x7F12000E;
	/**
	 * These five take 0x7F12000F through 0x7F120013 in a row. The field above, at 0x7F12000E, sits
	 * between two name prefixes, and its value still falls in sequence with them.
	 */
	public static final int Animation_AppCompat_Dialog = 0x7F12000F;
	public static final int Animation_AppCompat_DropDownUp = 0x7F120010;
	public static final int Animation_AppCompat_Tooltip = 0x7F120011;
	public static final int Animation_Design_BottomSheetDialog = 0x7F120012;
	public static final int Animation_MaterialComponents_BottomSheetDialog = 0x7F120013;

	/**
	 * 0x7F120014 is followed by 0x7F120016 and then 0x7F120017 and 0x7F120019. No field here holds
	 * 0x15 or 0x18. The blank lines around these fields do not reliably mark such skips:
	 * elsewhere, blank lines sit between values that differ by exactly one.
	 */
	public static final int AppBaseTheme = 0x7F120014;
	public static final int AppCompatActivityDialogTitle = 0x7F120016;

	public static final int AppCompatDialogTitle = 0x7F120017;

	public static final int AppTheme = 0x7F120019;

	/**
	 * Declared before every Base_ field although its value, 0x7F12012B, is higher than all of
	 * theirs. After the shared prefix 'Base', 'P' (0x50) sorts below '_' (0x5F). In value order it
	 * comes right after the last Base_Widget field at 0x7F12012A, so a reader scanning by value
	 * must look here, not at the end of that block.
	 */
	public static final int BasePreferenceThemeOverlay = 0x7F12012B;
	/**
	 * The Base_ block starts at 0x7F120026, 0x105 below the field above. This drop shows that
	 * declaration order cannot be used to bound or search for a value.
	 */
	public static final int Base_AlertDialog_AppCompat = 0x7F120026;
	public static final int Base_AlertDialog_AppCompat_Light = 0x7F120027;
	public static final int Base_Animation_AppCompat_Dialog = 0x7F120028;
	public static final int Base_Animation_AppCompat_DropDownUp = 0x7F120029;
	public static final int Base_Animation_AppCompat_Tooltip = 0x7F12002A;
	public static final int Base_CardView = 0x7F12002B;
	/**
	 * Two adjacent fields whose values run backwards: this one holds 0x7F12002D and the next
	 * 0x7F12002C. By name, 'TitleBackground' precedes 'Title_AppCompat' because 'B' (0x42) is
	 * below '_' (0x5F), while the values follow a different order. The same underscore effect
	 * recurs many times below.
	 */
	public static final int Base_DialogWindowTitleBackground_AppCompat = 0x7F12002D;
	public static final int Base_DialogWindowTitle_AppCompat = 0x7F12002C;
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Icon = 0x7F12002E;
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Panel = 0x7F12002F;
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Text = 0x7F120030;
	/**
	 * Start of a run of 52 consecutive values, from 0x7F120031 to 0x7F120064. Check: 0x64 minus
	 * 0x31 is 0x33, which is 51, plus one for the first entry gives 52, matching the number of
	 * fields in the run.
	 */
	public static final int Base_TextAppearance_AppCompat = 0x7F120031;
	public static final int Base_TextAppearance_AppCompat_Body1 = 0x7F120032;
	public static final int Base_TextAppearance_AppCompat_Body2 = 0x7F120033;
	public static final int Base_TextAppearance_AppCompat_Button = 0x7F120034;
	public static final int Base_TextAppearance_AppCompat_Caption = 0x7F120035;
	public static final int Base_TextAppearance_AppCompat_Display1 = 0x7F120036;
	public static final int Base_TextAppearance_AppCompat_Display2 = 0x7F120037;
	public static final int Base_TextAppearance_AppCompat_Display3 = 0x7F120038;
	public static final int Base_TextAppearance_AppCompat_Display4 = 0x7F120039;
	public static final int Base_TextAppearance_AppCompat_Headline = 0x7F12003A;
	public static final int Base_TextAppearance_AppCompat_Inverse = 0x7F12003B;
	public static final int Base_TextAppearance_AppCompat_Large = 0x7F12003C;
	public static final int Base_TextAppearance_AppCompat_Large_Inverse = 0x7F12003D;
	public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7F12003E;
	public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7F12003F;
	public static final int Base_TextAppearance_AppCompat_Medium = 0x7F120040;
	public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 0x7F120041;
	public static final int Base_TextAppearance_AppCompat_Menu = 0x7F120042;
	public static final int Base_TextAppearance_AppCompat_SearchResult = 0x7F120043;
	public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 0x7F120044;
	public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 0x7F120045;
	public static final int Base_TextAppearance_AppCompat_Small = 0x7F120046;
	public static final int Base_TextAppearance_AppCompat_Small_Inverse = 0x7F120047;
	public static final int Base_TextAppearance_AppCompat_Subhead = 0x7F120048;
	public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 0x7F120049;
	public static final int Base_TextAppearance_AppCompat_Title = 0x7F12004A;
	public static final int Base_TextAppearance_AppCompat_Title_Inverse = 0x7F12004B;
	public static final int Base_TextAppearance_AppCompat_Tooltip = 0x7F12004C;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7F12004D;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7F12004E;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7F12004F;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7F120050;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7F120051;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7F120052;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7F120053;
	public static final int Base_TextAppearance_AppCompat_Widget_Button = 0x7F120054;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7F120055;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 0x7F120056;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 0x7F120057;
	public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 0x7F120058;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7F120059;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7F12005A;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7F12005B;
	public static final int Base_TextAppearance_AppCompat_Widget_Switch = 0x7F12005C;
	public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7F12005D;
	public static final int Base_TextAppearance_MaterialComponents_Badge = 0x7F12005E;
	public static final int Base_TextAppearance_MaterialComponents_Button = 0x7F12005F;
	public static final int Base_TextAppearance_MaterialComponents_Headline6 = 0x7F120060;
	public static final int Base_TextAppearance_MaterialComponents_Subtitle2 = 0x7F120061;
	public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7F120062;
	public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7F120063;
	public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7F120064;
	/**
	 * ThemeOverlay fields are declared before Theme_ fields because 'O' (0x4F) sorts below '_'
	 * (0x5F). Their values, 0x7F12008C to 0x7F12009B, are all above the Theme_ values 0x7F120065
	 * to 0x7F12008B that follow in the text. The two groups therefore swap places between name
	 * order and value order.
	 */
	public static final int Base_ThemeOverlay_AppCompat = 0x7F12008C;
	public static final int Base_ThemeOverlay_AppCompat_ActionBar = 0x7F12008D;
	public static final int Base_ThemeOverlay_AppCompat_Dark = 0x7F12008E;
	public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 0x7F12008F;
	public static final int Base_ThemeOverlay_AppCompat_Dialog = 0x7F120090;
	public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 0x7F120091;
	public static final int Base_ThemeOverlay_AppCompat_Light = 0x7F120092;
	public static final int Base_ThemeOverlay_Material3_AutoCompleteTextView = 0x7F120093;
	public static final int Base_ThemeOverlay_Material3_BottomSheetDialog = 0x7F120094;
	public static final int Base_ThemeOverlay_Material3_Dialog = 0x7F120095;
	public static final int Base_ThemeOverlay_Material3_TextInputEditText = 0x7F120096;

	/**
	 * The blank line above does not break the sequence: the previous field holds 0x7F120096 and
	 * this one 0x7F120097. The overlay run continues to 0x7F12009B four fields later.
	 */
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 0x7F120097;
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 0x7F120098;
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 0x7F120099;
	public static final int Base_ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 0x7F12009A;
	public static final int Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 0x7F12009B;
	/**
	 * In value order this group resumes directly after the text-appearance run. Its first value,
	 * 0x7F120065, is one above 0x7F120064, even though the overlay fields declared in between hold
	 * higher numbers.
	 */
	public static final int Base_Theme_AppCompat = 0x7F120065;
	public static final int Base_Theme_AppCompat_CompactMenu = 0x7F120066;
	public static final int Base_Theme_AppCompat_Dialog = 0x7F120067;
	/**
	 * This field has 0x7F12006B but is declared before three fields holding 0x7F120068 to
	 * 0x7F12006A. 'W' (0x57) sorts below '_' (0x5F), so 'DialogWhenLarge' precedes 'Dialog_Alert'
	 * by name, while the values put it after all three. The same pattern repeats for each
	 * ...DialogWhenLarge field below.
	 */
	public static final int Base_Theme_AppCompat_DialogWhenLarge = 0x7F12006B;
	public static final int Base_Theme_AppCompat_Dialog_Alert = 0x7F120068;
	public static final int Base_Theme_AppCompat_Dialog_FixedSize = 0x7F120069;
	public static final int Base_Theme_AppCompat_Dialog_MinWidth = 0x7F12006A;
	public static final int Base_Theme_AppCompat_Light = 0x7F12006C;
	public static final int Base_Theme_AppCompat_Light_DarkActionBar = 0x7F12006D;
	public static final int Base_Theme_AppCompat_Light_Dialog = 0x7F12006E;
	public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 0x7F120072;
	public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 0x7F12006F;
	public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 0x7F120070;
	public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 0x7F120071;
	/**
	 * Six fields from 0x7F120073 to 0x7F120078, a contiguous run. Dark entries come before Light
	 * entries both by name and by value.
	 */
	public static final int Base_Theme_Material3_Dark = 0x7F120073;
	public static final int Base_Theme_Material3_Dark_BottomSheetDialog = 0x7F120074;
	public static final int Base_Theme_Material3_Dark_Dialog = 0x7F120075;
	public static final int Base_Theme_Material3_Light = 0x7F120076;
	public static final int Base_Theme_Material3_Light_BottomSheetDialog = 0x7F120077;
	public static final int Base_Theme_Material3_Light_Dialog = 0x7F120078;
	/**
	 * Nineteen fields from 0x7F120079 to 0x7F12008B: 0x8B minus 0x79 is 0x12, which is 18, plus
	 * one gives 19. The DialogWhenLarge entries again hold the highest value of their subgroup
	 * while being declared mid-way.
	 */
	public static final int Base_Theme_MaterialComponents = 0x7F120079;
	public static final int Base_Theme_MaterialComponents_Bridge = 0x7F12007A;
	public static final int Base_Theme_MaterialComponents_CompactMenu = 0x7F12007B;
	public static final int Base_Theme_MaterialComponents_Dialog = 0x7F12007C;
	public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 0x7F120081;
	public static final int Base_Theme_MaterialComponents_Dialog_Alert = 0x7F12007D;
	public static final int Base_Theme_MaterialComponents_Dialog_Bridge = 0x7F12007E;
	public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 0x7F12007F;
	public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 0x7F120080;
	public static final int Base_Theme_MaterialComponents_Light = 0x7F120082;
	public static final int Base_Theme_MaterialComponents_Light_Bridge = 0x7F120083;
	public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 0x7F120084;
	public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 0x7F120085;
	public static final int Base_Theme_MaterialComponents_Light_Dialog = 0x7F120086;
	public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 0x7F12008B;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 0x7F120087;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_Bridge = 0x7F120088;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 0x7F120089;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 0x7F12008A;
	/**
	 * These five overlay fields, 0x7F1200AB to 0x7F1200AF, are declared before the fields they
	 * follow in value. The next fifteen span 0x7F12009C to 0x7F1200AA, so the overlay group's
	 * values begin one past the last of those.
	 */
	public static final int Base_V14_ThemeOverlay_Material3_BottomSheetDialog = 0x7F1200AB;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_BottomSheetDialog = 0x7F1200AC;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 0x7F1200AD;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 0x7F1200AE;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 0x7F1200AF;
	/**
	 * 0x7F12009C here follows 0x7F12009B, the last Base_ThemeOverlay value, so the values run on
	 * across the prefix change even though the text jumps back and forth.
	 */
	public static final int Base_V14_Theme_Material3_Dark = 0x7F12009C;
	public static final int Base_V14_Theme_Material3_Dark_BottomSheetDialog = 0x7F12009D;
	public static final int Base_V14_Theme_Material3_Dark_Dialog = 0x7F12009E;
	public static final int Base_V14_Theme_Material3_Light = 0x7F12009F;
	public static final int Base_V14_Theme_Material3_Light_BottomSheetDialog = 0x7F1200A0;
	public static final int Base_V14_Theme_Material3_Light_Dialog = 0x7F1200A1;
	public static final int Base_V14_Theme_MaterialComponents = 0x7F1200A2;
	public static final int Base_V14_Theme_MaterialComponents_Bridge = 0x7F1200A3;
	public static final int Base_V14_Theme_MaterialComponents_Dialog = 0x7F1200A4;
	public static final int Base_V14_Theme_MaterialComponents_Dialog_Bridge = 0x7F1200A5;
	public static final int Base_V14_Theme_MaterialComponents_Light = 0x7F1200A6;
	public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 0x7F1200A7;
	public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 0x7F1200A8;
	public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 0x7F1200A9;
	public static final int Base_V14_Theme_MaterialComponents_Light_Dialog_Bridge = 0x7F1200AA;
	/**
	 * Same split as the earlier version-prefixed group. The three overlay fields hold 0x7F1200B8
	 * to 0x7F1200BA and are declared before eight fields holding 0x7F1200B0 to 0x7F1200B7.
	 */
	public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 0x7F1200B8;
	public static final int Base_V21_ThemeOverlay_Material3_BottomSheetDialog = 0x7F1200B9;
	public static final int Base_V21_ThemeOverlay_MaterialComponents_BottomSheetDialog = 0x7F1200BA;
	public static final int Base_V21_Theme_AppCompat = 0x7F1200B0;
	public static final int Base_V21_Theme_AppCompat_Dialog = 0x7F1200B1;
	public static final int Base_V21_Theme_AppCompat_Light = 0x7F1200B2;
	public static final int Base_V21_Theme_AppCompat_Light_Dialog = 0x7F1200B3;
	public static final int Base_V21_Theme_MaterialComponents = 0x7F1200B4;
	public static final int Base_V21_Theme_MaterialComponents_Dialog = 0x7F1200B5;
	public static final int Base_V21_Theme_MaterialComponents_Light = 0x7F1200B6;
	public static final int Base_V21_Theme_MaterialComponents_Light_Dialog = 0x7F1200B7;
	/**
	 * Two pairs of two: 0x7F1200BB and 0x7F1200BC, then 0x7F1200BD and 0x7F1200BE. In each pair
	 * the non-Light name precedes the Light one by name and takes the lower value.
	 */
	public static final int Base_V22_Theme_AppCompat = 0x7F1200BB;
	public static final int Base_V22_Theme_AppCompat_Light = 0x7F1200BC;
	public static final int Base_V23_Theme_AppCompat = 0x7F1200BD;
	public static final int Base_V23_Theme_AppCompat_Light = 0x7F1200BE;
	public static final int Base_V24_Theme_Material3_Dark = 0x7F1200BF;
	public static final int Base_V24_Theme_Material3_Dark_Dialog = 0x7F1200C0;
	public static final int Base_V24_Theme_Material3_Light = 0x7F1200C1;
	public static final int Base_V24_Theme_Material3_Light_Dialog = 0x7F1200C2;
	/**
	 * Three fields, 0x7F1200C3 to 0x7F1200C5. The Widget entry comes last because 'W' (0x57)
	 * follows 'T' (0x54) after the shared prefix, and its value is the highest of the three.
	 */
	public static final int Base_V26_Theme_AppCompat = 0x7F1200C3;
	public static final int Base_V26_Theme_AppCompat_Light = 0x7F1200C4;
	public static final int Base_V26_Widget_AppCompat_Toolbar = 0x7F1200C5;
	public static final int Base_V28_Theme_AppCompat = 0x7F1200C6;
	public static final int Base_V28_Theme_AppCompat_Light = 0x7F1200C7;
	/**
	 * This group sorts after the one with the digits 28 because names are compared as characters:
	 * '7' (0x37) is above '2' (0x32), so 'V7' follows 'V28' and any other 'V2…' prefix. The values
	 * agree, continuing from 0x7F1200C7 to 0x7F1200C8 onward. Inside the group, this overlay field
	 * holds 0x7F1200CC, above the four theme fields declared after it.
	 */
	public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 0x7F1200CC;
	public static final int Base_V7_Theme_AppCompat = 0x7F1200C8;
	public static final int Base_V7_Theme_AppCompat_Dialog = 0x7F1200C9;
	public static final int Base_V7_Theme_AppCompat_Light = 0x7F1200CA;
	public static final int Base_V7_Theme_AppCompat_Light_Dialog = 0x7F1200CB;
	/**
	 * Three fields, 0x7F1200CD to 0x7F1200CF, closing the version-prefixed block. The next field
	 * starts a new prefix at 0x7F1200D0 without a skip.
	 */
	public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 0x7F1200CD;
	public static final int Base_V7_Widget_AppCompat_EditText = 0x7F1200CE;
	public static final int Base_V7_Widget_AppCompat_Toolbar = 0x7F1200CF;
	/**
	 * The Base_Widget block starts at 0x7F1200D0 and runs to 0x7F12012A. Across it, values follow
	 * name order except where an underscore meets a letter.
	 */
	public static final int Base_Widget_AppCompat_ActionBar = 0x7F1200D0;
	public static final int Base_Widget_AppCompat_ActionBar_Solid = 0x7F1200D1;
	public static final int Base_Widget_AppCompat_ActionBar_TabBar = 0x7F1200D2;
	public static final int Base_Widget_AppCompat_ActionBar_TabText = 0x7F1200D3;
	public static final int Base_Widget_AppCompat_ActionBar_TabView = 0x7F1200D4;
	public static final int Base_Widget_AppCompat_ActionButton = 0x7F1200D5;
	public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 0x7F1200D6;
	public static final int Base_Widget_AppCompat_ActionButton_Overflow = 0x7F1200D7;
	public static final int Base_Widget_AppCompat_ActionMode = 0x7F1200D8;
	public static final int Base_Widget_AppCompat_ActivityChooserView = 0x7F1200D9;
	public static final int Base_Widget_AppCompat_AutoCompleteTextView = 0x7F1200DA;
	public static final int Base_Widget_AppCompat_Button = 0x7F1200DB;
	/**
	 * Holds 0x7F1200E1, above the five Button_ fields declared after it (0x7F1200DC to
	 * 0x7F1200E0). 'ButtonBar' precedes 'Button_' because 'B' (0x42) is below '_' (0x5F).
	 */
	public static final int Base_Widget_AppCompat_ButtonBar = 0x7F1200E1;
	public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 0x7F1200E2;
	public static final int Base_Widget_AppCompat_Button_Borderless = 0x7F1200DC;
	public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 0x7F1200DD;
	public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7F1200DE;
	public static final int Base_Widget_AppCompat_Button_Colored = 0x7F1200DF;
	public static final int Base_Widget_AppCompat_Button_Small = 0x7F1200E0;
	public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 0x7F1200E3;
	public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 0x7F1200E4;
	public static final int Base_Widget_AppCompat_CompoundButton_Switch = 0x7F1200E5;
	public static final int Base_Widget_AppCompat_DrawerArrowToggle = 0x7F1200E6;
	public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 0x7F1200E7;
	public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 0x7F1200E8;
	public static final int Base_Widget_AppCompat_EditText = 0x7F1200E9;
	public static final int Base_Widget_AppCompat_ImageButton = 0x7F1200EA;
	/**
	 * Eight fields, 0x7F1200EB to 0x7F1200F2, contiguous. They sit between ImageButton at
	 * 0x7F1200EA and ListMenuView at 0x7F1200F3 in both name and value order.
	 */
	public static final int Base_Widget_AppCompat_Light_ActionBar = 0x7F1200EB;
	public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 0x7F1200EC;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 0x7F1200ED;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 0x7F1200EE;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7F1200EF;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 0x7F1200F0;
	public static final int Base_Widget_AppCompat_Light_PopupMenu = 0x7F1200F1;
	public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 0x7F1200F2;
	public static final int Base_Widget_AppCompat_ListMenuView = 0x7F1200F3;
	public static final int Base_Widget_AppCompat_ListPopupWindow = 0x7F1200F4;
	public static final int Base_Widget_AppCompat_ListView = 0x7F1200F5;
	public static final int Base_Widget_AppCompat_ListView_DropDown = 0x7F1200F6;
	public static final int Base_Widget_AppCompat_ListView_Menu = 0x7F1200F7;
	public static final int Base_Widget_AppCompat_PopupMenu = 0x7F1200F8;
	public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 0x7F1200F9;
	public static final int Base_Widget_AppCompat_PopupWindow = 0x7F1200FA;
	public static final int Base_Widget_AppCompat_ProgressBar = 0x7F1200FB;
	public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 0x7F1200FC;
	public static final int Base_Widget_AppCompat_RatingBar = 0x7F1200FD;
	public static final int Base_Widget_AppCompat_RatingBar_Indicator = 0x7F1200FE;
	public static final int Base_Widget_AppCompat_RatingBar_Small = 0x7F1200FF;
	public static final int Base_Widget_AppCompat_SearchView = 0x7F120100;
	public static final int Base_Widget_AppCompat_SearchView_ActionBar = 0x7F120101;
	public static final int Base_Widget_AppCompat_SeekBar = 0x7F120102;
	public static final int Base_Widget_AppCompat_SeekBar_Discrete = 0x7F120103;
	public static final int Base_Widget_AppCompat_Spinner = 0x7F120104;
	public static final int Base_Widget_AppCompat_Spinner_Underlined = 0x7F120105;
	public static final int Base_Widget_AppCompat_TextView = 0x7F120106;
	public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 0x7F120107;
	public static final int Base_Widget_AppCompat_Toolbar = 0x7F120108;
	public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 0x7F120109;
	/**
	 * The single field at 0x7F12010A sits between the AppCompat widget range ending at 0x7F120109
	 * and the next range starting at 0x7F12010B. Moving or inserting a field here does not shift
	 * any neighbour's value, since each value is written out literally.
	 */
	public static final int Base_Widget_Design_TabLayout = 0x7F12010A;
	/**
	 * Eighteen fields from 0x7F12010B to 0x7F12011C: 0x1C minus 0x0B is 0x11, which is 17, plus
	 * one gives 18.
	 */
	public static final int Base_Widget_Material3_ActionBar_Solid = 0x7F12010B;
	public static final int Base_Widget_Material3_ActionMode = 0x7F12010C;
	public static final int Base_Widget_Material3_CardView = 0x7F12010D;
	public static final int Base_Widget_Material3_Chip = 0x7F12010E;
	public static final int Base_Widget_Material3_CollapsingToolbar = 0x7F12010F;
	public static final int Base_Widget_Material3_CompoundButton_CheckBox = 0x7F120110;
	public static final int Base_Widget_Material3_CompoundButton_RadioButton = 0x7F120111;
	public static final int Base_Widget_Material3_CompoundButton_Switch = 0x7F120112;
	public static final int Base_Widget_Material3_ExtendedFloatingActionButton = 0x7F120113;
	public static final int Base_Widget_Material3_ExtendedFloatingActionButton_Icon = 0x7F120114;
	public static final int Base_Widget_Material3_FloatingActionButton = 0x7F120115;
	public static final int Base_Widget_Material3_FloatingActionButton_Large = 0x7F120116;
	public static final int Base_Widget_Material3_Light_ActionBar_Solid = 0x7F120117;
	public static final int Base_Widget_Material3_MaterialCalendar_NavigationButton = 0x7F120118;
	public static final int Base_Widget_Material3_Snackbar = 0x7F120119;
	public static final int Base_Widget_Material3_TabLayout = 0x7F12011A;
	public static final int Base_Widget_Material3_TabLayout_OnSurface = 0x7F12011B;
	public static final int Base_Widget_Material3_TabLayout_Secondary = 0x7F12011C;
	/**
	 * Fourteen fields, 0x7F12011D to 0x7F12012A. The very next value, 0x7F12012B, belongs to the
	 * field declared before every Base_ field.
	 */
	public static final int Base_Widget_MaterialComponents_AutoCompleteTextView = 0x7F12011D;
	public static final int Base_Widget_MaterialComponents_CheckedTextView = 0x7F12011E;
	public static final int Base_Widget_MaterialComponents_Chip = 0x7F12011F;
	public static final int Base_Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton = 0x7F120120;
	public static final int Base_Widget_MaterialComponents_MaterialCalendar_NavigationButton = 0x7F120121;
	public static final int Base_Widget_MaterialComponents_PopupMenu = 0x7F120122;
	public static final int Base_Widget_MaterialComponents_PopupMenu_ContextMenu = 0x7F120123;
	public static final int Base_Widget_MaterialComponents_PopupMenu_ListPopupWindow = 0x7F120124;
	public static final int Base_Widget_MaterialComponents_PopupMenu_Overflow = 0x7F120125;
	public static final int Base_Widget_MaterialComponents_Slider = 0x7F120126;
	public static final int Base_Widget_MaterialComponents_Snackbar = 0x7F120127;
	public static final int Base_Widget_MaterialComponents_TextInputEditText = 0x7F120128;
	public static final int Base_Widget_MaterialComponents_TextInputLayout = 0x7F120129;
	public static final int Base_Widget_MaterialComponents_TextView = 0x7F12012A;
	/**
	 * Resumes at 0x7F12012C, one past the out-of-place 0x7F12012B. Four short names here are
	 * followed by four all-capital-prefix names at 0x7F120130 to 0x7F120133.
	 */
	public static final int BookmarkImage = 0x7F12012C;
	public static final int BookmarkRegion = 0x7F12012D;
	public static final int Bullet = 0x7F12012E;
	public static final int BuyNowButton = 0x7F12012F;
	public static final int CNPNotesCheckBox = 0x7F120130;
	public static final int CNPTabButton = 0x7F120131;
	public static final int CNPTabStyle = 0x7F120132;
	public static final int CNPText = 0x7F120133;
	/**
	 * These three hold 0x7F120134 to 0x7F120136 and follow the capital-prefix fields above. Those
	 * sort first because their second character 'N' (0x4E) is below this group's 'a' (0x61): the
	 * comparison is case-sensitive, with every capital below every small letter.
	 */
	public static final int CardView = 0x7F120134;
	public static final int CardView_Dark = 0x7F120135;
	public static final int CardView_Light = 0x7F120136;

	/**
	 * The value jumps from 0x7F120136 to 0x7F12013C; no field here uses 0x137 to 0x13B.
	 */
	public static final int CommonConfViewBodyText = 0x7F12013C;

	/**
	 * Starts at 0x7F120145 after 0x7F12013C. The next field, at 0x7F120146, follows by one, so
	 * this jump is between groups, not within one.
	 */
	public static final int ContentViewer = 0x7F120145;
	public static final int ContentViewerTabTextAppearance = 0x7F120146;
	public static final int ContentViewerTabWidget = 0x7F120147;
	public static final int CustomDialog = 0x7F120148;
	public static final int CustomThemeBackground = 0x7F120149;
	public static final int CustomThemeButtonTextColor = 0x7F12014A;
	public static final int CustomThemeTextColor = 0x7F12014B;

	/**
	 * Single value 0x7F12014D, bracketed by 0x7F12014B above and 0x7F12014F below, each one step
	 * away from a value no field holds.
	 */
	public static final int DefaultTextStyle = 0x7F12014D;


	/**
	 * Five fields, 0x7F12014F to 0x7F120153, then two more at 0x7F120154 and 0x7F120155 complete
	 * the run.
	 */
	public static final int DialogButton = 0x7F12014F;
	public static final int DialogButtonNegative = 0x7F120150;
	public static final int DialogButtonPositive = 0x7F120151;
	public static final int DialogText = 0x7F120152;
	public static final int DialogTitle = 0x7F120153;
	public static final int DictionaryActionTextView = 0x7F120154;
	public static final int DictionaryNameTextView = 0x7F120155;
	/**
	 * A blank final: no initializer here, so Java requires the static block at the end to assign
	 * it exactly once. Its value, 0x7F12015D (2131886429), lies between the neighbours' 0x7F120155
	 * and 0x7F120163. Unlike the literal-initialized fields, it is not a constant expression. It
	 * cannot serve as a switch case label or annotation value, and callers read it at run time
	 * rather than having it copied in.
	 */
	public static final int EditNoteDialogTheme;
	/**
	 * 0x7F120163 follows 0x7F12015D, the value the static block gives the field above, rather than
	 * 0x7F120155. Tracing value order here needs the static block as well as the declarations.
	 */
	public static final int EmptyTheme = 0x7F120163;
	/**
	 * Nine fields in a row, 0x7F120164 to 0x7F12016C. The blank line after them precedes a jump to
	 * 0x7F120171.
	 */
	public static final int EpdPopOver_TextAppearance_Title = 0x7F120164;
	public static final int FakeActionBar = 0x7F120165;
	public static final int FilePickerAlertDialogTheme = 0x7F120166;
	public static final int FilePickerTheme = 0x7F120167;
	public static final int FullscreenActionBarStyle = 0x7F120168;
	public static final int FullscreenTheme = 0x7F120169;
	public static final int HighlightCircule = 0x7F12016A;
	public static final int HighlightMenuItem = 0x7F12016B;
	public static final int HighlightMenuPopup = 0x7F12016C;

	public static final int LookupFullAppCompatActivityTheme_WithActionBar = 0x7F120171;
	/**
	 * Nineteen contiguous fields, 0x7F120172 to 0x7F120184: 0x84 minus 0x72 is 0x12, which is 18,
	 * plus one gives 19. Within each name pair, the _CenterStacked variant follows its plain form
	 * by one.
	 */
	public static final int MaterialAlertDialog_Material3 = 0x7F120172;
	public static final int MaterialAlertDialog_Material3_Body_Text = 0x7F120173;
	public static final int MaterialAlertDialog_Material3_Body_Text_CenterStacked = 0x7F120174;
	public static final int MaterialAlertDialog_Material3_Title_Icon = 0x7F120175;
	public static final int MaterialAlertDialog_Material3_Title_Icon_CenterStacked = 0x7F120176;
	public static final int MaterialAlertDialog_Material3_Title_Panel = 0x7F120177;
	public static final int MaterialAlertDialog_Material3_Title_Panel_CenterStacked = 0x7F120178;
	public static final int MaterialAlertDialog_Material3_Title_Text = 0x7F120179;
	public static final int MaterialAlertDialog_Material3_Title_Text_CenterStacked = 0x7F12017A;
	public static final int MaterialAlertDialog_MaterialComponents = 0x7F12017B;
	public static final int MaterialAlertDialog_MaterialComponents_Body_Text = 0x7F12017C;
	public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Calendar = 0x7F12017D;
	public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Spinner = 0x7F12017E;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Icon = 0x7F12017F;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Icon_CenterStacked = 0x7F120180;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Panel = 0x7F120181;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Panel_CenterStacked = 0x7F120182;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Text = 0x7F120183;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Text_CenterStacked = 0x7F120184;
	/**
	 * Seven fields, 0x7F120186 to 0x7F12018C. The base name comes first and its variants follow,
	 * because a shorter name that is a prefix of a longer one sorts first.
	 */
	public static final int MediaButton = 0x7F120186;
	public static final int MediaButton_Ffwd = 0x7F120187;
	public static final int MediaButton_Next = 0x7F120188;
	public static final int MediaButton_Pause = 0x7F120189;
	public static final int MediaButton_Play = 0x7F12018A;
	public static final int MediaButton_Previous = 0x7F12018B;
	public static final int MediaButton_Rew = 0x7F12018C;
	/**
	 * Eighteen fields, 0x7F12018D to 0x7F12019E. Each ...ForSamsungMultiWindow entry follows its
	 * shorter name by one, since a shorter prefix sorts before its extensions.
	 */
	public static final int NewspaperMainHeaderDayNight = 0x7F12018D;
	public static final int NewspaperSectionList = 0x7F12018E;
	public static final int NewspaperTextByline = 0x7F12018F;
	public static final int NewspaperTextBylineForSamsungMultiWindow = 0x7F120190;
	public static final int NewspaperTextHeader = 0x7F120191;
	public static final int NewspaperTextHeaderForSamsungMultiWindow = 0x7F120192;
	public static final int NewspaperTextMainByline = 0x7F120193;
	public static final int NewspaperTextMainBylineForSamsungMultiWindow = 0x7F120194;
	public static final int NewspaperTextMainHeader = 0x7F120195;
	public static final int NewspaperTextMainHeaderDayNight = 0x7F120196;
	public static final int NewspaperTextMainSummary = 0x7F120197;
	public static final int NewspaperTextMainSummaryForSamsungMultiWindow = 0x7F120198;
	public static final int NewspaperTextPreviewHeader = 0x7F120199;
	public static final int NewspaperTextPreviewHeaderForSamsungMultiWindow = 0x7F12019A;
	public static final int NewspaperTextShadow = 0x7F12019B;
	public static final int NewspaperTextSummary = 0x7F12019C;
	public static final int NewspaperTextSummaryForSamsungMultiWindow = 0x7F12019D;
	public static final int NewspaperTheme = 0x7F12019E;
	/**
	 * 0x7F12019F. The next value used is 0x7F1201A2, held by the underscore-separated group
	 * declared a few fields later, not by the field that follows in the text.
	 */
	public static final int NoAnimation = 0x7F12019F;
	/**
	 * These four hold 0x7F1201B9 to 0x7F1201BC but come before the 23 fields holding 0x7F1201A2 to
	 * 0x7F1201B8. After the shared prefix, 'B' (0x42) and 'P' (0x50) sort below '_' (0x5F).
	 */
	public static final int NookButton = 0x7F1201B9;
	public static final int NookPaperButtonLarge = 0x7F1201BA;
	public static final int NookPaperButtonLargeSecondary = 0x7F1201BB;
	public static final int NookSubscriptionButton = 0x7F1201BC;
	/**
	 * Twenty-three contiguous fields, 0x7F1201A2 to 0x7F1201B8: 0xB8 minus 0xA2 is 0x16, which is
	 * 22, plus one gives 23. The last of them runs straight into the values of the four fields
	 * declared above.
	 */
	public static final int Nook_Paper_Button = 0x7F1201A2;
	public static final int Nook_Paper_Button_Secondary = 0x7F1201A3;
	public static final int Nook_Paper_ProgressBar_Horizontal = 0x7F1201A4;
	public static final int Nook_Paper_ProgressBar_Small = 0x7F1201A5;
	public static final int Nook_Paper_TextView = 0x7F1201A6;
	public static final int Nook_Paper_TextView_ProductView2 = 0x7F1201A7;
	public static final int Nook_Paper_TextView_ProductView2_HListPrimary = 0x7F1201A8;
	public static final int Nook_Paper_TextView_ProductView2_HListSecondary = 0x7F1201A9;
	public static final int Nook_Paper_TextView_ProductView2_MiniPdpPrice = 0x7F1201AA;
	public static final int Nook_Paper_TextView_ProductView2_MiniPdpPrimary = 0x7F1201AB;
	public static final int Nook_Paper_TextView_ProductView2_MiniPdpRating = 0x7F1201AC;
	public static final int Nook_Paper_TextView_ProductView2_MiniPdpSecondary = 0x7F1201AD;
	public static final int Nook_Paper_TextView_ProductView2_ProdDetailsFourth = 0x7F1201AE;
	public static final int Nook_Paper_TextView_ProductView2_ProdDetailsPrimary = 0x7F1201AF;
	public static final int Nook_Paper_TextView_ProductView2_ProdDetailsRating = 0x7F1201B0;
	public static final int Nook_Paper_TextView_ProductView2_ProdDetailsSecondary = 0x7F1201B1;
	public static final int Nook_Paper_TextView_ProductView2_ProdDetailsThird = 0x7F1201B2;
	public static final int Nook_Paper_TextView_ProductView2_PurchasePrimary = 0x7F1201B3;
	public static final int Nook_Paper_TextView_ProductView2_PurchaseSecondary = 0x7F1201B4;
	public static final int Nook_Paper_TextView_ProductView2_PurchaseThird = 0x7F1201B5;
	public static final int Nook_Paper_TextView_ProductView2_VListPrimary = 0x7F1201B6;
	public static final int Nook_Paper_TextView_ProductView2_VListSecondary = 0x7F1201B7;
	public static final int Nook_Theme_Translucent_NoTitleBar = 0x7F1201B8;
	/**
	 * 0x7F1201C9 and 0x7F1201CA. The capitalised prefix 'PDF' sorts before 'Pl' because 'D' (0x44)
	 * is below 'l' (0x6C).
	 */
	public static final int PDFScrubberBackButton = 0x7F1201C9;
	public static final int PDFScrubberEndContainer = 0x7F1201CA;
	/**
	 * Fourteen fields, 0x7F1201CB to 0x7F1201D8, contiguous and in name order, ending with the
	 * Spinner widget entry.
	 */
	public static final int Platform_AppCompat = 0x7F1201CB;
	public static final int Platform_AppCompat_Light = 0x7F1201CC;
	public static final int Platform_MaterialComponents = 0x7F1201CD;
	public static final int Platform_MaterialComponents_Dialog = 0x7F1201CE;
	public static final int Platform_MaterialComponents_Light = 0x7F1201CF;
	public static final int Platform_MaterialComponents_Light_Dialog = 0x7F1201D0;
	public static final int Platform_ThemeOverlay_AppCompat = 0x7F1201D1;
	public static final int Platform_ThemeOverlay_AppCompat_Dark = 0x7F1201D2;
	public static final int Platform_ThemeOverlay_AppCompat_Light = 0x7F1201D3;
	public static final int Platform_V21_AppCompat = 0x7F1201D4;
	public static final int Platform_V21_AppCompat_Light = 0x7F1201D5;
	public static final int Platform_V25_AppCompat = 0x7F1201D6;
	public static final int Platform_V25_AppCompat_Light = 0x7F1201D7;
	public static final int Platform_Widget_AppCompat_Spinner = 0x7F1201D8;
	/**
	 * 0x7F1201DA. The four ...ArrowAnim fields after it hold 0x7F1201E3 to 0x7F1201E6, yet come
	 * before PopOver_Animation at 0x7F1201DB because 'V' (0x56) sorts below '_' (0x5F).
	 */
	public static final int PopOver = 0x7F1201DA;
	public static final int PopOverV5BottomArrowAnim = 0x7F1201E3;
	public static final int PopOverV5LeftArrowAnim = 0x7F1201E4;
	public static final int PopOverV5RightArrowAnim = 0x7F1201E5;
	public static final int PopOverV5TopArrowAnim = 0x7F1201E6;
	public static final int PopOver_Animation = 0x7F1201DB;
	public static final int PopOver_Dark = 0x7F1201DC;
	public static final int PopOver_Light = 0x7F1201DD;
	public static final int PopOver_TextAppearance = 0x7F1201DE;
	public static final int PopOver_TextAppearance_Title = 0x7F1201DF;
	/**
	 * 0x7F1201E0. No field here holds 0x7F1201E1 or 0x7F1201E2, which sit between this value and
	 * the arrow-animation fields declared above.
	 */
	public static final int PopOver_V5 = 0x7F1201E0;
	/**
	 * 0x7F1201E9. The next four fields have longer names without an underscore and hold 0x7F1201FF
	 * to 0x7F120208. The underscore-named Preference_ fields at 0x7F1201EA to 0x7F1201FE are
	 * declared after them.
	 */
	public static final int Preference = 0x7F1201E9;
	public static final int PreferenceCategoryTitleTextStyle = 0x7F1201FF;
	/**
	 * Values cross again: this field has 0x7F120200, the next two 0x7F120202 and 0x7F120203, and
	 * the one after that 0x7F120201. 'FragmentList' sorts before 'Fragment_Material' because 'L'
	 * (0x4C) is below '_' (0x5F).
	 */
	public static final int PreferenceFragment = 0x7F120200;
	public static final int PreferenceFragmentList = 0x7F120202;
	public static final int PreferenceFragmentList_Material = 0x7F120203;
	public static final int PreferenceFragment_Material = 0x7F120201;
	public static final int PreferenceListHeader = 0x7F120204;
	public static final int PreferenceSummaryTextStyle = 0x7F120205;
	/**
	 * The lowercase 'v' in the two names that follow sorts after '_' (0x76 against 0x5F). They
	 * hold 0x7F120207 and 0x7F120208 and close this group.
	 */
	public static final int PreferenceThemeOverlay = 0x7F120206;
	public static final int PreferenceThemeOverlay_v14 = 0x7F120207;
	public static final int PreferenceThemeOverlay_v14_Material = 0x7F120208;
	/**
	 * Twenty-one contiguous fields, 0x7F1201EA to 0x7F1201FE: 0xFE minus 0xEA is 0x14, which is
	 * 20, plus one gives 21. Their values fall between the base Preference field and the group
	 * declared just above.
	 */
	public static final int Preference_Category = 0x7F1201EA;
	public static final int Preference_Category_Material = 0x7F1201EB;
	public static final int Preference_CheckBoxPreference = 0x7F1201EC;
	public static final int Preference_CheckBoxPreference_Material = 0x7F1201ED;
	public static final int Preference_DialogPreference = 0x7F1201EE;
	public static final int Preference_DialogPreference_EditTextPreference = 0x7F1201EF;
	public static final int Preference_DialogPreference_EditTextPreference_Material = 0x7F1201F0;
	public static final int Preference_DialogPreference_Material = 0x7F1201F1;
	public static final int Preference_DropDown = 0x7F1201F2;
	public static final int Preference_DropDown_Material = 0x7F1201F3;
	public static final int Preference_Information = 0x7F1201F4;
	public static final int Preference_Information_Material = 0x7F1201F5;
	public static final int Preference_Material = 0x7F1201F6;
	public static final int Preference_PreferenceScreen = 0x7F1201F7;
	public static final int Preference_PreferenceScreen_Material = 0x7F1201F8;
	public static final int Preference_SeekBarPreference = 0x7F1201F9;
	public static final int Preference_SeekBarPreference_Material = 0x7F1201FA;
	/**
	 * Of these four, the value order is 0x1FB, 0x1FD, 0x1FE, 0x1FC. 'SwitchPreferenceCompat'
	 * precedes 'SwitchPreference_Material' by name because 'C' (0x43) is below '_' (0x5F).
	 */
	public static final int Preference_SwitchPreference = 0x7F1201FB;
	public static final int Preference_SwitchPreferenceCompat = 0x7F1201FD;
	public static final int Preference_SwitchPreferenceCompat_Material = 0x7F1201FE;
	public static final int Preference_SwitchPreference_Material = 0x7F1201FC;
	/**
	 * 0x7F120209 then 0x7F12020D. Each of these two stands alone between skipped values.
	 */
	public static final int ProfileAssignmentContainerStyle = 0x7F120209;
	public static final int QueryClearButton = 0x7F12020D;
	/**
	 * Twelve fields, 0x7F120211 to 0x7F12021C, in both name and value order.
	 */
	public static final int ReaderActivityCompatTheme = 0x7F120211;
	public static final int ReaderActivityTheme = 0x7F120212;
	public static final int ReaderActivityTheme_ActionBar = 0x7F120213;
	public static final int ReaderActivityTheme_WithActionBar = 0x7F120214;
	public static final int ReaderAppCompatActivityTheme = 0x7F120215;
	public static final int ReaderAppCompatTheme = 0x7F120216;
	public static final int ReaderPgaeInfoTextView = 0x7F120217;
	public static final int ReaderTheme = 0x7F120218;
	public static final int ReadingProgressBarStyle = 0x7F120219;
	public static final int ReadingProgressContainerStyle = 0x7F12021A;
	public static final int ResultsSpinnerDropDownItem = 0x7F12021B;
	public static final int ResultsSpinnerItem = 0x7F12021C;
	/**
	 * Fifteen fields from 0x7F120220 to 0x7F12022E. The SearchView entry holds the top value
	 * 0x7F12022E but is declared before the five Search_ fields at 0x7F120229 to 0x7F12022D, since
	 * 'V' (0x56) is below '_' (0x5F).
	 */
	public static final int RtlOverlay_DialogWindowTitle_AppCompat = 0x7F120220;
	public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 0x7F120221;
	public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 0x7F120222;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 0x7F120223;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 0x7F120224;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 0x7F120225;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 0x7F120226;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 0x7F120227;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 0x7F120228;
	public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 0x7F12022E;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 0x7F120229;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 0x7F12022A;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 0x7F12022B;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 0x7F12022C;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 0x7F12022D;
	/**
	 * 0x7F12022F and 0x7F120230 continue directly from the 0x7F12022E held by the SearchView entry
	 * above.
	 */
	public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 0x7F12022F;
	public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 0x7F120230;
	/**
	 * Seven fields, 0x7F120231 to 0x7F120237.
	 */
	public static final int ScrubberBackground = 0x7F120231;
	public static final int ScrubberBarText = 0x7F120232;
	public static final int ScrubberBubbleText = 0x7F120233;
	public static final int ScrubberChapter = 0x7F120234;
	public static final int ScrubberDivider = 0x7F120235;
	public static final int ScrubberSeekBar = 0x7F120236;
	public static final int ScrubberText = 0x7F120237;
	/**
	 * 0x7F12023A. The next field gets its value only in the static block, and that value,
	 * 0x7F12023F, lies between this one and the Settings fields.
	 */
	public static final int SearchCloseButton = 0x7F12023A;
	/**
	 * The second blank final, assigned 0x7F12023F (2131886655) in the static block. Like the other
	 * one, it is not a constant expression and cannot be used in a switch case label. It reads as
	 * zero only if accessed while this class's static initialization is still in progress.
	 */
	public static final int SectionListAnimation;
	/**
	 * Four fields, 0x7F120242 to 0x7F120245. The next field holds 0x7F120247, so 0x7F120246 is
	 * unused here.
	 */
	public static final int SettingsLabel = 0x7F120242;
	public static final int SettingsLabelDivider = 0x7F120243;
	public static final int SettingsSummary = 0x7F120244;
	public static final int SettingsSummaryTitle = 0x7F120245;
	public static final int SettingsTitle = 0x7F120247;
	/**
	 * Twenty-one fields from 0x7F120265 to 0x7F120279, declared before the 29 ShapeAppearance_
	 * fields that hold 0x7F120248 to 0x7F120264. 'O' (0x4F) sorts below '_' (0x5F), while the
	 * values put this group second.
	 */
	public static final int ShapeAppearanceOverlay = 0x7F120265;
	public static final int ShapeAppearanceOverlay_BottomLeftDifferentCornerSize = 0x7F120266;
	public static final int ShapeAppearanceOverlay_BottomRightCut = 0x7F120267;
	public static final int ShapeAppearanceOverlay_Cut = 0x7F120268;
	public static final int ShapeAppearanceOverlay_DifferentCornerSize = 0x7F120269;
	public static final int ShapeAppearanceOverlay_Material3_Button = 0x7F12026A;
	public static final int ShapeAppearanceOverlay_Material3_Chip = 0x7F12026B;
	public static final int ShapeAppearanceOverlay_Material3_FloatingActionButton = 0x7F12026C;
	public static final int ShapeAppearanceOverlay_Material3_NavigationView_Item = 0x7F12026D;
	public static final int ShapeAppearanceOverlay_Material3_TextField_Filled = 0x7F12026E;
	public static final int ShapeAppearanceOverlay_MaterialAlertDialog_Material3 = 0x7F12026F;
	public static final int ShapeAppearanceOverlay_MaterialComponents_BottomSheet = 0x7F120270;
	public static final int ShapeAppearanceOverlay_MaterialComponents_Chip = 0x7F120271;
	public static final int ShapeAppearanceOverlay_MaterialComponents_ExtendedFloatingActionButton = 0x7F120272;
	public static final int ShapeAppearanceOverlay_MaterialComponents_FloatingActionButton = 0x7F120273;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 0x7F120274;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen = 0x7F120275;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year = 0x7F120276;
	public static final int ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox = 0x7F120277;
	public static final int ShapeAppearanceOverlay_TopLeftCut = 0x7F120278;
	public static final int ShapeAppearanceOverlay_TopRightDifferentCornerSize = 0x7F120279;
	/**
	 * Twenty-nine contiguous fields, 0x7F120248 to 0x7F120264. Names with 'M3' come before
	 * 'Material3' because the digit '3' (0x33) is below 'a' (0x61).
	 */
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge = 0x7F120248;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge_Top = 0x7F120249;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall = 0x7F12024A;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall_Top = 0x7F12024B;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full = 0x7F12024C;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large = 0x7F12024D;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_End = 0x7F12024E;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_Top = 0x7F12024F;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Medium = 0x7F120250;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_None = 0x7F120251;
	public static final int ShapeAppearance_M3_Sys_Shape_Corner_Small = 0x7F120252;
	public static final int ShapeAppearance_Material3_Corner_ExtraLarge = 0x7F120253;
	public static final int ShapeAppearance_Material3_Corner_ExtraSmall = 0x7F120254;
	public static final int ShapeAppearance_Material3_Corner_Full = 0x7F120255;
	public static final int ShapeAppearance_Material3_Corner_Large = 0x7F120256;
	public static final int ShapeAppearance_Material3_Corner_Medium = 0x7F120257;
	public static final int ShapeAppearance_Material3_Corner_None = 0x7F120258;
	public static final int ShapeAppearance_Material3_Corner_Small = 0x7F120259;
	public static final int ShapeAppearance_Material3_LargeComponent = 0x7F12025A;
	public static final int ShapeAppearance_Material3_MediumComponent = 0x7F12025B;
	public static final int ShapeAppearance_Material3_NavigationBarView_ActiveIndicator = 0x7F12025C;
	public static final int ShapeAppearance_Material3_SmallComponent = 0x7F12025D;
	public static final int ShapeAppearance_Material3_Tooltip = 0x7F12025E;
	public static final int ShapeAppearance_MaterialComponents = 0x7F12025F;
	public static final int ShapeAppearance_MaterialComponents_LargeComponent = 0x7F120260;
	public static final int ShapeAppearance_MaterialComponents_MediumComponent = 0x7F120261;
	public static final int ShapeAppearance_MaterialComponents_SmallComponent = 0x7F120262;
	public static final int ShapeAppearance_MaterialComponents_Test = 0x7F120263;
	public static final int ShapeAppearance_MaterialComponents_Tooltip = 0x7F120264;
	/**
	 * Starts at 0x7F120287. The fields with the shorter 'Style_' prefix declared later hold
	 * 0x7F12027D to 0x7F120286. 'N' (0x4E) sorts below '_' (0x5F), so those fields come later by
	 * name but earlier by value.
	 */
	public static final int StyleNookV5BottomBarText = 0x7F120287;
	public static final int StyleNookV5Button = 0x7F120288;
	/**
	 * Holds 0x7F12028C, above the three Button_ variants after it (0x7F120289 to 0x7F12028B).
	 * 'ButtonWhite' precedes 'Button_' by name because 'W' (0x57) is below '_' (0x5F).
	 */
	public static final int StyleNookV5ButtonWhite = 0x7F12028C;
	public static final int StyleNookV5Button_Default = 0x7F120289;
	public static final int StyleNookV5Button_EmptyState = 0x7F12028A;
	public static final int StyleNookV5Button_ExpandText = 0x7F12028B;
	public static final int StyleNookV5CheckBox = 0x7F12028D;
	public static final int StyleNookV5Copy = 0x7F12028E;
	public static final int StyleNookV5Copy_ExpandText = 0x7F12028F;
	public static final int StyleNookV5Copy_Filter = 0x7F120290;
	public static final int StyleNookV5Copy_Filter_Light = 0x7F120291;
	public static final int StyleNookV5PreferenceCategory = 0x7F120292;
	public static final int StyleNookV5TabTextAppearance = 0x7F120293;
	public static final int StyleNookV5Text = 0x7F120294;
	/**
	 * Holds 0x7F1202AA but is declared before the Text_ fields starting at 0x7F120295. 'TextTitle'
	 * precedes 'Text_' because 'T' (0x54) is below '_' (0x5F).
	 */
	public static final int StyleNookV5TextTitle = 0x7F1202AA;
	public static final int StyleNookV5Text_Button = 0x7F120295;

	public static final int StyleNookV5Text_DialogMessage = 0x7F120296;

	/**
	 * Jumps from 0x7F120296 to 0x7F120299. The blank line above does match an unused stretch here,
	 * though blank lines are not a dependable marker.
	 */
	public static final int StyleNookV5Text_ProductView2 = 0x7F120299;
	public static final int StyleNookV5Text_ProductView2_AudiobookText = 0x7F12029A;
	public static final int StyleNookV5Text_ProductView2_FCompletedText = 0x7F12029B;
	public static final int StyleNookV5Text_ProductView2_GridPrice = 0x7F12029C;
	public static final int StyleNookV5Text_ProductView2_GridPrimary = 0x7F12029D;
	public static final int StyleNookV5Text_ProductView2_GridRatingPreorder = 0x7F12029E;
	public static final int StyleNookV5Text_ProductView2_GridSecondary = 0x7F12029F;
	public static final int StyleNookV5Text_ProductView2_GridShopPrimary = 0x7F1202A0;
	public static final int StyleNookV5Text_ProductView2_VCompletedText = 0x7F1202A1;

	/**
	 * Despite the blank line above, 0x7F1202A2 directly follows 0x7F1202A1. Seven more values run
	 * on to 0x7F1202A9.
	 */
	public static final int StyleNookV5Text_ProductView2_VListPrice = 0x7F1202A2;
	public static final int StyleNookV5Text_ProductView2_VListPrimary = 0x7F1202A3;
	public static final int StyleNookV5Text_ProductView2_VListRatingPreorder = 0x7F1202A4;
	public static final int StyleNookV5Text_ProductView2_VListSecondary = 0x7F1202A5;
	public static final int StyleNookV5Text_ProductView2_VListSecondary_Shop = 0x7F1202A6;
	public static final int StyleNookV5Text_ProductView2_VListShopPrimary = 0x7F1202A7;
	public static final int StyleNookV5Text_ProfileSummary = 0x7F1202A8;
	public static final int StyleNookV5Text_ProfileTitle = 0x7F1202A9;
	/**
	 * 0x7F1202AB, one past the TextTitle field declared earlier at 0x7F1202AA.
	 */
	public static final int StyleNookV5Title = 0x7F1202AB;
	public static final int StyleNookV5Title_DownloadingCancelLabel = 0x7F1202AC;
	public static final int StyleNookV5Title_DownloadingPercentageLabel = 0x7F1202AD;


	/**
	 * Jumps from 0x7F1202AD to 0x7F1202B3. Five values follow in a row up to 0x7F1202B7.
	 */
	public static final int StyleNookV5Title_Rating = 0x7F1202B3;
	public static final int StyleNookV5Title_Rating_Number = 0x7F1202B4;
	public static final int StyleNookV5Title_Rating_Small = 0x7F1202B5;
	public static final int StyleNookV5Title_Voting = 0x7F1202B6;
	public static final int StyleNookV5Title_Voting_PDP = 0x7F1202B7;
	/**
	 * Ten fields, 0x7F12027D to 0x7F120286. They are the lowest values of the 'Style' prefix
	 * despite being declared last, and their last value sits one below the first field of the
	 * group above.
	 */
	public static final int Style_Nook_V5_ActionBar = 0x7F12027D;
	public static final int Style_Nook_V5_ActionBar_Secondary = 0x7F12027E;
	public static final int Style_Nook_V5_ActionBar_TabTitleText = 0x7F12027F;
	public static final int Style_Nook_V5_ActionBar_TitleText = 0x7F120280;
	public static final int Style_Nook_V5_ActionBar_TitleText_Secondary = 0x7F120281;
	public static final int Style_Nook_V5_ActionButton_Overflow = 0x7F120282;
	public static final int Style_Nook_V5_Preference = 0x7F120283;
	public static final int Style_Nook_V5_ProgressDialog = 0x7F120284;
	public static final int Style_Nook_V5_SearchActionBar = 0x7F120285;
	public static final int Style_Nook_V5_TabLayout = 0x7F120286;
	/**
	 * Six fields, 0x7F1202C5 to 0x7F1202CA, declared before the five Test_ fields holding
	 * 0x7F1202C0 to 0x7F1202C4. 'S' and 'T' sort below '_' (0x5F).
	 */
	public static final int TestStyleWithLineHeight = 0x7F1202C5;
	public static final int TestStyleWithLineHeightAppearance = 0x7F1202C6;
	public static final int TestStyleWithThemeLineHeightAttribute = 0x7F1202C7;
	public static final int TestStyleWithoutLineHeight = 0x7F1202C8;
	public static final int TestThemeWithLineHeight = 0x7F1202C9;
	public static final int TestThemeWithLineHeightDisabled = 0x7F1202CA;
	public static final int Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 0x7F1202C0;
	public static final int Test_Theme_MaterialComponents_MaterialCalendar = 0x7F1202C1;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar = 0x7F1202C2;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day = 0x7F1202C3;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected = 0x7F1202C4;
	/**
	 * Forty-eight contiguous fields, 0x7F1202CB to 0x7F1202FA: 0xFA minus 0xCB is 0x2F, which is
	 * 47, plus one gives 48.
	 */
	public static final int TextAppearance_AppCompat = 0x7F1202CB;
	public static final int TextAppearance_AppCompat_Body1 = 0x7F1202CC;
	public static final int TextAppearance_AppCompat_Body2 = 0x7F1202CD;
	public static final int TextAppearance_AppCompat_Button = 0x7F1202CE;
	public static final int TextAppearance_AppCompat_Caption = 0x7F1202CF;
	public static final int TextAppearance_AppCompat_Display1 = 0x7F1202D0;
	public static final int TextAppearance_AppCompat_Display2 = 0x7F1202D1;
	public static final int TextAppearance_AppCompat_Display3 = 0x7F1202D2;
	public static final int TextAppearance_AppCompat_Display4 = 0x7F1202D3;
	public static final int TextAppearance_AppCompat_Headline = 0x7F1202D4;
	public static final int TextAppearance_AppCompat_Inverse = 0x7F1202D5;
	public static final int TextAppearance_AppCompat_Large = 0x7F1202D6;
	public static final int TextAppearance_AppCompat_Large_Inverse = 0x7F1202D7;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7F1202D8;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7F1202D9;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7F1202DA;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7F1202DB;
	public static final int TextAppearance_AppCompat_Medium = 0x7F1202DC;
	public static final int TextAppearance_AppCompat_Medium_Inverse = 0x7F1202DD;
	public static final int TextAppearance_AppCompat_Menu = 0x7F1202DE;
	public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7F1202DF;
	public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7F1202E0;
	public static final int TextAppearance_AppCompat_Small = 0x7F1202E1;
	public static final int TextAppearance_AppCompat_Small_Inverse = 0x7F1202E2;
	public static final int TextAppearance_AppCompat_Subhead = 0x7F1202E3;
	public static final int TextAppearance_AppCompat_Subhead_Inverse = 0x7F1202E4;
	public static final int TextAppearance_AppCompat_Title = 0x7F1202E5;
	public static final int TextAppearance_AppCompat_Title_Inverse = 0x7F1202E6;
	public static final int TextAppearance_AppCompat_Tooltip = 0x7F1202E7;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7F1202E8;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7F1202E9;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7F1202EA;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7F1202EB;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7F1202EC;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7F1202ED;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7F1202EE;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7F1202EF;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7F1202F0;
	public static final int TextAppearance_AppCompat_Widget_Button = 0x7F1202F1;
	public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 0x7F1202F2;
	public static final int TextAppearance_AppCompat_Widget_Button_Colored = 0x7F1202F3;
	public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 0x7F1202F4;
	public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7F1202F5;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 0x7F1202F6;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7F1202F7;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7F1202F8;
	public static final int TextAppearance_AppCompat_Widget_Switch = 0x7F1202F9;
	public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 0x7F1202FA;
	/**
	 * Ten fields, 0x7F1202FB to 0x7F120304. Each _Media field follows its shorter form by one
	 * value.
	 */
	public static final int TextAppearance_Compat_Notification = 0x7F1202FB;
	public static final int TextAppearance_Compat_Notification_Info = 0x7F1202FC;
	public static final int TextAppearance_Compat_Notification_Info_Media = 0x7F1202FD;
	public static final int TextAppearance_Compat_Notification_Line2 = 0x7F1202FE;
	public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7F1202FF;
	public static final int TextAppearance_Compat_Notification_Media = 0x7F120300;
	public static final int TextAppearance_Compat_Notification_Time = 0x7F120301;
	public static final int TextAppearance_Compat_Notification_Time_Media = 0x7F120302;
	public static final int TextAppearance_Compat_Notification_Title = 0x7F120303;
	public static final int TextAppearance_Compat_Notification_Title_Media = 0x7F120304;
	/**
	 * Eleven fields, 0x7F120305 to 0x7F12030F, in name and value order.
	 */
	public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 0x7F120305;
	public static final int TextAppearance_Design_Counter = 0x7F120306;
	public static final int TextAppearance_Design_Counter_Overflow = 0x7F120307;
	public static final int TextAppearance_Design_Error = 0x7F120308;
	public static final int TextAppearance_Design_HelperText = 0x7F120309;
	public static final int TextAppearance_Design_Hint = 0x7F12030A;
	public static final int TextAppearance_Design_Placeholder = 0x7F12030B;
	public static final int TextAppearance_Design_Prefix = 0x7F12030C;
	public static final int TextAppearance_Design_Snackbar_Message = 0x7F12030D;
	public static final int TextAppearance_Design_Suffix = 0x7F12030E;
	public static final int TextAppearance_Design_Tab = 0x7F12030F;
	/**
	 * Fifteen fields, 0x7F120310 to 0x7F12031E. As with the shape fields, names with 'M3' precede
	 * 'Material3' because the digit '3' is below 'a'.
	 */
	public static final int TextAppearance_M3_Sys_Typescale_BodyLarge = 0x7F120310;
	public static final int TextAppearance_M3_Sys_Typescale_BodyMedium = 0x7F120311;
	public static final int TextAppearance_M3_Sys_Typescale_BodySmall = 0x7F120312;
	public static final int TextAppearance_M3_Sys_Typescale_DisplayLarge = 0x7F120313;
	public static final int TextAppearance_M3_Sys_Typescale_DisplayMedium = 0x7F120314;
	public static final int TextAppearance_M3_Sys_Typescale_DisplaySmall = 0x7F120315;
	public static final int TextAppearance_M3_Sys_Typescale_HeadlineLarge = 0x7F120316;
	public static final int TextAppearance_M3_Sys_Typescale_HeadlineMedium = 0x7F120317;
	public static final int TextAppearance_M3_Sys_Typescale_HeadlineSmall = 0x7F120318;
	public static final int TextAppearance_M3_Sys_Typescale_LabelLarge = 0x7F120319;
	public static final int TextAppearance_M3_Sys_Typescale_LabelMedium = 0x7F12031A;
	public static final int TextAppearance_M3_Sys_Typescale_LabelSmall = 0x7F12031B;
	public static final int TextAppearance_M3_Sys_Typescale_TitleLarge = 0x7F12031C;
	public static final int TextAppearance_M3_Sys_Typescale_TitleMedium = 0x7F12031D;
	public static final int TextAppearance_M3_Sys_Typescale_TitleSmall = 0x7F12031E;
	/**
	 * Eighteen fields, 0x7F12031F to 0x7F120330: 0x30 minus 0x1F is 0x11, which is 17, plus one
	 * gives 18.
	 */
	public static final int TextAppearance_Material3_ActionBar_Subtitle = 0x7F12031F;
	public static final int TextAppearance_Material3_ActionBar_Title = 0x7F120320;
	public static final int TextAppearance_Material3_BodyLarge = 0x7F120321;
	public static final int TextAppearance_Material3_BodyMedium = 0x7F120322;
	public static final int TextAppearance_Material3_BodySmall = 0x7F120323;
	public static final int TextAppearance_Material3_DisplayLarge = 0x7F120324;
	public static final int TextAppearance_Material3_DisplayMedium = 0x7F120325;
	public static final int TextAppearance_Material3_DisplaySmall = 0x7F120326;
	public static final int TextAppearance_Material3_HeadlineLarge = 0x7F120327;
	public static final int TextAppearance_Material3_HeadlineMedium = 0x7F120328;
	public static final int TextAppearance_Material3_HeadlineSmall = 0x7F120329;
	public static final int TextAppearance_Material3_LabelLarge = 0x7F12032A;
	public static final int TextAppearance_Material3_LabelMedium = 0x7F12032B;
	public static final int TextAppearance_Material3_LabelSmall = 0x7F12032C;
	public static final int TextAppearance_Material3_MaterialTimePicker_Title = 0x7F12032D;
	public static final int TextAppearance_Material3_TitleLarge = 0x7F12032E;
	public static final int TextAppearance_Material3_TitleMedium = 0x7F12032F;
	public static final int TextAppearance_Material3_TitleSmall = 0x7F120330;
	/**
	 * Seventeen fields, 0x7F120331 to 0x7F120341. Headline1 to Headline6 take six values in a row
	 * because single digits sort in numeric order.
	 */
	public static final int TextAppearance_MaterialComponents_Badge = 0x7F120331;
	public static final int TextAppearance_MaterialComponents_Body1 = 0x7F120332;
	public static final int TextAppearance_MaterialComponents_Body2 = 0x7F120333;
	public static final int TextAppearance_MaterialComponents_Button = 0x7F120334;
	public static final int TextAppearance_MaterialComponents_Caption = 0x7F120335;
	public static final int TextAppearance_MaterialComponents_Chip = 0x7F120336;
	public static final int TextAppearance_MaterialComponents_Headline1 = 0x7F120337;
	public static final int TextAppearance_MaterialComponents_Headline2 = 0x7F120338;
	public static final int TextAppearance_MaterialComponents_Headline3 = 0x7F120339;
	public static final int TextAppearance_MaterialComponents_Headline4 = 0x7F12033A;
	public static final int TextAppearance_MaterialComponents_Headline5 = 0x7F12033B;
	public static final int TextAppearance_MaterialComponents_Headline6 = 0x7F12033C;
	public static final int TextAppearance_MaterialComponents_Overline = 0x7F12033D;
	public static final int TextAppearance_MaterialComponents_Subtitle1 = 0x7F12033E;
	public static final int TextAppearance_MaterialComponents_Subtitle2 = 0x7F12033F;
	public static final int TextAppearance_MaterialComponents_TimePicker_Title = 0x7F120340;
	public static final int TextAppearance_MaterialComponents_Tooltip = 0x7F120341;
	/**
	 * Three fields, 0x7F120342 to 0x7F120344. 'UsesDp' precedes 'UsesSP' because 'D' (0x44) is
	 * below 'S' (0x53).
	 */
	public static final int TextAppearance_Test_NoTextSize = 0x7F120342;
	public static final int TextAppearance_Test_UsesDp = 0x7F120343;
	public static final int TextAppearance_Test_UsesSP = 0x7F120344;
	public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7F120345;
	public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 0x7F120346;
	public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 0x7F120347;
	/**
	 * One field and then five more, 0x7F120348 to 0x7F12034D. This is the last value before the
	 * Theme_ values begin at 0x7F120350.
	 */
	public static final int TextFormatTabButton = 0x7F120348;
	public static final int TextSettingsDivider = 0x7F120349;
	public static final int TextSettingsDropDown = 0x7F12034A;
	public static final int TextSettingsFontSizeButton = 0x7F12034B;
	public static final int TextSettingsImageView = 0x7F12034C;
	public static final int TextSettingsView = 0x7F12034D;
	/**
	 * Holds 0x7F120451 but is declared before the ThemeOverlay_ block, whose values run from
	 * 0x7F1203EE. 'C' (0x43) sorts below '_' (0x5F). In value order it comes after all 99 of those
	 * fields and just before the field holding 0x7F120452.
	 */
	public static final int ThemeOverlayColorAccentRed = 0x7F120451;
	/**
	 * Start of 99 contiguous values, 0x7F1203EE to 0x7F120450: 0x450 minus 0x3EE is 0x62, which is
	 * 98, plus one gives 99. The two blank lines just below sit inside this unbroken run.
	 */
	public static final int ThemeOverlay_AppCompat = 0x7F1203EE;

	public static final int ThemeOverlay_AppCompat_ActionBar = 0x7F1203EF;

	public static final int ThemeOverlay_AppCompat_Dark = 0x7F1203F0;
	public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 0x7F1203F1;
	public static final int ThemeOverlay_AppCompat_DayNight = 0x7F1203F2;
	public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = 0x7F1203F3;
	public static final int ThemeOverlay_AppCompat_Dialog = 0x7F1203F4;
	public static final int ThemeOverlay_AppCompat_Dialog_Alert = 0x7F1203F5;
	public static final int ThemeOverlay_AppCompat_Light = 0x7F1203F6;
	public static final int ThemeOverlay_Design_TextInputEditText = 0x7F1203F7;
	public static final int ThemeOverlay_Material3 = 0x7F1203F8;
	public static final int ThemeOverlay_Material3_ActionBar = 0x7F1203F9;
	public static final int ThemeOverlay_Material3_AutoCompleteTextView = 0x7F1203FA;
	public static final int ThemeOverlay_Material3_AutoCompleteTextView_FilledBox = 0x7F1203FB;
	public static final int ThemeOverlay_Material3_AutoCompleteTextView_FilledBox_Dense = 0x7F1203FC;
	public static final int ThemeOverlay_Material3_AutoCompleteTextView_OutlinedBox = 0x7F1203FD;
	public static final int ThemeOverlay_Material3_AutoCompleteTextView_OutlinedBox_Dense = 0x7F1203FE;
	public static final int ThemeOverlay_Material3_BottomAppBar = 0x7F1203FF;
	public static final int ThemeOverlay_Material3_BottomSheetDialog = 0x7F120400;
	public static final int ThemeOverlay_Material3_Button = 0x7F120401;
	public static final int ThemeOverlay_Material3_Button_ElevatedButton = 0x7F120402;
	public static final int ThemeOverlay_Material3_Button_TextButton = 0x7F120403;
	public static final int ThemeOverlay_Material3_Button_TextButton_Snackbar = 0x7F120404;
	public static final int ThemeOverlay_Material3_Button_TonalButton = 0x7F120405;
	public static final int ThemeOverlay_Material3_Chip = 0x7F120406;
	public static final int ThemeOverlay_Material3_Chip_Assist = 0x7F120407;
	public static final int ThemeOverlay_Material3_Dark = 0x7F120408;
	public static final int ThemeOverlay_Material3_Dark_ActionBar = 0x7F120409;
	public static final int ThemeOverlay_Material3_DayNight_BottomSheetDialog = 0x7F12040A;
	public static final int ThemeOverlay_Material3_Dialog = 0x7F12040B;
	public static final int ThemeOverlay_Material3_Dialog_Alert = 0x7F12040C;
	public static final int ThemeOverlay_Material3_Dialog_Alert_Framework = 0x7F12040D;
	public static final int ThemeOverlay_Material3_DynamicColors_Dark = 0x7F12040E;
	public static final int ThemeOverlay_Material3_DynamicColors_DayNight = 0x7F12040F;
	public static final int ThemeOverlay_Material3_DynamicColors_Light = 0x7F120410;
	public static final int ThemeOverlay_Material3_FloatingActionButton_Primary = 0x7F120411;
	public static final int ThemeOverlay_Material3_FloatingActionButton_Secondary = 0x7F120412;
	public static final int ThemeOverlay_Material3_FloatingActionButton_Surface = 0x7F120413;
	public static final int ThemeOverlay_Material3_FloatingActionButton_Tertiary = 0x7F120414;
	public static final int ThemeOverlay_Material3_HarmonizedColors = 0x7F120415;
	public static final int ThemeOverlay_Material3_HarmonizedColors_Empty = 0x7F120416;
	public static final int ThemeOverlay_Material3_Light = 0x7F120417;
	public static final int ThemeOverlay_Material3_Light_Dialog_Alert_Framework = 0x7F120418;
	public static final int ThemeOverlay_Material3_MaterialAlertDialog = 0x7F120419;
	public static final int ThemeOverlay_Material3_MaterialAlertDialog_Centered = 0x7F12041A;
	public static final int ThemeOverlay_Material3_MaterialCalendar = 0x7F12041B;
	public static final int ThemeOverlay_Material3_MaterialCalendar_Fullscreen = 0x7F12041C;
	public static final int ThemeOverlay_Material3_MaterialCalendar_HeaderCancelButton = 0x7F12041D;
	public static final int ThemeOverlay_Material3_MaterialTimePicker = 0x7F12041E;
	public static final int ThemeOverlay_Material3_MaterialTimePicker_Display_TextInputEditText = 0x7F12041F;
	public static final int ThemeOverlay_Material3_NavigationView = 0x7F120420;
	public static final int ThemeOverlay_Material3_Snackbar = 0x7F120421;
	public static final int ThemeOverlay_Material3_TextInputEditText = 0x7F120422;
	public static final int ThemeOverlay_Material3_TextInputEditText_FilledBox = 0x7F120423;
	public static final int ThemeOverlay_Material3_TextInputEditText_FilledBox_Dense = 0x7F120424;
	public static final int ThemeOverlay_Material3_TextInputEditText_OutlinedBox = 0x7F120425;
	public static final int ThemeOverlay_Material3_TextInputEditText_OutlinedBox_Dense = 0x7F120426;
	public static final int ThemeOverlay_Material3_Toolbar_Surface = 0x7F120427;
	public static final int ThemeOverlay_MaterialAlertDialog_Material3_Title_Icon = 0x7F120428;
	public static final int ThemeOverlay_MaterialComponents = 0x7F120429;
	public static final int ThemeOverlay_MaterialComponents_ActionBar = 0x7F12042A;
	public static final int ThemeOverlay_MaterialComponents_ActionBar_Primary = 0x7F12042B;
	public static final int ThemeOverlay_MaterialComponents_ActionBar_Surface = 0x7F12042C;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView = 0x7F12042D;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox = 0x7F12042E;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 0x7F12042F;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox = 0x7F120430;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 0x7F120431;
	public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Primary = 0x7F120432;
	public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Surface = 0x7F120433;
	public static final int ThemeOverlay_MaterialComponents_BottomSheetDialog = 0x7F120434;
	public static final int ThemeOverlay_MaterialComponents_Dark = 0x7F120435;
	public static final int ThemeOverlay_MaterialComponents_Dark_ActionBar = 0x7F120436;
	public static final int ThemeOverlay_MaterialComponents_DayNight_BottomSheetDialog = 0x7F120437;
	public static final int ThemeOverlay_MaterialComponents_Dialog = 0x7F120438;
	public static final int ThemeOverlay_MaterialComponents_Dialog_Alert = 0x7F120439;
	public static final int ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 0x7F12043A;
	public static final int ThemeOverlay_MaterialComponents_Light = 0x7F12043B;
	public static final int ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 0x7F12043C;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog = 0x7F12043D;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Centered = 0x7F12043E;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date = 0x7F12043F;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Calendar = 0x7F120440;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text = 0x7F120441;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text_Day = 0x7F120442;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Spinner = 0x7F120443;
	public static final int ThemeOverlay_MaterialComponents_MaterialCalendar = 0x7F120444;
	public static final int ThemeOverlay_MaterialComponents_MaterialCalendar_Fullscreen = 0x7F120445;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText = 0x7F120446;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox = 0x7F120447;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox_Dense = 0x7F120448;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox = 0x7F120449;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 0x7F12044A;
	public static final int ThemeOverlay_MaterialComponents_TimePicker = 0x7F12044B;
	public static final int ThemeOverlay_MaterialComponents_TimePicker_Display = 0x7F12044C;
	public static final int ThemeOverlay_MaterialComponents_TimePicker_Display_TextInputEditText = 0x7F12044D;
	public static final int ThemeOverlay_MaterialComponents_Toolbar_Popup_Primary = 0x7F12044E;
	public static final int ThemeOverlay_MaterialComponents_Toolbar_Primary = 0x7F12044F;
	public static final int ThemeOverlay_MaterialComponents_Toolbar_Surface = 0x7F120450;
	/**
	 * Theme_ values, 0x7F120350 to 0x7F1203E6, all lie below the ThemeOverlay_ values declared
	 * above. 'O' sorts below '_' by name, so name order and value order disagree for the whole
	 * block.
	 */
	public static final int Theme_AppCompat = 0x7F120350;
	public static final int Theme_AppCompat_CompactMenu = 0x7F120351;
	public static final int Theme_AppCompat_DayNight = 0x7F120352;
	public static final int Theme_AppCompat_DayNight_DarkActionBar = 0x7F120353;
	public static final int Theme_AppCompat_DayNight_Dialog = 0x7F120354;
	/**
	 * Holds 0x7F120357, above the two Dialog_ fields after it at 0x7F120355 and 0x7F120356,
	 * because 'W' sorts below '_'.
	 */
	public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 0x7F120357;
	public static final int Theme_AppCompat_DayNight_Dialog_Alert = 0x7F120355;
	public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 0x7F120356;
	public static final int Theme_AppCompat_DayNight_NoActionBar = 0x7F120358;
	public static final int Theme_AppCompat_DayNight_NoActionBar_Fullscreen = 0x7F120359;
	public static final int Theme_AppCompat_Dialog = 0x7F12035A;
	public static final int Theme_AppCompat_DialogWhenLarge = 0x7F12035D;
	public static final int Theme_AppCompat_Dialog_Alert = 0x7F12035B;
	public static final int Theme_AppCompat_Dialog_MinWidth = 0x7F12035C;
	public static final int Theme_AppCompat_Empty = 0x7F12035E;
	public static final int Theme_AppCompat_Light = 0x7F12035F;
	public static final int Theme_AppCompat_Light_DarkActionBar = 0x7F120360;
	public static final int Theme_AppCompat_Light_Dialog = 0x7F120361;
	public static final int Theme_AppCompat_Light_DialogWhenLarge = 0x7F120364;
	public static final int Theme_AppCompat_Light_Dialog_Alert = 0x7F120362;
	public static final int Theme_AppCompat_Light_Dialog_MinWidth = 0x7F120363;
	public static final int Theme_AppCompat_Light_NoActionBar = 0x7F120365;
	public static final int Theme_AppCompat_NoActionBar = 0x7F120366;
	public static final int Theme_Design = 0x7F120369;
	public static final int Theme_Design_BottomSheetDialog = 0x7F12036A;
	public static final int Theme_Design_Light = 0x7F12036B;
	public static final int Theme_Design_Light_BottomSheetDialog = 0x7F12036C;
	public static final int Theme_Design_Light_NoActionBar = 0x7F12036D;
	public static final int Theme_Design_NoActionBar = 0x7F12036E;
	public static final int Theme_Material3_Dark = 0x7F12036F;
	public static final int Theme_Material3_Dark_BottomSheetDialog = 0x7F120370;
	public static final int Theme_Material3_Dark_Dialog = 0x7F120371;
	public static final int Theme_Material3_Dark_DialogWhenLarge = 0x7F120374;
	public static final int Theme_Material3_Dark_Dialog_Alert = 0x7F120372;
	public static final int Theme_Material3_Dark_Dialog_MinWidth = 0x7F120373;
	public static final int Theme_Material3_Dark_NoActionBar = 0x7F120375;
	public static final int Theme_Material3_DayNight = 0x7F120376;
	public static final int Theme_Material3_DayNight_BottomSheetDialog = 0x7F120377;
	public static final int Theme_Material3_DayNight_Dialog = 0x7F120378;
	public static final int Theme_Material3_DayNight_DialogWhenLarge = 0x7F12037B;
	public static final int Theme_Material3_DayNight_Dialog_Alert = 0x7F120379;
	public static final int Theme_Material3_DayNight_Dialog_MinWidth = 0x7F12037A;
	public static final int Theme_Material3_DayNight_NoActionBar = 0x7F12037C;
	public static final int Theme_Material3_DynamicColors_Dark = 0x7F12037D;
	public static final int Theme_Material3_DynamicColors_DayNight = 0x7F12037E;
	public static final int Theme_Material3_DynamicColors_Light = 0x7F12037F;
	public static final int Theme_Material3_Light = 0x7F120380;
	public static final int Theme_Material3_Light_BottomSheetDialog = 0x7F120381;
	public static final int Theme_Material3_Light_Dialog = 0x7F120382;
	public static final int Theme_Material3_Light_DialogWhenLarge = 0x7F120385;
	public static final int Theme_Material3_Light_Dialog_Alert = 0x7F120383;
	public static final int Theme_Material3_Light_Dialog_MinWidth = 0x7F120384;
	public static final int Theme_Material3_Light_NoActionBar = 0x7F120386;
	/**
	 * Forty-nine contiguous fields, 0x7F120387 to 0x7F1203B7: 0x3B7 minus 0x387 is 0x30, which is
	 * 48, plus one gives 49.
	 */
	public static final int Theme_MaterialComponents = 0x7F120387;
	public static final int Theme_MaterialComponents_BottomSheetDialog = 0x7F120388;
	public static final int Theme_MaterialComponents_Bridge = 0x7F120389;
	public static final int Theme_MaterialComponents_CompactMenu = 0x7F12038A;
	public static final int Theme_MaterialComponents_DayNight = 0x7F12038B;
	public static final int Theme_MaterialComponents_DayNight_BottomSheetDialog = 0x7F12038C;
	public static final int Theme_MaterialComponents_DayNight_Bridge = 0x7F12038D;
	public static final int Theme_MaterialComponents_DayNight_DarkActionBar = 0x7F12038E;
	public static final int Theme_MaterialComponents_DayNight_DarkActionBar_Bridge = 0x7F12038F;
	public static final int Theme_MaterialComponents_DayNight_Dialog = 0x7F120390;
	public static final int Theme_MaterialComponents_DayNight_DialogWhenLarge = 0x7F120398;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Alert = 0x7F120391;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Alert_Bridge = 0x7F120392;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Bridge = 0x7F120393;
	public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize = 0x7F120394;
	public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize_Bridge = 0x7F120395;
	public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth = 0x7F120396;
	public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth_Bridge = 0x7F120397;
	public static final int Theme_MaterialComponents_DayNight_NoActionBar = 0x7F120399;
	public static final int Theme_MaterialComponents_DayNight_NoActionBar_Bridge = 0x7F12039A;
	public static final int Theme_MaterialComponents_Dialog = 0x7F12039B;
	public static final int Theme_MaterialComponents_DialogWhenLarge = 0x7F1203A3;
	public static final int Theme_MaterialComponents_Dialog_Alert = 0x7F12039C;
	public static final int Theme_MaterialComponents_Dialog_Alert_Bridge = 0x7F12039D;
	public static final int Theme_MaterialComponents_Dialog_Bridge = 0x7F12039E;
	public static final int Theme_MaterialComponents_Dialog_FixedSize = 0x7F12039F;
	public static final int Theme_MaterialComponents_Dialog_FixedSize_Bridge = 0x7F1203A0;
	public static final int Theme_MaterialComponents_Dialog_MinWidth = 0x7F1203A1;
	public static final int Theme_MaterialComponents_Dialog_MinWidth_Bridge = 0x7F1203A2;
	public static final int Theme_MaterialComponents_Light = 0x7F1203A4;
	public static final int Theme_MaterialComponents_Light_BarSize = 0x7F1203A5;
	public static final int Theme_MaterialComponents_Light_BottomSheetDialog = 0x7F1203A6;
	public static final int Theme_MaterialComponents_Light_Bridge = 0x7F1203A7;
	public static final int Theme_MaterialComponents_Light_DarkActionBar = 0x7F1203A8;
	public static final int Theme_MaterialComponents_Light_DarkActionBar_Bridge = 0x7F1203A9;
	public static final int Theme_MaterialComponents_Light_Dialog = 0x7F1203AA;
	public static final int Theme_MaterialComponents_Light_DialogWhenLarge = 0x7F1203B2;
	public static final int Theme_MaterialComponents_Light_Dialog_Alert = 0x7F1203AB;
	public static final int Theme_MaterialComponents_Light_Dialog_Alert_Bridge = 0x7F1203AC;
	public static final int Theme_MaterialComponents_Light_Dialog_Bridge = 0x7F1203AD;
	public static final int Theme_MaterialComponents_Light_Dialog_FixedSize = 0x7F1203AE;
	public static final int Theme_MaterialComponents_Light_Dialog_FixedSize_Bridge = 0x7F1203AF;
	public static final int Theme_MaterialComponents_Light_Dialog_MinWidth = 0x7F1203B0;
	public static final int Theme_MaterialComponents_Light_Dialog_MinWidth_Bridge = 0x7F1203B1;
	public static final int Theme_MaterialComponents_Light_LargeTouch = 0x7F1203B3;
	public static final int Theme_MaterialComponents_Light_NoActionBar = 0x7F1203B4;
	public static final int Theme_MaterialComponents_Light_NoActionBar_Bridge = 0x7F1203B5;
	public static final int Theme_MaterialComponents_NoActionBar = 0x7F1203B6;
	public static final int Theme_MaterialComponents_NoActionBar_Bridge = 0x7F1203B7;
	/**
	 * Runs on from 0x7F1203B8, one above the last field of the previous group. Eighteen fields go
	 * up to 0x7F1203C9.
	 */
	public static final int Theme_Nook_AppCompat = 0x7F1203B8;
	public static final int Theme_Nook_AppCompat_Fullscreen = 0x7F1203B9;
	public static final int Theme_Nook_AppCompat_Settings_PreferenceCustom = 0x7F1203BA;
	public static final int Theme_Nook_AppCompat_WithActionBar = 0x7F1203BB;
	public static final int Theme_Nook_AppCompat_WithActionBar_NoIcon = 0x7F1203BC;
	public static final int Theme_Nook_Paper = 0x7F1203BD;
	public static final int Theme_Nook_Paper_ActionBarStyle = 0x7F1203BE;
	public static final int Theme_Nook_Paper_ActionBarStyle_NoIcon = 0x7F1203BF;
	public static final int Theme_Nook_Paper_ActionButtonStyle = 0x7F1203C0;
	public static final int Theme_Nook_Paper_ActionButtonStyle_Overflow = 0x7F1203C1;
	public static final int Theme_Nook_Paper_AppCompat_ActionBarStyle_NoIcon = 0x7F1203C2;
	public static final int Theme_Nook_Paper_Dialog = 0x7F1203C3;
	public static final int Theme_Nook_Paper_DropDownListView = 0x7F1203C4;
	public static final int Theme_Nook_Paper_Fullscreen = 0x7F1203C5;
	public static final int Theme_Nook_Paper_Settings = 0x7F1203C6;
	public static final int Theme_Nook_Paper_Translucent = 0x7F1203C7;
	public static final int Theme_Nook_Paper_WithActionBar = 0x7F1203C8;
	public static final int Theme_Nook_Paper_WithActionBar_NoIcon = 0x7F1203C9;
	public static final int Theme_Nook_Settings_PreferenceCustom = 0x7F1203CA;
	/**
	 * From 0x7F1203CB, values here skip 0x7F1203D6, 0x7F1203DB, 0x7F1203DD and 0x7F1203E0 to
	 * 0x7F1203E2. The last field of the group holds 0x7F1203E3.
	 */
	public static final int Theme_Nook_V5 = 0x7F1203CB;
	public static final int Theme_Nook_V5_AlertDialogStyle = 0x7F1203CC;
	public static final int Theme_Nook_V5_AlertDialogStyle_SupportListSelection = 0x7F1203CD;
	public static final int Theme_Nook_V5_Button_ButtonBar = 0x7F1203CE;
	public static final int Theme_Nook_V5_CenterTitle = 0x7F1203CF;
	public static final int Theme_Nook_V5_CenterTitle_Secondary = 0x7F1203D0;
	public static final int Theme_Nook_V5_Dialog = 0x7F1203D1;
	public static final int Theme_Nook_V5_Dialog_Activity = 0x7F1203D2;
	public static final int Theme_Nook_V5_Dialog_Activity_NoTouchOutside = 0x7F1203D3;
	public static final int Theme_Nook_V5_Dialog_DownloadFailure = 0x7F1203D4;
	public static final int Theme_Nook_V5_Dialog_LRPDialog = 0x7F1203D5;
	public static final int Theme_Nook_V5_Dialog_SubscriptionActivity = 0x7F1203D7;
	public static final int Theme_Nook_V5_Dialog_SupportListSelection = 0x7F1203D8;
	public static final int Theme_Nook_V5_Dialog_Translucent = 0x7F1203D9;
	public static final int Theme_Nook_V5_Dialog_WithMinSize = 0x7F1203DA;
	public static final int Theme_Nook_V5_NoActionBar = 0x7F1203DC;
	public static final int Theme_Nook_V5_Search = 0x7F1203DE;
	public static final int Theme_Nook_V5_SearchActionBar = 0x7F1203DF;
	public static final int Theme_Nook_V5_Translucent = 0x7F1203E3;
	/**
	 * Three fields, 0x7F1203E4 to 0x7F1203E6. The next value used is 0x7F1203EE, at the start of
	 * the overlay block declared earlier.
	 */
	public static final int Theme_PlayCore_Transparent = 0x7F1203E4;
	public static final int Theme_ReaderNoAnimationTheme = 0x7F1203E5;
	public static final int Theme_Transparent = 0x7F1203E6;
	/**
	 * 0x7F120452, directly after 0x7F120451 held by the accent-colour overlay field. In value
	 * order these two sit together although their declarations are far apart.
	 */
	public static final int TitleTextStyle = 0x7F120452;
	/**
	 * The Widget_ block starts at 0x7F120457; 0x7F120453 to 0x7F120456 are not used by any field
	 * here. The blank lines in the next few fields sit between consecutive values.
	 */
	public static final int Widget_AppCompat_ActionBar = 0x7F120457;

	public static final int Widget_AppCompat_ActionBar_Solid = 0x7F120458;

	public static final int Widget_AppCompat_ActionBar_TabBar = 0x7F120459;

	public static final int Widget_AppCompat_ActionBar_TabText = 0x7F12045A;
	public static final int Widget_AppCompat_ActionBar_TabView = 0x7F12045B;
	public static final int Widget_AppCompat_ActionButton = 0x7F12045C;
	public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7F12045D;
	public static final int Widget_AppCompat_ActionButton_Overflow = 0x7F12045E;
	public static final int Widget_AppCompat_ActionMode = 0x7F12045F;
	public static final int Widget_AppCompat_ActivityChooserView = 0x7F120460;
	public static final int Widget_AppCompat_AutoCompleteTextView = 0x7F120461;
	public static final int Widget_AppCompat_Button = 0x7F120462;
	/**
	 * Holds 0x7F120468, above the five Button_ fields after it at 0x7F120463 to 0x7F120467. This
	 * is the same 'B' before '_' effect as in the earlier base widget group.
	 */
	public static final int Widget_AppCompat_ButtonBar = 0x7F120468;
	public static final int Widget_AppCompat_ButtonBar_AlertDialog = 0x7F120469;
	public static final int Widget_AppCompat_Button_Borderless = 0x7F120463;
	public static final int Widget_AppCompat_Button_Borderless_Colored = 0x7F120464;
	public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 0x7F120465;
	public static final int Widget_AppCompat_Button_Colored = 0x7F120466;
	public static final int Widget_AppCompat_Button_Small = 0x7F120467;
	public static final int Widget_AppCompat_CompoundButton_CheckBox = 0x7F12046A;
	public static final int Widget_AppCompat_CompoundButton_RadioButton = 0x7F12046B;
	public static final int Widget_AppCompat_CompoundButton_Switch = 0x7F12046C;
	public static final int Widget_AppCompat_DrawerArrowToggle = 0x7F12046D;
	public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7F12046E;
	public static final int Widget_AppCompat_EditText = 0x7F12046F;
	public static final int Widget_AppCompat_ImageButton = 0x7F120470;
	public static final int Widget_AppCompat_Light_ActionBar = 0x7F120471;
	public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7F120472;
	public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7F120473;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7F120474;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7F120475;
	public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7F120476;
	public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7F120477;
	public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7F120478;
	public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7F120479;
	public static final int Widget_AppCompat_Light_ActionButton = 0x7F12047A;
	public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7F12047B;
	public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7F12047C;
	public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7F12047D;
	public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7F12047E;
	public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7F12047F;
	public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7F120480;
	public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7F120481;
	public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7F120482;
	public static final int Widget_AppCompat_Light_PopupMenu = 0x7F120483;
	public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 0x7F120484;
	public static final int Widget_AppCompat_Light_SearchView = 0x7F120485;
	public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7F120486;
	public static final int Widget_AppCompat_ListMenuView = 0x7F120487;
	public static final int Widget_AppCompat_ListPopupWindow = 0x7F120488;
	public static final int Widget_AppCompat_ListView = 0x7F120489;
	public static final int Widget_AppCompat_ListView_DropDown = 0x7F12048A;
	public static final int Widget_AppCompat_ListView_Menu = 0x7F12048B;
	public static final int Widget_AppCompat_PopupMenu = 0x7F12048C;
	public static final int Widget_AppCompat_PopupMenu_Overflow = 0x7F12048D;
	public static final int Widget_AppCompat_PopupWindow = 0x7F12048E;
	public static final int Widget_AppCompat_ProgressBar = 0x7F12048F;
	public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7F120490;
	public static final int Widget_AppCompat_RatingBar = 0x7F120491;
	public static final int Widget_AppCompat_RatingBar_Indicator = 0x7F120492;
	public static final int Widget_AppCompat_RatingBar_Small = 0x7F120493;
	public static final int Widget_AppCompat_SearchView = 0x7F120494;
	public static final int Widget_AppCompat_SearchView_ActionBar = 0x7F120495;
	public static final int Widget_AppCompat_SeekBar = 0x7F120496;
	public static final int Widget_AppCompat_SeekBar_Discrete = 0x7F120497;
	public static final int Widget_AppCompat_Spinner = 0x7F120498;
	public static final int Widget_AppCompat_Spinner_DropDown = 0x7F120499;
	public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7F12049A;
	public static final int Widget_AppCompat_Spinner_Underlined = 0x7F12049B;
	public static final int Widget_AppCompat_TextView = 0x7F12049C;
	public static final int Widget_AppCompat_TextView_SpinnerItem = 0x7F12049D;
	public static final int Widget_AppCompat_Toolbar = 0x7F12049E;
	public static final int Widget_AppCompat_Toolbar_Button_Navigation = 0x7F12049F;
	/**
	 * Two fields, 0x7F1204A0 and 0x7F1204A1. 'Compat' sorts before 'Design' by its first letter.
	 */
	public static final int Widget_Compat_NotificationActionContainer = 0x7F1204A0;
	public static final int Widget_Compat_NotificationActionText = 0x7F1204A1;
	/**
	 * Eleven fields, 0x7F1204A2 to 0x7F1204AC, in name and value order.
	 */
	public static final int Widget_Design_AppBarLayout = 0x7F1204A2;
	public static final int Widget_Design_BottomNavigationView = 0x7F1204A3;
	public static final int Widget_Design_BottomSheet_Modal = 0x7F1204A4;
	public static final int Widget_Design_CollapsingToolbar = 0x7F1204A5;
	public static final int Widget_Design_FloatingActionButton = 0x7F1204A6;
	public static final int Widget_Design_NavigationView = 0x7F1204A7;
	public static final int Widget_Design_ScrimInsetsFrameLayout = 0x7F1204A8;
	public static final int Widget_Design_Snackbar = 0x7F1204A9;
	public static final int Widget_Design_TabLayout = 0x7F1204AA;
	public static final int Widget_Design_TextInputEditText = 0x7F1204AB;
	public static final int Widget_Design_TextInputLayout = 0x7F1204AC;
	/**
	 * One hundred thirty-six contiguous fields, 0x7F1204AD to 0x7F120534: 0x534 minus 0x4AD is
	 * 0x87, which is 135, plus one gives 136. Inside this run, several underscore crossings put
	 * values out of order.
	 */
	public static final int Widget_Material3_ActionBar_Solid = 0x7F1204AD;
	public static final int Widget_Material3_ActionMode = 0x7F1204AE;
	public static final int Widget_Material3_AppBarLayout = 0x7F1204AF;
	public static final int Widget_Material3_AutoCompleteTextView_FilledBox = 0x7F1204B0;
	public static final int Widget_Material3_AutoCompleteTextView_FilledBox_Dense = 0x7F1204B1;
	public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox = 0x7F1204B2;
	public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox_Dense = 0x7F1204B3;
	public static final int Widget_Material3_Badge = 0x7F1204B4;
	public static final int Widget_Material3_BottomAppBar = 0x7F1204B5;
	public static final int Widget_Material3_BottomNavigationView = 0x7F1204B6;
	public static final int Widget_Material3_BottomNavigationView_ActiveIndicator = 0x7F1204B7;
	public static final int Widget_Material3_BottomSheet = 0x7F1204B8;
	public static final int Widget_Material3_BottomSheet_Modal = 0x7F1204B9;
	public static final int Widget_Material3_Button = 0x7F1204BA;
	public static final int Widget_Material3_Button_ElevatedButton = 0x7F1204BB;
	public static final int Widget_Material3_Button_ElevatedButton_Icon = 0x7F1204BC;
	public static final int Widget_Material3_Button_Icon = 0x7F1204BD;
	public static final int Widget_Material3_Button_IconButton = 0x7F1204BE;
	public static final int Widget_Material3_Button_OutlinedButton = 0x7F1204BF;
	public static final int Widget_Material3_Button_OutlinedButton_Icon = 0x7F1204C0;
	public static final int Widget_Material3_Button_TextButton = 0x7F1204C1;
	public static final int Widget_Material3_Button_TextButton_Dialog = 0x7F1204C2;
	public static final int Widget_Material3_Button_TextButton_Dialog_Flush = 0x7F1204C3;
	public static final int Widget_Material3_Button_TextButton_Dialog_Icon = 0x7F1204C4;
	public static final int Widget_Material3_Button_TextButton_Icon = 0x7F1204C5;
	public static final int Widget_Material3_Button_TextButton_Snackbar = 0x7F1204C6;
	public static final int Widget_Material3_Button_TonalButton = 0x7F1204C7;
	public static final int Widget_Material3_Button_TonalButton_Icon = 0x7F1204C8;
	public static final int Widget_Material3_Button_UnelevatedButton = 0x7F1204C9;
	public static final int Widget_Material3_CardView_Elevated = 0x7F1204CA;
	public static final int Widget_Material3_CardView_Filled = 0x7F1204CB;
	public static final int Widget_Material3_CardView_Outlined = 0x7F1204CC;
	public static final int Widget_Material3_CheckedTextView = 0x7F1204CD;
	/**
	 * Holds 0x7F1204D8, above the ten Chip_ fields after it at 0x7F1204CE to 0x7F1204D7. 'G'
	 * (0x47) sorts below '_' (0x5F).
	 */
	public static final int Widget_Material3_ChipGroup = 0x7F1204D8;
	public static final int Widget_Material3_Chip_Assist = 0x7F1204CE;
	public static final int Widget_Material3_Chip_Assist_Elevated = 0x7F1204CF;
	public static final int Widget_Material3_Chip_Filter = 0x7F1204D0;
	public static final int Widget_Material3_Chip_Filter_Elevated = 0x7F1204D1;
	public static final int Widget_Material3_Chip_Input = 0x7F1204D2;
	public static final int Widget_Material3_Chip_Input_Elevated = 0x7F1204D3;
	public static final int Widget_Material3_Chip_Input_Icon = 0x7F1204D4;
	public static final int Widget_Material3_Chip_Input_Icon_Elevated = 0x7F1204D5;
	public static final int Widget_Material3_Chip_Suggestion = 0x7F1204D6;
	public static final int Widget_Material3_Chip_Suggestion_Elevated = 0x7F1204D7;
	public static final int Widget_Material3_CircularProgressIndicator = 0x7F1204D9;
	public static final int Widget_Material3_CircularProgressIndicator_ExtraSmall = 0x7F1204DA;
	public static final int Widget_Material3_CircularProgressIndicator_Medium = 0x7F1204DB;
	public static final int Widget_Material3_CircularProgressIndicator_Small = 0x7F1204DC;
	public static final int Widget_Material3_CollapsingToolbar = 0x7F1204DD;
	public static final int Widget_Material3_CollapsingToolbar_Large = 0x7F1204DE;
	public static final int Widget_Material3_CollapsingToolbar_Medium = 0x7F1204DF;
	public static final int Widget_Material3_CompoundButton_CheckBox = 0x7F1204E0;
	public static final int Widget_Material3_CompoundButton_RadioButton = 0x7F1204E1;
	public static final int Widget_Material3_CompoundButton_Switch = 0x7F1204E2;
	public static final int Widget_Material3_DrawerLayout = 0x7F1204E3;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Primary = 0x7F1204E4;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Secondary = 0x7F1204E5;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Surface = 0x7F1204E6;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Tertiary = 0x7F1204E7;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Primary = 0x7F1204E8;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Secondary = 0x7F1204E9;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Surface = 0x7F1204EA;
	public static final int Widget_Material3_ExtendedFloatingActionButton_Tertiary = 0x7F1204EB;
	public static final int Widget_Material3_FloatingActionButton_Large_Primary = 0x7F1204EC;
	public static final int Widget_Material3_FloatingActionButton_Large_Secondary = 0x7F1204ED;
	public static final int Widget_Material3_FloatingActionButton_Large_Surface = 0x7F1204EE;
	public static final int Widget_Material3_FloatingActionButton_Large_Tertiary = 0x7F1204EF;
	public static final int Widget_Material3_FloatingActionButton_Primary = 0x7F1204F0;
	public static final int Widget_Material3_FloatingActionButton_Secondary = 0x7F1204F1;
	public static final int Widget_Material3_FloatingActionButton_Surface = 0x7F1204F2;
	public static final int Widget_Material3_FloatingActionButton_Tertiary = 0x7F1204F3;
	public static final int Widget_Material3_Light_ActionBar_Solid = 0x7F1204F4;
	public static final int Widget_Material3_LinearProgressIndicator = 0x7F1204F5;
	public static final int Widget_Material3_MaterialCalendar = 0x7F1204F6;
	public static final int Widget_Material3_MaterialCalendar_Day = 0x7F1204F7;
	/**
	 * These two hold 0x7F1204FB and 0x7F1204FC and are declared before three Day_ fields at
	 * 0x7F1204F8 to 0x7F1204FA. 'DayO' and 'DayT' sort below 'Day_'.
	 */
	public static final int Widget_Material3_MaterialCalendar_DayOfWeekLabel = 0x7F1204FB;
	public static final int Widget_Material3_MaterialCalendar_DayTextView = 0x7F1204FC;
	public static final int Widget_Material3_MaterialCalendar_Day_Invalid = 0x7F1204F8;
	public static final int Widget_Material3_MaterialCalendar_Day_Selected = 0x7F1204F9;
	public static final int Widget_Material3_MaterialCalendar_Day_Today = 0x7F1204FA;
	public static final int Widget_Material3_MaterialCalendar_Fullscreen = 0x7F1204FD;
	public static final int Widget_Material3_MaterialCalendar_HeaderCancelButton = 0x7F1204FE;
	public static final int Widget_Material3_MaterialCalendar_HeaderDivider = 0x7F1204FF;
	public static final int Widget_Material3_MaterialCalendar_HeaderLayout = 0x7F120500;
	public static final int Widget_Material3_MaterialCalendar_HeaderSelection = 0x7F120501;
	public static final int Widget_Material3_MaterialCalendar_HeaderSelection_Fullscreen = 0x7F120502;
	public static final int Widget_Material3_MaterialCalendar_HeaderTitle = 0x7F120503;
	public static final int Widget_Material3_MaterialCalendar_HeaderToggleButton = 0x7F120504;
	public static final int Widget_Material3_MaterialCalendar_Item = 0x7F120505;
	public static final int Widget_Material3_MaterialCalendar_MonthNavigationButton = 0x7F120506;
	public static final int Widget_Material3_MaterialCalendar_MonthTextView = 0x7F120507;
	public static final int Widget_Material3_MaterialCalendar_Year = 0x7F120508;
	/**
	 * Holds 0x7F12050B, above the two Year_ fields after it at 0x7F120509 and 0x7F12050A. 'N'
	 * sorts below '_'.
	 */
	public static final int Widget_Material3_MaterialCalendar_YearNavigationButton = 0x7F12050B;
	public static final int Widget_Material3_MaterialCalendar_Year_Selected = 0x7F120509;
	public static final int Widget_Material3_MaterialCalendar_Year_Today = 0x7F12050A;
	public static final int Widget_Material3_MaterialDivider = 0x7F12050C;
	public static final int Widget_Material3_MaterialDivider_Heavy = 0x7F12050D;
	public static final int Widget_Material3_MaterialTimePicker = 0x7F12050E;
	public static final int Widget_Material3_MaterialTimePicker_Button = 0x7F12050F;
	public static final int Widget_Material3_MaterialTimePicker_Clock = 0x7F120510;
	public static final int Widget_Material3_MaterialTimePicker_Display = 0x7F120511;
	public static final int Widget_Material3_MaterialTimePicker_Display_Divider = 0x7F120512;
	public static final int Widget_Material3_MaterialTimePicker_Display_HelperText = 0x7F120513;
	public static final int Widget_Material3_MaterialTimePicker_Display_TextInputEditText = 0x7F120514;
	public static final int Widget_Material3_MaterialTimePicker_Display_TextInputLayout = 0x7F120515;
	public static final int Widget_Material3_MaterialTimePicker_ImageButton = 0x7F120516;
	public static final int Widget_Material3_NavigationRailView = 0x7F120517;
	public static final int Widget_Material3_NavigationRailView_ActiveIndicator = 0x7F120518;
	public static final int Widget_Material3_NavigationView = 0x7F120519;
	public static final int Widget_Material3_PopupMenu = 0x7F12051A;
	public static final int Widget_Material3_PopupMenu_ContextMenu = 0x7F12051B;
	public static final int Widget_Material3_PopupMenu_ListPopupWindow = 0x7F12051C;
	public static final int Widget_Material3_PopupMenu_Overflow = 0x7F12051D;
	public static final int Widget_Material3_Slider = 0x7F12051E;
	public static final int Widget_Material3_Snackbar = 0x7F12051F;
	public static final int Widget_Material3_Snackbar_FullWidth = 0x7F120520;
	public static final int Widget_Material3_Snackbar_TextView = 0x7F120521;
	public static final int Widget_Material3_TabLayout = 0x7F120522;
	public static final int Widget_Material3_TabLayout_OnSurface = 0x7F120523;
	public static final int Widget_Material3_TabLayout_Secondary = 0x7F120524;
	public static final int Widget_Material3_TextInputEditText_FilledBox = 0x7F120525;
	public static final int Widget_Material3_TextInputEditText_FilledBox_Dense = 0x7F120526;
	public static final int Widget_Material3_TextInputEditText_OutlinedBox = 0x7F120527;
	public static final int Widget_Material3_TextInputEditText_OutlinedBox_Dense = 0x7F120528;
	public static final int Widget_Material3_TextInputLayout_FilledBox = 0x7F120529;
	public static final int Widget_Material3_TextInputLayout_FilledBox_Dense = 0x7F12052A;
	public static final int Widget_Material3_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = 0x7F12052B;
	public static final int Widget_Material3_TextInputLayout_FilledBox_ExposedDropdownMenu = 0x7F12052C;
	public static final int Widget_Material3_TextInputLayout_OutlinedBox = 0x7F12052D;
	public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense = 0x7F12052E;
	public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = 0x7F12052F;
	public static final int Widget_Material3_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 0x7F120530;
	public static final int Widget_Material3_Toolbar = 0x7F120531;
	public static final int Widget_Material3_Toolbar_OnSurface = 0x7F120532;
	public static final int Widget_Material3_Toolbar_Surface = 0x7F120533;
	public static final int Widget_Material3_Tooltip = 0x7F120534;
	/**
	 * One hundred twenty-five contiguous fields, 0x7F120535 to 0x7F1205B1: 0x5B1 minus 0x535 is
	 * 0x7C, which is 124, plus one gives 125.
	 */
	public static final int Widget_MaterialComponents_ActionBar_Primary = 0x7F120535;
	public static final int Widget_MaterialComponents_ActionBar_PrimarySurface = 0x7F120536;
	public static final int Widget_MaterialComponents_ActionBar_Solid = 0x7F120537;
	public static final int Widget_MaterialComponents_ActionBar_Surface = 0x7F120538;
	public static final int Widget_MaterialComponents_ActionMode = 0x7F120539;
	public static final int Widget_MaterialComponents_AppBarLayout_Primary = 0x7F12053A;
	public static final int Widget_MaterialComponents_AppBarLayout_PrimarySurface = 0x7F12053B;
	public static final int Widget_MaterialComponents_AppBarLayout_Surface = 0x7F12053C;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox = 0x7F12053D;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 0x7F12053E;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox = 0x7F12053F;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 0x7F120540;
	public static final int Widget_MaterialComponents_Badge = 0x7F120541;
	public static final int Widget_MaterialComponents_BottomAppBar = 0x7F120542;
	public static final int Widget_MaterialComponents_BottomAppBar_Colored = 0x7F120543;
	public static final int Widget_MaterialComponents_BottomAppBar_PrimarySurface = 0x7F120544;
	public static final int Widget_MaterialComponents_BottomNavigationView = 0x7F120545;
	public static final int Widget_MaterialComponents_BottomNavigationView_Colored = 0x7F120546;
	public static final int Widget_MaterialComponents_BottomNavigationView_PrimarySurface = 0x7F120547;
	public static final int Widget_MaterialComponents_BottomSheet = 0x7F120548;
	public static final int Widget_MaterialComponents_BottomSheet_Modal = 0x7F120549;
	public static final int Widget_MaterialComponents_Button = 0x7F12054A;
	public static final int Widget_MaterialComponents_Button_Icon = 0x7F12054B;
	public static final int Widget_MaterialComponents_Button_OutlinedButton = 0x7F12054C;
	public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon = 0x7F12054D;
	public static final int Widget_MaterialComponents_Button_TextButton = 0x7F12054E;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog = 0x7F12054F;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Flush = 0x7F120550;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 0x7F120551;
	public static final int Widget_MaterialComponents_Button_TextButton_Icon = 0x7F120552;
	public static final int Widget_MaterialComponents_Button_TextButton_Snackbar = 0x7F120553;
	public static final int Widget_MaterialComponents_Button_UnelevatedButton = 0x7F120554;
	public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 0x7F120555;
	public static final int Widget_MaterialComponents_CardView = 0x7F120556;
	public static final int Widget_MaterialComponents_CheckedTextView = 0x7F120557;
	/**
	 * Holds 0x7F12055C, above the four Chip_ fields after it at 0x7F120558 to 0x7F12055B, by the
	 * same 'G' before '_' rule.
	 */
	public static final int Widget_MaterialComponents_ChipGroup = 0x7F12055C;
	public static final int Widget_MaterialComponents_Chip_Action = 0x7F120558;
	public static final int Widget_MaterialComponents_Chip_Choice = 0x7F120559;
	public static final int Widget_MaterialComponents_Chip_Entry = 0x7F12055A;
	public static final int Widget_MaterialComponents_Chip_Filter = 0x7F12055B;
	public static final int Widget_MaterialComponents_CircularProgressIndicator = 0x7F12055D;
	public static final int Widget_MaterialComponents_CircularProgressIndicator_ExtraSmall = 0x7F12055E;
	public static final int Widget_MaterialComponents_CircularProgressIndicator_Medium = 0x7F12055F;
	public static final int Widget_MaterialComponents_CircularProgressIndicator_Small = 0x7F120560;
	public static final int Widget_MaterialComponents_CollapsingToolbar = 0x7F120561;
	public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 0x7F120562;
	public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 0x7F120563;
	public static final int Widget_MaterialComponents_CompoundButton_Switch = 0x7F120564;
	public static final int Widget_MaterialComponents_ExtendedFloatingActionButton = 0x7F120565;
	public static final int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon = 0x7F120566;
	public static final int Widget_MaterialComponents_FloatingActionButton = 0x7F120567;
	public static final int Widget_MaterialComponents_Light_ActionBar_Solid = 0x7F120568;
	public static final int Widget_MaterialComponents_LinearProgressIndicator = 0x7F120569;
	public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 0x7F12056A;
	public static final int Widget_MaterialComponents_MaterialCalendar = 0x7F12056B;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day = 0x7F12056C;
	public static final int Widget_MaterialComponents_MaterialCalendar_DayOfWeekLabel = 0x7F120570;
	public static final int Widget_MaterialComponents_MaterialCalendar_DayTextView = 0x7F120571;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Invalid = 0x7F12056D;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Selected = 0x7F12056E;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Today = 0x7F12056F;
	public static final int Widget_MaterialComponents_MaterialCalendar_Fullscreen = 0x7F120572;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderCancelButton = 0x7F120573;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderConfirmButton = 0x7F120574;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderDivider = 0x7F120575;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderLayout = 0x7F120576;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection = 0x7F120577;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection_Fullscreen = 0x7F120578;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderTitle = 0x7F120579;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton = 0x7F12057A;
	public static final int Widget_MaterialComponents_MaterialCalendar_Item = 0x7F12057B;
	public static final int Widget_MaterialComponents_MaterialCalendar_MonthNavigationButton = 0x7F12057C;
	public static final int Widget_MaterialComponents_MaterialCalendar_MonthTextView = 0x7F12057D;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year = 0x7F12057E;
	public static final int Widget_MaterialComponents_MaterialCalendar_YearNavigationButton = 0x7F120581;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year_Selected = 0x7F12057F;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year_Today = 0x7F120580;
	public static final int Widget_MaterialComponents_MaterialDivider = 0x7F120582;
	public static final int Widget_MaterialComponents_NavigationRailView = 0x7F120583;
	public static final int Widget_MaterialComponents_NavigationRailView_Colored = 0x7F120584;
	public static final int Widget_MaterialComponents_NavigationRailView_Colored_Compact = 0x7F120585;
	public static final int Widget_MaterialComponents_NavigationRailView_Compact = 0x7F120586;
	public static final int Widget_MaterialComponents_NavigationRailView_PrimarySurface = 0x7F120587;
	public static final int Widget_MaterialComponents_NavigationView = 0x7F120588;
	public static final int Widget_MaterialComponents_PopupMenu = 0x7F120589;
	public static final int Widget_MaterialComponents_PopupMenu_ContextMenu = 0x7F12058A;
	public static final int Widget_MaterialComponents_PopupMenu_ListPopupWindow = 0x7F12058B;
	public static final int Widget_MaterialComponents_PopupMenu_Overflow = 0x7F12058C;
	public static final int Widget_MaterialComponents_ProgressIndicator = 0x7F12058D;
	public static final int Widget_MaterialComponents_ShapeableImageView = 0x7F12058E;
	public static final int Widget_MaterialComponents_Slider = 0x7F12058F;
	public static final int Widget_MaterialComponents_Snackbar = 0x7F120590;
	public static final int Widget_MaterialComponents_Snackbar_FullWidth = 0x7F120591;
	public static final int Widget_MaterialComponents_Snackbar_TextView = 0x7F120592;
	public static final int Widget_MaterialComponents_TabLayout = 0x7F120593;
	public static final int Widget_MaterialComponents_TabLayout_Colored = 0x7F120594;
	public static final int Widget_MaterialComponents_TabLayout_PrimarySurface = 0x7F120595;
	public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = 0x7F120596;
	public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = 0x7F120597;
	public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 0x7F120598;
	public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 0x7F120599;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = 0x7F12059A;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = 0x7F12059B;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = 0x7F12059C;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu = 0x7F12059D;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 0x7F12059E;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = 0x7F12059F;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = 0x7F1205A0;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 0x7F1205A1;
	public static final int Widget_MaterialComponents_TextView = 0x7F1205A2;
	public static final int Widget_MaterialComponents_TimePicker = 0x7F1205A3;
	public static final int Widget_MaterialComponents_TimePicker_Button = 0x7F1205A4;
	public static final int Widget_MaterialComponents_TimePicker_Clock = 0x7F1205A5;
	public static final int Widget_MaterialComponents_TimePicker_Display = 0x7F1205A6;
	public static final int Widget_MaterialComponents_TimePicker_Display_Divider = 0x7F1205A7;
	public static final int Widget_MaterialComponents_TimePicker_Display_HelperText = 0x7F1205A8;
	public static final int Widget_MaterialComponents_TimePicker_Display_TextInputEditText = 0x7F1205A9;
	public static final int Widget_MaterialComponents_TimePicker_Display_TextInputLayout = 0x7F1205AA;
	public static final int Widget_MaterialComponents_TimePicker_ImageButton = 0x7F1205AB;
	public static final int Widget_MaterialComponents_TimePicker_ImageButton_ShapeAppearance = 0x7F1205AC;
	public static final int Widget_MaterialComponents_Toolbar = 0x7F1205AD;
	public static final int Widget_MaterialComponents_Toolbar_Primary = 0x7F1205AE;
	public static final int Widget_MaterialComponents_Toolbar_PrimarySurface = 0x7F1205AF;
	public static final int Widget_MaterialComponents_Toolbar_Surface = 0x7F1205B0;
	public static final int Widget_MaterialComponents_Tooltip = 0x7F1205B1;
	/**
	 * 0x7F1205B2, the last field whose name starts with a capital. The next value used is
	 * 0x7F1205B9.
	 */
	public static final int Widget_Support_CoordinatorLayout = 0x7F1205B2;
	/**
	 * All names from here on start with a small letter and sort after every capitalised name and
	 * after '_', since 'a' to 'z' (0x61 to 0x7A) are above both. This group takes 15 contiguous
	 * values, 0x7F1205B9 to 0x7F1205C7.
	 */
	public static final int cnp_button_style = 0x7F1205B9;
	public static final int cnp_clearall_button_style = 0x7F1205BA;
	public static final int cnp_content_list_item_number_style = 0x7F1205BB;
	public static final int cnp_content_list_item_text_style = 0x7F1205BC;
	public static final int cnp_header_button_style = 0x7F1205BD;
	public static final int cnp_header_divider_style = 0x7F1205BE;
	public static final int cnp_highlight_text_style = 0x7F1205BF;
	public static final int cnp_horizontal_divider_style = 0x7F1205C0;
	public static final int cnp_horizontal_divider_style_new = 0x7F1205C1;
	public static final int cnp_list_item_basic_style = 0x7F1205C2;
	public static final int cnp_list_item_style = 0x7F1205C3;
	public static final int cnp_list_item_text_style = 0x7F1205C4;
	public static final int cnp_list_item_text_title_style = 0x7F1205C5;
	public static final int cnp_page_number_style = 0x7F1205C6;
	public static final int cnp_title_text_style = 0x7F1205C7;
	/**
	 * Five fields, 0x7F1205C9 to 0x7F1205CD, then one more at 0x7F1205CE.
	 */
	public static final int default_button_text = 0x7F1205C9;
	public static final int default_edit_text = 0x7F1205CA;
	public static final int default_image_button = 0x7F1205CB;
	public static final int default_reader_text = 0x7F1205CC;
	public static final int default_window = 0x7F1205CD;
	public static final int dictionary_lookup_title_header = 0x7F1205CE;
	/**
	 * 0x7F1205D2, then a jump to 0x7F1205E6 for the mixed-case name on the next line. That name
	 * sorts among the small-letter names by its first character.
	 */
	public static final int hl_action_button_style = 0x7F1205D2;
	public static final int passcodeKeyButton = 0x7F1205E6;
	public static final int pdf_scrubber_pageno_text_style = 0x7F1205E7;
	public static final int pdf_scrubber_text_style = 0x7F1205E8;
	/**
	 * Holds 0x7F1205E9 and is declared before the three popup_item fields at 0x7F1205EB to
	 * 0x7F1205ED, because 'S' (0x53) is below '_' (0x5F). No field here holds 0x7F1205EA.
	 */
	public static final int popupStyle = 0x7F1205E9;
	public static final int popup_item = 0x7F1205EB;
	public static final int popup_item_normal = 0x7F1205EC;
	public static final int popup_item_top = 0x7F1205ED;
	/**
	 * 0x7F1205F7, then the small-letter text group resumes at 0x7F1205FB.
	 */
	public static final int readerHorizontalProgressBar = 0x7F1205F7;
	public static final int text_basic_medium = 0x7F1205FB;
	public static final int text_settings_font_item = 0x7F1205FC;
	public static final int text_settings_font_item_label = 0x7F1205FD;
	public static final int text_settings_fontsize_item = 0x7F1205FE;
	/**
	 * 0x7F1205FF. The six ts_ fields that follow run on from 0x7F120600 to 0x7F120605.
	 */
	public static final int title_header = 0x7F1205FF;
	public static final int ts_font_family_selector_button_style = 0x7F120600;
	public static final int ts_item_theme_image_style = 0x7F120601;
	public static final int ts_publisher_default_style = 0x7F120602;
	public static final int ts_text_button_style = 0x7F120603;
	public static final int ts_text_style = 0x7F120604;
	public static final int ts_tip_text_style = 0x7F120605;
	/**
	 * Highest value in the class: 0x7F120608 is 2131887624 in decimal, entry 0x608 (1544), so
	 * every entry here lies between 0 and 1544.
	 */
	public static final int zoom_bubble_style = 0x7F120608;

	static {
		// Runs once, during class initialization, the first time any of these two fields is read
		// from outside the class. Literal-initialized fields do not trigger it, because their
		// values are copied into the reader. Java requires each blank final to be assigned exactly
		// once in this block. Removing a line fails compilation, and assigning twice fails as
		// well.
		EditNoteDialogTheme = 0x7F12015D;
		// Assigned after the field above, following the block's textual order. Either value can be
		// read only once the block has finished, unless this class's own initialization is still
		// in progress.
		SectionListAnimation = 0x7F12023F;
	}
}
