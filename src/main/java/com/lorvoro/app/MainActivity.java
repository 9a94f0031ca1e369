/*
 * Picks a launch path from provisioning state: restarts the application with a final true when the
 * provisioned key is missing, redirects to "target" when provisioned, otherwise restarts with
 * false.
 */
package com.lorvoro.app;

import com.bn.nook.app.RedirectActivity;
import com.bn.nook.util.NookSystemUtils;

public class MainActivity
  extends RedirectActivity
{
  @Override
  protected void redirectIfNeeded()
  {
    if (!NookSystemUtils.hasDeviceProvisionedKey(this)) {
      NookSystemUtils.restartApplication(this, this, false, true);
    } else if (NookSystemUtils.isDeviceProvisioned(this)) {
      redirectToTarget("target");
    } else {
      NookSystemUtils.restartApplication(this, this, false, false);
    }
  }
}
