/*
 * Shows a password prompt and reports through a Promise<Boolean> whether the entered password was
 * accepted. DialogLauncher.launch creates the fragment, and showFor stores the promise and cloud
 * client before showing it. Submitting the password disables input and runs a
 * VerifyPasswordRequest. A success sets purchaseConfirmed and dismisses the dialog, and a failure
 * shows an error chosen by its code and clears the field. onDismiss posts purchaseConfirmed to the
 * caller's promise however the dialog closes, so the value is false unless a verification
 * succeeded first.
 */
package com.lorvoro.lib.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.async.Promise
import app.cloud2.CloudRequestExecutor
import app.cloud2.FailureResult
import app.entitlements.ProfileManager
import resources.LayoutResources
import app.resources4.StringResources
import app.resources4.ViewIds
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.account.GpbAccount.VerifyAccountRequestV1
import com.bn.gpb.account.GpbAccount.VerifyAccountResponseV1
import com.bn.nook.util.NookSystemUtils
import com.lorvoro.app.oobe.recovery.OForgotPasswordOptions
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.view.ButtonBar
import com.lorvoro.view.NookAlertDialog

/**
 * This dialog asks for the user's purchase password and verifies it with the cloud.
 */
class PasswordPurchaseDialogFragment : DialogFragment() {

    private var cloudServiceManager: BnCloudRequestClient? = null
    private var resultPromise: Promise<Boolean>? = null
    /**
     * Set only in the success callback of submitPassword, and read once in onDismiss to resolve
     * resultPromise.
     */
    private var purchaseConfirmed = false

    private var passwordField: EditText? = null
    private var errorView: TextView? = null
    private var buttonBar: ButtonBar? = null
    private var forgotPasswordView: TextView? = null
    /**
     * Reset in onCreateDialog, and counted so the positive button is relabelled only on the first
     * failure.
     */
    private var failureCount = 0
    private var prefillText: String? = null

    private fun submitPassword() {
        // The request is not sent while offline, and the buttons and field keep their current
        // state.
        if (!NookSystemUtils.isNetworkConnectedSafe()) {
            errorView?.setText(StringResources.password_wifi_not_connected)
            return
        }
        // Blocks a second submission while the request is in flight; the positive button comes
        // back only through the TextWatcher when the text changes.
        buttonBar?.setButtonPositiveEnabled(false)
        passwordField?.isEnabled = false
        VerifyPasswordRequest.verify(cloudServiceManager, passwordField?.text?.toString())
            .thenFunction { success: Boolean? ->
                passwordField?.isEnabled = true
                // A null or false result re-enables the field but leaves the dialog open and the
                // button disabled.
                if (success == true) {
                    purchaseConfirmed = true
                    dismiss()
                }
            }
            .setConsumer { failureReason: Any? ->
                passwordField?.isEnabled = true
                errorView?.visibility = View.VISIBLE
                // Anything that is not a String, including null, falls through to the generic
                // processing message.
                when (failureReason as? String) {
                    "AD1102" -> {
                        val s = SpannableStringBuilder()
                        var invaidMsg = getString(StringResources.password_invalid_message)
                        if (EpdUtils.isEnabled()) {
                            // HTML is built here so fromHtml can turn the break and font tag into
                            // spans on the appended line.
                            invaidMsg += ("<br><font color=\"black\">" +
                                    getString(StringResources.password_forgot_question_direction) +
                                    "</font>")
                        }
                        s.append(invaidMsg)
                        // Flag 0 selects legacy HTML mode, so the br becomes a line break.
                        val punctuated = HtmlCompat.fromHtml(s.toString(), 0)
                        errorView?.setText(punctuated, TextView.BufferType.SPANNABLE)
                        // Needed so any links in the parsed HTML respond to taps inside the error
                        // TextView.
                        errorView?.movementMethod = LinkMovementMethod.getInstance()
                    }
                    "AD1124" -> {
                        errorView?.setText(StringResources.error__ad1124__account_locked__msg__vendorbn)
                    }
                    "AD1126" -> {
                        errorView?.setText(StringResources.error__ad1126__account_about_to_be_locked__msg__vendorbn)
                    }
                    else -> {
                        errorView?.setText(StringResources.password_error_processing_message)
                    }
                }
                // Clearing the text fires onTextChanged with an empty sequence, which disables the
                // positive button until something new is typed.
                passwordField?.setText("")
                // With failures one, two and three, only the first call relabels the button to
                // retry; later failures leave it as is.
                if (++failureCount == 1) {
                    buttonBar?.setButtonPositive(StringResources.retry_button)
                }
            }
    }

