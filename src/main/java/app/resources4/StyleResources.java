/*
 * Declares a table of named int constants, one per style, so other code can refer to a style by
 * name instead of by its raw number. Most fields are compile-time constants set from a literal.
 * Six are blank finals that the static initializer at the end fills in, and Java treats the two
 * kinds differently. The literal ones are copied into calling classes when those classes compile,
 * while the other six are read from this class at run time and cause it to be initialized. Values
 * mostly rise by one from each declaration to the next, but declaration order does not match value
 * order everywhere. Look ids up by name, never by position or by arithmetic on a neighbour's
 * value.
 */
package app.resources4;

/**
 * Style resource ids.
 */
public abstract class StyleResources
{
    /**
     * ActionBadge holds the lowest value declared here, 2131886080; the highest, 2131887625, is on
     * zxing_CaptureTheme at the end. The class is abstract and has only static members, so callers
     * reach each id through the class name, for example StyleResources.ActionBadge, and never need
     * an instance. Each initializer in this form is a constant expression, so a changed literal
     * only reaches other classes once they are recompiled against this one.
     */
    public static final int ActionBadge = 2131886080;

    public static final int ActiveShelfDialog = 2131886081;

    public static final int AddEditNoteActivityTheme_WithActionBar = 2131886082;

    public static final int AddOnSearchEditText = 2131886083;

    public static final int AddOnSearchFindResultsView = 2131886084;

    public static final int AddOnSearchProgress = 2131886085;

    public static final int AdeAccountPreference = 2131886086;

    public static final int AdeAccountPreferenceSummary = 2131886087;

    public static final int AdeAccountPreferenceTexts = 2131886088;

    public static final int AdeAccountPreferenceTitle = 2131886089;

    public static final int AdeActivationErrorTextView = 2131886090;

    public static final int AdeActivationLayout = 2131886091;

    public static final int AlertDialog_AppCompat = 2131886092;

    public static final int AlertDialog_AppCompat_Light = 2131886093;

    public static final int AndroidThemeColorAccentYellow = 2131886094;

    public static final int Animation_AppCompat_Dialog = 2131886095;

    public static final int Animation_AppCompat_DropDownUp = 2131886096;

    public static final int Animation_AppCompat_Tooltip = 2131886097;

    public static final int Animation_Design_BottomSheetDialog = 2131886098;

    public static final int Animation_MaterialComponents_BottomSheetDialog = 2131886099;

    public static final int AppBaseTheme = 2131886100;

    /**
     * AppBottomSheetDialogTheme has no initializer here; the static block below assigns it
     * 2131886101. That fills the slot between AppBaseTheme (2131886100) and
     * AppCompatActivityDialogTitle (2131886102). It is not a constant variable, so it cannot be a
     * switch case label or an annotation element value, and each read goes through the field at
     * run time.
     */
    public static final int AppBottomSheetDialogTheme;

    public static final int AppCompatActivityDialogTitle = 2131886102;

    public static final int AppCompatDialogTitle = 2131886103;

    public static final int AppModelStyle = 2131886104;

    public static final int AppTheme = 2131886105;

    public static final int AudioSubscriptionNegDialogButtonStyle = 2131886106;

    public static final int AudioSubscriptionPosDialogButtonStyle = 2131886107;

    public static final int AudiobookCreditSummaryColumn = 2131886108;

    public static final int AudiobookCreditSummaryItem = 2131886109;

    public static final int AudiobookHollowButtonStyle = 2131886110;

    public static final int AudiobookHollowButtonStyle_1 = 2131886111;

    public static final int AudiobookPrefButtonStyle = 2131886112;

    public static final int AudiobookPrefSummary = 2131886113;

    public static final int AudiobookPrefTitle = 2131886114;

    public static final int AudiobookTealButtonStyle = 2131886115;

    public static final int AudiobooksPDPErrorDescription = 2131886116;

    public static final int AudiobooksPDPErrorTitle = 2131886117;

    /**
     * The one-step pattern continues here: Base_AlertDialog_AppCompat is 2131886118, one above
     * AudiobooksPDPErrorTitle at 2131886117. The run stays unbroken up to
     * Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog at 2131886235.
     */
    public static final int Base_AlertDialog_AppCompat = 2131886118;

    public static final int Base_AlertDialog_AppCompat_Light = 2131886119;

    public static final int Base_Animation_AppCompat_Dialog = 2131886120;

    public static final int Base_Animation_AppCompat_DropDownUp = 2131886121;

    public static final int Base_Animation_AppCompat_Tooltip = 2131886122;

    public static final int Base_CardView = 2131886123;

    public static final int Base_DialogWindowTitle_AppCompat = 2131886124;

    public static final int Base_DialogWindowTitleBackground_AppCompat = 2131886125;

    public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Icon = 2131886126;

    public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Panel = 2131886127;

    public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Text = 2131886128;

    public static final int Base_TextAppearance_AppCompat = 2131886129;

    public static final int Base_TextAppearance_AppCompat_Body1 = 2131886130;

    public static final int Base_TextAppearance_AppCompat_Body2 = 2131886131;

    public static final int Base_TextAppearance_AppCompat_Button = 2131886132;

    public static final int Base_TextAppearance_AppCompat_Caption = 2131886133;

    public static final int Base_TextAppearance_AppCompat_Display1 = 2131886134;

    public static final int Base_TextAppearance_AppCompat_Display2 = 2131886135;

    public static final int Base_TextAppearance_AppCompat_Display3 = 2131886136;

    public static final int Base_TextAppearance_AppCompat_Display4 = 2131886137;

    public static final int Base_TextAppearance_AppCompat_Headline = 2131886138;

    public static final int Base_TextAppearance_AppCompat_Inverse = 2131886139;

    public static final int Base_TextAppearance_AppCompat_Large = 2131886140;

    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131886141;

    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886142;

    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886143;

    public static final int Base_TextAppearance_AppCompat_Medium = 2131886144;

    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131886145;

    public static final int Base_TextAppearance_AppCompat_Menu = 2131886146;

    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131886147;

    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131886148;

    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131886149;

    public static final int Base_TextAppearance_AppCompat_Small = 2131886150;

    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131886151;

    public static final int Base_TextAppearance_AppCompat_Subhead = 2131886152;

    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131886153;

    public static final int Base_TextAppearance_AppCompat_Title = 2131886154;

    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131886155;

    public static final int Base_TextAppearance_AppCompat_Tooltip = 2131886156;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886157;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886158;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886159;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886160;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886161;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886162;

    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886163;

    public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131886164;

    public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886165;

    public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131886166;

    public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131886167;

    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131886168;

    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886169;

    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886170;

    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886171;

    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131886172;

    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886173;

    public static final int Base_TextAppearance_MaterialComponents_Badge = 2131886174;

    public static final int Base_TextAppearance_MaterialComponents_Button = 2131886175;

    public static final int Base_TextAppearance_MaterialComponents_Headline6 = 2131886176;

    public static final int Base_TextAppearance_MaterialComponents_Subtitle2 = 2131886177;

    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886178;

    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886179;

    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886180;

    public static final int Base_Theme_AppCompat = 2131886181;

    public static final int Base_Theme_AppCompat_CompactMenu = 2131886182;

    public static final int Base_Theme_AppCompat_Dialog = 2131886183;

    public static final int Base_Theme_AppCompat_Dialog_Alert = 2131886184;

    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131886185;

    public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131886186;

    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131886187;

    public static final int Base_Theme_AppCompat_Light = 2131886188;

    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131886189;

    public static final int Base_Theme_AppCompat_Light_Dialog = 2131886190;

    public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131886191;

    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131886192;

    public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131886193;

    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131886194;

    public static final int Base_Theme_Material3_Dark = 2131886195;

    public static final int Base_Theme_Material3_Dark_BottomSheetDialog = 2131886196;

    public static final int Base_Theme_Material3_Dark_Dialog = 2131886197;

    public static final int Base_Theme_Material3_Light = 2131886198;

    public static final int Base_Theme_Material3_Light_BottomSheetDialog = 2131886199;

    public static final int Base_Theme_Material3_Light_Dialog = 2131886200;

    public static final int Base_Theme_MaterialComponents = 2131886201;

    public static final int Base_Theme_MaterialComponents_Bridge = 2131886202;

    public static final int Base_Theme_MaterialComponents_CompactMenu = 2131886203;

    public static final int Base_Theme_MaterialComponents_Dialog = 2131886204;

    public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2131886205;

    public static final int Base_Theme_MaterialComponents_Dialog_Bridge = 2131886206;

    public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2131886207;

    public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2131886208;

    public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2131886209;

    public static final int Base_Theme_MaterialComponents_Light = 2131886210;

    public static final int Base_Theme_MaterialComponents_Light_Bridge = 2131886211;

    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2131886212;

    public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131886213;

    public static final int Base_Theme_MaterialComponents_Light_Dialog = 2131886214;

    public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2131886215;

    public static final int Base_Theme_MaterialComponents_Light_Dialog_Bridge = 2131886216;

    public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2131886217;

    public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2131886218;

    public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2131886219;

    public static final int Base_ThemeOverlay_AppCompat = 2131886220;

    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131886221;

    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131886222;

    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131886223;

    public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131886224;

    public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131886225;

    public static final int Base_ThemeOverlay_AppCompat_Light = 2131886226;

    public static final int Base_ThemeOverlay_Material3_AutoCompleteTextView = 2131886227;

    public static final int Base_ThemeOverlay_Material3_BottomSheetDialog = 2131886228;

    public static final int Base_ThemeOverlay_Material3_Dialog = 2131886229;

    public static final int Base_ThemeOverlay_Material3_TextInputEditText = 2131886230;

    public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2131886231;

    public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131886232;

    public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 2131886233;

    public static final int Base_ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 2131886234;

    public static final int Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131886235;

    /**
     * Declaration order and value order part here. The five Base_V14_ThemeOverlay fields take
     * 2131886251 to 2131886255, even though they are declared before the fifteen Base_V14_Theme
     * fields, which take 2131886236 to 2131886250. After both groups the sequence resumes at
     * Base_V21_Theme_AppCompat with 2131886256. Code that assumes a later field has a larger id
     * would put these twenty entries in the wrong order.
     */
    public static final int Base_V14_ThemeOverlay_Material3_BottomSheetDialog = 2131886251;

    public static final int Base_V14_ThemeOverlay_MaterialComponents_BottomSheetDialog = 2131886252;

    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2131886253;

    public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131886254;

    public static final int Base_V14_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131886255;

    /**
     * This group restarts at 2131886236, one past the 2131886235 held by
     * Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog. It ends at 2131886250 on
     * Base_V14_Theme_MaterialComponents_Light_Dialog_Bridge, one below the first
     * Base_V14_ThemeOverlay value declared above.
     */
    public static final int Base_V14_Theme_Material3_Dark = 2131886236;

    public static final int Base_V14_Theme_Material3_Dark_BottomSheetDialog = 2131886237;

    public static final int Base_V14_Theme_Material3_Dark_Dialog = 2131886238;

    public static final int Base_V14_Theme_Material3_Light = 2131886239;

    public static final int Base_V14_Theme_Material3_Light_BottomSheetDialog = 2131886240;

    public static final int Base_V14_Theme_Material3_Light_Dialog = 2131886241;

    public static final int Base_V14_Theme_MaterialComponents = 2131886242;

    public static final int Base_V14_Theme_MaterialComponents_Bridge = 2131886243;

    public static final int Base_V14_Theme_MaterialComponents_Dialog = 2131886244;

    public static final int Base_V14_Theme_MaterialComponents_Dialog_Bridge = 2131886245;

    public static final int Base_V14_Theme_MaterialComponents_Light = 2131886246;

    public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2131886247;

    public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131886248;

    public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2131886249;

    public static final int Base_V14_Theme_MaterialComponents_Light_Dialog_Bridge = 2131886250;

    /**
     * Base_V21_Theme_AppCompat, at 2131886256, is one past the last Base_V14_ThemeOverlay value
     * (2131886255), so the contiguous run picks up again after the reordered V14 groups.
     */
    public static final int Base_V21_Theme_AppCompat = 2131886256;

    public static final int Base_V21_Theme_AppCompat_Dialog = 2131886257;

    public static final int Base_V21_Theme_AppCompat_Light = 2131886258;

    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131886259;

    public static final int Base_V21_Theme_MaterialComponents = 2131886260;

    public static final int Base_V21_Theme_MaterialComponents_Dialog = 2131886261;

    public static final int Base_V21_Theme_MaterialComponents_Light = 2131886262;

    public static final int Base_V21_Theme_MaterialComponents_Light_Dialog = 2131886263;

    public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131886264;

    public static final int Base_V21_ThemeOverlay_Material3_BottomSheetDialog = 2131886265;

    public static final int Base_V21_ThemeOverlay_MaterialComponents_BottomSheetDialog = 2131886266;

    public static final int Base_V22_Theme_AppCompat = 2131886267;

    public static final int Base_V22_Theme_AppCompat_Light = 2131886268;

    public static final int Base_V23_Theme_AppCompat = 2131886269;

    public static final int Base_V23_Theme_AppCompat_Light = 2131886270;

    public static final int Base_V24_Theme_Material3_Dark = 2131886271;

    public static final int Base_V24_Theme_Material3_Dark_Dialog = 2131886272;

