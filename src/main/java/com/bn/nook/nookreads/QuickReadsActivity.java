/*
 * Redirect activity that returns its metadata values only while ActivityHooks reports hooks
 * enabled for it, and null otherwise. It reports a "READOUTS" module launch to analytics in the
 * pre-redirect step.
 */
package com.bn.nook.nookreads;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

import hooks.ActivityHooks;

public class QuickReadsActivity extends RedirectActivity {

    @Override // com.bn.nook.app.RedirectActivity
    protected String getMetaDataValue(String key) {
        if (ActivityHooks.isEnabled(this)) {
            return super.getMetaDataValue(key);
        }
        return null;
    }

    @Override // com.bn.nook.app.RedirectActivity
    protected void onPreRedirect() {
        AnalyticsManager.reportModuleLaunched("READOUTS");
    }
}
