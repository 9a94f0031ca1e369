/*
 * Reports a LIBRARY module launch to analytics in the pre-redirect hook, then redirects as
 * inherited.
 */
package com.lorvoro.app;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class NookHomeActivity
  extends RedirectActivity
{
  @Override
  protected void onPreRedirect()
  {
    AnalyticsManager.reportModuleLaunched("LIBRARY");
  }
}
