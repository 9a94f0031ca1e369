/*
 * Shows a non-cancelable yes/no dialog for the accessibility tutorial on an activity and records
 * that the tutorial has been seen. show builds the dialog through a builder kept in a field. It
 * keeps the created dialog so that a second show call while it is visible does nothing and
 * dismissDialog can close it. Either answer marks the page as loaded for the first time, dismisses
 * the dialog and drops the builder; only the yes answer also opens the accessibility legal terms.
 */
package com.bn.nook.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.bn.nook.util.LegalTerm;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.view.NookAlertDialog;

import app.resources5.StringResources;

public class AccessibilityTutorialDialog {
    private NookAlertDialog shownDialog = null;
    private NookAlertDialog.Builder dialog;

    public AccessibilityTutorialDialog() {
    }


    /**
     * Runs for the button labelled yes. The legal terms are launched before the flag is stored and
     * the dialog is closed.
     */
    private void onAccessibilityAccepted(final Activity activity, DialogInterface dialogInterface, int which) {
        LegalTerm.launchLegalTerms(activity, LegalTerm.Accessibility);
        NookSystemUtils.setAccessibilityPageLoadedFirstTime(activity, true);
        dialogInterface.dismiss();
        clearDialog();
    }

    private void onAccessibilityDeclined(final Activity activity, DialogInterface dialogInterface, int which) {
        NookSystemUtils.setAccessibilityPageLoadedFirstTime(activity, true);
        dialogInterface.dismiss();
        clearDialog();
    }


    public void clearDialog() {
        if (dialog != null) {
            dialog = null;
        }
    }

    public void dismissDialog() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
    }

    public void show(final Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (shownDialog != null && shownDialog.isShowing()) {
                return;
            }

            dialog = new NookAlertDialog.Builder(activity);
            dialog.setTitle5(StringResources.accessibility_tutorial);
            dialog.setMessageResource(StringResources.accessibility_header_message);
            // The yes label sits on the negative button and the no label on the positive one, so
            // the handler attached to each button, not its role, decides which answer is taken.
            dialog.setNegativeButton(activity.getResources().getString(StringResources.yes), (DialogInterface dialogInterface, int which) -> {
                onAccessibilityAccepted(activity,dialogInterface,which);
            });
            dialog.setPositiveButton(activity.getResources().getString(StringResources.no), (DialogInterface dialogInterface, int which) -> {
                onAccessibilityDeclined(activity,dialogInterface,which);
            });
            shownDialog = dialog.create();
            shownDialog.setCancelable(false);
            // The activity state is tested again just before showing, so the dialog is only shown
            // on an activity that is still live.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                shownDialog.show();
            }
        }
    }
}