    public static final int Base_V24_Theme_Material3_Light = 2131886273;

    public static final int Base_V24_Theme_Material3_Light_Dialog = 2131886274;

    public static final int Base_V26_Theme_AppCompat = 2131886275;

    public static final int Base_V26_Theme_AppCompat_Light = 2131886276;

    public static final int Base_V26_Widget_AppCompat_Toolbar = 2131886277;

    public static final int Base_V28_Theme_AppCompat = 2131886278;

    public static final int Base_V28_Theme_AppCompat_Light = 2131886279;

    public static final int Base_V7_Theme_AppCompat = 2131886280;

    public static final int Base_V7_Theme_AppCompat_Dialog = 2131886281;

    public static final int Base_V7_Theme_AppCompat_Light = 2131886282;

    public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131886283;

    public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131886284;

    public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131886285;

    public static final int Base_V7_Widget_AppCompat_EditText = 2131886286;

    public static final int Base_V7_Widget_AppCompat_Toolbar = 2131886287;

    public static final int Base_Widget_AppCompat_ActionBar = 2131886288;

    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131886289;

    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131886290;

    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131886291;

    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131886292;

    public static final int Base_Widget_AppCompat_ActionButton = 2131886293;

    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131886294;

    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131886295;

    public static final int Base_Widget_AppCompat_ActionMode = 2131886296;

    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131886297;

    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131886298;

    public static final int Base_Widget_AppCompat_Button = 2131886299;

    public static final int Base_Widget_AppCompat_Button_Borderless = 2131886300;

    public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131886301;

    public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131886302;

    public static final int Base_Widget_AppCompat_Button_Colored = 2131886303;

    public static final int Base_Widget_AppCompat_Button_Small = 2131886304;

    public static final int Base_Widget_AppCompat_ButtonBar = 2131886305;

    public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131886306;

    public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131886307;

    public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131886308;

    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131886309;

    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131886310;

    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131886311;

    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131886312;

    public static final int Base_Widget_AppCompat_EditText = 2131886313;

    public static final int Base_Widget_AppCompat_ImageButton = 2131886314;

    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131886315;

    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131886316;

    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131886317;

    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131886318;

    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131886319;

    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131886320;

    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131886321;

    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131886322;

    public static final int Base_Widget_AppCompat_ListMenuView = 2131886323;

    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131886324;

    public static final int Base_Widget_AppCompat_ListView = 2131886325;

    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131886326;

    public static final int Base_Widget_AppCompat_ListView_Menu = 2131886327;

    public static final int Base_Widget_AppCompat_PopupMenu = 2131886328;

    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131886329;

    public static final int Base_Widget_AppCompat_PopupWindow = 2131886330;

    public static final int Base_Widget_AppCompat_ProgressBar = 2131886331;

    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131886332;

    public static final int Base_Widget_AppCompat_RatingBar = 2131886333;

    public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131886334;

    public static final int Base_Widget_AppCompat_RatingBar_Small = 2131886335;

    public static final int Base_Widget_AppCompat_SearchView = 2131886336;

    public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131886337;

    public static final int Base_Widget_AppCompat_SeekBar = 2131886338;

    public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131886339;

    public static final int Base_Widget_AppCompat_Spinner = 2131886340;

    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131886341;

    public static final int Base_Widget_AppCompat_TextView = 2131886342;

    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131886343;

    public static final int Base_Widget_AppCompat_Toolbar = 2131886344;

    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131886345;

    public static final int Base_Widget_Design_TabLayout = 2131886346;

    public static final int Base_Widget_Material3_ActionBar_Solid = 2131886347;

    public static final int Base_Widget_Material3_ActionMode = 2131886348;

    public static final int Base_Widget_Material3_CardView = 2131886349;

    public static final int Base_Widget_Material3_Chip = 2131886350;

    public static final int Base_Widget_Material3_CollapsingToolbar = 2131886351;

    public static final int Base_Widget_Material3_CompoundButton_CheckBox = 2131886352;

    public static final int Base_Widget_Material3_CompoundButton_RadioButton = 2131886353;

    public static final int Base_Widget_Material3_CompoundButton_Switch = 2131886354;

    public static final int Base_Widget_Material3_ExtendedFloatingActionButton = 2131886355;

    public static final int Base_Widget_Material3_ExtendedFloatingActionButton_Icon = 2131886356;

    public static final int Base_Widget_Material3_FloatingActionButton = 2131886357;

    public static final int Base_Widget_Material3_FloatingActionButton_Large = 2131886358;

    public static final int Base_Widget_Material3_Light_ActionBar_Solid = 2131886359;

    public static final int Base_Widget_Material3_MaterialCalendar_NavigationButton = 2131886360;

    public static final int Base_Widget_Material3_Snackbar = 2131886361;

    public static final int Base_Widget_Material3_TabLayout = 2131886362;

    public static final int Base_Widget_Material3_TabLayout_OnSurface = 2131886363;

    public static final int Base_Widget_Material3_TabLayout_Secondary = 2131886364;

    public static final int Base_Widget_MaterialComponents_AutoCompleteTextView = 2131886365;

    public static final int Base_Widget_MaterialComponents_CheckedTextView = 2131886366;

    public static final int Base_Widget_MaterialComponents_Chip = 2131886367;

    public static final int Base_Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton = 2131886368;

    public static final int Base_Widget_MaterialComponents_MaterialCalendar_NavigationButton = 2131886369;

    public static final int Base_Widget_MaterialComponents_PopupMenu = 2131886370;

    public static final int Base_Widget_MaterialComponents_PopupMenu_ContextMenu = 2131886371;

    public static final int Base_Widget_MaterialComponents_PopupMenu_ListPopupWindow = 2131886372;

    public static final int Base_Widget_MaterialComponents_PopupMenu_Overflow = 2131886373;

    public static final int Base_Widget_MaterialComponents_Slider = 2131886374;

    public static final int Base_Widget_MaterialComponents_Snackbar = 2131886375;

    public static final int Base_Widget_MaterialComponents_TextInputEditText = 2131886376;

    public static final int Base_Widget_MaterialComponents_TextInputLayout = 2131886377;

    public static final int Base_Widget_MaterialComponents_TextView = 2131886378;

    public static final int BasePreferenceThemeOverlay = 2131886379;

    public static final int BookmarkImage = 2131886380;

    public static final int BookmarkRegion = 2131886381;

    public static final int Bullet = 2131886382;

    public static final int BuyNowButton = 2131886383;

    public static final int CNPNotesCheckBox = 2131886384;

    public static final int CNPTabButton = 2131886385;

    public static final int CNPTabStyle = 2131886386;

    public static final int CNPText = 2131886387;

    public static final int CardView = 2131886388;

    public static final int CardView_Dark = 2131886389;

    public static final int CardView_Light = 2131886390;

    public static final int ChapterItemChapterDownloadProgress = 2131886391;

    public static final int ChapterItemChapterDuration = 2131886392;

    public static final int ChapterItemChapterNumber = 2131886393;

    public static final int ChapterItemDivider = 2131886394;

    public static final int ChapterItemMarker = 2131886395;

    public static final int CommonConfViewBodyText = 2131886396;

    public static final int ContentViewContainer = 2131886397;

    public static final int ContentViewContainerChevronButton = 2131886398;

    public static final int ContentViewContainerDivider = 2131886399;

    public static final int ContentViewContainerTabContainer = 2131886400;

    public static final int ContentViewContainerTabItem = 2131886401;

    public static final int ContentViewContainerTabLayout = 2131886402;

    public static final int ContentViewContainerToolbar = 2131886403;

    public static final int ContentViewContainerToolbarCloseButton = 2131886404;

    public static final int ContentViewer = 2131886405;

    public static final int ContentViewerTabTextAppearance = 2131886406;

    public static final int ContentViewerTabWidget = 2131886407;

    public static final int CustomDialog = 2131886408;

    public static final int CustomThemeBackground = 2131886409;

    public static final int CustomThemeButtonTextColor = 2131886410;

    public static final int CustomThemeTextColor = 2131886411;

    public static final int DRPAppTheme = 2131886412;

    public static final int DefaultTextStyle = 2131886413;

    public static final int DialogAnimation = 2131886414;

    public static final int DialogButton = 2131886415;

    public static final int DialogButtonNegative = 2131886416;

    public static final int DialogButtonPositive = 2131886417;

    public static final int DialogText = 2131886418;

    public static final int DialogTitle = 2131886419;

    public static final int DictionaryActionTextView = 2131886420;

    public static final int DictionaryNameTextView = 2131886421;

    public static final int DownloadInPartBottomDivider = 2131886422;

    public static final int DownloadInPartDownloadProgress = 2131886423;

    public static final int DownloadInPartDownloadState = 2131886424;

    public static final int DownloadInPartDurationTextView = 2131886425;

    public static final int DownloadInPartExpandButton = 2131886426;

    public static final int DownloadInPartPartTextView = 2131886427;

    public static final int DownloadInPartStateContainer = 2131886428;

    public static final int EditNoteDialogTheme = 2131886429;

    /**
     * EditTextErrorHintStyle is another blank final, assigned 2131886430 in the static block.
     * Together with EditTextErrorStyle (2131886431) it fills the gap between EditNoteDialogTheme
     * at 2131886429 and EditTextHintStyle at 2131886432.
     */
    public static final int EditTextErrorHintStyle;

    /**
     * Like the field above, this one is not a compile-time constant. Other classes that read it
     * load the current value from this class instead of embedding 2131886431, and a switch that
     * tries to use it as a case label will not compile.
     */
    public static final int EditTextErrorStyle;

    public static final int EditTextHintStyle = 2131886432;

    public static final int EditTextInputLayoutStyle = 2131886433;

    public static final int EditTextStyle = 2131886434;

    public static final int EmptyTheme = 2131886435;

    public static final int EpdPopOver_TextAppearance_Title = 2131886436;

    public static final int FakeActionBar = 2131886437;

    public static final int FilePickerAlertDialogTheme = 2131886438;

    public static final int FilePickerTheme = 2131886439;

    public static final int FullscreenActionBarStyle = 2131886440;

    public static final int FullscreenTheme = 2131886441;

    public static final int HighlightCircule = 2131886442;

    public static final int HighlightMenuItem = 2131886443;

    public static final int HighlightMenuPopup = 2131886444;

    public static final int LibSuggestion = 2131886445;

    public static final int LibSuggestionText1 = 2131886446;

    public static final int LibSuggestionText2 = 2131886447;

    public static final int LightDivider = 2131886448;

    public static final int LookupFullAppCompatActivityTheme_WithActionBar = 2131886449;

    public static final int MaterialAlertDialog_Material3 = 2131886450;

    public static final int MaterialAlertDialog_Material3_Body_Text = 2131886451;

    public static final int MaterialAlertDialog_Material3_Body_Text_CenterStacked = 2131886452;

    public static final int MaterialAlertDialog_Material3_Title_Icon = 2131886453;

    public static final int MaterialAlertDialog_Material3_Title_Icon_CenterStacked = 2131886454;

    public static final int MaterialAlertDialog_Material3_Title_Panel = 2131886455;

    public static final int MaterialAlertDialog_Material3_Title_Panel_CenterStacked = 2131886456;

    public static final int MaterialAlertDialog_Material3_Title_Text = 2131886457;

    public static final int MaterialAlertDialog_Material3_Title_Text_CenterStacked = 2131886458;

    public static final int MaterialAlertDialog_MaterialComponents = 2131886459;

    public static final int MaterialAlertDialog_MaterialComponents_Body_Text = 2131886460;

    public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Calendar = 2131886461;

    public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Spinner = 2131886462;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Icon = 2131886463;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Icon_CenterStacked = 2131886464;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Panel = 2131886465;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Panel_CenterStacked = 2131886466;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Text = 2131886467;

    public static final int MaterialAlertDialog_MaterialComponents_Title_Text_CenterStacked = 2131886468;

    public static final int MaterialComponentsTheme = 2131886469;

    public static final int MediaButton = 2131886470;

    public static final int MediaButton_Ffwd = 2131886471;

    public static final int MediaButton_Next = 2131886472;

    public static final int MediaButton_Pause = 2131886473;

    public static final int MediaButton_Play = 2131886474;

    public static final int MediaButton_Previous = 2131886475;

    public static final int MediaButton_Rew = 2131886476;

    public static final int NewspaperMainHeaderDayNight = 2131886477;

    public static final int NewspaperSectionList = 2131886478;

    public static final int NewspaperTextByline = 2131886479;

    public static final int NewspaperTextBylineForSamsungMultiWindow = 2131886480;

    public static final int NewspaperTextHeader = 2131886481;

    public static final int NewspaperTextHeaderForSamsungMultiWindow = 2131886482;

    public static final int NewspaperTextMainByline = 2131886483;

    public static final int NewspaperTextMainBylineForSamsungMultiWindow = 2131886484;

    public static final int NewspaperTextMainHeader = 2131886485;

    public static final int NewspaperTextMainHeaderDayNight = 2131886486;

    public static final int NewspaperTextMainSummary = 2131886487;

    public static final int NewspaperTextMainSummaryForSamsungMultiWindow = 2131886488;

    public static final int NewspaperTextPreviewHeader = 2131886489;

