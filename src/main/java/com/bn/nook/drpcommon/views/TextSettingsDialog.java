/*
 * Popup dialog that inflates the text settings layout and binds its TextSettingsView to the reader
 * settings and font list in DRP format. Settings move in and out as Bundles, and each show
 * refreshes the view first.
 */
package com.bn.nook.drpcommon.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.reader.listener.ReaderSettings;
import app.reader.tips.PopupDialog;
import app.reader.FontInfo;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;

import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.reader.lib.ui.TextSettingsView;

import java.util.List;

/**
 * Popup dialog hosting a TextSettingsView configured for DRP content.
 */
public class TextSettingsDialog extends PopupDialog {

	private TextSettingsView settingsView;
	
	public TextSettingsDialog(DRPCommonActivity context, ReaderSettings settings, List<FontInfo> fontEntryList) {
		super(context);
		
		LayoutInflater inflater = context.getLayoutInflater();
		setContentView(inflater.inflate(LayoutIds.text_settings, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// configure the settings view
		settingsView = (TextSettingsView)findViewById(ResourceIds.text_settings_view);
		// If the layout has no such view, every method below skips it and getSettings returns
		// null.
		if (settingsView != null) {
			settingsView.bind(TextSettingsView.BookFormat.DRP, settings, fontEntryList);
			// The view's close button dismisses this dialog.
			settingsView.setOnCloseButtonClickListener(() -> onCloseClicked());
		}
	}
	
	private void onCloseClicked() {
		dismiss();
	}
	
	@Override
	protected boolean usesActionBarOffset() {
		return false;
	}
	
	/** Returns settings from the embedded settings view as a Bundle. */
	public Bundle getSettings() {
		return settingsView != null ? settingsView.getSettings() : null;
	}

	public void setSettings(Bundle bundle) {
		if (settingsView != null) settingsView.restoreSettings(bundle);
	}
	
	@Override
	public void show() {
		// Refreshing before super.show lets the view reflect the current settings when it appears.
		if (settingsView != null) settingsView.updateAllSettings();
		super.show();
	}
}
