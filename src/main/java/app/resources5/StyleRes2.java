package app.resources5;

/** Ids of the style resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class StyleRes2 {
    public static final int PopOverV5BottomArrowAnim = 0x7f1201e3;
    public static final int PopOverV5LeftArrowAnim = 0x7f1201e4;
    public static final int PopOverV5RightArrowAnim = 0x7f1201e5;
    public static final int PopOverV5TopArrowAnim = 0x7f1201e6;
    public static final int PopOver_Animation = 0x7f1201db;
    public static final int PopOver_TextAppearance_Title = 0x7f1201df;
    public static final int Style_Nook_V5_ProgressDialog = 0x7f120284;
    public static final int Theme_Nook_Paper_Dialog = 0x7f1203c3;
    public static final int Theme_Nook_V5_Dialog = 0x7f1203d1;
}