    public static final int NewspaperTextPreviewHeaderForSamsungMultiWindow = 2131886490;

    public static final int NewspaperTextShadow = 2131886491;

    public static final int NewspaperTextSummary = 2131886492;

    public static final int NewspaperTextSummaryForSamsungMultiWindow = 2131886493;

    public static final int NewspaperTheme = 2131886494;

    public static final int NoAnimation = 2131886495;

    public static final int NoSuggestionTextView = 2131886496;

    public static final int NoSuggestionTextViewGlobalResult = 2131886497;

    public static final int Nook_Paper_Button = 2131886498;

    public static final int Nook_Paper_Button_Secondary = 2131886499;

    public static final int Nook_Paper_ProgressBar_Horizontal = 2131886500;

    public static final int Nook_Paper_ProgressBar_Small = 2131886501;

    public static final int Nook_Paper_TextView = 2131886502;

    public static final int Nook_Paper_TextView_ProductView2 = 2131886503;

    public static final int Nook_Paper_TextView_ProductView2_HListPrimary = 2131886504;

    public static final int Nook_Paper_TextView_ProductView2_HListSecondary = 2131886505;

    public static final int Nook_Paper_TextView_ProductView2_MiniPdpPrice = 2131886506;

    public static final int Nook_Paper_TextView_ProductView2_MiniPdpPrimary = 2131886507;

    public static final int Nook_Paper_TextView_ProductView2_MiniPdpRating = 2131886508;

    public static final int Nook_Paper_TextView_ProductView2_MiniPdpSecondary = 2131886509;

    public static final int Nook_Paper_TextView_ProductView2_ProdDetailsFourth = 2131886510;

    public static final int Nook_Paper_TextView_ProductView2_ProdDetailsPrimary = 2131886511;

    public static final int Nook_Paper_TextView_ProductView2_ProdDetailsRating = 2131886512;

    public static final int Nook_Paper_TextView_ProductView2_ProdDetailsSecondary = 2131886513;

    public static final int Nook_Paper_TextView_ProductView2_ProdDetailsThird = 2131886514;

    public static final int Nook_Paper_TextView_ProductView2_PurchasePrimary = 2131886515;

    public static final int Nook_Paper_TextView_ProductView2_PurchaseSecondary = 2131886516;

    public static final int Nook_Paper_TextView_ProductView2_PurchaseThird = 2131886517;

    public static final int Nook_Paper_TextView_ProductView2_VListPrimary = 2131886518;

    public static final int Nook_Paper_TextView_ProductView2_VListSecondary = 2131886519;

    public static final int Nook_Theme_Translucent_NoTitleBar = 2131886520;

    public static final int NookButton = 2131886521;

    public static final int NookPaperButtonLarge = 2131886522;

    public static final int NookPaperButtonLargeSecondary = 2131886523;

    public static final int NookSubscriptionButton = 2131886524;

    public static final int NookWidget_Text_ActivityWelcomeTitle = 2131886525;

    public static final int NookWidget_Text_Button = 2131886526;

    public static final int NookWidget_Text_ContentAuthor = 2131886527;

    public static final int NookWidget_Text_ContentDescription = 2131886528;

    public static final int NookWidget_Text_ContentTitle = 2131886529;

    public static final int NookWidget_Text_InitStateDescription = 2131886530;

    public static final int NookWidget_Text_InitStateTitle = 2131886531;

    public static final int NookWidget_Text_TextOnlyDescription = 2131886532;

    public static final int NookWidget_Text_TextOnlyTitle = 2131886533;

    public static final int NookWidget_Text_WelcomeTitle = 2131886534;

    public static final int NookWidget_Text_YntSectionTitle = 2131886535;

    public static final int NookWidget_Text_YntUpgradeTitle = 2131886536;

    public static final int PDFScrubberBackButton = 2131886537;

    public static final int PDFScrubberEndContainer = 2131886538;

    public static final int Platform_AppCompat = 2131886539;

    public static final int Platform_AppCompat_Light = 2131886540;

    public static final int Platform_MaterialComponents = 2131886541;

    public static final int Platform_MaterialComponents_Dialog = 2131886542;

    public static final int Platform_MaterialComponents_Light = 2131886543;

    public static final int Platform_MaterialComponents_Light_Dialog = 2131886544;

    public static final int Platform_ThemeOverlay_AppCompat = 2131886545;

    public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131886546;

    public static final int Platform_ThemeOverlay_AppCompat_Light = 2131886547;

    public static final int Platform_V21_AppCompat = 2131886548;

    public static final int Platform_V21_AppCompat_Light = 2131886549;

    public static final int Platform_V25_AppCompat = 2131886550;

    public static final int Platform_V25_AppCompat_Light = 2131886551;

    public static final int Platform_Widget_AppCompat_Spinner = 2131886552;

    public static final int PlayerActivityTheme = 2131886553;

    public static final int PopOver = 2131886554;

    public static final int PopOver_Animation = 2131886555;

    public static final int PopOver_Dark = 2131886556;

    public static final int PopOver_Light = 2131886557;

    public static final int PopOver_TextAppearance = 2131886558;

    public static final int PopOver_TextAppearance_Title = 2131886559;

    public static final int PopOver_V5 = 2131886560;

    public static final int PopOverLight = 2131886561;

    public static final int PopOverTextAppearanceTitle = 2131886562;

    public static final int PopOverV5BottomArrowAnim = 2131886563;

    public static final int PopOverV5LeftArrowAnim = 2131886564;

    public static final int PopOverV5RightArrowAnim = 2131886565;

    public static final int PopOverV5TopArrowAnim = 2131886566;

    public static final int PopupBookmarkAnimation = 2131886567;

    public static final int PopupContentAnimation = 2131886568;

    public static final int Preference = 2131886569;

    public static final int Preference_Category = 2131886570;

    public static final int Preference_Category_Material = 2131886571;

    public static final int Preference_CheckBoxPreference = 2131886572;

    public static final int Preference_CheckBoxPreference_Material = 2131886573;

    public static final int Preference_DialogPreference = 2131886574;

    public static final int Preference_DialogPreference_EditTextPreference = 2131886575;

    public static final int Preference_DialogPreference_EditTextPreference_Material = 2131886576;

    public static final int Preference_DialogPreference_Material = 2131886577;

    public static final int Preference_DropDown = 2131886578;

    public static final int Preference_DropDown_Material = 2131886579;

    public static final int Preference_Information = 2131886580;

    public static final int Preference_Information_Material = 2131886581;

    public static final int Preference_Material = 2131886582;

    public static final int Preference_PreferenceScreen = 2131886583;

    public static final int Preference_PreferenceScreen_Material = 2131886584;

    public static final int Preference_SeekBarPreference = 2131886585;

    public static final int Preference_SeekBarPreference_Material = 2131886586;

    public static final int Preference_SwitchPreference = 2131886587;

    public static final int Preference_SwitchPreference_Material = 2131886588;

    public static final int Preference_SwitchPreferenceCompat = 2131886589;

    public static final int Preference_SwitchPreferenceCompat_Material = 2131886590;

    public static final int PreferenceCategoryTitleTextStyle = 2131886591;

    public static final int PreferenceFragment = 2131886592;

    public static final int PreferenceFragment_Material = 2131886593;

    public static final int PreferenceFragmentList = 2131886594;

    public static final int PreferenceFragmentList_Material = 2131886595;

    public static final int PreferenceListHeader = 2131886596;

    public static final int PreferenceSummaryTextStyle = 2131886597;

    public static final int PreferenceThemeOverlay = 2131886598;

    public static final int PreferenceThemeOverlay_v14 = 2131886599;

    public static final int PreferenceThemeOverlay_v14_Material = 2131886600;

    public static final int ProfileAssignmentContainerStyle = 2131886601;

    public static final int ProfileItemCount = 2131886602;

    public static final int ProfileItemCount_1 = 2131886603;

    public static final int ProfilePickerName = 2131886604;

    public static final int QueryClearButton = 2131886605;

    public static final int QueryTextView = 2131886606;

    public static final int RatingStarLarge = 2131886607;

    public static final int ReadInStoreSessionExpired = 2131886608;

    public static final int ReaderActivityCompatTheme = 2131886609;

    public static final int ReaderActivityTheme = 2131886610;

    public static final int ReaderActivityTheme_ActionBar = 2131886611;

    public static final int ReaderActivityTheme_WithActionBar = 2131886612;

    public static final int ReaderAppCompatActivityTheme = 2131886613;

    public static final int ReaderAppCompatTheme = 2131886614;

    public static final int ReaderPgaeInfoTextView = 2131886615;

    public static final int ReaderTheme = 2131886616;

    public static final int ReadingProgressBarStyle = 2131886617;

    public static final int ReadingProgressContainerStyle = 2131886618;

    public static final int ResultsSpinnerDropDownItem = 2131886619;

    public static final int ResultsSpinnerItem = 2131886620;

    public static final int ReviewFeedbackResp = 2131886621;

    public static final int ReviewFeedbackResp2 = 2131886622;

    public static final int ReviewMoreButton = 2131886623;

    public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131886624;

    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131886625;

    public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131886626;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131886627;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131886628;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 2131886629;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 2131886630;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131886631;

    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 2131886632;

    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131886633;

    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131886634;

    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131886635;

    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131886636;

    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131886637;

    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131886638;

    public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131886639;

    public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131886640;

    public static final int ScrubberBackground = 2131886641;

    public static final int ScrubberBarText = 2131886642;

    public static final int ScrubberBubbleText = 2131886643;

    public static final int ScrubberChapter = 2131886644;

    public static final int ScrubberDivider = 2131886645;

    public static final int ScrubberSeekBar = 2131886646;

    public static final int ScrubberText = 2131886647;

    public static final int SearchActionBar = 2131886648;

    public static final int SearchBaseTheme = 2131886649;

    public static final int SearchCloseButton = 2131886650;

    public static final int SearchLibraryTheme = 2131886651;

    public static final int SearchSettingsTheme = 2131886652;

    public static final int SearchTheme = 2131886653;

    public static final int SearchView = 2131886654;

    public static final int SectionListAnimation = 2131886655;

    public static final int SeekBarWithoutSteps = 2131886656;

    public static final int SettingsCheckBoxStyle = 2131886657;

    public static final int SettingsLabel = 2131886658;

    public static final int SettingsLabelDivider = 2131886659;

    public static final int SettingsSummary = 2131886660;

    public static final int SettingsSummaryTitle = 2131886661;

    public static final int SettingsTextView = 2131886662;

    public static final int SettingsTitle = 2131886663;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge = 2131886664;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraLarge_Top = 2131886665;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall = 2131886666;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_ExtraSmall_Top = 2131886667;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full = 2131886668;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large = 2131886669;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_End = 2131886670;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Large_Top = 2131886671;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Medium = 2131886672;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_None = 2131886673;

    public static final int ShapeAppearance_M3_Sys_Shape_Corner_Small = 2131886674;

    public static final int ShapeAppearance_Material3_Corner_ExtraLarge = 2131886675;

    public static final int ShapeAppearance_Material3_Corner_ExtraSmall = 2131886676;

    public static final int ShapeAppearance_Material3_Corner_Full = 2131886677;

    public static final int ShapeAppearance_Material3_Corner_Large = 2131886678;

    public static final int ShapeAppearance_Material3_Corner_Medium = 2131886679;

    public static final int ShapeAppearance_Material3_Corner_None = 2131886680;

    public static final int ShapeAppearance_Material3_Corner_Small = 2131886681;

    public static final int ShapeAppearance_Material3_LargeComponent = 2131886682;

    public static final int ShapeAppearance_Material3_MediumComponent = 2131886683;

    public static final int ShapeAppearance_Material3_NavigationBarView_ActiveIndicator = 2131886684;

    public static final int ShapeAppearance_Material3_SmallComponent = 2131886685;

    public static final int ShapeAppearance_Material3_Tooltip = 2131886686;

    public static final int ShapeAppearance_MaterialComponents = 2131886687;

    public static final int ShapeAppearance_MaterialComponents_LargeComponent = 2131886688;

    public static final int ShapeAppearance_MaterialComponents_MediumComponent = 2131886689;

    public static final int ShapeAppearance_MaterialComponents_SmallComponent = 2131886690;

    public static final int ShapeAppearance_MaterialComponents_Test = 2131886691;

    public static final int ShapeAppearance_MaterialComponents_Tooltip = 2131886692;

    public static final int ShapeAppearanceOverlay = 2131886693;

    public static final int ShapeAppearanceOverlay_BottomLeftDifferentCornerSize = 2131886694;

    public static final int ShapeAppearanceOverlay_BottomRightCut = 2131886695;

    public static final int ShapeAppearanceOverlay_Cut = 2131886696;

    public static final int ShapeAppearanceOverlay_DifferentCornerSize = 2131886697;

    public static final int ShapeAppearanceOverlay_Material3_Button = 2131886698;

    public static final int ShapeAppearanceOverlay_Material3_Chip = 2131886699;

    public static final int ShapeAppearanceOverlay_Material3_FloatingActionButton = 2131886700;

    public static final int ShapeAppearanceOverlay_Material3_NavigationView_Item = 2131886701;

    public static final int ShapeAppearanceOverlay_Material3_TextField_Filled = 2131886702;

