/*
 * Shows at most one power-saving notice dialog at a time and tracks whether one has been shown;
 * dismiss closes it and resets that state.
 */
package app.resources3

import android.content.Context
import com.lorvoro.view.NookAlertDialog

class PowerSavingDialogHelper() {
    private var dialog: NookAlertDialog? = null
    private var dialogShown = false

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        dialogShown = false
    }

    fun show(context: Context) {
        // Returns early while a dialog is still visible, so repeated calls do not stack dialogs.
        if (dialog?.isShowing == true) {
            return
        }

        dialog =
            NookAlertDialog.Builder(context).setMessageResource(StringResources2.power_saving_mode_message)
                .setNegativeButton(StringResources2.button_ok, null).create()
        dialog!!.show()
        // Stays true after the user closes the dialog with OK; only dismiss resets it.
        dialogShown = true
    }

    fun isShown(): Boolean {
        return dialogShown
    }
}
