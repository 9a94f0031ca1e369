package app.resources;

/** Ids of the layout resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class LayoutIds {
    public static final int javascript_dialog_alert = 0x7f0c0096;
    public static final int javascript_dialog_confirm = 0x7f0c0097;
    public static final int javascript_dialog_prompt = 0x7f0c0098;
    public static final int s_credit_card_add0 = 0x7f0c0146;
    public static final int shelf_manage_content_header_item = 0x7f0c016a;
    public static final int terms_viewer = 0x7f0c0189;
    public static final int terms_viewer_faq = 0x7f0c018a;
}