    public static final int ShapeAppearanceOverlay_MaterialAlertDialog_Material3 = 2131886703;

    public static final int ShapeAppearanceOverlay_MaterialComponents_BottomSheet = 2131886704;

    public static final int ShapeAppearanceOverlay_MaterialComponents_Chip = 2131886705;

    public static final int ShapeAppearanceOverlay_MaterialComponents_ExtendedFloatingActionButton = 2131886706;

    public static final int ShapeAppearanceOverlay_MaterialComponents_FloatingActionButton = 2131886707;

    public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 2131886708;

    public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen = 2131886709;

    public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year = 2131886710;

    public static final int ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox = 2131886711;

    public static final int ShapeAppearanceOverlay_TopLeftCut = 2131886712;

    public static final int ShapeAppearanceOverlay_TopRightDifferentCornerSize = 2131886713;

    public static final int ShortcutDialog = 2131886714;

    public static final int SocialButtonStyle = 2131886715;

    public static final int SocialHeadingStyle = 2131886716;

    public static final int Style_Nook_V5_ActionBar = 2131886717;

    public static final int Style_Nook_V5_ActionBar_Secondary = 2131886718;

    public static final int Style_Nook_V5_ActionBar_TabTitleText = 2131886719;

    public static final int Style_Nook_V5_ActionBar_TitleText = 2131886720;

    public static final int Style_Nook_V5_ActionBar_TitleText_Secondary = 2131886721;

    public static final int Style_Nook_V5_ActionButton_Overflow = 2131886722;

    public static final int Style_Nook_V5_Preference = 2131886723;

    public static final int Style_Nook_V5_ProgressDialog = 2131886724;

    public static final int Style_Nook_V5_SearchActionBar = 2131886725;

    public static final int Style_Nook_V5_TabLayout = 2131886726;

    public static final int StyleNookV5BottomBarText = 2131886727;

    public static final int StyleNookV5Button = 2131886728;

    public static final int StyleNookV5Button_Default = 2131886729;

    public static final int StyleNookV5Button_EmptyState = 2131886730;

    public static final int StyleNookV5Button_ExpandText = 2131886731;

    public static final int StyleNookV5ButtonWhite = 2131886732;

    public static final int StyleNookV5CheckBox = 2131886733;

    public static final int StyleNookV5Copy = 2131886734;

    public static final int StyleNookV5Copy_ExpandText = 2131886735;

    public static final int StyleNookV5Copy_Filter = 2131886736;

    public static final int StyleNookV5Copy_Filter_Light = 2131886737;

    public static final int StyleNookV5PreferenceCategory = 2131886738;

    public static final int StyleNookV5TabTextAppearance = 2131886739;

    public static final int StyleNookV5Text = 2131886740;

    public static final int StyleNookV5Text_Button = 2131886741;

    public static final int StyleNookV5Text_DialogMessage = 2131886742;

    public static final int StyleNookV5Text_LibFilter = 2131886743;

    public static final int StyleNookV5Text_LibFilter_Header = 2131886744;

    public static final int StyleNookV5Text_ProductView2 = 2131886745;

    public static final int StyleNookV5Text_ProductView2_AudiobookText = 2131886746;

    public static final int StyleNookV5Text_ProductView2_FCompletedText = 2131886747;

    public static final int StyleNookV5Text_ProductView2_GridPrice = 2131886748;

    public static final int StyleNookV5Text_ProductView2_GridPrimary = 2131886749;

    public static final int StyleNookV5Text_ProductView2_GridRatingPreorder = 2131886750;

    public static final int StyleNookV5Text_ProductView2_GridSecondary = 2131886751;

    public static final int StyleNookV5Text_ProductView2_GridShopPrimary = 2131886752;

    public static final int StyleNookV5Text_ProductView2_VCompletedText = 2131886753;

    public static final int StyleNookV5Text_ProductView2_VListPrice = 2131886754;

    public static final int StyleNookV5Text_ProductView2_VListPrimary = 2131886755;

    public static final int StyleNookV5Text_ProductView2_VListRatingPreorder = 2131886756;

    public static final int StyleNookV5Text_ProductView2_VListSecondary = 2131886757;

    public static final int StyleNookV5Text_ProductView2_VListSecondary_Shop = 2131886758;

    public static final int StyleNookV5Text_ProductView2_VListShopPrimary = 2131886759;

    public static final int StyleNookV5Text_ProfileSummary = 2131886760;

    public static final int StyleNookV5Text_ProfileTitle = 2131886761;

    public static final int StyleNookV5TextTitle = 2131886762;

    public static final int StyleNookV5Title = 2131886763;

    public static final int StyleNookV5Title_DownloadingCancelLabel = 2131886764;

    public static final int StyleNookV5Title_DownloadingPercentageLabel = 2131886765;

    public static final int StyleNookV5Title_LibCategory = 2131886766;

    public static final int StyleNookV5Title_LibCategory_Button = 2131886767;

    public static final int StyleNookV5Title_LibCategory_ButtonV1 = 2131886768;

    public static final int StyleNookV5Title_LibCategory_Footer = 2131886769;

    public static final int StyleNookV5Title_LibCategory_Header = 2131886770;

    public static final int StyleNookV5Title_Rating = 2131886771;

    public static final int StyleNookV5Title_Rating_Number = 2131886772;

    public static final int StyleNookV5Title_Rating_Small = 2131886773;

    public static final int StyleNookV5Title_Voting = 2131886774;

    public static final int StyleNookV5Title_Voting_PDP = 2131886775;

    public static final int Suggestion = 2131886776;

    public static final int SuggestionDivider = 2131886777;

    public static final int SuggestionGroup = 2131886778;

    public static final int SuggestionGroupText = 2131886779;

    public static final int SuggestionText1 = 2131886780;

    public static final int SuggestionText2 = 2131886781;

    public static final int SuggestionsExpandableList = 2131886782;

    public static final int TabStyle = 2131886783;

    public static final int Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 2131886784;

    public static final int Test_Theme_MaterialComponents_MaterialCalendar = 2131886785;

    public static final int Test_Widget_MaterialComponents_MaterialCalendar = 2131886786;

    public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day = 2131886787;

    public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected = 2131886788;

    public static final int TestStyleWithLineHeight = 2131886789;

    public static final int TestStyleWithLineHeightAppearance = 2131886790;

    public static final int TestStyleWithThemeLineHeightAttribute = 2131886791;

    public static final int TestStyleWithoutLineHeight = 2131886792;

    public static final int TestThemeWithLineHeight = 2131886793;

    public static final int TestThemeWithLineHeightDisabled = 2131886794;

    public static final int TextAppearance_AppCompat = 2131886795;

    public static final int TextAppearance_AppCompat_Body1 = 2131886796;

    public static final int TextAppearance_AppCompat_Body2 = 2131886797;

    public static final int TextAppearance_AppCompat_Button = 2131886798;

    public static final int TextAppearance_AppCompat_Caption = 2131886799;

    public static final int TextAppearance_AppCompat_Display1 = 2131886800;

    public static final int TextAppearance_AppCompat_Display2 = 2131886801;

    public static final int TextAppearance_AppCompat_Display3 = 2131886802;

    public static final int TextAppearance_AppCompat_Display4 = 2131886803;

    public static final int TextAppearance_AppCompat_Headline = 2131886804;

    public static final int TextAppearance_AppCompat_Inverse = 2131886805;

    public static final int TextAppearance_AppCompat_Large = 2131886806;

    public static final int TextAppearance_AppCompat_Large_Inverse = 2131886807;

    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131886808;

    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131886809;

    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131886810;

    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131886811;

    public static final int TextAppearance_AppCompat_Medium = 2131886812;

    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131886813;

    public static final int TextAppearance_AppCompat_Menu = 2131886814;

    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131886815;

    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131886816;

    public static final int TextAppearance_AppCompat_Small = 2131886817;

    public static final int TextAppearance_AppCompat_Small_Inverse = 2131886818;

    public static final int TextAppearance_AppCompat_Subhead = 2131886819;

    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131886820;

    public static final int TextAppearance_AppCompat_Title = 2131886821;

    public static final int TextAppearance_AppCompat_Title_Inverse = 2131886822;

    public static final int TextAppearance_AppCompat_Tooltip = 2131886823;

    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131886824;

    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131886825;

    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131886826;

    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131886827;

    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131886828;

    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131886829;

    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131886830;

    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131886831;

    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131886832;

    public static final int TextAppearance_AppCompat_Widget_Button = 2131886833;

    public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131886834;

    public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131886835;

    public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131886836;

    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131886837;

    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131886838;

    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131886839;

    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131886840;

    public static final int TextAppearance_AppCompat_Widget_Switch = 2131886841;

    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131886842;

    public static final int TextAppearance_Compat_Notification = 2131886843;

    public static final int TextAppearance_Compat_Notification_Info = 2131886844;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131886845;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886846;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886847;

    public static final int TextAppearance_Compat_Notification_Media = 2131886848;

    public static final int TextAppearance_Compat_Notification_Time = 2131886849;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131886850;

    public static final int TextAppearance_Compat_Notification_Title = 2131886851;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886852;

    public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131886853;

    public static final int TextAppearance_Design_Counter = 2131886854;

    public static final int TextAppearance_Design_Counter_Overflow = 2131886855;

    public static final int TextAppearance_Design_Error = 2131886856;

    public static final int TextAppearance_Design_HelperText = 2131886857;

    public static final int TextAppearance_Design_Hint = 2131886858;

    public static final int TextAppearance_Design_Placeholder = 2131886859;

    public static final int TextAppearance_Design_Prefix = 2131886860;

    public static final int TextAppearance_Design_Snackbar_Message = 2131886861;

    public static final int TextAppearance_Design_Suffix = 2131886862;

    public static final int TextAppearance_Design_Tab = 2131886863;

    public static final int TextAppearance_M3_Sys_Typescale_BodyLarge = 2131886864;

    public static final int TextAppearance_M3_Sys_Typescale_BodyMedium = 2131886865;

    public static final int TextAppearance_M3_Sys_Typescale_BodySmall = 2131886866;

    public static final int TextAppearance_M3_Sys_Typescale_DisplayLarge = 2131886867;

    public static final int TextAppearance_M3_Sys_Typescale_DisplayMedium = 2131886868;

    public static final int TextAppearance_M3_Sys_Typescale_DisplaySmall = 2131886869;

    public static final int TextAppearance_M3_Sys_Typescale_HeadlineLarge = 2131886870;

    public static final int TextAppearance_M3_Sys_Typescale_HeadlineMedium = 2131886871;

    public static final int TextAppearance_M3_Sys_Typescale_HeadlineSmall = 2131886872;

    public static final int TextAppearance_M3_Sys_Typescale_LabelLarge = 2131886873;

    public static final int TextAppearance_M3_Sys_Typescale_LabelMedium = 2131886874;

    public static final int TextAppearance_M3_Sys_Typescale_LabelSmall = 2131886875;

    public static final int TextAppearance_M3_Sys_Typescale_TitleLarge = 2131886876;

    public static final int TextAppearance_M3_Sys_Typescale_TitleMedium = 2131886877;

    public static final int TextAppearance_M3_Sys_Typescale_TitleSmall = 2131886878;

    public static final int TextAppearance_Material3_ActionBar_Subtitle = 2131886879;

    public static final int TextAppearance_Material3_ActionBar_Title = 2131886880;

    public static final int TextAppearance_Material3_BodyLarge = 2131886881;

    public static final int TextAppearance_Material3_BodyMedium = 2131886882;

    public static final int TextAppearance_Material3_BodySmall = 2131886883;

    public static final int TextAppearance_Material3_DisplayLarge = 2131886884;

    public static final int TextAppearance_Material3_DisplayMedium = 2131886885;

    public static final int TextAppearance_Material3_DisplaySmall = 2131886886;

    public static final int TextAppearance_Material3_HeadlineLarge = 2131886887;

    public static final int TextAppearance_Material3_HeadlineMedium = 2131886888;

    public static final int TextAppearance_Material3_HeadlineSmall = 2131886889;

    public static final int TextAppearance_Material3_LabelLarge = 2131886890;

    public static final int TextAppearance_Material3_LabelMedium = 2131886891;

    public static final int TextAppearance_Material3_LabelSmall = 2131886892;

    public static final int TextAppearance_Material3_MaterialTimePicker_Title = 2131886893;

    public static final int TextAppearance_Material3_TitleLarge = 2131886894;

    public static final int TextAppearance_Material3_TitleMedium = 2131886895;

    public static final int TextAppearance_Material3_TitleSmall = 2131886896;

    public static final int TextAppearance_MaterialComponents_Badge = 2131886897;

    public static final int TextAppearance_MaterialComponents_Body1 = 2131886898;

    public static final int TextAppearance_MaterialComponents_Body2 = 2131886899;

    public static final int TextAppearance_MaterialComponents_Button = 2131886900;

    public static final int TextAppearance_MaterialComponents_Caption = 2131886901;

    public static final int TextAppearance_MaterialComponents_Chip = 2131886902;

    public static final int TextAppearance_MaterialComponents_Headline1 = 2131886903;

    public static final int TextAppearance_MaterialComponents_Headline2 = 2131886904;

    public static final int TextAppearance_MaterialComponents_Headline3 = 2131886905;

