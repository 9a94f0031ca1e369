package com.bn.nook.widget;

/** Resource ids that the code reads through this class, grouped by type; public.xml pins each to its number. */
public abstract class ResourceIds {
    public static final class Dimens {
        public static final int epd_horizontal_list_view_first_page_margin = 0x7f07019c;
    }
}
