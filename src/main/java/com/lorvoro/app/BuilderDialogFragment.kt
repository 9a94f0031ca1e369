/*
 * DialogFragment whose dialog comes from a pluggable builder, with optional cancel and dismiss
 * callbacks called after the framework's own handling. The Factory adds the fragment through a
 * commit that tolerates state loss, and createWithFunction wraps a lambda in
 * FunctionDialogBuilder. show sets two private DialogFragment flags by reflection before its own
 * add and commit. The builder and listeners are held only in fields, so a recreated fragment has
 * none of them and falls back to a plain Dialog.
 */
package com.lorvoro.app

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field

/**
 * DialogFragment whose dialog is produced by a [DialogBuilder]. Falls back to a plain [Dialog]
 * when no builder is set or the builder returns null.
 */
class BuilderDialogFragment : DialogFragment() {
    interface DialogBuilder {
        fun build(dialogFragment: BuilderDialogFragment): Dialog?
    }

    private class FunctionDialogBuilder(private val builder: (BuilderDialogFragment) -> Dialog) : DialogBuilder {
        override fun build(dialogFragment: BuilderDialogFragment): Dialog? {
            return builder.invoke(dialogFragment)
        }
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var builder: DialogBuilder? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing builder and a builder that returns null both produce an empty Dialog on the
        // fragment's context.
        return builder?.build(this) ?: Dialog(requireContext())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Marks the fragment as shown through reflection and commits the transaction allowing state loss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // setDialogField swallows every exception, so the add and commit below run even if either
        // field lookup fails.
        setDialogField("mDismissed", false)
        setDialogField("mShownByMe", true)
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    private fun setDialogField(name: String, value: Boolean) {
        try {
            val declaredField: Field = DialogFragment::class.java.getDeclaredField(name)
            declaredField.isAccessible = true
            declaredField.setBoolean(this, value)
        } catch (e: Exception) {
        }
    }

    fun setBuilder(builder: DialogBuilder?) {
        this.builder = builder
    }

    fun setCancelListener(cancelListener: DialogInterface.OnCancelListener?) {
        this.cancelListener = cancelListener
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    companion object Factory {
        @JvmStatic
        fun create(fragmentManager: FragmentManager, tag: String?, builder: DialogBuilder): BuilderDialogFragment {
            val fragment = BuilderDialogFragment()
            fragment.setBuilder(builder)
            val transaction = fragmentManager.beginTransaction()
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but an add made at
            // that point is not kept in the saved state.
            transaction?.add(fragment, tag)
            transaction?.commitAllowingStateLoss()
            return fragment
        }

        @JvmStatic
        fun createWithFunction(fragmentManager: FragmentManager, tag: String?, builder: (BuilderDialogFragment) -> Dialog): BuilderDialogFragment {
            // The lambda's non-null Dialog passes straight through FunctionDialogBuilder.build.
            return create(fragmentManager, tag, FunctionDialogBuilder(builder))
        }
    }
}