    public static final int TextAppearance_MaterialComponents_Headline4 = 2131886906;

    public static final int TextAppearance_MaterialComponents_Headline5 = 2131886907;

    public static final int TextAppearance_MaterialComponents_Headline6 = 2131886908;

    public static final int TextAppearance_MaterialComponents_Overline = 2131886909;

    public static final int TextAppearance_MaterialComponents_Subtitle1 = 2131886910;

    public static final int TextAppearance_MaterialComponents_Subtitle2 = 2131886911;

    public static final int TextAppearance_MaterialComponents_TimePicker_Title = 2131886912;

    public static final int TextAppearance_MaterialComponents_Tooltip = 2131886913;

    public static final int TextAppearance_Test_NoTextSize = 2131886914;

    public static final int TextAppearance_Test_UsesDp = 2131886915;

    public static final int TextAppearance_Test_UsesSP = 2131886916;

    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131886917;

    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131886918;

    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131886919;

    public static final int TextFormatTabButton = 2131886920;

    public static final int TextSettingsDivider = 2131886921;

    public static final int TextSettingsDropDown = 2131886922;

    public static final int TextSettingsFontSizeButton = 2131886923;

    public static final int TextSettingsImageView = 2131886924;

    public static final int TextSettingsView = 2131886925;

    public static final int TextSuggestionsExpandableList = 2131886926;

    public static final int TextViewStyleEaster = 2131886927;

    public static final int Theme_AppCompat = 2131886928;

    public static final int Theme_AppCompat_CompactMenu = 2131886929;

    public static final int Theme_AppCompat_DayNight = 2131886930;

    public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131886931;

    public static final int Theme_AppCompat_DayNight_Dialog = 2131886932;

    public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131886933;

    public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131886934;

    public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131886935;

    public static final int Theme_AppCompat_DayNight_NoActionBar = 2131886936;

    public static final int Theme_AppCompat_DayNight_NoActionBar_Fullscreen = 2131886937;

    public static final int Theme_AppCompat_Dialog = 2131886938;

    public static final int Theme_AppCompat_Dialog_Alert = 2131886939;

    public static final int Theme_AppCompat_Dialog_MinWidth = 2131886940;

    public static final int Theme_AppCompat_DialogWhenLarge = 2131886941;

    public static final int Theme_AppCompat_Empty = 2131886942;

    public static final int Theme_AppCompat_Light = 2131886943;

    public static final int Theme_AppCompat_Light_DarkActionBar = 2131886944;

    public static final int Theme_AppCompat_Light_Dialog = 2131886945;

    public static final int Theme_AppCompat_Light_Dialog_Alert = 2131886946;

    public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131886947;

    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131886948;

    public static final int Theme_AppCompat_Light_NoActionBar = 2131886949;

    public static final int Theme_AppCompat_NoActionBar = 2131886950;

    public static final int Theme_AppCompat_Translucent = 2131886951;

    public static final int Theme_Default = 2131886952;

    public static final int Theme_Design = 2131886953;

    public static final int Theme_Design_BottomSheetDialog = 2131886954;

    public static final int Theme_Design_Light = 2131886955;

    public static final int Theme_Design_Light_BottomSheetDialog = 2131886956;

    public static final int Theme_Design_Light_NoActionBar = 2131886957;

    public static final int Theme_Design_NoActionBar = 2131886958;

    public static final int Theme_Material3_Dark = 2131886959;

    public static final int Theme_Material3_Dark_BottomSheetDialog = 2131886960;

    public static final int Theme_Material3_Dark_Dialog = 2131886961;

    public static final int Theme_Material3_Dark_Dialog_Alert = 2131886962;

    public static final int Theme_Material3_Dark_Dialog_MinWidth = 2131886963;

    public static final int Theme_Material3_Dark_DialogWhenLarge = 2131886964;

    public static final int Theme_Material3_Dark_NoActionBar = 2131886965;

    public static final int Theme_Material3_DayNight = 2131886966;

    public static final int Theme_Material3_DayNight_BottomSheetDialog = 2131886967;

    public static final int Theme_Material3_DayNight_Dialog = 2131886968;

    public static final int Theme_Material3_DayNight_Dialog_Alert = 2131886969;

    public static final int Theme_Material3_DayNight_Dialog_MinWidth = 2131886970;

    public static final int Theme_Material3_DayNight_DialogWhenLarge = 2131886971;

    public static final int Theme_Material3_DayNight_NoActionBar = 2131886972;

    public static final int Theme_Material3_DynamicColors_Dark = 2131886973;

    public static final int Theme_Material3_DynamicColors_DayNight = 2131886974;

    public static final int Theme_Material3_DynamicColors_Light = 2131886975;

    public static final int Theme_Material3_Light = 2131886976;

    public static final int Theme_Material3_Light_BottomSheetDialog = 2131886977;

    public static final int Theme_Material3_Light_Dialog = 2131886978;

    public static final int Theme_Material3_Light_Dialog_Alert = 2131886979;

    public static final int Theme_Material3_Light_Dialog_MinWidth = 2131886980;

    public static final int Theme_Material3_Light_DialogWhenLarge = 2131886981;

    public static final int Theme_Material3_Light_NoActionBar = 2131886982;

    public static final int Theme_MaterialComponents = 2131886983;

    public static final int Theme_MaterialComponents_BottomSheetDialog = 2131886984;

    public static final int Theme_MaterialComponents_Bridge = 2131886985;

    public static final int Theme_MaterialComponents_CompactMenu = 2131886986;

    public static final int Theme_MaterialComponents_DayNight = 2131886987;

    public static final int Theme_MaterialComponents_DayNight_BottomSheetDialog = 2131886988;

    public static final int Theme_MaterialComponents_DayNight_Bridge = 2131886989;

    public static final int Theme_MaterialComponents_DayNight_DarkActionBar = 2131886990;

    public static final int Theme_MaterialComponents_DayNight_DarkActionBar_Bridge = 2131886991;

    public static final int Theme_MaterialComponents_DayNight_Dialog = 2131886992;

    public static final int Theme_MaterialComponents_DayNight_Dialog_Alert = 2131886993;

    public static final int Theme_MaterialComponents_DayNight_Dialog_Alert_Bridge = 2131886994;

    public static final int Theme_MaterialComponents_DayNight_Dialog_Bridge = 2131886995;

    public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize = 2131886996;

    public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize_Bridge = 2131886997;

    public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth = 2131886998;

    public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth_Bridge = 2131886999;

    public static final int Theme_MaterialComponents_DayNight_DialogWhenLarge = 2131887000;

    public static final int Theme_MaterialComponents_DayNight_NoActionBar = 2131887001;

    public static final int Theme_MaterialComponents_DayNight_NoActionBar_Bridge = 2131887002;

    public static final int Theme_MaterialComponents_Dialog = 2131887003;

    public static final int Theme_MaterialComponents_Dialog_Alert = 2131887004;

    public static final int Theme_MaterialComponents_Dialog_Alert_Bridge = 2131887005;

    public static final int Theme_MaterialComponents_Dialog_Bridge = 2131887006;

    public static final int Theme_MaterialComponents_Dialog_FixedSize = 2131887007;

    public static final int Theme_MaterialComponents_Dialog_FixedSize_Bridge = 2131887008;

    public static final int Theme_MaterialComponents_Dialog_MinWidth = 2131887009;

    public static final int Theme_MaterialComponents_Dialog_MinWidth_Bridge = 2131887010;

    public static final int Theme_MaterialComponents_DialogWhenLarge = 2131887011;

    public static final int Theme_MaterialComponents_Light = 2131887012;

    public static final int Theme_MaterialComponents_Light_BarSize = 2131887013;

    public static final int Theme_MaterialComponents_Light_BottomSheetDialog = 2131887014;

    public static final int Theme_MaterialComponents_Light_Bridge = 2131887015;

    public static final int Theme_MaterialComponents_Light_DarkActionBar = 2131887016;

    public static final int Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131887017;

    public static final int Theme_MaterialComponents_Light_Dialog = 2131887018;

    public static final int Theme_MaterialComponents_Light_Dialog_Alert = 2131887019;

    public static final int Theme_MaterialComponents_Light_Dialog_Alert_Bridge = 2131887020;

    public static final int Theme_MaterialComponents_Light_Dialog_Bridge = 2131887021;

    public static final int Theme_MaterialComponents_Light_Dialog_FixedSize = 2131887022;

    public static final int Theme_MaterialComponents_Light_Dialog_FixedSize_Bridge = 2131887023;

    public static final int Theme_MaterialComponents_Light_Dialog_MinWidth = 2131887024;

    public static final int Theme_MaterialComponents_Light_Dialog_MinWidth_Bridge = 2131887025;

    public static final int Theme_MaterialComponents_Light_DialogWhenLarge = 2131887026;

    public static final int Theme_MaterialComponents_Light_LargeTouch = 2131887027;

    public static final int Theme_MaterialComponents_Light_NoActionBar = 2131887028;

    public static final int Theme_MaterialComponents_Light_NoActionBar_Bridge = 2131887029;

    public static final int Theme_MaterialComponents_NoActionBar = 2131887030;

    public static final int Theme_MaterialComponents_NoActionBar_Bridge = 2131887031;

    public static final int Theme_Nook_AppCompat = 2131887032;

    public static final int Theme_Nook_AppCompat_Fullscreen = 2131887033;

    public static final int Theme_Nook_AppCompat_Settings_PreferenceCustom = 2131887034;

    public static final int Theme_Nook_AppCompat_WithActionBar = 2131887035;

    public static final int Theme_Nook_AppCompat_WithActionBar_NoIcon = 2131887036;

    public static final int Theme_Nook_Paper = 2131887037;

    public static final int Theme_Nook_Paper_ActionBarStyle = 2131887038;

    public static final int Theme_Nook_Paper_ActionBarStyle_NoIcon = 2131887039;

    public static final int Theme_Nook_Paper_ActionButtonStyle = 2131887040;

    public static final int Theme_Nook_Paper_ActionButtonStyle_Overflow = 2131887041;

    public static final int Theme_Nook_Paper_AppCompat_ActionBarStyle_NoIcon = 2131887042;

    public static final int Theme_Nook_Paper_Dialog = 2131887043;

    public static final int Theme_Nook_Paper_DropDownListView = 2131887044;

    public static final int Theme_Nook_Paper_Fullscreen = 2131887045;

    public static final int Theme_Nook_Paper_Settings = 2131887046;

    public static final int Theme_Nook_Paper_Translucent = 2131887047;

    public static final int Theme_Nook_Paper_WithActionBar = 2131887048;

    public static final int Theme_Nook_Paper_WithActionBar_NoIcon = 2131887049;

    public static final int Theme_Nook_Settings_PreferenceCustom = 2131887050;

    public static final int Theme_Nook_V5 = 2131887051;

    public static final int Theme_Nook_V5_AlertDialogStyle = 2131887052;

    public static final int Theme_Nook_V5_AlertDialogStyle_SupportListSelection = 2131887053;

    public static final int Theme_Nook_V5_Button_ButtonBar = 2131887054;

    public static final int Theme_Nook_V5_CenterTitle = 2131887055;

    public static final int Theme_Nook_V5_CenterTitle_Secondary = 2131887056;

    public static final int Theme_Nook_V5_Dialog = 2131887057;

    public static final int Theme_Nook_V5_Dialog_Activity = 2131887058;

    public static final int Theme_Nook_V5_Dialog_Activity_NoTouchOutside = 2131887059;

    /**
     * Theme_Nook_V5_Dialog_DownloadFailure receives 2131887060 in the static block. That value
     * lies between Theme_Nook_V5_Dialog_Activity_NoTouchOutside (2131887059) and
     * Theme_Nook_V5_Dialog_LRPDialog (2131887061).
     */
    public static final int Theme_Nook_V5_Dialog_DownloadFailure;

    public static final int Theme_Nook_V5_Dialog_LRPDialog = 2131887061;

    public static final int Theme_Nook_V5_Dialog_NoTitleActivity = 2131887062;

    public static final int Theme_Nook_V5_Dialog_SubscriptionActivity = 2131887063;

    public static final int Theme_Nook_V5_Dialog_SupportListSelection = 2131887064;

    /**
     * The static block assigns 2131887065 to Theme_Nook_V5_Dialog_Translucent and 2131887066 to
     * the next field. These are the two values between Theme_Nook_V5_Dialog_SupportListSelection
     * (2131887064) and Theme_Nook_V5_EditableDialog (2131887067).
     */
    public static final int Theme_Nook_V5_Dialog_Translucent;

    /**
     * When another class reads this field, this class is initialized first, so the static block
     * has already stored 2131887066 by the time the caller gets the value. A caller compiled
     * against it holds a field reference, not a copied number, so changing the assignment takes
     * effect without recompiling that caller.
     */
    public static final int Theme_Nook_V5_Dialog_WithMinSize;

    public static final int Theme_Nook_V5_EditableDialog = 2131887067;

    public static final int Theme_Nook_V5_NoActionBar = 2131887068;

    public static final int Theme_Nook_V5_QuickReads = 2131887069;

    public static final int Theme_Nook_V5_Search = 2131887070;

    public static final int Theme_Nook_V5_SearchActionBar = 2131887071;

    public static final int Theme_Nook_V5_Settings = 2131887072;

