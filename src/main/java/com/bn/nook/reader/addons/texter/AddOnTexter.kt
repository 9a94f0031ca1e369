/*
 * Shows a text settings dialog as a reader add-on that also listens for two broadcast actions.
 * Messages 2 and 28 register the receiver, and 24 unregisters it and discards the dialog. Message
 * 25 rechecks the width resource, and 0, 7, 20 and 21 hide the dialog. The dialog is built lazily,
 * and dialogShowing records its visibility; openTexter, hide, the cancel listener and
 * unregisterReceiver each update that flag.
 */
package com.bn.nook.reader.addons.texter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import androidx.annotation.MainThread
import app.resources3.BoolResources
import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.ui.TextSettingsDialog
import com.bn.nook.util.IntentUtils
import addon.ReaderAddOn
import addons.AddOnManager

class AddOnTexter(private val manager: AddOnManager) :
    BroadcastReceiver(),
    ReaderAddOn {

    /**
     * Null until the first open or a width change; it is set back to null on unregister.
     */
    private var dialog: TextSettingsDialog? = null
    private var dialogShowing = false
    /**
     * Holds the last width value seen, so applyWidthSetting acts only when the resource value
     * differs from it.
     */
    private var matchParentWidth =
        manager.readerActivity.getResources().getBoolean(BoolResources.text_settings_match_parent_width)

    @MainThread
    private fun createDialog() {
        val d = TextSettingsDialog(manager.readerActivity, manager)
        // Both cancel paths send message 16; a touch outside also calls hide(), and any other
        // cancel only clears the flag.
        d.setOnCancelListener {
            if (d.isTouchedOutside()) {
                hide()
                manager.sendMessage(16)
            } else {
                dialogShowing = false
                manager.sendMessage(16)
            }
        }
        dialog = d
    }

    override fun isShown(): Boolean
         = dialogShowing


    fun hide() {
        Log.d(TAG, "doOnClose")
        dialog?.dismiss()
        dialogShowing = false
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            2, 28 -> registerReceiver()

            25 -> applyWidthSetting()

            24 -> unregisterReceiver()

            0, 7, 20, 21 -> hide()
        }
    }

    fun openTexter(force: Boolean) {

        Log.d(TAG, "onClick")


        manager.sendMessage(15)
        // Reuses the existing dialog, or creates one on first use; dialogShowing is then set to
        // true in either case.
        dialog?.let {  d ->
            d.show()
        }?: run {
            createDialog()
            dialog?.show()
        }

        dialogShowing = true
    }

    private fun applyWidthSetting() {
        val matchParent: Boolean = manager.readerActivity
            .getResources()
            .getBoolean(BoolResources.text_settings_match_parent_width)
        if (matchParentWidth != matchParent) {
            matchParentWidth = matchParent
            var bundle : Bundle?

            // Recreate a showing dialog so that it picks up the new width
            dialog?.let { d ->
                if (dialogShowing) {
                    bundle = d.settings
                    d.dismiss()
                    createDialog()
                    dialog?.restoreSettings(bundle)
                    dialog?.show()
                    dialogShowing = true
                }
            } ?: run {
                createDialog()
            }
        }
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.bn.nook.reader.action.testsettings")
        intentFilter.addAction("com.bn.nook.reader.lib.ui.original_font")
        IntentUtils.registerReceiver(manager.readerActivity, this, intentFilter)
    }

    private fun unregisterReceiver() {
        // Unregistering a receiver that is not registered throws, and any such throw is swallowed
        // here.
        try {
            manager.readerActivity.unregisterReceiver(this)
        } catch (e1: Throwable) {
            // The receiver may not be registered
        }

        // The dialog is dismissed, its settings are reset and it is dropped, so the next open
        // builds a fresh one.
        this.dialog?.let { d ->
            d.dismiss()
            d.resetSettings()

        }
        this.dialog = null
        this.dialogShowing = false
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws here because of the non-null assertion; any unknown action is
        // ignored.
        when (intent!!.action) {
            "com.bn.nook.reader.action.testsettings" -> openTexter(true)
            "com.bn.nook.reader.lib.ui.original_font" -> dialog?.commitSettings()
            else -> {}
        }
    }

    private companion object {
        private const val TAG = "AddOnTexter"
    }
}
