/*
 * Activity that exists only to host a disk-full alert and finishes when that alert is dismissed.
 * On a fresh start it shows DiskFullDialogFragment with finish as the callback. After recreation
 * the fragment manager restores the fragment, whose lambda field is lost, so onCreate finds it by
 * tag and attaches finish again. The dialog's one button opens a storage screen chosen by
 * EpdUtils.isEnabled.
 */
package com.lorvoro.app

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.resources4.StringResources
import com.bn.nook.util.LaunchUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.view.NookAlertDialog
import style.NookStyle

/**
 * Shows the disk full dialog and finishes this activity once it is dismissed.
 */
class DiskFullActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        NookStyle.apply(this)
        super.onCreate(savedInstanceState)
        // Checking for a null bundle stops a second dialog being added on top of the restored one.
        if (savedInstanceState == null) {
            DiskFullDialogFragment.show(supportFragmentManager) {
                finish()
            }
        } else {
            (supportFragmentManager.findFragmentByTag("DiskFullDialogFragment") as? DiskFullDialogFragment)
                    ?.setOnDismissListener { finish() }
        }
    }

    class DiskFullDialogFragment : DialogFragment() {
        private var onDismissListener: (() -> Unit)? = null

        fun setOnDismissListener(listener: (() -> Unit)?) {
            onDismissListener = listener
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return NookAlertDialog.Builder(requireContext())
                    .setTitle5(StringResources.error_disk_full_title)
                    .setMessageResource(StringResources.error_disk_full_message)
                    .setNegativeButton(StringResources.manage_storage, this::onManageStorageClicked)
                    .create()
        }

        private fun onManageStorageClicked(dialog: DialogInterface, which: Int) {
            // When EpdUtils is enabled, the screen from LaunchUtils is opened. Otherwise the
            // system internal storage settings page is opened in a new task.
            if (EpdUtils.isEnabled()) {
                LaunchUtils.openManageStorage(activity)
            } else {
                val intent = Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            // Runs on every dismissal, including one that follows a cancel, so the host activity
            // finishes in each of those cases.
            onDismissListener?.invoke()
        }

        companion object Factory {
            fun show(fm: FragmentManager, onDismissListener: () -> Unit) {
                DiskFullDialogFragment().let { fragment ->
                    fragment.setOnDismissListener(onDismissListener)
                    // This tag must match the one onCreate looks up after recreation, or finish is
                    // never reattached.
                    fragment.show(fm, "DiskFullDialogFragment")
                }
            }
        }
    }
}
