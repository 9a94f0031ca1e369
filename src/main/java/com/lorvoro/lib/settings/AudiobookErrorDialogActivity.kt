/*
 * Shows a modal error dialog for an audiobook failure, built from the extras of the intent that
 * started or re-entered this activity, and sends most of these errors to analytics. onCreate and
 * onNewIntent both pass the extras to parseErrorExtras. That method picks the error code and
 * message, asks createErrorStrings for the title, message, details, button text and button action,
 * and reports the error. showErrorDialog then turns the result into a dialog. Parsing sets
 * errorCode, errorMessage, bookEan, feedbackEnabled and showSignOut, and the dialog's buttons and
 * dismiss listener read them later, so parsing must always run before the dialog is built.
 */
package com.lorvoro.lib.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.resources3.StringResources2
import app.cloud.CloudUtils
import app.cloud2.CloudErrorCode
import app.cloud2.CloudFailure
import com.bn.nook.app.NookApplication
import com.bn.nook.model.product.ProductUtils
import com.bn.nook.util.CommonLaunchUtils
import com.bn.nook.util.DeviceUtils
import com.bn.nook.util.IntentUtils
import com.bn.nook.util.LaunchUtils
import com.bn.nook.util.NookSystemUtils
import com.lorvoro.app.oobe.OobeUtils
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.usage.AnalyticsManager
import com.lorvoro.usage.AnalyticsManager.ErrorOccurredInfo
import com.lorvoro.usage.MediaDrmIdDescription
import com.lorvoro.view.NookAlertDialog
import app.entitlements.ProfileManager
import packages.AppPackages
import app.resources4.LayoutRes2
import app.resources4.StringResources
import app.resources4.ViewIds
import uiresources.RStrings

/**
 * Hosts at most one dialog at a time, held in the dialog field. onNewIntent replaces it and
 * onDestroy dismisses it.
 */
class AudiobookErrorDialogActivity : AppCompatActivity() {

    /**
     * The dialog on screen. Button handlers dismiss it through this field with !!, so it must be
     * assigned before any button can be pressed.
     */
    private var dialog: NookAlertDialog? = null
    /**
     * Kept as a field so the title's click listener, set after show(), can reveal the details
     * line.
     */
    private var errorView: TextView? = null
    /**
     * Holds the reported code from the last parse, which is errcode or else feedback_error_code.
     * The feedback button and the BS0003 check read it.
     */
    private var errorCode: String? = null
    /**
     * Holds the reported message from the last parse. When the network flag is set, this is the
     * generic network string and not the error extra.
     */
    private var errorMessage: String? = null
    private var bookEan: String? = null
    /**
     * Set to true in parseErrorExtras when the EPD mode is off, and cleared by some error codes
     * and by the close and sign-out buttons. While it stays true, dismissing the dialog does not
     * finish the activity.
     */
    private var feedbackEnabled: Boolean = false
    private var showSignOut: Boolean = false

    private val logTag: String = "AudiobookErrorDialog"

    /**
     * Result of mapping an error to dialog content. A null title means no title is set. A null
     * buttonText means no action button. intentAction is used either by that button or by the
     * dismiss listener when its value is the kill_process action.
     */
    private class CloudErrorStrings {
        var title: String? = null
        var message: String? = null
        var errorDetails: String? = null
        var buttonText: String? = null
        var intentAction: String? = null
    }

    /**
     * Builds the body for the bug-feedback dialog: the bug template string followed directly by
     * the optional feedback_details extra, with no separator between them.
     */
    private fun buildFeedbackDetails(): String {
        val details = intent.getStringExtra("feedback_details")

        val sb = StringBuilder()
        sb.append(getString(StringResources.feedback_email_text_bugs))
        if (details != null) {
            sb.append(details)
        }

        // The result is trimmed, so a template with nothing after it loses its trailing
        // whitespace.
        return sb.toString().trim()
    }

