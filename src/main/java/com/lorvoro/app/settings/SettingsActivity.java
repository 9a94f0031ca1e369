/*
 * A redirect activity like ProfileV5Activity that reports "SETTINGS" as the launched module in its
 * pre-redirect hook.
 */
package com.lorvoro.app.settings;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class SettingsActivity extends RedirectActivity {
    @Override
    protected void onPreRedirect(){
        // report the module launched
        AnalyticsManager.reportModuleLaunched("SETTINGS");
    }
}
