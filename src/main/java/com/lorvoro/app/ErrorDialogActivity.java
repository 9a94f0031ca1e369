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

/**
 * Shows one error dialog built from the intent extras, reports the error to analytics, and
 * finishes when the dialog is dismissed.
 */
public class ErrorDialogActivity extends AppCompatActivity {
    private static final String LOG_TAG = "ErrorDialogActivity";
    private String bookEan;
    private NookAlertDialog dialog;
    private String errorCode;
    private String errorDetail;
    private TextView errorView;
    private boolean showFeedback;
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
     * showFeedback stays true here, so dismissing the dialog does not finish the activity while
     * the feedback dialog is up.
     */
    private void sendBugReport(DialogInterface dialogInterface, int i) {
        CommonLaunchUtils.showBugFeedbackDialog(this, getString(StringResources.feedback_dialog_message_bugs), buildFeedbackTitle(this.errorCode), getString(StringResources.feedback_email_text_bugs), this.errorDetail, this.errorCode);
        dialogInterface.dismiss();
    }

    private void onSignOutClicked(DialogInterface dialogInterface, int i) {
        if (EpdUtils.isEnabled()) {
            Intent intent = new Intent(this, LogoutSettingsActivity.class);
            intent.setAction("com.lorvoro.app.action.ERASE_DEVICE");
            // NEW_TASK | CLEAR_TASK (0x10000000 | 0x8000), so the logout screen starts in a fresh
            // task.
            intent.setFlags(268468224);
            startActivity(intent);
        } else {
            NookApplication.clearApplicationDataAndLaunchOobe(this);
        }
        setResult(-1);
        // Cleared before dismiss so onDialogDismissed finishes the activity.
        this.showFeedback = false;
        this.dialog.dismiss();
    }

    private void onCloseClicked(DialogInterface dialogInterface, int i) {
        setResult(-1);
        this.showFeedback = false;
        this.dialog.dismiss();
    }