    /**
     * Builds the feedback subject. It starts from the system feedback subject and adds a short
     * error label. The errorCode field is checked first, then the feedback_error_code extra. If
     * neither matches the ErrorDomain pattern, the subject is returned unchanged.
     */
    private fun buildErrorTitle(errorCode: String?): String {
        val subject = StringBuilder()
        subject.append(NookSystemUtils.getFeedbackEmailSubject(this))

        /*
		* look for format like:
		*  com.bn.purl.urlconnection.ErrorDomain #341
		*/
        if (errorCode != null) {
            // Trimming removes only characters at or below a space, so the prefix stays "com.bn.".
            val startWith = "com.bn.".trim { it <= ' ' }
            if (errorCode.startsWith(startWith) && errorCode.contains(".ErrorDomain #")) {
                // Example: "com.bn.purl.urlconnection.ErrorDomain #341" splits into com, bn, purl,
                // urlconnection and "ErrorDomain #341". Index 2 gives "purl", and the text from
                // "#" gives "#341", so the subject gains "purl #341".
                val codeArray = errorCode.split(".")
                subject.append(getString(StringResources2.title_e_generic) + ": ")
                val mid = codeArray[2]
                val code = errorCode.substring(errorCode.indexOf("#"))
                subject.append("$mid $code")
                if (bookEan != null) {
                    val len = bookEan!!.length
                    // An EAN of 13 characters or fewer is shown as it is. A longer one is replaced
                    // by the text "side-loaded".
                    subject.append(" [" + (if (len <= 13) bookEan else "side-loaded") + "]")
                }

                return subject.toString()
            }
        }

        // Used only when the errorCode field is null or did not match above. Example:
        // "com.bn.Cloud.ErrorDomain #12" becomes "Cloud #12".
        val errString = intent.getStringExtra("feedback_error_code")
        if (errString != null && errString.contains(".ErrorDomain #")) {
            subject.append(getString(StringResources2.title_e_generic) + ": ")
            subject.append(
                errString.removePrefix("com.bn.").replace(
                    ".ErrorDomain #",
                    " #"
                )
            )
            if (bookEan != null) {
                val len = bookEan!!.length
                subject.append(" [" + (if (len <= 13) bookEan else "side-loaded") + "]")
            }
        }

        return subject.toString()
    }

    /**
     * Produces the details line in the form "(int, code) message". The code part is left out when
     * the string code is empty. The message falls back to the status name of the numeric code.
     */
    private fun formatErrorMessage(
        incomingErrMsg: String?,
        incomingErrorCodeAsInt: Int,
        incomingErrorCodeAsString: String?
    ): String {
        // A zero code has no status name looked up, so a zero code with an empty message gives
        // just "(0) ".
        val errCodeString =
            if (incomingErrorCodeAsInt != 0) NookSystemUtils.getCloudRequestStatusName(
                incomingErrorCodeAsInt
            ) else ""
        // Example: message null, int -204 and code "X" give "(-204, X) " followed by the status
        // name that getCloudRequestStatusName returns for -204.
        val errMsg = if (TextUtils.isEmpty(incomingErrMsg)) errCodeString else incomingErrMsg

        val sb = StringBuilder()
        sb.append("(" + incomingErrorCodeAsInt)
        if (!TextUtils.isEmpty(incomingErrorCodeAsString)) {
            sb.append(", $incomingErrorCodeAsString")
        }
        sb.append(") ")
        sb.append(errMsg)

        return sb.toString()
    }

