package com.bn.nook.shop;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class WebStorefrontActivity extends RedirectActivity {
    @Override
    protected void onPreRedirect() {
        // Report that we shop module has been selected
        AnalyticsManager.reportModuleLaunched("SHOP");
    }
}
