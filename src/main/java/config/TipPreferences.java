package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which first-use tips of the page reader are still to be shown. The zoom and right-to-left tips
 * are kept per publication, the pure-reading and article-swipe tips once for all; each shows
 * until it is turned off.
 */
public class TipPreferences {
    private static final String FILE = "drp_tips";

    private final SharedPreferences prefs;

    public TipPreferences(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean shouldShowZoomTip(String ean) {
        return prefs.getBoolean("zoom_" + ean, true);
    }

    public void setShowZoomTip(boolean show, String ean) {
        prefs.edit().putBoolean("zoom_" + ean, show).apply();
    }

    public boolean shouldShowRtlTip(String ean) {
        return prefs.getBoolean("rtl_" + ean, true);
    }

    public void setShowRtlTip(boolean show, String ean) {
        prefs.edit().putBoolean("rtl_" + ean, show).apply();
    }

    public boolean shouldShowPureReadingTip() {
        return prefs.getBoolean("pure_reading", true);
    }

    public void setShowPureReadingTip(boolean show) {
        prefs.edit().putBoolean("pure_reading", show).apply();
    }

    public boolean shouldShowArticleSwipeTip() {
        return prefs.getBoolean("article_swipe", true);
    }

    public void setShowArticleSwipeTip(boolean show) {
        prefs.edit().putBoolean("article_swipe", show).apply();
    }
}
