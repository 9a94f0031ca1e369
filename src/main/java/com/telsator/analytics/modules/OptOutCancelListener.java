/*
 * Dialog button handler that records in the module's shared preferences that the user is not opted
 * out, commits the change synchronously, then calls the module's cancel.
 */
package com.telsator.analytics.modules;

import android.content.DialogInterface;

final class OptOutCancelListener implements DialogInterface.OnClickListener {
	
	private OmnitureAnalyticsModule module;
		
	OptOutCancelListener(OmnitureAnalyticsModule module) {
		this.module = module;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {		
		module.sharedPrefs.edit().putBoolean("isOptedOut", false).commit();
		module.cancel();
	}
}