    private void onDialogDismissed(ErrorInfo errorInfo, DialogInterface dialogInterface) {
        // The process exits before the finish check below, regardless of showFeedback.
        if ("com.lorvoro.app.kill_process".equals(errorInfo.action)) {
            NookSystemUtils.exitProcess(null);
        }
        // While a feedback flow is pending, the activity is left running.
        if (!this.showFeedback) {
            setResult(-1);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void onErrorViewClicked(View view) {
        this.errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Null extras finish the activity and return null. Analytics are sent only when a message or
     * an error detail is present.
     */
    private ErrorInfo parseErrorMessage(Bundle bundle) {
        String str;
        if (bundle == null) {
            Log.w(LOG_TAG, "parsingErrorMessage: Null extras!");
            finish();
            return null;
        }
        String string = bundle.getString("title");
        String string2 = bundle.getString("message");
        String string3 = bundle.getString("error");
        String string4 = bundle.getString("errcode");
        int i = bundle.getInt("err");
        this.showFeedback = bundle.getBoolean("show_feedback", false);
        ErrorInfo createErrorInfo = createErrorInfo(string, string2, string3, string4, i);
        if (createErrorInfo != null) {
            this.errorCode = string4;
            this.errorDetail = string3;
            this.showSignOut = bundle.getBoolean("show_signout", false);
            this.bookEan = bundle.getString("com.bn.intent.extra.book.ean");
            Log.d(LOG_TAG, "parsingErrorMessage: title: " + string + ", message: " + string2 + ", err: " + i + ", errorCode: " + string4 + ", errorMessage: " + string3 + ", CloudErrorStrings title: " + createErrorInfo.title + ", CloudErrorStrings message: " + createErrorInfo.message);
            if (!TextUtils.isEmpty(string2) || !TextUtils.isEmpty(string3)) {
                // Codes already in "...ErrorDomain #" form are reported unchanged, with product
                // details when the EAN is in the library.
                if (!TextUtils.isEmpty(string4) && string4.contains(".ErrorDomain #")) {
                    AnalyticsManager.ErrorOccurredInfo errorOccurredInfo = new AnalyticsManager.ErrorOccurredInfo(string4, TextUtils.isEmpty(string) ? "NA" : string, TextUtils.isEmpty(string3) ? "NA" : string3, !TextUtils.isEmpty(this.bookEan) ? this.bookEan : "NA", MediaDrmIdDescription.from(this, this.bookEan));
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
                    // Product codes are rewritten into domain form. For example, "AD1308" becomes
                    // "com.bn.Cloud.AD.ErrorDomain #1308": digits and dots are stripped for the
                    // domain, and letter pairs are stripped for the number.
                    boolean isValidProductCode = CloudUtils.isValidProductCode(string4);
                    if (!TextUtils.isEmpty(string3)) {
                        str = string3;
                    } else {
                        str = TextUtils.isEmpty(string2) ? "NA" : string2;
                    }
                    // Without a numeric error, only numeric error codes are checked for network problems
                    boolean z = true;
                    boolean z2 = false;
                    try {
                        // z2 becomes true only when the code string is a plain integer. A null
                        // string is caught and leaves it false.
                        Integer.parseInt(string4);
                        z2 = true;
                    } catch (NumberFormatException | NullPointerException unused) {
                    }
                    if (i == 0) {
                        z = z2;
                    }
                    if (isValidProductCode) {
                        AnalyticsManager.reportErrorOccurredEvent(new AnalyticsManager.ErrorOccurredInfo(String.format("com.bn.Cloud.%s.ErrorDomain #", new Object[]{string4.replaceAll("[\\d.]", "")}) + string4.replaceAll("[A-Za-z]{2}", ""), TextUtils.isEmpty(string) ? "NA" : string, str, "NA", "NA"));
                    } else if (!z || CloudErrorCode.fromErrorString(string4) != CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM) {
                        if (!z || CloudErrorCode.fromErrorCode(i) != CloudFailure.FailureKind.POSSIBLY_RECOVERABLE_TRANSPORT_PROBLEM) {
                            AnalyticsManager.reportErrorOccurredEvent(new AnalyticsManager.ErrorOccurredInfo("com.bn.Common.ErrorDomain #-1", TextUtils.isEmpty(string) ? "NA" : string, str, "NA", "NA"));
                        } else {
                            Log.d(LOG_TAG, "onCreate: Network related errors, do not report to Localytics. error: " + i);
                        }
                    } else {
                        Log.d(LOG_TAG, "onCreate: Network related errors, do not report to Localytics. error: " + string4);
                    }
                }
            }
        }
        return createErrorInfo;
    }

    /**
     * A null ErrorInfo finishes the activity. If the activity is already finishing, nothing is
     * shown.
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
        builder.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(LayoutRes2.c_error_dialog, null);
        TextView textView = (TextView) linearLayout.findViewById(ViewIds.error_dialog_message);
        this.errorView = (TextView) linearLayout.findViewById(ViewIds.error_dialog_error);
        if (!(textView == null || this.errorView == null)) {
            textView.setText(errorInfo.message);
            // Keeps the error text from being turned into clickable links.
            this.errorView.setAutoLinkMask(0);
            this.errorView.setText("Error: " + errorInfo.errorText);
            // This account error also offers signing out
            if (this.errorCode != null && this.errorCode.equals("BS0003") && this.errorDetail != null && this.errorDetail.endsWith("AD1007")) {
                this.showSignOut = true;
            }
            // Several branches below set the negative button, and a later call replaces an earlier
            // one. When showFeedback is true, the bug-report button wins over any action or
            // relaunch button.
            String str = errorInfo.buttonText;
            if (str != null) {
                builder.setNegativeButton(str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.openErrorAction(errorInfo, dialogInterface, i);
                    }
                });
            } else if (errorInfo.title == null || !errorInfo.title.equals(getString(StringResources.sdcard_permission_denied))) {
                // On non-EPD devices the BS0003/AD1007 pair gets a feedback button. Its code
                // "BNCloudErrorDomain #BS0003" is also stored for content analytics.
                if (!EpdUtils.isEnabled()) {
                    String str2 = this.errorCode;
                    if (str2 != null && str2.equals("BS0003")) {
                        String str3 = this.errorDetail;
                        if (str3 != null && str3.endsWith("AD1007")) {
                            final String str4 = "BNCloudErrorDomain #" + this.errorCode;
                            AnalyticsManager.getInstance().contentConsumedData.mErrorCode = str4;
                            builder.setNegativeButton(getString(StringResources.send_feedback_list_option), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ErrorDialogActivity.this.sendFeedbackIntent(errorInfo, str4, dialogInterface, i);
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
            if (this.showFeedback) {
                builder.setNegativeButton(getString(StringResources.send_feedback_list_option), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorDialogActivity.this.sendBugReport(dialogInterface, i);
                    }
                });
            }
            // The positive slot holds either sign-out or close, never both.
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
            this.dialog = builder.create();
            // All finishing and process exit go through this listener. Each button path ends in
            // dismiss.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    ErrorDialogActivity.this.onDialogDismissed(errorInfo, dialogInterface);
                }
            });
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
            // Tapping the title makes the error line visible.
            View findAlertTitleView = NookSystemUtils.findAlertTitleView(this.dialog);
            if (findAlertTitleView != null) {
                findAlertTitleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ErrorDialogActivity.this.onErrorViewClicked(view);
                    }
                });
            }
        }
    }

    /**
     * Example: for "com.bn.Cloud.AD.ErrorDomain #1308", split("\\.") gives "Cloud" at index 2 and
     * the text from "#" gives "#1308". The title then gets ": Cloud #1308". Other codes get the
     * generic bugs suffix.
     */
    private String buildFeedbackTitle(String str) {
        StringBuilder sb = new StringBuilder(NookSystemUtils.getFeedbackEmailSubject(this));
        if (str == null || !str.startsWith("com.bn.") || !str.contains(".ErrorDomain #")) {
            sb.append(getString(StringResources2.nook_app_feedback_bugs));
        } else {
            String[] split = str.split("\\.");
            sb.append(getString(StringResources2.title_e_generic) + ": ");
            sb.append(split[2] + " " + str.substring(str.indexOf("#")));
            if (this.bookEan != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(" [");
                // EANs longer than 13 characters are shown as "side-loaded" instead of the raw
                // value.
                sb2.append(this.bookEan.length() > 13 ? "side-loaded" : this.bookEan);
                sb2.append("]");
                sb.append(sb2.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Example: ("Timeout", -117, "AD1000") gives "(-117, AD1000) Timeout". With an empty first
     * argument, the status name for a non-zero code is used. For ("", 0, null) the result is "(0)
     * ".
     */
    private static String formatErrorCode(String str, int i, String str2) {
        String str3 = i != 0 ? NookSystemUtils.getCloudRequestStatusName(i) : "";
        if (TextUtils.isEmpty(str)) {
            str = str3;
        }
        return "(" + i + (!TextUtils.isEmpty(str2) ? ", " + str2 : "") + ") " + str;
    }

    /**
     * Payment codes give child profiles a message only, with no button. Otherwise US residents get
     * a card action and others get payment methods. Every other code is mapped by its numeric
     * error.
     */
    @Nullable
    private ErrorInfo createErrorInfo(String str, String str2, String str3, String str4, int i) {
        boolean z = ProfileManager.getCurrentProfileInfo2(getContentResolver()).isChild();
        ErrorInfo errorInfo = null;
        if ("AD1308".equals(str4)) {
            errorInfo = new ErrorInfo();
            errorInfo.title = null;
            if (z) {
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
        } else if ("AD9999".equals(str4)) {
            errorInfo = new ErrorInfo();
            errorInfo.title = null;
            if (z) {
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
        } else if ("AD1318".equals(str4)) {
            errorInfo = new ErrorInfo();
            errorInfo.title = null;
            if (z) {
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
        } else if ("LY7017".equals(str4)) {
            // These codes turn off the feedback button and prefer the caller's message over the
            // default.
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(LibraryStrings.title_action_failed);
            errorInfo.message = str2 != null ? str2 : getString(StringResources.dialog_error_general_msg);
        } else if ("AD8241".equals(str4)) {
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(StringResources.dialog_ad8241_error_title);
            errorInfo.message = str2 != null ? str2 : getString(StringResources.dialog_ad8241_error_msg);
        } else if ("AD1319".equals(str4)) {
            this.showFeedback = false;
            errorInfo = new ErrorInfo();
            errorInfo.title = getString(StringResources.dialog_ad8241_error_title);
            errorInfo.message = str2 != null ? str2 : getString(StringResources.dialog_ad8241_error_msg);
        } else {
            int i2 = i;
            // With no numeric error, a numeric code string stands in for it. A non-numeric string
            // leaves 0, which falls to the general error.
            if (i2 == 0 && str4 != null) {
                try {
                    i2 = Integer.parseInt(str4);
                } catch (NumberFormatException unused) {
                }
            }
            boolean isMeteredBackgroundRestricted = NookSystemUtils.isMeteredBackgroundRestricted();
            // This set of codes gets the cloud-network dialog, except -311, which gets the general
            // dialog and exits the process on dismiss.
            if (!(i2 == -311 || i2 == -122 || i2 == -119 || i2 == -117 || i2 == -111 || i2 == -101 || i2 == -1 || i2 == -132 || i2 == -131 || i2 == -114 || i2 == -113 || i2 == -201)) {
                if (i2 != -205) {
                    if (i2 != -204) {
                        if (!(i2 == -203 || i2 == -202)) {
                            return newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_general_title, StringResources.dialog_error_general_msg);
                        } else if (!EpdUtils.isDirectSuspendRequired()) {
                            return errorInfo;
                        } else {
                            errorInfo = newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                            errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                            errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                        }
                    }
                    // -204 reaches this point directly, and -203/-202 fall through to it. Either
                    // way they get the connect dialog with a network-settings button.
                    errorInfo = newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                    errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                    errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                    return errorInfo;
                }
                errorInfo = newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_connect_title, isMeteredBackgroundRestricted ? StringResources.dialog_error_network_status_blocked_message : StringResources.dialog_error_connect_msg);
                errorInfo.buttonText = getString(StringResources.dialog_error_connect_button);
                errorInfo.action = AppPackages.NETWORK_SETTINGS_ACTION;
                return errorInfo;
            }
            if (i2 == -311) {
                errorInfo = newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_general_title, StringResources.dialog_error_general_msg);
                errorInfo.action = "com.lorvoro.app.kill_process";
            } else {
                errorInfo = newErrorInfo(str, str2, str3, str4, i2, StringResources.dialog_error_nook_cloud_network_title, StringResources.dialog_error_nook_cloud_network_msg);
            }
        }
        return errorInfo;
    }

    /**
     * An empty title or message falls back to the given resources. errorText is always filled in.
     */
    private ErrorInfo newErrorInfo(String str, String str2, String str3, String str4, int i, int i2, int i3) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.title = TextUtils.isEmpty(str) ? getString(i2) : str;
        if (TextUtils.isEmpty(str2)) {
            str2 = getString(i3);
        }
        errorInfo.message = str2;
        errorInfo.errorText = formatErrorCode(str3, i, str4);
        return errorInfo;
    }

    private void openErrorAction(ErrorInfo errorInfo, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(errorInfo.action);
        // NEW_TASK | NO_ANIMATION (0x10000000 | 0x10000).
        intent.setFlags(268500992);
        startActivity(intent);
        setResult(LaunchUtils.defaultLimit);
        this.dialog.dismiss();
    }

    /**
     * Opens the library first, then exits this process.
     */
    private void onRelaunchClicked(DialogInterface dialogInterface, int i) {
        CommonLaunchUtils.openLibraryDefault(this);
        this.dialog.dismiss();
        NookSystemUtils.exitProcess(null);
    }

    private void sendFeedbackIntent(ErrorInfo errorInfo, String str, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("com.lorvoro.app.send_feedback");
        intent.putExtra("error_details", " \n\nError Message: " + errorInfo.errorText);
        intent.putExtra("error_code", str);
        IntentUtils.startActivitySafely(this, intent);
        this.dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(LOG_TAG, "onCreate");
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

    /**
     * The old dismiss listener is detached first so that dismissing the old dialog does not finish
     * the activity before the new one is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(LOG_TAG, "onNewIntent");
        NookAlertDialog nookAlertDialog = this.dialog;
        if (nookAlertDialog != null) {
            nookAlertDialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
        showErrorDialog(parseErrorMessage(intent.getExtras()));
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        OobeUtils.prepareEpdRefresh(this, null);
    }
}