    public static final int Theme_Nook_V5_Shop = 2131887073;

    public static final int Theme_Nook_V5_TermsViewer = 2131887074;

    public static final int Theme_Nook_V5_Translucent = 2131887075;

    public static final int Theme_PlayCore_Transparent = 2131887076;

    public static final int Theme_ReaderNoAnimationTheme = 2131887077;

    /**
     * Theme_Transparent is 2131887078, but the next field, ThemeNookAppCompat, is 2131887080. No
     * field in this class holds 2131887079, so the numbering skips a value here instead of running
     * on by one.
     */
    public static final int Theme_Transparent = 2131887078;

    public static final int ThemeNookAppCompat = 2131887080;

    public static final int ThemeNookAppCompatFullscreenOobe = 2131887081;

    public static final int ThemeNookAppCompatFullscreenOobeProgress = 2131887082;

    public static final int ThemeNookPaperFullscreenOobe = 2131887083;

    public static final int ThemeNookPaperFullscreenOobeProgress = 2131887084;

    public static final int ThemeNookSocialOobe = 2131887085;

    public static final int ThemeOverlay_AppCompat = 2131887086;

    public static final int ThemeOverlay_AppCompat_ActionBar = 2131887087;

    public static final int ThemeOverlay_AppCompat_Dark = 2131887088;

    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131887089;

    public static final int ThemeOverlay_AppCompat_DayNight = 2131887090;

    public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = 2131887091;

    public static final int ThemeOverlay_AppCompat_Dialog = 2131887092;

    public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131887093;

    public static final int ThemeOverlay_AppCompat_Light = 2131887094;

    public static final int ThemeOverlay_Design_TextInputEditText = 2131887095;

    public static final int ThemeOverlay_Material3 = 2131887096;

    public static final int ThemeOverlay_Material3_ActionBar = 2131887097;

    public static final int ThemeOverlay_Material3_AutoCompleteTextView = 2131887098;

    public static final int ThemeOverlay_Material3_AutoCompleteTextView_FilledBox = 2131887099;

    public static final int ThemeOverlay_Material3_AutoCompleteTextView_FilledBox_Dense = 2131887100;

    public static final int ThemeOverlay_Material3_AutoCompleteTextView_OutlinedBox = 2131887101;

    public static final int ThemeOverlay_Material3_AutoCompleteTextView_OutlinedBox_Dense = 2131887102;

    public static final int ThemeOverlay_Material3_BottomAppBar = 2131887103;

    public static final int ThemeOverlay_Material3_BottomSheetDialog = 2131887104;

    public static final int ThemeOverlay_Material3_Button = 2131887105;

    public static final int ThemeOverlay_Material3_Button_ElevatedButton = 2131887106;

    public static final int ThemeOverlay_Material3_Button_TextButton = 2131887107;

    public static final int ThemeOverlay_Material3_Button_TextButton_Snackbar = 2131887108;

    public static final int ThemeOverlay_Material3_Button_TonalButton = 2131887109;

    public static final int ThemeOverlay_Material3_Chip = 2131887110;

    public static final int ThemeOverlay_Material3_Chip_Assist = 2131887111;

    public static final int ThemeOverlay_Material3_Dark = 2131887112;

    public static final int ThemeOverlay_Material3_Dark_ActionBar = 2131887113;

    public static final int ThemeOverlay_Material3_DayNight_BottomSheetDialog = 2131887114;

    public static final int ThemeOverlay_Material3_Dialog = 2131887115;

    public static final int ThemeOverlay_Material3_Dialog_Alert = 2131887116;

    public static final int ThemeOverlay_Material3_Dialog_Alert_Framework = 2131887117;

    public static final int ThemeOverlay_Material3_DynamicColors_Dark = 2131887118;

    public static final int ThemeOverlay_Material3_DynamicColors_DayNight = 2131887119;

    public static final int ThemeOverlay_Material3_DynamicColors_Light = 2131887120;

    public static final int ThemeOverlay_Material3_FloatingActionButton_Primary = 2131887121;

    public static final int ThemeOverlay_Material3_FloatingActionButton_Secondary = 2131887122;

    public static final int ThemeOverlay_Material3_FloatingActionButton_Surface = 2131887123;

    public static final int ThemeOverlay_Material3_FloatingActionButton_Tertiary = 2131887124;

    public static final int ThemeOverlay_Material3_HarmonizedColors = 2131887125;

    public static final int ThemeOverlay_Material3_HarmonizedColors_Empty = 2131887126;

    public static final int ThemeOverlay_Material3_Light = 2131887127;

    public static final int ThemeOverlay_Material3_Light_Dialog_Alert_Framework = 2131887128;

    public static final int ThemeOverlay_Material3_MaterialAlertDialog = 2131887129;

    public static final int ThemeOverlay_Material3_MaterialAlertDialog_Centered = 2131887130;

    public static final int ThemeOverlay_Material3_MaterialCalendar = 2131887131;

    public static final int ThemeOverlay_Material3_MaterialCalendar_Fullscreen = 2131887132;

    public static final int ThemeOverlay_Material3_MaterialCalendar_HeaderCancelButton = 2131887133;

    public static final int ThemeOverlay_Material3_MaterialTimePicker = 2131887134;

    public static final int ThemeOverlay_Material3_MaterialTimePicker_Display_TextInputEditText = 2131887135;

    public static final int ThemeOverlay_Material3_NavigationView = 2131887136;

    public static final int ThemeOverlay_Material3_Snackbar = 2131887137;

    public static final int ThemeOverlay_Material3_TextInputEditText = 2131887138;

    public static final int ThemeOverlay_Material3_TextInputEditText_FilledBox = 2131887139;

    public static final int ThemeOverlay_Material3_TextInputEditText_FilledBox_Dense = 2131887140;

    public static final int ThemeOverlay_Material3_TextInputEditText_OutlinedBox = 2131887141;

    public static final int ThemeOverlay_Material3_TextInputEditText_OutlinedBox_Dense = 2131887142;

    public static final int ThemeOverlay_Material3_Toolbar_Surface = 2131887143;

    public static final int ThemeOverlay_MaterialAlertDialog_Material3_Title_Icon = 2131887144;

    public static final int ThemeOverlay_MaterialComponents = 2131887145;

    public static final int ThemeOverlay_MaterialComponents_ActionBar = 2131887146;

    public static final int ThemeOverlay_MaterialComponents_ActionBar_Primary = 2131887147;

    public static final int ThemeOverlay_MaterialComponents_ActionBar_Surface = 2131887148;

    public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView = 2131887149;

    public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox = 2131887150;

    public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 2131887151;

    public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox = 2131887152;

    public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 2131887153;

    public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Primary = 2131887154;

    public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Surface = 2131887155;

    public static final int ThemeOverlay_MaterialComponents_BottomSheetDialog = 2131887156;

    public static final int ThemeOverlay_MaterialComponents_Dark = 2131887157;

    public static final int ThemeOverlay_MaterialComponents_Dark_ActionBar = 2131887158;

    public static final int ThemeOverlay_MaterialComponents_DayNight_BottomSheetDialog = 2131887159;

    public static final int ThemeOverlay_MaterialComponents_Dialog = 2131887160;

    public static final int ThemeOverlay_MaterialComponents_Dialog_Alert = 2131887161;

    public static final int ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 2131887162;

    public static final int ThemeOverlay_MaterialComponents_Light = 2131887163;

    public static final int ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 2131887164;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131887165;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Centered = 2131887166;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date = 2131887167;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Calendar = 2131887168;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text = 2131887169;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text_Day = 2131887170;

    public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Spinner = 2131887171;

    public static final int ThemeOverlay_MaterialComponents_MaterialCalendar = 2131887172;

    public static final int ThemeOverlay_MaterialComponents_MaterialCalendar_Fullscreen = 2131887173;

    public static final int ThemeOverlay_MaterialComponents_TextInputEditText = 2131887174;

    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox = 2131887175;

    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131887176;

    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox = 2131887177;

    public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131887178;

    public static final int ThemeOverlay_MaterialComponents_TimePicker = 2131887179;

    public static final int ThemeOverlay_MaterialComponents_TimePicker_Display = 2131887180;

    public static final int ThemeOverlay_MaterialComponents_TimePicker_Display_TextInputEditText = 2131887181;

    public static final int ThemeOverlay_MaterialComponents_Toolbar_Popup_Primary = 2131887182;

    public static final int ThemeOverlay_MaterialComponents_Toolbar_Primary = 2131887183;

    public static final int ThemeOverlay_MaterialComponents_Toolbar_Surface = 2131887184;

    public static final int ThemeOverlayColorAccentRed = 2131887185;

    public static final int TitleTextStyle = 2131887186;

    public static final int TutorialTheme = 2131887187;

    public static final int ViewBookmarksEmptyStateBookmarkMessage = 2131887188;

    public static final int ViewBookmarksEmptyStateBookmarkTitle = 2131887189;

    public static final int ViewBookmarksEmptyStateBookmarkView = 2131887190;

    public static final int Widget_AppCompat_ActionBar = 2131887191;

    public static final int Widget_AppCompat_ActionBar_Solid = 2131887192;

    public static final int Widget_AppCompat_ActionBar_TabBar = 2131887193;

    public static final int Widget_AppCompat_ActionBar_TabText = 2131887194;

    public static final int Widget_AppCompat_ActionBar_TabView = 2131887195;

    public static final int Widget_AppCompat_ActionButton = 2131887196;

    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131887197;

    public static final int Widget_AppCompat_ActionButton_Overflow = 2131887198;

    public static final int Widget_AppCompat_ActionMode = 2131887199;

    public static final int Widget_AppCompat_ActivityChooserView = 2131887200;

    public static final int Widget_AppCompat_AutoCompleteTextView = 2131887201;

    public static final int Widget_AppCompat_Button = 2131887202;

    public static final int Widget_AppCompat_Button_Borderless = 2131887203;

    public static final int Widget_AppCompat_Button_Borderless_Colored = 2131887204;

    public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131887205;

    public static final int Widget_AppCompat_Button_Colored = 2131887206;

    public static final int Widget_AppCompat_Button_Small = 2131887207;

    public static final int Widget_AppCompat_ButtonBar = 2131887208;

    public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131887209;

    public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131887210;

    public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131887211;

    public static final int Widget_AppCompat_CompoundButton_Switch = 2131887212;

    public static final int Widget_AppCompat_DrawerArrowToggle = 2131887213;

    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131887214;

    public static final int Widget_AppCompat_EditText = 2131887215;

    public static final int Widget_AppCompat_ImageButton = 2131887216;

    public static final int Widget_AppCompat_Light_ActionBar = 2131887217;

    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131887218;

    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131887219;

    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131887220;

    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131887221;

    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131887222;

    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131887223;

    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131887224;

    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131887225;

    public static final int Widget_AppCompat_Light_ActionButton = 2131887226;

    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131887227;

    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131887228;

    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131887229;

    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131887230;

    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131887231;

    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131887232;

    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131887233;

    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131887234;

    public static final int Widget_AppCompat_Light_PopupMenu = 2131887235;

    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131887236;

    public static final int Widget_AppCompat_Light_SearchView = 2131887237;

    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131887238;

    public static final int Widget_AppCompat_ListMenuView = 2131887239;

    public static final int Widget_AppCompat_ListPopupWindow = 2131887240;

    public static final int Widget_AppCompat_ListView = 2131887241;

    public static final int Widget_AppCompat_ListView_DropDown = 2131887242;

    public static final int Widget_AppCompat_ListView_Menu = 2131887243;

    public static final int Widget_AppCompat_PopupMenu = 2131887244;

    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131887245;

    public static final int Widget_AppCompat_PopupWindow = 2131887246;

    public static final int Widget_AppCompat_ProgressBar = 2131887247;

    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131887248;

    public static final int Widget_AppCompat_RatingBar = 2131887249;

    public static final int Widget_AppCompat_RatingBar_Indicator = 2131887250;

    public static final int Widget_AppCompat_RatingBar_Small = 2131887251;

    public static final int Widget_AppCompat_SearchView = 2131887252;

    public static final int Widget_AppCompat_SearchView_ActionBar = 2131887253;

    public static final int Widget_AppCompat_SeekBar = 2131887254;

    public static final int Widget_AppCompat_SeekBar_Discrete = 2131887255;

    public static final int Widget_AppCompat_Spinner = 2131887256;

    public static final int Widget_AppCompat_Spinner_DropDown = 2131887257;

    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131887258;

    public static final int Widget_AppCompat_Spinner_Underlined = 2131887259;

    public static final int Widget_AppCompat_TextView = 2131887260;

    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131887261;

    public static final int Widget_AppCompat_Toolbar = 2131887262;

    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131887263;

    public static final int Widget_Compat_NotificationActionContainer = 2131887264;

    public static final int Widget_Compat_NotificationActionText = 2131887265;

    public static final int Widget_Design_AppBarLayout = 2131887266;

    public static final int Widget_Design_BottomNavigationView = 2131887267;

    public static final int Widget_Design_BottomSheet_Modal = 2131887268;

    public static final int Widget_Design_CollapsingToolbar = 2131887269;

    public static final int Widget_Design_FloatingActionButton = 2131887270;

    public static final int Widget_Design_NavigationView = 2131887271;

