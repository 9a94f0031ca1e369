/*
 * Redirect activity that reports a "SEARCH" module launch to analytics in its pre-redirect hook.
 */
package com.lorvoro.quicksearchbox;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class SearchActivity extends RedirectActivity {

	@Override
	protected void onPreRedirect() {
		AnalyticsManager.reportModuleLaunched("SEARCH");
	}
}
