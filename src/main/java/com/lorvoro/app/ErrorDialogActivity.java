/*
 * Shows one modal error dialog built from the launching intent's extras and finishes when that
 * dialog is dismissed. onCreate and onNewIntent pass the extras to parseErrorMessage, which maps
 * code and status to an ErrorInfo through createErrorInfo and reports most errors to analytics.
 * showErrorDialog then builds the buttons from that ErrorInfo and the showFeedback and showSignOut
 * flags. Button handlers set the result and dismiss, and the shared dismiss listener finishes the
 * activity unless showFeedback is still set. The fields hold state for the current intent and are
 * overwritten by each new one.
 */
package com.lorvoro.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.settings.LogoutSettingsActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.MediaDrmIdDescription;
import com.lorvoro.view.NookAlertDialog;

import app.cloud2.CloudErrorCode;
import app.cloud2.CloudFailure;

import app.cloud.CloudUtils;

import app.resources3.StringResources2;

import libresources.LibraryStrings;

import packages.AppPackages;

import app.entitlements.ProfileManager;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class ErrorDialogActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ErrorDialogActivity";
    /**
     * EAN of the book the error concerns, if the intent supplied one; it is added to analytics
     * events and to the feedback title.
     */
    private String bookEan;
    /**
     * Dialog currently on screen; set to null in onDestroy and before a replacement is shown in
     * onNewIntent.
     */
    private NookAlertDialog dialog;
    private String errorCode;
    private String errorDetail;
    private TextView errorView;
    /**
     * While true, dismissing the dialog leaves the activity open; Close and Sign out clear it
     * first so that their dismissal finishes the activity.
     */
    private boolean showFeedback;
    /**
     * Selects Sign out instead of Close as the positive button.
     */
    private boolean showSignOut;

    /**
     * A null title leaves the dialog untitled. A non-null buttonText adds a button that starts
     * action. The action "com.lorvoro.app.kill_process" exits the process on dismiss.
     */
    private static class ErrorInfo {
        public String action;
        public String buttonText;
        String errorText;
        String message;
        String title;
    }

    /**
     * Opens the bug feedback dialog with the title from buildFeedbackTitle and the stored detail
     * and code. showFeedback stays true, so the dismissal here does not finish the activity.
     */
    private void sendBugReport(DialogInterface dialogInterface, int i) {
        CommonLaunchUtils.showBugFeedbackDialog(this, getString(StringResources.feedback_dialog_message_bugs), buildFeedbackTitle(this.errorCode), getString(StringResources.feedback_email_text_bugs), this.errorDetail, this.errorCode);
        dialogInterface.dismiss();
    }

    private void onSignOutClicked(DialogInterface dialogInterface, int i) {
        // When EpdUtils is enabled, an ERASE_DEVICE request goes to the logout screen; otherwise
        // app data is cleared and setup is launched directly.
        if (EpdUtils.isEnabled()) {
            Intent intent = new Intent(this, LogoutSettingsActivity.class);
            intent.setAction("com.lorvoro.app.action.ERASE_DEVICE");
            // The logout screen starts in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            NookApplication.clearApplicationDataAndLaunchOobe(this);
        }
        // Clearing showFeedback before the dismiss makes onDialogDismissed finish the activity.
        setResult(RESULT_OK);
        this.showFeedback = false;
        this.dialog.dismiss();
    }

    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        setResult(RESULT_OK);
        this.showFeedback = false;
        this.dialog.dismiss();
    }

    private void onDialogDismissed(ErrorInfo errorInfo, DialogInterface dialogInterface) {
        // Within this file only status -311 gets this action from createErrorInfo, so that error
        // ends the process once its dialog closes.
        if ("com.lorvoro.app.kill_process".equals(errorInfo.action)) {
            NookSystemUtils.exitProcess(null);
        }
        // While showFeedback is set, for example after Send feedback or an error action button,
        // the activity stays open.
        if (!this.showFeedback) {
            setResult(RESULT_OK);
            finish();
            // Zero resources suppress the exit animation.
            overridePendingTransition(0, 0);
        }
    }

    private void onErrorViewClicked(View view) {
        this.errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null and finishes when there are no extras, and returns null when createErrorInfo
     * produces nothing. The stored code, detail, sign-out flag and EAN change only when an
     * ErrorInfo is produced.
     */
    private ErrorInfo parseErrorMessage(Bundle bundle) {
        String reportedMessage;
        if (bundle == null) {
            Log.w(LOG_TAG, "parsingErrorMessage: Null extras!");
            finish();
            return null;
        }
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String detail = bundle.getString("error");
        String code = bundle.getString("errcode");
        int status = bundle.getInt("err");
        // Read before createErrorInfo runs, because some codes force it back to false there.
        this.showFeedback = bundle.getBoolean("show_feedback", false);
        ErrorInfo errorInfo = createErrorInfo(title, message, detail, code, status);
        if (errorInfo != null) {
            this.errorCode = code;
            this.errorDetail = detail;
            this.showSignOut = bundle.getBoolean("show_signout", false);
            this.bookEan = bundle.getString("com.bn.intent.extra.book.ean");
            Log.d(LOG_TAG, "parsingErrorMessage: title: " + title + ", message: " + message + ", err: " + status + ", errorCode: " + code + ", errorMessage: " + detail + ", CloudErrorStrings title: " + errorInfo.title + ", CloudErrorStrings message: " + errorInfo.message);
            // Analytics are sent only when there is a message or a detail to report.
            if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(detail)) {
                // Codes already containing ".ErrorDomain #" are reported unchanged. Type, file
                // version and format are added when the EAN names a book that is in the library.
                if (!TextUtils.isEmpty(code) && code.contains(".ErrorDomain #")) {
                    AnalyticsManager.ErrorOccurredInfo errorOccurredInfo = new AnalyticsManager.ErrorOccurredInfo(code, TextUtils.isEmpty(title) ? "NA" : title, TextUtils.isEmpty(detail) ? "NA" : detail, !TextUtils.isEmpty(this.bookEan) ? this.bookEan : "NA", MediaDrmIdDescription.from(this, this.bookEan));
                    if (!TextUtils.isEmpty(this.bookEan)) {
                        ProductModel parcelableProductByEan = ProductUtils.getParcelableProductByEan(this, this.bookEan);
                        if (parcelableProductByEan != null && parcelableProductByEan.isInLibrary()) {
                            errorOccurredInfo.setProductType(parcelableProductByEan.getProductTypeName());
                            errorOccurredInfo.setFileVersion(String.valueOf(parcelableProductByEan.getFileVersion()));
                            errorOccurredInfo.setFormatType(parcelableProductByEan.getFormatType());
                        }
                    }
                    AnalyticsManager.reportErrorOccurredEvent(errorOccurredInfo);
                } else {
                    boolean isValidProductCode = CloudUtils.isValidProductCode(code);
                    // Detail is preferred over message, and "NA" is used when both are empty.
                    if (!TextUtils.isEmpty(detail)) {
                        reportedMessage = detail;
                    } else {
                        reportedMessage = TextUtils.isEmpty(message) ? "NA" : message;
                    }
                    // Without a numeric error, only numeric error codes are checked for network problems
                    boolean checkNetworkProblem = true;
                    boolean codeIsNumeric = false;
                    try {
                        // A null code string is caught and leaves codeIsNumeric false.
                        Integer.parseInt(code);
                        codeIsNumeric = true;
                    } catch (NumberFormatException | NullPointerException unused) {
                    }
                    // Example: status 0 with code "-101" runs the network check, while status 0
                    // with "AD1007" skips it; either branch below then reports that code.
                    if (status == 0) {
                        checkNetworkProblem = codeIsNumeric;
                    }
                    if (isValidProductCode) {
                        // Rebuilds a domain-form code from a product code. Removing digits and
                        // dots gives the domain, and removing each pair of letters gives the
                        // number, so "AD1007" becomes "com.bn.Cloud.AD.ErrorDomain #1007".
                        AnalyticsManager.reportErrorOccurredEvent(new AnalyticsManager.ErrorOccurredInfo(String.format("com.bn.Cloud.%s.ErrorDomain #", new Object[]{code.replaceAll("[\\d.]", "")}) + code.replaceAll("[A-Za-z]{2}", ""), TextUtils.isEmpty(title) ? "NA" : title, reportedMessage, "NA", "NA"));
                    } else if (!checkNetworkProblem || CloudErrorCode.fromErrorString(code) != CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM) {
                        if (!checkNetworkProblem || CloudErrorCode.fromErrorCode(status) != CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM) {
                            AnalyticsManager.reportErrorOccurredEvent(new AnalyticsManager.ErrorOccurredInfo("com.bn.Common.ErrorDomain #-1", TextUtils.isEmpty(title) ? "NA" : title, reportedMessage, "NA", "NA"));
                        } else {
                            Log.d(LOG_TAG, "onCreate: Network related errors, do not report to Localytics. error: " + status);
                        }
                    } else {
                        Log.d(LOG_TAG, "onCreate: Network related errors, do not report to Localytics. error: " + code);
                    }
                }
            }
        }
        return errorInfo;
    }

    /**
     * Builds the dialog only when the activity is not finishing and an ErrorInfo exists; a null
     * ErrorInfo finishes the activity. The negative button comes from one of three sources: the
     * ErrorInfo action, a relaunch for the SD card permission title, or a feedback intent for the
     * BS0003/AD1007 error when EpdUtils is not enabled. showFeedback also adds a bug report
     * button. The positive button is Sign out or Close.
     */
    private void showErrorDialog(final ErrorInfo errorInfo) {
        if (isFinishing() || errorInfo == null) {
            Log.i(LOG_TAG, "don't show error dialog, is finishing:" + isFinishing() + " ces:" + errorInfo);
            if (errorInfo == null) {
                finish();
                return;
            }
            return;
        }
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through a button handler, onNewIntent or
        // onDestroy.
        builder.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(LayoutRes2.c_error_dialog, null);
        TextView textView = (TextView) linearLayout.findViewById(ViewIds.error_dialog_message);
        this.errorView = (TextView) linearLayout.findViewById(ViewIds.error_dialog_error);
        // Both text views are required; without them nothing here is shown or finished.
        if (!(textView == null || this.errorView == null)) {
            textView.setText(errorInfo.message);
            // Mask 0 turns off auto-linking, so the error text stays plain.
            this.errorView.setAutoLinkMask(0);
            this.errorView.setText("Error: " + errorInfo.errorText);
            // This account error also offers signing out
            if (this.errorCode != null && this.errorCode.equals("BS0003") && this.errorDetail != null && this.errorDetail.endsWith("AD1007")) {
                this.showSignOut = true;
            }
            String buttonText = errorInfo.buttonText;
            if (buttonText != null) {
                builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.openErrorAction(errorInfo, dialogInterface, i);
                    }
                });
            } else if (errorInfo.title == null || !errorInfo.title.equals(getString(StringResources.sdcard_permission_denied))) {
                if (!EpdUtils.isEnabled()) {
                    String code = this.errorCode;
                    if (code != null && code.equals("BS0003")) {
                        String detail = this.errorDetail;
                        if (detail != null && detail.endsWith("AD1007")) {
                            // Example: BS0003 becomes "BNCloudErrorDomain #BS0003", which is also
                            // stored on the analytics content-consumed data.
                            final String feedbackErrorCode = "BNCloudErrorDomain #" + this.errorCode;
                            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = feedbackErrorCode;
                            builder.setNegativeButton(getString(StringResources.send_feedback_list_option), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ErrorDialogActivity.this.sendFeedbackIntent(errorInfo, feedbackErrorCode, dialogInterface, i);
                                }
                            });
                        }
                    }
                }
            } else {
                builder.setNegativeButton(getString(StringResources.re_launch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.onRelaunchClicked(dialogInterface, i);
                    }
                });
            }
            // This call comes after the other negative button calls, so with showFeedback the bug
            // report handler is the last one given to the builder.
            if (this.showFeedback) {
                builder.setNegativeButton(getString(StringResources.send_feedback_list_option), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.sendBugReport(dialogInterface, i);
                    }
                });
            }
            if (this.showSignOut) {
                builder.setPositiveButton(StringResources.btn_sign_out, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.onSignOutClicked(dialogInterface, i);
                    }
                });
            } else {
                builder.setPositiveButton(StringResources.btn_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.onCloseClicked(dialogInterface, i);
                    }
                });
            }
            builder.setView2(linearLayout);
            if (errorInfo.title != null) {
                builder.setTitle4(errorInfo.title);
            }
            // One dismiss listener serves every exit path, so the finishing logic lives only in
            // onDialogDismissed.
            this.dialog = builder.create();
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    ErrorDialogActivity.this.onDialogDismissed(errorInfo, dialogInterface);
                }
            });
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            // Tapping the title, when a title view can be found, reveals the error line.
            View titleView = NookSystemUtils.findAlertTitleView(this.dialog);
            if (titleView != null) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ErrorDialogActivity.this.onErrorViewClicked(view);
                    }
                });
            }
        }
    }

    /**
     * Starts from the feedback email subject. A domain-form code such as "com.bn.Cloud.ErrorDomain
     * #42" splits on dots to give "Cloud", followed by the text from "#", so the generic title
     * string, a colon and "Cloud #42" are appended, plus the EAN in brackets. Any other code, or
     * null, gets the generic bugs suffix instead.
     */
    private String buildFeedbackTitle(String errorCode) {
        StringBuilder sb = new StringBuilder(NookSystemUtils.getFeedbackEmailSubject(this));
        if (errorCode == null || !errorCode.startsWith("com.bn.") || !errorCode.contains(".ErrorDomain #")) {
            sb.append(getString(StringResources2.nook_app_feedback_bugs));
        } else {
            String[] split = errorCode.split("\\.");
            sb.append(getString(StringResources2.title_e_generic) + ": ");
            sb.append(split[2] + " " + errorCode.substring(errorCode.indexOf("#")));
            if (this.bookEan != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(" [");
                // An EAN longer than 13 characters is labelled side-loaded instead of being shown.
                sb2.append(this.bookEan.length() > 13 ? "side-loaded" : this.bookEan);
                sb2.append("]");
                sb.append(sb2.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Builds the line shown after "Error: ": the status, then the code if there is one, in
     * parentheses, then the detail, or the status name when the detail is empty. Example: detail
     * "timeout", status 0, code "AD1007" gives "(0, AD1007) timeout"; an empty detail, status 0
     * and no code give "(0) ".
     */
    private static String formatErrorCode(String detail, int status, String code) {
        String statusName = status != 0 ? NookSystemUtils.getCloudRequestStatusName(status) : "";
        if (TextUtils.isEmpty(detail)) {
            detail = statusName;
        }
        return "(" + status + (!TextUtils.isEmpty(code) ? ", " + code : "") + ") " + detail;
    }

    /**
     * Maps a code or status to dialog content. It returns null only for statuses -202 and -203
     * when EpdUtils.isDirectSuspendRequired is false, and showErrorDialog then finishes without a
     * dialog. The three payment codes choose messages by child profile and US residence, and adult
     * profiles also get a button to the matching launch action. Three other codes force
     * showFeedback off. All remaining errors are chosen by status.
     */
    @Nullable
    private ErrorInfo createErrorInfo(String title, String message, String detail, String code, int status) {
        boolean child = ProfileManager.getCurrentProfileInfo2(getContentResolver()).isChild();
        ErrorInfo errorInfo = null;
        if ("AD1308".equals(code)) {
            errorInfo = new ErrorInfo();
            // Payment dialogs get no title and no error text.
            errorInfo.title = null;
            if (child) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    errorInfo.message = getString(StringResources.dialog_error_ad1308_cc_no_default_msg_child_profile);
                } else {
                    errorInfo.message = getString(StringResources.dialog_error_ad1308_cc_no_default_msg_child_profile_i18n);
                }
            } else if (DeviceUtils.isCountryOfResidenceUS(this)) {
                errorInfo.message = getString(StringResources.dialog_error_ad1308_cc_no_default_msg);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad1308_cc_no_default_button);
                errorInfo.action = "com.bn.nook.launch.ADD_CREDIT_CARD";
            } else {
                errorInfo.message = getString(StringResources.dialog_error_ad1308_cc_no_default_msg_i18n);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad1308_cc_no_default_button_i18n);
                errorInfo.action = "com.bn.nook.launch.PAYMENT_METHODS";
            }
        } else if ("AD9999".equals(code)) {
            errorInfo = new ErrorInfo();
            errorInfo.title = null;
            if (child) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    errorInfo.message = getString(StringResources.dialog_error_ad9999_cc_no_default_msg_child_profile);
                } else {
                    errorInfo.message = getString(StringResources.dialog_error_ad9999_cc_no_default_msg_child_profile_i18n);
                }
            } else if (DeviceUtils.isCountryOfResidenceUS(this)) {
                errorInfo.message = getString(StringResources.dialog_error_ad9999_cc_no_default_msg);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad9999_cc_no_default_button);
                errorInfo.action = "com.bn.nook.launch.ADD_CREDIT_CARD";
            } else {
                errorInfo.message = getString(StringResources.dialog_error_ad9999_cc_no_default_msg_i18n);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad9999_cc_no_default_button_i18n);
                errorInfo.action = "com.bn.nook.launch.PAYMENT_METHODS";
            }
        } else if ("AD1318".equals(code)) {
            errorInfo = new ErrorInfo();
            errorInfo.title = null;
            if (child) {
                if (DeviceUtils.isCountryOfResidenceUS(this)) {
                    errorInfo.message = getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_child_profile);
                } else {
                    errorInfo.message = getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_child_profile_i18n);
                }
            } else if (DeviceUtils.isCountryOfResidenceUS(this)) {
                errorInfo.message = getString(StringResources.dialog_error_ad1318_cc_default_expired_msg);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad1318_cc_default_expired_button);
                errorInfo.action = "com.bn.nook.launch.UPDATE_CREDIT_CARD";
            } else {
                errorInfo.message = getString(StringResources.dialog_error_ad1318_cc_default_expired_msg_i18n);
                errorInfo.buttonText = getString(StringResources.dialog_error_ad1318_cc_default_expired_button_i18n);
                errorInfo.action = "com.bn.nook.launch.PAYMENT_METHODS";
            }
        } else if ("LY7017".equals(code)) {
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(LibraryStrings.title_action_failed);
            // An incoming message is used even when empty, because only null falls back to the
            // default.
            errorInfo.message = message != null ? message : getString(StringResources.dialog_error_general_msg);
        } else if ("AD8241".equals(code)) {
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(StringResources.dialog_ad8241_error_title);
            errorInfo.message = message != null ? message : getString(StringResources.dialog_ad8241_error_msg);
        } else if ("AD1319".equals(code)) {
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(StringResources.dialog_ad8241_error_title);
            errorInfo.message = message != null ? message : getString(StringResources.dialog_ad8241_error_msg);
        } else {
            int errorStatus = status;
            // Example: status 0 with code "-117" becomes -117 and takes the cloud network content;
            // a non-numeric code leaves 0, which falls through to the general content.
            if (errorStatus == 0 && code != null) {
                try {
                    errorStatus = Integer.parseInt(code);
                } catch (NumberFormatException unused) {
                }
            }
            boolean isMeteredBackgroundRestricted = NookSystemUtils.isMeteredBackgroundRestricted();
            // Statuses in this list skip the nested checks and reach the cloud network or
            // process-ending content below.
            if (!(errorStatus == -311 || errorStatus == -122 || errorStatus == -119 || errorStatus == -117 || errorStatus == -111 || errorStatus == -101 || errorStatus == -1 || errorStatus == -132 || errorStatus == -131 || errorStatus == -114 || errorStatus == -113 || errorStatus == -201)) {
                if (errorStatus != -205) {
                    if (errorStatus != -204) {
                        // Any status outside -202 to -205 here gets the general title and message.
                        if (!(errorStatus == -203 || errorStatus == -202)) {
                            return newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_general_title, StringResources.dialog_error_general_msg);
                        } else if (!EpdUtils.isDirectSuspendRequired()) {
                            return errorInfo;
                        } else {
                            errorInfo = newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                            errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                            errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                        }
                    }
                    // Reached by -204 and by -202/-203 from the branch above. It shows connection
                    // content, with the blocked-network message when metered background use is
                    // restricted, and a button that opens network settings.
                    errorInfo = newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                    errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                    errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                    return errorInfo;
                }
                // -205 gets the same connection content.
                errorInfo = newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                return errorInfo;
            }
            // -311 keeps the general content but ends the process when the dialog closes.
            if (errorStatus == -311) {
                errorInfo = newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_general_title, StringResources.dialog_error_general_msg);
                errorInfo.action = "com.lorvoro.app.kill_process";
            } else {
                errorInfo = newErrorInfo(title, message, detail, code, errorStatus, StringResources.dialog_error_nook_cloud_network_title, StringResources.dialog_error_nook_cloud_network_msg);
            }
        }
        return errorInfo;
    }

    /**
     * Caller text wins when it is non-empty, otherwise the resource defaults are used. The error
     * line always comes from formatErrorCode with the resolved status.
     */
    private ErrorInfo newErrorInfo(String title, String message, String detail, String code, int status, int defaultTitleId, int defaultMessageId) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.title = TextUtils.isEmpty(title) ? getString(defaultTitleId) : title;
        if (TextUtils.isEmpty(message)) {
            message = getString(defaultMessageId);
        }
        errorInfo.message = message;
        errorInfo.errorText = formatErrorCode(detail, status, code);
        return errorInfo;
    }

    /**
     * Starts the ErrorInfo action in a new task without animation, then dismisses, which goes
     * through onDialogDismissed.
     */
    private void openErrorAction(ErrorInfo errorInfo, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(errorInfo.action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        setResult(LaunchUtils.defaultLimit);
        this.dialog.dismiss();
    }

    /**
     * Opens the library first, then dismisses and ends the process.
     */
    private void onRelaunchClicked(DialogInterface dialogInterface, int i) {
        CommonLaunchUtils.openLibraryDefault(this);
        this.dialog.dismiss();
        NookSystemUtils.exitProcess(null);
    }

    /**
     * Passes the formatted error text and the feedback code to the send_feedback action.
     */
    private void sendFeedbackIntent(ErrorInfo errorInfo, String errorCode, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("com.lorvoro.app.send_feedback");
        intent.putExtra("error_details", " \n\nError Message: " + errorInfo.errorText);
        intent.putExtra("error_code", errorCode);
        IntentUtils.startActivitySafely(this, intent);
        this.dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(LOG_TAG, "onCreate");
        // A null result from parsing finishes the activity inside showErrorDialog.
        showErrorDialog(parseErrorMessage(getIntent().getExtras()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NookAlertDialog nookAlertDialog = this.dialog;
        if (nookAlertDialog != null) {
            nookAlertDialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(LOG_TAG, "onNewIntent");
        NookAlertDialog nookAlertDialog = this.dialog;
        if (nookAlertDialog != null) {
            // Removing the listener first keeps the old dialog's dismissal from finishing the
            // activity that is about to show the replacement.
            nookAlertDialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
        showErrorDialog(parseErrorMessage(intent.getExtras()));
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs after every resume, including returns from screens opened by the dialog buttons.
        OobeUtils.prepareEpdRefresh(this, null);
    }
}
