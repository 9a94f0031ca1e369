/*
 * Pop-up dialog that inflates the text settings layout, finds its TextSettingsView and binds it to
 * EPUB settings backed by the add-on host. Most public methods pass through to that view and do
 * nothing, or return null, when the layout has no such view. show brings the view up to date
 * before the dialog appears, and the view's close button dismisses the dialog.
 */
package com.bn.nook.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.reader.tips.PopupDialog;
import app.resources3.Dimensions;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import com.bn.nook.reader.lib.ui.TextSettingsView;
import com.bn.nook.util.DeviceUtils;

import addons.AddOnManager;

import reader.content.ReaderTextSettings;
import reader.theme.ReaderCommonUIUtils;

public class TextSettingsDialog extends PopupDialog {
   private AddOnManager host;
   private TextSettingsView settingsView;

   public TextSettingsDialog(Context context, AddOnManager host) {
      super(context);
      this.host = host;
      View settings = host.getActivity().getLayoutInflater().inflate(LayoutRes2.text_settings, null);
      // In multi-window on a phone the height is fixed to a dimension instead.
      int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

      // context is cast to Activity here, so the dialog must be built with an Activity context.
      if (DeviceUtils.isInAndroidMultiWindow((Activity) context) && DeviceUtils.isPhone()) {
         viewHeight = context.getResources().getDimensionPixelSize(Dimensions.reader_split_screen_addon_dialog_height);
      }

      this.setContentView(settings, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight));
      // Looked up after setContentView, since the view can only be found once the content is set.
      this.settingsView = (TextSettingsView)this.findViewById(ResourceIds.text_settings_view);
      if (this.settingsView != null) {
         // The font list is ALL_FONTS while the host activity reports a pending restore, and
         // SYSTEM_FONTS otherwise.
         this.settingsView.bind(TextSettingsView.BookFormat.EPUB, new ReaderTextSettings(this.host), this.host.getActivity().isRestorePendingSet() ? ReaderCommonUIUtils.ALL_FONTS : ReaderCommonUIUtils.SYSTEM_FONTS);
      }

      if (this.settingsView != null) {
         this.settingsView.setOnCloseButtonClickListener(() -> TextSettingsDialog.this.dismissDialog());
      }

   }

   private void dismissDialog() {
      this.dismiss();
   }

   @Override
   protected boolean usesActionBarOffset() {
      return true;
   }

   public void resetSettings() {
      this.settingsView.recycle();
   }

   public Bundle getSettings() {
      // Returns null when the layout has no settings view.
      return this.settingsView != null ? this.settingsView.getSettings() : null;
   }

   public void commitSettings() {
      if (this.settingsView != null) {
         this.settingsView.refreshFontFamilies();
      }

   }

   public void restoreSettings(Bundle state) {
      if (this.settingsView != null) {
         this.settingsView.restoreSettings(state);
      }

   }

   @Override
   public void show() {
      if (this.settingsView != null) {
         // Refreshed on every show, so the view reflects the current settings before it is
         // displayed.
         this.settingsView.updateAllSettings();
      }

      super.show();
   }
}
