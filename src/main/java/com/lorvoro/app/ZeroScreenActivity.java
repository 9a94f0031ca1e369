/*
 * Sends a launch to the default library screen on a provisioned device, or restarts the
 * application otherwise, and finishes right away in both cases.
 */
package com.lorvoro.app;

import android.app.Activity;
import android.os.Bundle;

import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.CommonLaunchUtils;

public class ZeroScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (NookSystemUtils.isDeviceProvisioned(this)) {
			CommonLaunchUtils.openLibraryDefault(this);
		} else {
			NookSystemUtils.restartApplication(this, null, false, false);
		}

		finish();
	}
}
