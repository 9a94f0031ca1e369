package app.resources5;

/** Ids of the style resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class StyleRes {
    public static final int Theme_Nook_Paper_Translucent = 0x7f1203c7;
}
