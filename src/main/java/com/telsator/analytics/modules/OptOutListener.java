/*
 * Dialog button handler that stores the opted-out flag as true in the module's shared preferences,
 * commits it, then calls forceOnline on the module's s.
 */
package com.telsator.analytics.modules;

import android.content.DialogInterface;

final class OptOutListener implements DialogInterface.OnClickListener {
	
	private OmnitureAnalyticsModule module;
	
	OptOutListener(OmnitureAnalyticsModule module) {
		this.module = module;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {		
		module.sharedPrefs.edit().putBoolean("isOptedOut", true).commit();
		module.s.forceOnline();
	}
}