    override fun dismiss() {
        // Runs only on explicit dismiss() calls, such as success, cancel or forgot password, and
        // not on every way the dialog can close.
        hideSoftInput(passwordField)
        super.dismiss()
    }

    /** Show this DialogFragment. */
    fun showFor(fragmentManager: FragmentManager?, bncrSvcManager: BnCloudRequestClient, promise: Promise<Boolean>) {
        // With no manager the method returns before storing the promise or client, and nothing is
        // shown.
        if (fragmentManager == null) return
        resultPromise = promise
        cloudServiceManager = bncrSvcManager
        show(fragmentManager, "PasswordPurchaseDialogFragment")
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = activity?.layoutInflater?.inflate(LayoutResources.purchase_password_protect_dialog, null)
        val dialog: Dialog = NookAlertDialog.Builder(requireContext())
            .setTitle5(StringResources.password_enter_instructions)
            .setView2(view)
            .setPositiveButton(StringResources.button_ok, null)
            .setNegativeButton(StringResources.cancel_button, null)
            .create()
        // onCreateDialog runs again when the dialog is recreated, so the relabel-on-first-failure
        // rule restarts from zero.
        failureCount = 0
        passwordField = view?.findViewById(ViewIds.password)
        passwordField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Keeps the positive button enabled exactly when the field holds at least one
                // character.
                buttonBar?.setButtonPositiveEnabled(charSequence != null && charSequence.isNotEmpty())
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // prefillText is never assigned in this class, so the field starts from its current value,
        // which is null unless set elsewhere.
        passwordField?.setText(prefillText)
        passwordField?.setOnKeyListener { v, keyCode, event ->
            onPasswordKey(
                v,
                keyCode,
                event
            )
        }
        errorView = view?.findViewById(ViewIds.error_msg)
        errorView?.setVisibility(View.GONE)
        forgotPasswordView = view?.findViewById(ViewIds.forgot_password_text)
        buttonBar = view?.findViewById(ViewIds.button_bar)
        dialog.setOnShowListener { di: DialogInterface? -> onDialogShown(di) }
        return dialog
    }