    public static final int Widget_Design_ScrimInsetsFrameLayout = 2131887272;

    public static final int Widget_Design_Snackbar = 2131887273;

    public static final int Widget_Design_TabLayout = 2131887274;

    public static final int Widget_Design_TextInputEditText = 2131887275;

    public static final int Widget_Design_TextInputLayout = 2131887276;

    public static final int Widget_Material3_ActionBar_Solid = 2131887277;

    public static final int Widget_Material3_ActionMode = 2131887278;

    public static final int Widget_Material3_AppBarLayout = 2131887279;

    public static final int Widget_Material3_AutoCompleteTextView_FilledBox = 2131887280;

    public static final int Widget_Material3_AutoCompleteTextView_FilledBox_Dense = 2131887281;

    public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox = 2131887282;

    public static final int Widget_Material3_AutoCompleteTextView_OutlinedBox_Dense = 2131887283;

    public static final int Widget_Material3_Badge = 2131887284;

    public static final int Widget_Material3_BottomAppBar = 2131887285;

    public static final int Widget_Material3_BottomNavigationView = 2131887286;

    public static final int Widget_Material3_BottomNavigationView_ActiveIndicator = 2131887287;

    public static final int Widget_Material3_BottomSheet = 2131887288;

    public static final int Widget_Material3_BottomSheet_Modal = 2131887289;

    public static final int Widget_Material3_Button = 2131887290;

    public static final int Widget_Material3_Button_ElevatedButton = 2131887291;

    public static final int Widget_Material3_Button_ElevatedButton_Icon = 2131887292;

    public static final int Widget_Material3_Button_Icon = 2131887293;

    public static final int Widget_Material3_Button_IconButton = 2131887294;

    public static final int Widget_Material3_Button_OutlinedButton = 2131887295;

    public static final int Widget_Material3_Button_OutlinedButton_Icon = 2131887296;

    public static final int Widget_Material3_Button_TextButton = 2131887297;

    public static final int Widget_Material3_Button_TextButton_Dialog = 2131887298;

    public static final int Widget_Material3_Button_TextButton_Dialog_Flush = 2131887299;

    public static final int Widget_Material3_Button_TextButton_Dialog_Icon = 2131887300;

    public static final int Widget_Material3_Button_TextButton_Icon = 2131887301;

    public static final int Widget_Material3_Button_TextButton_Snackbar = 2131887302;

    public static final int Widget_Material3_Button_TonalButton = 2131887303;

    public static final int Widget_Material3_Button_TonalButton_Icon = 2131887304;

    public static final int Widget_Material3_Button_UnelevatedButton = 2131887305;

    public static final int Widget_Material3_CardView_Elevated = 2131887306;

    public static final int Widget_Material3_CardView_Filled = 2131887307;

    public static final int Widget_Material3_CardView_Outlined = 2131887308;

    public static final int Widget_Material3_CheckedTextView = 2131887309;

    public static final int Widget_Material3_Chip_Assist = 2131887310;

    public static final int Widget_Material3_Chip_Assist_Elevated = 2131887311;

    public static final int Widget_Material3_Chip_Filter = 2131887312;

    public static final int Widget_Material3_Chip_Filter_Elevated = 2131887313;

    public static final int Widget_Material3_Chip_Input = 2131887314;

    public static final int Widget_Material3_Chip_Input_Elevated = 2131887315;

    public static final int Widget_Material3_Chip_Input_Icon = 2131887316;

    public static final int Widget_Material3_Chip_Input_Icon_Elevated = 2131887317;

    public static final int Widget_Material3_Chip_Suggestion = 2131887318;

    public static final int Widget_Material3_Chip_Suggestion_Elevated = 2131887319;

    public static final int Widget_Material3_ChipGroup = 2131887320;

    public static final int Widget_Material3_CircularProgressIndicator = 2131887321;

    public static final int Widget_Material3_CircularProgressIndicator_ExtraSmall = 2131887322;

    public static final int Widget_Material3_CircularProgressIndicator_Medium = 2131887323;

    public static final int Widget_Material3_CircularProgressIndicator_Small = 2131887324;

    public static final int Widget_Material3_CollapsingToolbar = 2131887325;

    public static final int Widget_Material3_CollapsingToolbar_Large = 2131887326;

    public static final int Widget_Material3_CollapsingToolbar_Medium = 2131887327;

    public static final int Widget_Material3_CompoundButton_CheckBox = 2131887328;

    public static final int Widget_Material3_CompoundButton_RadioButton = 2131887329;

    public static final int Widget_Material3_CompoundButton_Switch = 2131887330;

    public static final int Widget_Material3_DrawerLayout = 2131887331;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Primary = 2131887332;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Secondary = 2131887333;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Surface = 2131887334;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Icon_Tertiary = 2131887335;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Primary = 2131887336;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Secondary = 2131887337;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Surface = 2131887338;

    public static final int Widget_Material3_ExtendedFloatingActionButton_Tertiary = 2131887339;

    public static final int Widget_Material3_FloatingActionButton_Large_Primary = 2131887340;

    public static final int Widget_Material3_FloatingActionButton_Large_Secondary = 2131887341;

    public static final int Widget_Material3_FloatingActionButton_Large_Surface = 2131887342;

    public static final int Widget_Material3_FloatingActionButton_Large_Tertiary = 2131887343;

    public static final int Widget_Material3_FloatingActionButton_Primary = 2131887344;

    public static final int Widget_Material3_FloatingActionButton_Secondary = 2131887345;

    public static final int Widget_Material3_FloatingActionButton_Surface = 2131887346;

    public static final int Widget_Material3_FloatingActionButton_Tertiary = 2131887347;

    public static final int Widget_Material3_Light_ActionBar_Solid = 2131887348;

    public static final int Widget_Material3_LinearProgressIndicator = 2131887349;

    public static final int Widget_Material3_MaterialCalendar = 2131887350;

    public static final int Widget_Material3_MaterialCalendar_Day = 2131887351;

    public static final int Widget_Material3_MaterialCalendar_Day_Invalid = 2131887352;

    public static final int Widget_Material3_MaterialCalendar_Day_Selected = 2131887353;

    public static final int Widget_Material3_MaterialCalendar_Day_Today = 2131887354;

    public static final int Widget_Material3_MaterialCalendar_DayOfWeekLabel = 2131887355;

    public static final int Widget_Material3_MaterialCalendar_DayTextView = 2131887356;

    public static final int Widget_Material3_MaterialCalendar_Fullscreen = 2131887357;

    public static final int Widget_Material3_MaterialCalendar_HeaderCancelButton = 2131887358;

    public static final int Widget_Material3_MaterialCalendar_HeaderDivider = 2131887359;

    public static final int Widget_Material3_MaterialCalendar_HeaderLayout = 2131887360;

    public static final int Widget_Material3_MaterialCalendar_HeaderSelection = 2131887361;

    public static final int Widget_Material3_MaterialCalendar_HeaderSelection_Fullscreen = 2131887362;

    public static final int Widget_Material3_MaterialCalendar_HeaderTitle = 2131887363;

    public static final int Widget_Material3_MaterialCalendar_HeaderToggleButton = 2131887364;

    public static final int Widget_Material3_MaterialCalendar_Item = 2131887365;

    public static final int Widget_Material3_MaterialCalendar_MonthNavigationButton = 2131887366;

    public static final int Widget_Material3_MaterialCalendar_MonthTextView = 2131887367;

    public static final int Widget_Material3_MaterialCalendar_Year = 2131887368;

    public static final int Widget_Material3_MaterialCalendar_Year_Selected = 2131887369;

    public static final int Widget_Material3_MaterialCalendar_Year_Today = 2131887370;

    public static final int Widget_Material3_MaterialCalendar_YearNavigationButton = 2131887371;

    public static final int Widget_Material3_MaterialDivider = 2131887372;

    public static final int Widget_Material3_MaterialDivider_Heavy = 2131887373;

    public static final int Widget_Material3_MaterialTimePicker = 2131887374;

    public static final int Widget_Material3_MaterialTimePicker_Button = 2131887375;

    public static final int Widget_Material3_MaterialTimePicker_Clock = 2131887376;

    public static final int Widget_Material3_MaterialTimePicker_Display = 2131887377;

    public static final int Widget_Material3_MaterialTimePicker_Display_Divider = 2131887378;

    public static final int Widget_Material3_MaterialTimePicker_Display_HelperText = 2131887379;

    public static final int Widget_Material3_MaterialTimePicker_Display_TextInputEditText = 2131887380;

    public static final int Widget_Material3_MaterialTimePicker_Display_TextInputLayout = 2131887381;

    public static final int Widget_Material3_MaterialTimePicker_ImageButton = 2131887382;

    public static final int Widget_Material3_NavigationRailView = 2131887383;

    public static final int Widget_Material3_NavigationRailView_ActiveIndicator = 2131887384;

    public static final int Widget_Material3_NavigationView = 2131887385;

    public static final int Widget_Material3_PopupMenu = 2131887386;

    public static final int Widget_Material3_PopupMenu_ContextMenu = 2131887387;

    public static final int Widget_Material3_PopupMenu_ListPopupWindow = 2131887388;

    public static final int Widget_Material3_PopupMenu_Overflow = 2131887389;

    public static final int Widget_Material3_Slider = 2131887390;

    public static final int Widget_Material3_Snackbar = 2131887391;

    public static final int Widget_Material3_Snackbar_FullWidth = 2131887392;

    public static final int Widget_Material3_Snackbar_TextView = 2131887393;

    public static final int Widget_Material3_TabLayout = 2131887394;

    public static final int Widget_Material3_TabLayout_OnSurface = 2131887395;

    public static final int Widget_Material3_TabLayout_Secondary = 2131887396;

    public static final int Widget_Material3_TextInputEditText_FilledBox = 2131887397;

    public static final int Widget_Material3_TextInputEditText_FilledBox_Dense = 2131887398;

    public static final int Widget_Material3_TextInputEditText_OutlinedBox = 2131887399;

    public static final int Widget_Material3_TextInputEditText_OutlinedBox_Dense = 2131887400;

    public static final int Widget_Material3_TextInputLayout_FilledBox = 2131887401;

    public static final int Widget_Material3_TextInputLayout_FilledBox_Dense = 2131887402;

    public static final int Widget_Material3_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = 2131887403;

    public static final int Widget_Material3_TextInputLayout_FilledBox_ExposedDropdownMenu = 2131887404;

    public static final int Widget_Material3_TextInputLayout_OutlinedBox = 2131887405;

    public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense = 2131887406;

    public static final int Widget_Material3_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = 2131887407;

    public static final int Widget_Material3_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 2131887408;

    public static final int Widget_Material3_Toolbar = 2131887409;

    public static final int Widget_Material3_Toolbar_OnSurface = 2131887410;

    public static final int Widget_Material3_Toolbar_Surface = 2131887411;

    public static final int Widget_Material3_Tooltip = 2131887412;

    public static final int Widget_MaterialComponents_ActionBar_Primary = 2131887413;

    public static final int Widget_MaterialComponents_ActionBar_PrimarySurface = 2131887414;

    public static final int Widget_MaterialComponents_ActionBar_Solid = 2131887415;

    public static final int Widget_MaterialComponents_ActionBar_Surface = 2131887416;

    public static final int Widget_MaterialComponents_ActionMode = 2131887417;

    public static final int Widget_MaterialComponents_AppBarLayout_Primary = 2131887418;

    public static final int Widget_MaterialComponents_AppBarLayout_PrimarySurface = 2131887419;

    public static final int Widget_MaterialComponents_AppBarLayout_Surface = 2131887420;

    public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox = 2131887421;

    public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 2131887422;

    public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox = 2131887423;

    public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 2131887424;

    public static final int Widget_MaterialComponents_Badge = 2131887425;

    public static final int Widget_MaterialComponents_BottomAppBar = 2131887426;

    public static final int Widget_MaterialComponents_BottomAppBar_Colored = 2131887427;

    public static final int Widget_MaterialComponents_BottomAppBar_PrimarySurface = 2131887428;

    public static final int Widget_MaterialComponents_BottomNavigationView = 2131887429;

    public static final int Widget_MaterialComponents_BottomNavigationView_Colored = 2131887430;

    public static final int Widget_MaterialComponents_BottomNavigationView_PrimarySurface = 2131887431;

    public static final int Widget_MaterialComponents_BottomSheet = 2131887432;

    public static final int Widget_MaterialComponents_BottomSheet_Modal = 2131887433;

    public static final int Widget_MaterialComponents_Button = 2131887434;

    public static final int Widget_MaterialComponents_Button_Icon = 2131887435;

    public static final int Widget_MaterialComponents_Button_OutlinedButton = 2131887436;

    public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon = 2131887437;

    public static final int Widget_MaterialComponents_Button_TextButton = 2131887438;

    public static final int Widget_MaterialComponents_Button_TextButton_Dialog = 2131887439;

    public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Flush = 2131887440;

    public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 2131887441;

    public static final int Widget_MaterialComponents_Button_TextButton_Icon = 2131887442;

    public static final int Widget_MaterialComponents_Button_TextButton_Snackbar = 2131887443;

    public static final int Widget_MaterialComponents_Button_UnelevatedButton = 2131887444;

    public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 2131887445;

