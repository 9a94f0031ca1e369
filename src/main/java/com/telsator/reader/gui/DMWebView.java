package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;

/** The web view of web page objects and web links, set up from the reader's settings. */
public class DMWebView extends WebView {

    public DMWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Zoom follows the WEBLINK_ZOOM setting. */
    public void setSettingsHub(final DMSettingsLoader settings) {
        final boolean zoom = DMSettingsLoader.getBoolean(SettingKeys.WEBLINK_ZOOM);
        getSettings().setSupportZoom(zoom);
        getSettings().setBuiltInZoomControls(zoom);
        getSettings().setDisplayZoomControls(false);
    }

    /** Fitting to the screen shows the whole page width at first. */
    public void setFitToScreen(final boolean fitToScreen) {
        getSettings().setLoadWithOverviewMode(fitToScreen);
        getSettings().setUseWideViewPort(fitToScreen);
    }
}