    private fun onPasswordKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Enter is consumed on ACTION_DOWN even when the field is empty, so it never reaches other
        // handlers; the matching ACTION_UP returns false.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            if (passwordField != null) {
                if (passwordField?.text != null && passwordField!!.length() > 0) {
                    submitPassword()
                }
            }
            return true
        }
        return false
    }

    private fun onDialogShown(di: DialogInterface?) {
        // Set after show so the empty field starts with its submit button disabled, before any
        // text change has fired the watcher.
        buttonBar?.setButtonPositiveEnabled(false)
        val ci2 = ProfileManager.getCurrentProfileInfo2(activity?.contentResolver)
        // A child profile gets no cancel button, so it cannot close the dialog that way.
        if (ci2?.isChild() == true) {
            buttonBar?.setButtonNegativeVisibility(View.GONE)
        }
        // The builder registered null listeners, so the ButtonBar handlers attached here are the
        // ones that submit or cancel.
        buttonBar?.setButtonPositiveOnClickListener { view: View -> onPositiveClicked(view) }
        buttonBar?.setButtonNegativeOnClickListener { view: View -> onNegativeClicked(view) }
        forgotPasswordView?.setOnClickListener { view: View -> onForgotPasswordClicked(view) }
        showSoftInput(passwordField)
    }

    private fun onPositiveClicked(view: View?) {
        submitPassword()
    }

    private fun onNegativeClicked(view: View?) {
        dismiss()
    }

    private fun onForgotPasswordClicked(view: View?) {
        // Dismissing first posts false to the caller before the forgot-password screen opens.
        dismiss()
        val intent = Intent(activity, OForgotPasswordOptions::class.java)
        intent.putExtra("extra_purchase_password", "extra_purchase_password")
        startActivity(intent)
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        // Called for every dismissal path, so the caller always gets purchaseConfirmed, whose
        // default is false.
        resultPromise?.postChained(purchaseConfirmed)
    }

    /** Launches this dialog and handles its soft keyboard. */
    companion object DialogLauncher {
        /** Launch the dialog. */
        fun launch(activity: FragmentActivity?, bncrSvcManager: BnCloudRequestClient): Promise<Boolean> {
            // The promise is returned before any verification, and it resolves when the dialog is
            // dismissed.
            val promise = Promise<Boolean>()
            val dialog = PasswordPurchaseDialogFragment()
            dialog.showFor(activity?.supportFragmentManager, bncrSvcManager, promise)
            return promise
        }

        /** Hide the soft keyboard associated with the view being edited. */
        private fun hideSoftInput(editText: EditText?) {
            val inputMgr = editText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMgr?.hideSoftInputFromWindow(editText?.windowToken, 0)
        }

        /** Show the soft keyboard associated with the view being edited. */
        private fun showSoftInput(editText: EditText?) {
            editText?.requestFocus()
            val inputMgr = editText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMgr?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** Utility class for cloud request to verify the user's password. */
    private class VerifyPasswordRequest(
        bncrSvcManager: BnCloudRequestClient?,
        private val password: String?,
        private val promise: Promise<Boolean>
    ) : CloudRequestExecutor<VerifyAccountResponseV1>(bncrSvcManager) {
        /** Create the VerifyAccount cloud request object. */
        override fun createRequest(): BnCloudRequest {
            // The password goes only into the protobuf payload; it is not stored on the request
            // after the build.
            val verifyAccountRequestProto = VerifyAccountRequestV1.newBuilder()
                .setPassword(password).build()
            return BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "VerifyAccount", "1",
                verifyAccountRequestProto.toByteArray(), 20, BnCloudRequest.RequestPriority.DEFAULT
            )
        }

        /** Resolve the promise from the verification response. */
        override fun handleResponse(response: VerifyAccountResponseV1) {
            // A missing valid field counts the same as an explicit false.
            if (!response.hasValid() || !response.valid) {
                // authentication failed
                promise.postValue(null)
                return
            }
            // Only this path posts true, which the success callback in submitPassword treats as
            // confirmation.
            promise.postChained(true)
        }

        /** Pass errors back to caller. */
        override fun handleError(error: FailureResult) {
            // The failure code is passed as a raw value, and submitPassword's consumer matches it
            // as a String.
            promise.postValue(error.errorCode)
        }

        /** Parse the response protobuf. */
        override fun parseResponse(responseData: ByteArray): VerifyAccountResponseV1 {
            return VerifyAccountResponseV1.parseFrom(responseData)
        }

        /** Starts a password verification request. */
        companion object VerifyPasswordRequestFactory {
            fun verify(bncrSvcManager: BnCloudRequestClient?, password: String?): Promise<Boolean> {
                val promise = Promise<Boolean>()
                // The request is started before the promise is returned, so callers attach their
                // callbacks after it has started.
                VerifyPasswordRequest(bncrSvcManager, password, promise).execute5()
                return promise
            }
        }
    }
}