    /**
     * Maps an error to dialog strings. Six string codes are matched first. Any other code is
     * turned into an int and grouped by value. The matched branches for LY7017, AD8241 and AD1319
     * also turn feedback off, which works only because this runs after parseErrorExtras sets
     * feedbackEnabled.
     */
    private fun createErrorStrings(
        incomingUserTitle: String?, incomingUserMsg: String?,
        incomingErrMsg: String?, incomingErrorCodeAsString: String?,
        incomingErrorCodeAsInt: Int
    ): CloudErrorStrings {
        // Read once and used by the three AD branches below that differ by profile.
        val isChildProfile = ProfileManager.getCurrentProfileInfo2(contentResolver).isChild()

        // AD1308, AD9999 and AD1318 share one shape. A child profile gets only a message, so the
        // dialog has no action button. Any other profile gets a message, a button and an intent
        // action, chosen by whether the country of residence is the US. None of the three sets a
        // title or errorDetails.
        if (incomingErrorCodeAsString == "AD1308") {
            val strings = CloudErrorStrings()
            strings.title = null
            if (isChildProfile) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_msg_child_profile)
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_msg_child_profile_i18n)
                }
            } else {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_msg)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_button)
                    // The US path opens this action directly. The non-US path below opens the
                    // payment methods action.
                    strings.intentAction = "com.bn.nook.launch.ADD_CREDIT_CARD"
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_msg_i18n)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad1308_cc_no_default_button_i18n)
                    strings.intentAction = "com.bn.nook.launch.PAYMENT_METHODS"
                }
            }
            return strings

        } else if (incomingErrorCodeAsString == "AD9999") {
            val strings = CloudErrorStrings()
            strings.title = null
            if (isChildProfile) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_msg_child_profile)
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_msg_child_profile_i18n)
                }
            } else {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_msg)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_button)
                    strings.intentAction = "com.bn.nook.launch.ADD_CREDIT_CARD"
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_msg_i18n)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad9999_cc_no_default_button_i18n)
                    strings.intentAction = "com.bn.nook.launch.PAYMENT_METHODS"
                }
            }
            return strings

        } else if (incomingErrorCodeAsString == "AD1318") {
            val strings = CloudErrorStrings()
            strings.title = null
            if (isChildProfile) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_child_profile)
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n)
                }
            } else {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    strings.message =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_msg)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_button)
                    // For AD1318 the US button uses the update action and not the add action.
                    strings.intentAction = "com.bn.nook.launch.UPDATE_CREDIT_CARD"
                } else {
                    strings.message =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_i18n)
                    strings.buttonText =
                        getString(StringResources.dialog_error_ad1318_cc_default_expired_button_i18n)
                    strings.intentAction = "com.bn.nook.launch.PAYMENT_METHODS"
                }
            }
            return strings

        } else if (incomingErrorCodeAsString == "LY7017") {
            // Overrides the true set during parsing, so no feedback button is added for this code.
            feedbackEnabled = false

            val strings = CloudErrorStrings()
            // LY7017 has a fixed title and uses the caller's message when it is non-null, even
            // when it is empty.
            strings.title = getString(RStrings.title_action_failed)
            strings.message =
                if (incomingUserMsg != null) incomingUserMsg else getString(StringResources.dialog_error_general_msg)
            return strings

        } else if (incomingErrorCodeAsString == "AD8241") {
            feedbackEnabled = false

            val strings = CloudErrorStrings()
            strings.title = getString(StringResources.dialog_ad8241_error_title)
            strings.message =
                if (incomingUserMsg != null) incomingUserMsg else getString(StringResources.dialog_ad8241_error_msg)
            return strings

        } else if (incomingErrorCodeAsString == "AD1319") {
            feedbackEnabled = false

            val strings = CloudErrorStrings()
            // AD1319 reuses the AD8241 title and default message.
            strings.title = getString(StringResources.dialog_ad8241_error_title)
            strings.message =
                if (incomingUserMsg != null) incomingUserMsg else getString(StringResources.dialog_ad8241_error_msg)
            return strings
        } else {
            // A zero int code with a numeric string code takes the string's value. Example: err 0
            // and errcode "-204" give -204. A string like "BS0003" fails to parse and stays 0,
            // which lands in the default branch.
            var errorCodeInt = incomingErrorCodeAsInt
            if (errorCodeInt == 0 && incomingErrorCodeAsString != null) {
                try {
                    errorCodeInt = Integer.parseInt(incomingErrorCodeAsString)
                } catch (_: NumberFormatException) {
                }
            }

            // Only the -205 to -202 group uses this, to choose the message for a blocked network.
            val isMeteredRestricted = NookSystemUtils.isMeteredBackgroundRestricted()

            when (errorCodeInt) {
                -311 -> {
                    // All groups below fill title and message from the caller when non-empty, or
                    // else from the given resource ids, and they always fill errorDetails.
                    val errStrings = createErrorStringsWithDefaults(
                        incomingUserTitle, incomingUserMsg,
                        incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                        StringResources.dialog_error_general_title,
                        StringResources.dialog_error_general_msg
                    )

                    // No buttonText is set, so this action is not tied to a button. The dialog's
                    // dismiss listener checks for it and exits the process.
                    errStrings.intentAction = "com.lorvoro.app.kill_process"
                    return errStrings
                }

                -122, -101 -> return createErrorStringsWithDefaults(
                    incomingUserTitle, incomingUserMsg,
                    incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                    StringResources.dialog_error_nook_cloud_network_title,
                    StringResources.dialog_error_nook_cloud_network_msg
                )

                -205, -204, -203, -202 -> {
                    // This group is the only one that gets an action button, which opens the
                    // connection settings action.
                    val errStrings = createErrorStringsWithDefaults(
                        incomingUserTitle, incomingUserMsg,
                        incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                        StringResources.dialog_error_connect_title,
                        if (isMeteredRestricted) StringResources.dialog_error_network_status_blocked_message else StringResources.dialog_error_connect_msg
                    )
                    // The button text is always the connect label, even when the caller supplied
                    // its own title and message.
                    errStrings.buttonText = getString(StringResources.dialog_error_connect_button)
                    errStrings.intentAction = AppPackages.CONNECT_SETTINGS_ACTION
                    return errStrings
                }

                -1, -201, -132, -131, -119, -117, -114, -113, -111 -> return createErrorStringsWithDefaults(
                    incomingUserTitle, incomingUserMsg,
                    incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                    StringResources.dialog_error_nook_cloud_network_title,
                    StringResources.dialog_error_nook_cloud_network_msg
                )

                -1000, -401, -100, -3, -2, -303, -302, -301, -130, -120, -118, -116, -115, -112, -110 -> return createErrorStringsWithDefaults(
                    incomingUserTitle, incomingUserMsg,
                    incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                    StringResources.dialog_error_general_title,
                    StringResources.dialog_error_general_msg
                )

                else -> return createErrorStringsWithDefaults(
                    incomingUserTitle, incomingUserMsg,
                    incomingErrMsg, incomingErrorCodeAsString, errorCodeInt,
                    StringResources.dialog_error_general_title,
                    StringResources.dialog_error_general_msg
                )
            }
        }
    }

    /**
     * Shared builder for the numeric-code cases. An empty or null title or message falls back to a
     * resource id. Details are always formatted from the raw message and codes. buttonText and
     * intentAction are left null for the caller to set.
     */
    private fun createErrorStringsWithDefaults(
        incomingUserTitle: String?, incomingUserMsg: String?,
        incomingErrMsg: String?, incomingErrorCodeAsString: String?,
        incomingErrorCodeAsInt: Int, userTitleDefault: Int, userMsgDefault: Int
    ): CloudErrorStrings {
        val cloudErrorStrings = CloudErrorStrings()
        cloudErrorStrings.title =
            if (TextUtils.isEmpty(incomingUserTitle)) getString(userTitleDefault) else incomingUserTitle
        cloudErrorStrings.message =
            if (TextUtils.isEmpty(incomingUserMsg)) getString(userMsgDefault) else incomingUserMsg
        cloudErrorStrings.errorDetails =
            formatErrorMessage(incomingErrMsg, incomingErrorCodeAsInt, incomingErrorCodeAsString)
        return cloudErrorStrings
    }

    /**
     * Reads the error from the extras, sets the fields the dialog needs, reports the error to
     * analytics when there is any message, and returns the strings to show.
     */
    private fun parseErrorExtras(extras: Bundle?): CloudErrorStrings? {
        if (extras == null) {
            // With no extras the activity finishes and null is returned, so showErrorDialog skips
            // the dialog.
            Log.w(logTag, "parsingErrorMessage: Null extras!")
            finish()
            return null
        }

        // error, errcode and err come from the bundle passed in, while title and message come from
        // the activity intent. onNewIntent calls setIntent first so that both sources refer to the
        // same intent.
        val errMsg = extras.getString("error")
        val errCode = extras.getString("errcode")
        // getInt returns 0 when err is absent, and the code treats 0 as "no numeric code"
        // throughout.
        val errInt = extras.getInt("err")
        val title = intent.getStringExtra("title")
        var message = intent.getStringExtra("message")
        intent.getStringExtra("feedback_details")
        val isNetworkError = intent.getBooleanExtra("is_network_error", false)

        AnalyticsManager.getInstance().tagActiveComponent("AUDIOBOOK")

        // errcode wins when present. Otherwise the feedback_error_code extra is used.
        val reportedErrorCode = if (errCode != null) {
            errCode
        } else {
            extras.getString("feedback_error_code")
        }

        // The network flag replaces the incoming error text with the generic network message, for
        // both the dialog details and analytics.
        val reportedErrorMessage = if (isNetworkError) {
            getString(StringResources.dialog_error_network_msg)
        } else {
            errMsg
        }

        // This must come before createErrorStrings, which may set the flag back to false for some
        // codes.
        if (!EpdUtils.isEnabled()) {
            feedbackEnabled = true
        }

        val ces = createErrorStrings(
            title, message, reportedErrorMessage,
            reportedErrorCode, errInt
        )

        // These are stored after the mapping and read later by buildErrorTitle, the BS0003 button
        // check and the feedback button.
        this.errorCode = reportedErrorCode
        this.errorMessage = reportedErrorMessage

        showSignOut = extras.getBoolean("show_signout", false)

        // This is read only after createErrorStrings has run, so the mapping never depends on it.
        // The analytics events and buildErrorTitle use it.
        bookEan = extras.getString("com.bn.intent.extra.book.ean")
        Log.d(
            logTag,
            "parsingErrorMessage: title: " + title + ", message: " + message
                    + ", err: " + errInt + ", errorCode: " + reportedErrorCode
                    + ", errorMessage: " + reportedErrorMessage + ", CloudErrorStrings title: "
                    + ces.title + ", CloudErrorStrings message: " + ces.message
        )

        // Nothing is reported when both the incoming message and the reported message are empty.
        if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(reportedErrorMessage)) {
            // Domain-style codes such as "com.bn.X.ErrorDomain #N" are reported as they are.
            if (!TextUtils.isEmpty(reportedErrorCode) && reportedErrorCode!!.contains(".ErrorDomain #")) {
                // The reported text prefers the reported error message, then the incoming message,
                // then "NA". The same rule is used in the other branch.
                message = if (TextUtils.isEmpty(reportedErrorMessage)) {
                    if (TextUtils.isEmpty(message))
                        "NA"
                    else
                        message
                } else {
                    reportedErrorMessage
                }
                val errorInfo = ErrorOccurredInfo(
                    reportedErrorCode,
                    if (TextUtils.isEmpty(title)) "NA" else title, message,
                    if (TextUtils.isEmpty(bookEan)) "NA" else bookEan,
                    MediaDrmIdDescription.from(this, this.bookEan)
                )
                errorInfo.setProductType("AUDIOBOOK")

                if (!TextUtils.isEmpty(bookEan)) {
                    // Attempt to add audiobook metadata if it can be found
                    val product = bookEan?.let {
                        ProductUtils.getParcelableProductByEan(
                            this,
                            it
                        )
                    }
                    // Only a product marked rentable adds its end position as the file version and
                    // its format type.
                    if ((product != null) && product.isRentable) {
                        errorInfo.setFileVersion("${product.endPosition}")
                        errorInfo.setFormatType(product.formatType)
                    }
                }

                AnalyticsManager.reportErrorOccurredEvent(errorInfo)
            } else {
                // In the other branch, a code accepted by isValidProductCode is rewritten into
                // domain form. A numeric transport failure is only logged. Everything else is
                // reported under a fixed generic domain.
                val isValidCode = CloudUtils.isValidProductCode(reportedErrorCode)
                message = if (TextUtils.isEmpty(reportedErrorMessage)) {
                    if (TextUtils.isEmpty(message))
                        "NA"
                    else
                        message
                } else {
                    reportedErrorMessage
                }

                // A code counts as numeric when the string parses as an Int or the separate int
                // code is non-zero. The null-pointer catch covers a null reportedErrorCode.
                var isNumeric = false
                try {
                    reportedErrorCode!!.toInt()
                    isNumeric = true
                } catch (_: NumberFormatException) {
                } catch (_: NullPointerException) {
                }

                if (errInt != 0) {
                    isNumeric = true
                }

                if (isValidCode) {
                    // Example: "AD1308". Removing digits and dots leaves "AD", and removing
                    // two-letter runs leaves "1308", which gives "com.bn.Cloud.AD.ErrorDomain
                    // #1308".
                    val errorCodeDigits =
                        reportedErrorCode!!.replace("[\\d.]".toRegex(), "")
                    val errorCodeAlpha =
                        reportedErrorCode.replace("[A-Za-z]{2}".toRegex(), "")
                    val errorDomain =
                        String.format("com.bn.Cloud.%s.ErrorDomain #", errorCodeDigits) + errorCodeAlpha
                    val errorInfo = ErrorOccurredInfo(
                        errorDomain,
                        if (TextUtils.isEmpty(title)) "NA" else title,
                        message,
                        if (TextUtils.isEmpty(bookEan)) "NA" else bookEan,
                        MediaDrmIdDescription.from(this, this.bookEan)
                    )
                    // Unlike the domain branch above, this branch adds only the format type, not
                    // the file version.
                    errorInfo.setProductType("AUDIOBOOK")

                    if (!TextUtils.isEmpty(bookEan)) {
                        // Attempt to add audiobook metadata if it can be found
                        val product = bookEan?.let {
                            ProductUtils.getParcelableProductByEan(
                                this,
                                it
                            )
                        }
                        if ((product != null) && product.isRentable) {
                            errorInfo.setFormatType(product.formatType)
                        }
                    }

                    AnalyticsManager.reportErrorOccurredEvent(errorInfo)
                } else if (isNumeric
                    && CloudErrorCode.fromErrorString(reportedErrorCode)
                    == CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM
                ) {
                    // The string code is checked first. The int code below is checked only when
                    // the string does not map to this failure kind.
                    Log.d(
                        logTag,
                        "onCreate: Network related errors, do not report to Localytics. error: "
                                + reportedErrorCode
                    )
                } else if (isNumeric
                    && CloudErrorCode.fromErrorCode(errInt)
                    == CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM
                ) {
                    Log.d(
                        logTag,
                        "onCreate: Network related errors, do not report to Localytics. error: "
                                + errInt
                    )
                } else {
                    // Any error not matched above is reported under this one fixed domain and
                    // code.
                    val errorInfo = ErrorOccurredInfo(
                        "com.bn.Common.ErrorDomain #-1",
                        if (TextUtils.isEmpty(title)) "NA" else title,
                        message,
                        if (TextUtils.isEmpty(bookEan)) "NA" else bookEan,
                        MediaDrmIdDescription.from(this, this.bookEan)
                    )
                    errorInfo.setProductType("AUDIOBOOK")

                    if (!TextUtils.isEmpty(bookEan)) {
                        // Attempt to add audiobook metadata if it can be found
                        val product = bookEan?.let {
                            ProductUtils.getParcelableProductByEan(
                                this,
                                it
                            )
                        }
                        if ((product != null) && product.isRentable) {
                            val formatType = product.formatType
                            errorInfo.setFormatType(formatType)
                        }
                    }

                    AnalyticsManager.reportErrorOccurredEvent(errorInfo)
                }
            }
        }
        // The strings are returned whether or not anything was reported.
        return ces
    }

    /**
     * Builds and shows the dialog from the mapped strings. At most one action button is chosen, by
     * priority: the mapped button, then the permission-denied title, then the BS0003/AD1007 case.
     * The feedback and close or sign-out buttons are then added, followed by the dismiss handling.
     */
    private fun showErrorDialog(ces: CloudErrorStrings?) {
        // Nothing to show while finishing or without error strings.
        if (isFinishing || ces == null) {
            Log.i(
                logTag, "don't show error dialog, is finishing:" + isFinishing +
                        " ces:" + ces
            )
            return
        }

        val builder = NookAlertDialog.Builder(this)
        // The dialog cannot be cancelled with the back key or a tap outside, so it ends only
        // through a button.
        builder.setCancelable(false)

        // The custom layout holds the message text and a separate details line, which the title
        // tap reveals.
        val factory = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout =
            factory.inflate(LayoutRes2.c_error_dialog, null) as LinearLayout

        val contentView = layout.findViewById<View>(ViewIds.error_dialog_message) as TextView
        errorView = layout.findViewById<View>(ViewIds.error_dialog_error) as TextView

        contentView.text = ces.message
        // A mask of 0 turns off auto-linking, so codes and URLs in the details stay plain text.
        errorView?.autoLinkMask = 0
        // errorDetails is null for the six string-matched codes, and string concatenation turns
        // that null into the text "null".
        errorView?.text = "Error: " + ces.errorDetails

        val buttonText = ces.buttonText
        val title = ces.title
        if (buttonText != null) {
            // Starts the mapped action in a new task without animation and sets the result to
            // LaunchUtils.defaultLimit. Dismissing then runs the listener below, which finishes
            // the activity only when feedback is off.
            builder.setNegativeButton(buttonText) { _, _ ->
                val intent = Intent(ces.intentAction)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                setResult(LaunchUtils.defaultLimit)
                dialog!!.dismiss()
            }
        } else if (title != null && title == getString(StringResources.sdcard_permission_denied)) {
            // Chosen only when there is no mapped button and the title equals the
            // permission-denied string. It reopens the library and then exits the process.
            builder.setNegativeButton(getString(StringResources.re_launch)) { _, _ ->
                CommonLaunchUtils.openLibraryDefault(this)
                dialog!!.dismiss()
                NookSystemUtils.exitProcess(null)
            }
        } else if (!EpdUtils.isEnabled() && errorCode != null && "BS0003" == errorCode && errorMessage != null && errorMessage!!.endsWith(
                "AD1007"
            )
        ) {
            // Applies only outside the EPD mode, to code BS0003 with a message ending in AD1007.
            // Example: the stored code becomes "BNCloudErrorDomain #BS0003". It is stored on the
            // consumed-content data before any button is pressed.
            val errCode: String = "BNCloudErrorDomain #" + errorCode
            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = errCode
            builder.setNegativeButton(getString(StringResources.send_feedback_list_option)) { _, _ ->
                val feedbackIntent = Intent("com.lorvoro.app.send_feedback").apply {
                    putExtra("error_details", "Error Message: " + ces.errorDetails)
                    putExtra("error_code", errCode)
                }
                // The fallback helper is used so that a missing handler for this custom action
                // does not end in a plain startActivity failure.
                IntentUtils.startActivityWithFallback(this, feedbackIntent)
                dialog!!.dismiss()
            }
        }

        // This is set after the branches above on the same builder, so it is the last
        // negative-button call. Its handler leaves feedbackEnabled true, so the dismiss listener
        // keeps the activity open while the feedback dialog is shown.
        if (feedbackEnabled && !EpdUtils.isEnabled()) {
            builder.setNegativeButton(getString(StringResources.send_feedback_list_option)) { di, _ ->
                CommonLaunchUtils.showBugFeedbackDialog(
                    this,
                    getString(StringResources.feedback_dialog_message_bugs),
                    buildErrorTitle(errorCode), buildFeedbackDetails(), errorMessage, errorCode
                )
                // The handler dismisses through the DialogInterface it receives and not through
                // the dialog field.
                di.dismiss()
            }
        }

        // Sign-out replaces the close button only when asked for by the show_signout extra and
        // only outside the EPD mode.
        if (showSignOut && !EpdUtils.isEnabled()) {
            builder.setPositiveButton(StringResources.btn_sign_out) { _, _ ->
                NookApplication.clearApplicationDataAndLaunchOobe(this)
                setResult(Activity.RESULT_OK)
                // Cleared before dismissing so the dismiss listener finishes the activity.
                feedbackEnabled = false
                dialog!!.dismiss()
            }
        } else {
            // The close button always returns RESULT_OK and clears the feedback flag so the
            // activity finishes.
            builder.setPositiveButton(StringResources.btn_close) { _, _ ->
                setResult(Activity.RESULT_OK)
                feedbackEnabled = false
                dialog!!.dismiss()
            }
        }

        builder.setView2(layout)
        if (title != null) {
            builder.setTitle4(title)
        }

        // Assigned before show(), so the button handlers can use dialog!!.
        dialog = builder.create()
        // Runs on every dismissal from a button. The -311 mapping exits the process here.
        // Otherwise the activity finishes without animation unless feedback is still enabled.
        dialog?.setOnDismissListener {
            if ("com.lorvoro.app.kill_process" == ces.intentAction) {
                NookSystemUtils.exitProcess(null)
            }

            if (!feedbackEnabled) {
                setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(0, 0)
            }
        }
        // Together with setCancelable(false), this means the dialog can be closed only through its
        // buttons.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()

        // The title view may be missing, for example when no title was set, hence the null-safe
        // call. Tapping the title makes the error details line visible.
        val titleView = NookSystemUtils.findAlertTitleView(dialog)
        titleView?.setOnClickListener { errorView?.visibility = View.VISIBLE }
    }

    /**
     * Parses the extras and then shows the dialog. If the extras are null, parsing has already
     * called finish(), and no dialog is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(logTag, "onCreate")

        val ces = parseErrorExtras(intent.extras)
        showErrorDialog(ces)
    }

    /**
     * Dismisses the dialog so it is not left attached to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (dialog != null) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Replaces the current error with the new one in the same activity instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        Log.i(logTag, "onNewIntent")

        // Dismiss the existing dialog, before we show a new one.

        if (dialog != null) {
            // The listener is removed first, so dismissing the old dialog neither finishes the
            // activity nor exits the process.
            dialog?.setOnDismissListener(null)
            dialog?.dismiss()
            dialog = null
        }

        // Must come before parsing, because parseErrorExtras and the feedback builders read title,
        // message and feedback extras through getIntent().
        setIntent(intent)
        val ces = parseErrorExtras(intent.extras)
        showErrorDialog(ces)
    }

    override fun onPostResume() {
        super.onPostResume()

        // Runs after every resume, including the first one after onCreate.
        OobeUtils.prepareEpdRefresh(this, null)
    }
}
