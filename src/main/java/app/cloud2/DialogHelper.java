/*
 * Static helpers that build and show dialogs: a progress dialog for work in progress, plain
 * messages, a Wi-Fi prompt whose button opens Wi-Fi settings, and error dialogs. Each show method
 * does nothing when the activity is null or finishing. Error dialogs all go through
 * showErrorInternal. It reports an analytics event, may colour and linkify a fixed site name in
 * the message, and lets a tap on the title append the error code to the message.
 */
package app.cloud2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.cloud.CloudUtils;
import app.resources5.ColorRes;
import app.resources5.StringResources;
import app.resources5.StyleRes2;

import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;

import packages.AppPackages;

public abstract class DialogHelper {

    /**
     * Builds a progress dialog that cannot be cancelled; callers must dismiss it themselves once
     * the work ends.
     */
    public static LoadingDialog createWorkingDialog(Activity activity) {
        return buildWorkingDialog(activity, false, null);
    }

    public static LoadingDialog createCancelableWorkingDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        return buildWorkingDialog(activity, true, onCancelListener);
    }

    private static LoadingDialog buildWorkingDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        LoadingDialog loadingDialog = new LoadingDialog(activity, StyleRes2.Style_Nook_V5_ProgressDialog);
        loadingDialog.setIcon(0);
        loadingDialog.setTitle(StringResources.working_title);
        loadingDialog.setMessage(activity.getText(StringResources.working_message));
        loadingDialog.setShowProgress(true);
        loadingDialog.setCancelable(cancelable);
        // With a listener, touches outside the dialog no longer cancel it, so cancelling takes a
        // deliberate action; without one, the touch-outside behaviour is left as it is.
        if (onCancelListener != null) {
            loadingDialog.setOnCancelListener(onCancelListener);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        applyDialogStyle(loadingDialog);
        return loadingDialog;
    }

    // No extra styling is applied.
    @TargetApi(21)
    private static void applyDialogStyle(LoadingDialog loadingDialog) {
    }

    /**
     * The message id is shown as the title, with a single OK button; because setCancelable is
     * false, the back key does not close it.
     */
    public static void showMessage(Activity activity, int messageId, DialogInterface.OnDismissListener dismissListener) {
        if (activity != null && !activity.isFinishing()) {
            NookAlertDialog alertDialog = new NookAlertDialog.Builder(activity)
                    .setIconResource(android.R.drawable.ic_dialog_info)
                    .setTitle5(messageId)
                    .setNegativeButton(StringResources.ok, null).create();
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    public static void showWifiPrompt(final Activity activity, String message, DialogInterface.OnDismissListener dismissListener) {
        if (activity != null && !activity.isFinishing()) {
            NookAlertDialog alertDialog = new NookAlertDialog.Builder(activity)
                    .setIconResource(android.R.drawable.ic_dialog_alert)
                    .setMessage2(message)
                    .setNegativeButton(activity.getString(StringResources.manage_wifi), (DialogInterface.OnClickListener) (dialog, button) -> launchWifiSettings(activity, dialog, button)).create();
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private static void launchWifiSettings(Activity activity, DialogInterface dialog, int button) {
        Intent wifiSettings = new Intent(AppPackages.WIFI_SETTINGS_ACTION);
        activity.startActivityForResult(wifiSettings, 50);
    }

    /**
     * Unlike the other error entry points, this one reports an analytics event even when the error
     * code is not a valid product code.
     */
    public static void showErrorDialog(Activity activity, String title, String message, String errorCode, DialogInterface.OnDismissListener dismissListener) {
        showErrorInternal(activity, title, message, errorCode, true, dismissListener);
    }

    /**
     * The text is rebuilt from the original message on each tap, so repeated taps show the code
     * once instead of adding it again.
     */
    private static void updateMessage(NookAlertDialog alertDialog, String message, String errorCode, View titleView) {
        alertDialog.setMessage(message + "\n\n" + errorCode);
    }

    /**
     * message must not be null, since it is wrapped in a SpannableString and searched before any
     * null check.
     */
    private static void showErrorInternal(final Activity activity, final String title, final String message, final String errorCode, final boolean reportErrorEvent, final DialogInterface.OnDismissListener dismissListener) {
        if (activity != null && !activity.isFinishing()) {
            Spannable span = new SpannableString(message);
            // Links are added only when EpdUtils reports disabled and the message contains the
            // site name.
            boolean addLinks = (!(EpdUtils.isEnabled())) && message.contains("BN.com");
            if (CloudUtils.isValidProductCode(errorCode)) {
                // The first regex strips digits and dots, the second strips pairs of letters: a
                // string such as "AB12.5" gives "AB" and "12.5", and so a domain string of
                // "com.bn.Cloud.AB.ErrorDomain #12.5".
                final String errorStr = errorCode.replaceAll("[\\d.]", "");
                final String errorCodeNo = errorCode.replaceAll("[A-Za-z]{2}", "");

                // An empty title or message is reported as "NA".
                final AnalyticsManager.ErrorOccurredInfo errorInfo = new AnalyticsManager.ErrorOccurredInfo(String.format("com.bn.Cloud.%s.ErrorDomain #", new Object[] { errorStr }) + errorCodeNo, TextUtils.isEmpty(title) ? "NA" : title, TextUtils.isEmpty(message) ? "NA" : message, "NA", "NA");
                AnalyticsManager.reportErrorOccurredEvent(errorInfo);
            } else {
                // Codes that are not valid product codes are reported under one generic domain
                // with #-1, and only when the caller asks for it.
                if (reportErrorEvent) {
                    final AnalyticsManager.ErrorOccurredInfo errorInfo = new AnalyticsManager.ErrorOccurredInfo("com.bn.Common.ErrorDomain #-1", TextUtils.isEmpty(title) ? "NA" : title, TextUtils.isEmpty(message) ? "NA" : message, "NA", "NA");
                    AnalyticsManager.reportErrorOccurredEvent(errorInfo);
                }
            }
            if (addLinks) {
                // Only the first occurrence is coloured; 6 is the length of the site name being
                // searched for.
                int start = message.indexOf("BN.com");
                int len = 6;
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ColorRes.barnesnoble_blue)), start, start + len, 34);
                Linkify.addLinks(span, 15);
            }
            NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity).setMessage2(span).setNegativeButton(activity.getString(StringResources.ok), null);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle4(title);
            }
            NookAlertDialog alertDialog = builder.create();
            // For the enter-a-valid-zip-code message the dismiss listener is never attached, so
            // that caller is not notified when the dialog closes; the dismiss call runs before
            // show, and the dialog is still shown.
            if ((!(TextUtils.isEmpty(message))) && message.equalsIgnoreCase(activity.getString(StringResources.enter_valid_zip_code))) {
                alertDialog.dismiss();
            } else {
                alertDialog.setOnDismissListener(dismissListener);
            }
            alertDialog.show();
            // The title view is looked up after show, when the dialog's views exist; the tap
            // handler needs both a title and an error code.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(errorCode)) {
                View titleView = NookSystemUtils.findAlertTitleView(alertDialog);
                if (titleView != null) {
                    titleView.setOnClickListener(view -> updateMessage(alertDialog, message, errorCode, view));
                }
            }
            if (addLinks) {
                // The movement method lets the link spans respond to taps; it is set after show,
                // when the message view has been created.
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static void showWifiPrompt(Activity activity, String message) {
        showWifiPrompt(activity, message, null);
    }

    public static void showErrorMessage(Activity activity, String message) {
        // Empty title, no error code and no analytics event.
        showErrorInternal(activity, "", message, null, false, null);
    }

    public static void showGenericError(Activity activity, String message, DialogInterface.OnDismissListener dismissListener) {
        // A null activity leaves the title null, but showErrorInternal then returns at once
        // without showing anything.
        showErrorInternal(activity, activity == null ? null : activity.getResources().getString(StringResources.title_e_generic), message, null, false, dismissListener);
    }

    public static void showTitledMessage(Activity activity, String title, String message, DialogInterface.OnDismissListener listener) {
        showErrorInternal(activity, title, message, null, false, listener);
    }
}