    public static final int Widget_MaterialComponents_CardView = 2131887446;

    public static final int Widget_MaterialComponents_CheckedTextView = 2131887447;

    public static final int Widget_MaterialComponents_Chip_Action = 2131887448;

    public static final int Widget_MaterialComponents_Chip_Choice = 2131887449;

    public static final int Widget_MaterialComponents_Chip_Entry = 2131887450;

    public static final int Widget_MaterialComponents_Chip_Filter = 2131887451;

    public static final int Widget_MaterialComponents_ChipGroup = 2131887452;

    public static final int Widget_MaterialComponents_CircularProgressIndicator = 2131887453;

    public static final int Widget_MaterialComponents_CircularProgressIndicator_ExtraSmall = 2131887454;

    public static final int Widget_MaterialComponents_CircularProgressIndicator_Medium = 2131887455;

    public static final int Widget_MaterialComponents_CircularProgressIndicator_Small = 2131887456;

    public static final int Widget_MaterialComponents_CollapsingToolbar = 2131887457;

    public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 2131887458;

    public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 2131887459;

    public static final int Widget_MaterialComponents_CompoundButton_Switch = 2131887460;

    public static final int Widget_MaterialComponents_ExtendedFloatingActionButton = 2131887461;

    public static final int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon = 2131887462;

    public static final int Widget_MaterialComponents_FloatingActionButton = 2131887463;

    public static final int Widget_MaterialComponents_Light_ActionBar_Solid = 2131887464;

    public static final int Widget_MaterialComponents_LinearProgressIndicator = 2131887465;

    public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131887466;

    public static final int Widget_MaterialComponents_MaterialCalendar = 2131887467;

    public static final int Widget_MaterialComponents_MaterialCalendar_Day = 2131887468;

    public static final int Widget_MaterialComponents_MaterialCalendar_Day_Invalid = 2131887469;

    public static final int Widget_MaterialComponents_MaterialCalendar_Day_Selected = 2131887470;

    public static final int Widget_MaterialComponents_MaterialCalendar_Day_Today = 2131887471;

    public static final int Widget_MaterialComponents_MaterialCalendar_DayOfWeekLabel = 2131887472;

    public static final int Widget_MaterialComponents_MaterialCalendar_DayTextView = 2131887473;

    public static final int Widget_MaterialComponents_MaterialCalendar_Fullscreen = 2131887474;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderCancelButton = 2131887475;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderConfirmButton = 2131887476;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderDivider = 2131887477;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderLayout = 2131887478;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection = 2131887479;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection_Fullscreen = 2131887480;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderTitle = 2131887481;

    public static final int Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton = 2131887482;

    public static final int Widget_MaterialComponents_MaterialCalendar_Item = 2131887483;

    public static final int Widget_MaterialComponents_MaterialCalendar_MonthNavigationButton = 2131887484;

    public static final int Widget_MaterialComponents_MaterialCalendar_MonthTextView = 2131887485;

    public static final int Widget_MaterialComponents_MaterialCalendar_Year = 2131887486;

    public static final int Widget_MaterialComponents_MaterialCalendar_Year_Selected = 2131887487;

    public static final int Widget_MaterialComponents_MaterialCalendar_Year_Today = 2131887488;

    public static final int Widget_MaterialComponents_MaterialCalendar_YearNavigationButton = 2131887489;

    public static final int Widget_MaterialComponents_MaterialDivider = 2131887490;

    public static final int Widget_MaterialComponents_NavigationRailView = 2131887491;

    public static final int Widget_MaterialComponents_NavigationRailView_Colored = 2131887492;

    public static final int Widget_MaterialComponents_NavigationRailView_Colored_Compact = 2131887493;

    public static final int Widget_MaterialComponents_NavigationRailView_Compact = 2131887494;

    public static final int Widget_MaterialComponents_NavigationRailView_PrimarySurface = 2131887495;

    public static final int Widget_MaterialComponents_NavigationView = 2131887496;

    public static final int Widget_MaterialComponents_PopupMenu = 2131887497;

    public static final int Widget_MaterialComponents_PopupMenu_ContextMenu = 2131887498;

    public static final int Widget_MaterialComponents_PopupMenu_ListPopupWindow = 2131887499;

    public static final int Widget_MaterialComponents_PopupMenu_Overflow = 2131887500;

    public static final int Widget_MaterialComponents_ProgressIndicator = 2131887501;

    public static final int Widget_MaterialComponents_ShapeableImageView = 2131887502;

    public static final int Widget_MaterialComponents_Slider = 2131887503;

    public static final int Widget_MaterialComponents_Snackbar = 2131887504;

    public static final int Widget_MaterialComponents_Snackbar_FullWidth = 2131887505;

    public static final int Widget_MaterialComponents_Snackbar_TextView = 2131887506;

    public static final int Widget_MaterialComponents_TabLayout = 2131887507;

    public static final int Widget_MaterialComponents_TabLayout_Colored = 2131887508;

    public static final int Widget_MaterialComponents_TabLayout_PrimarySurface = 2131887509;

    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = 2131887510;

    public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131887511;

    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 2131887512;

    public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131887513;

    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = 2131887514;

    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = 2131887515;

    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = 2131887516;

    public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu = 2131887517;

    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 2131887518;

    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = 2131887519;

    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = 2131887520;

    public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 2131887521;

    public static final int Widget_MaterialComponents_TextView = 2131887522;

    public static final int Widget_MaterialComponents_TimePicker = 2131887523;

    public static final int Widget_MaterialComponents_TimePicker_Button = 2131887524;

    public static final int Widget_MaterialComponents_TimePicker_Clock = 2131887525;

    public static final int Widget_MaterialComponents_TimePicker_Display = 2131887526;

    public static final int Widget_MaterialComponents_TimePicker_Display_Divider = 2131887527;

    public static final int Widget_MaterialComponents_TimePicker_Display_HelperText = 2131887528;

    public static final int Widget_MaterialComponents_TimePicker_Display_TextInputEditText = 2131887529;

    public static final int Widget_MaterialComponents_TimePicker_Display_TextInputLayout = 2131887530;

    public static final int Widget_MaterialComponents_TimePicker_ImageButton = 2131887531;

    public static final int Widget_MaterialComponents_TimePicker_ImageButton_ShapeAppearance = 2131887532;

    public static final int Widget_MaterialComponents_Toolbar = 2131887533;

    public static final int Widget_MaterialComponents_Toolbar_Primary = 2131887534;

    public static final int Widget_MaterialComponents_Toolbar_PrimarySurface = 2131887535;

    public static final int Widget_MaterialComponents_Toolbar_Surface = 2131887536;

    public static final int Widget_MaterialComponents_Tooltip = 2131887537;

    public static final int Widget_Support_CoordinatorLayout = 2131887538;

    public static final int Widget600dpButtonStyle = 2131887539;

    public static final int Widget800dpButtonStyle = 2131887540;

    public static final int WidgetButtonStyle = 2131887541;

    public static final int YNTTheme = 2131887542;

    /**
     * about_item_style is 2131887543 and cnp_button_style is 2131887545, so this class also skips
     * 2131887544. The ids here do not form a dense range from the first value to the last.
     */
    public static final int about_item_style = 2131887543;

    public static final int cnp_button_style = 2131887545;

    public static final int cnp_clearall_button_style = 2131887546;

    public static final int cnp_content_list_item_number_style = 2131887547;

    public static final int cnp_content_list_item_text_style = 2131887548;

    public static final int cnp_header_button_style = 2131887549;

    public static final int cnp_header_divider_style = 2131887550;

    public static final int cnp_highlight_text_style = 2131887551;

    public static final int cnp_horizontal_divider_style = 2131887552;

    public static final int cnp_horizontal_divider_style_new = 2131887553;

    public static final int cnp_list_item_basic_style = 2131887554;

    public static final int cnp_list_item_style = 2131887555;

    public static final int cnp_list_item_text_style = 2131887556;

    public static final int cnp_list_item_text_title_style = 2131887557;

    public static final int cnp_page_number_style = 2131887558;

    public static final int cnp_title_text_style = 2131887559;

    public static final int container_base = 2131887560;

    public static final int default_button_text = 2131887561;

    public static final int default_edit_text = 2131887562;

    public static final int default_image_button = 2131887563;

    public static final int default_reader_text = 2131887564;

    public static final int default_window = 2131887565;

    public static final int dictionary_lookup_title_header = 2131887566;

    public static final int dl_list_item_style = 2131887567;

    public static final int epd_oobe_login_title = 2131887568;

    public static final int format_switch_button_style = 2131887569;

    public static final int hl_action_button_style = 2131887570;

    public static final int legal_blurb = 2131887571;

    public static final int legal_footer_link = 2131887572;

    public static final int nook_imgage_button = 2131887573;

    public static final int oobe_age_spinner_background = 2131887574;

    public static final int oobe_body = 2131887575;

    public static final int oobe_body2_bold = 2131887576;

    public static final int oobe_body3 = 2131887577;

    public static final int oobe_body_base = 2131887578;

    public static final int oobe_container_llv = 2131887579;

    public static final int oobe_container_llv_action_bar = 2131887580;

    public static final int oobe_container_llv_dialog = 2131887581;

    public static final int oobe_container_llv_logo = 2131887582;

    public static final int oobe_container_llv_search_view = 2131887583;

    public static final int oobe_title = 2131887584;

    public static final int oobe_title_base = 2131887585;

    public static final int oobe_title_simple = 2131887586;

    public static final int oobe_title_underlined = 2131887587;

    public static final int oobe_title_underlined_base = 2131887588;

    public static final int oobe_title_underlined_dialog = 2131887589;

    public static final int passcodeKeyButton = 2131887590;

    public static final int pdf_scrubber_pageno_text_style = 2131887591;

    public static final int pdf_scrubber_text_style = 2131887592;

    public static final int popupStyle = 2131887593;

    public static final int popupStyleDrp = 2131887594;

    public static final int popup_item = 2131887595;

    public static final int popup_item_normal = 2131887596;

    public static final int popup_item_top = 2131887597;

    public static final int profile_oobe_title = 2131887598;

    public static final int qr_text_size_dlg_style = 2131887599;

    public static final int qr_ts_text_style = 2131887600;

    public static final int qsStyle_field = 2131887601;

    public static final int qsStyle_field_credit_card = 2131887602;

    public static final int qsStyle_field_email = 2131887603;

    public static final int qsStyle_field_gc = 2131887604;

    public static final int qsStyle_field_initial_caps = 2131887605;

    public static final int qsStyle_field_password = 2131887606;

    public static final int readerHorizontalProgressBar = 2131887607;

    public static final int settings_container_llv = 2131887608;

    public static final int spinner_item_plus_spinner_background = 2131887609;

    public static final int submitButtonStyle = 2131887610;

    public static final int text_basic_medium = 2131887611;

    public static final int text_settings_font_item = 2131887612;

    public static final int text_settings_font_item_label = 2131887613;

    public static final int text_settings_fontsize_item = 2131887614;

    public static final int title_header = 2131887615;

    public static final int ts_font_family_selector_button_style = 2131887616;

    public static final int ts_item_theme_image_style = 2131887617;

    public static final int ts_publisher_default_style = 2131887618;

    public static final int ts_text_button_style = 2131887619;

    public static final int ts_text_style = 2131887620;

    public static final int ts_tip_text_style = 2131887621;

    public static final int tv_cc = 2131887622;

    public static final int tv_system = 2131887623;

    public static final int zoom_bubble_style = 2131887624;

    /**
     * zxing_CaptureTheme closes the declarations with 2131887625, the largest value in the class.
     */
    public static final int zxing_CaptureTheme = 2131887625;

    /**
     * Java requires each of the six blank static finals above to be definitely assigned exactly
     * once before this initializer finishes. Deleting one of these assignments or adding a second
     * one breaks compilation. The block runs once, when the class is first initialized, and only
     * these six fields depend on it; the literal fields are constant variables and already hold
     * their values.
     */
    static
    {
        // 2131886101 places AppBottomSheetDialogTheme between AppBaseTheme at 2131886100 and
        // AppCompatActivityDialogTitle at 2131886102, so that stretch of ids stays one apart.
        AppBottomSheetDialogTheme = 2131886101;
        // EditTextErrorHintStyle gets 2131886430, one above EditNoteDialogTheme (2131886429).
        EditTextErrorHintStyle = 2131886430;
        // EditTextErrorStyle gets 2131886431, one below EditTextHintStyle (2131886432). The order
        // of these assignments does not matter, because no statement in the block reads another
        // field.
        EditTextErrorStyle = 2131886431;
        // 2131887060 lies between Theme_Nook_V5_Dialog_Activity_NoTouchOutside at 2131887059 and
        // Theme_Nook_V5_Dialog_LRPDialog at 2131887061.
        Theme_Nook_V5_Dialog_DownloadFailure = 2131887060;
        // 2131887065 comes right after Theme_Nook_V5_Dialog_SupportListSelection at 2131887064.
        Theme_Nook_V5_Dialog_Translucent = 2131887065;
        // 2131887066 comes right before Theme_Nook_V5_EditableDialog at 2131887067, filling the
        // second of the two values that Theme_Nook_V5_Dialog_Translucent began.
        Theme_Nook_V5_Dialog_WithMinSize = 2131887066;
    }

}
