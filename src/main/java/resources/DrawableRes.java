package resources;

/** Ids of the drawable resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class DrawableRes {
    public static final int ic_product_audiobook = 0x7f0800b0;
    public static final int ic_product_audiobook_new = 0x7f0800b1;
    public static final int ic_product_ebook_new = 0x7f0800b5;
    public static final int pv_grid_press_state = 0x7f0800fb;
    public static final int pv_list_background_press_state = 0x7f0800fc;
    public static final int rounded_progress_bar_green = 0x7f080108;
}
