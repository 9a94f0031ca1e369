/*
 * An EditText that, when EpdUtils is enabled at construction, swaps in the
 * EpdResources.epd_edittext background and installs a text-selection callback. It routes
 * invalidation through EpdUtils.invalidateView with its stored waveform only while the view is
 * shown.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.display.EpdResources;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdEditText extends EditText implements EpdViewInterface {
	public EpdEditText(Context context) {
		super(context);
		init();
	}

	public EpdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EpdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EpdEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private int mWaveForm;

	private void init() {
		// Checked once at construction, so enabling EpdUtils later does not apply the background
		// or the selection callback.
		if (EpdUtils.isEnabled()) {
			setBackgroundResource(EpdResources.epd_edittext);
			// Only reached when enabled, but the field's Java default is also 0, so the code is
			// the same either way.
			setDefaultWaveform();

			setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					// Returning false leaves every menu item to its normal handling.
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					if (menu != null) {
						// Hide the "share" entry from the text selection menu
						menu.removeItem(android.R.id.shareText);
					}
					// Returning true lets the selection mode start with the trimmed menu.
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {

				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return true;
				}
			});
		}
	}

	@Override
	public void invalidate() {
		// isShown() is false if this view or any ancestor is not visible or not attached, so
		// hidden fields fall back to standard invalidation.
		if (EpdUtils.isEnabled() && isShown()) {
			EpdUtils.invalidateView(this, mWaveForm);
		} else {
			super.invalidate();
		}
	}

	@Override
	public void setDefaultWaveform() {
		mWaveForm = 0;
	}

	@Override
	public void setWaveform(int p_mode) {
		mWaveForm = p_mode;
	}

	@Override
	public View toView() {
		return this;
	}
}
