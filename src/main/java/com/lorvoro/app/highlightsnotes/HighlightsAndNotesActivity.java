/*
 * Reports a HIGHLIGHTS module launch to analytics before the inherited redirect runs.
 */
package com.lorvoro.app.highlightsnotes;

import com.bn.nook.app.RedirectActivity;
import com.lorvoro.usage.AnalyticsManager;

public class HighlightsAndNotesActivity extends RedirectActivity {

  @Override
  protected void onPreRedirect() {
    AnalyticsManager.reportModuleLaunched("HIGHLIGHTS");
  }

}
