/*
 * Reports a launch of the SEARCH module to analytics from the redirect activity's onPreRedirect
 * hook.
 */
package com.lorvoro.lib.search

import com.bn.nook.app.RedirectActivity
import com.lorvoro.usage.AnalyticsManager

class SearchRedirectActivity : RedirectActivity() {

    override fun onPreRedirect() {
        AnalyticsManager.reportModuleLaunched("SEARCH")
    }
}
