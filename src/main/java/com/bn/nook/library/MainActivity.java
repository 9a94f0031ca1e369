/*
 * Reports a "LIBRARY" module launch to analytics from the onPreRedirect hook it overrides on the
 * inherited redirect activity.
 */
package com.bn.nook.library;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class MainActivity extends RedirectActivity {
    @Override
    protected void onPreRedirect() {
        AnalyticsManager.reportModuleLaunched("LIBRARY");
    }
}
