package appres;

/** Ids of the string resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class AppStringResources {
    public static final int nook_app_feedback_bugs = 0x7f11079e;
}
