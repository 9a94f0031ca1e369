/*
 * Gives focus to a chosen view when a dialog closes, and can run an extra action first.
 */
package app.support;

import android.content.DialogInterface;
import android.view.View;

/**
 * A DialogInterface.OnDismissListener that moves focus to the given view when a dialog is
 * dismissed.
 *
 */
public class DismissFocusListener implements DialogInterface.OnDismissListener {
    private View view = null;
    private Runnable onDismissAction = null;

    public DismissFocusListener(View view) {
        this(view, null);
    }

    public DismissFocusListener(View view, Runnable onDismissAction) {
        this.view = view;
        this.onDismissAction = onDismissAction;
    }

    /**
     * Runs the action before requesting focus, and skips either one when it is null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismissAction != null) {
            onDismissAction.run();
        }

        if (view != null) {
            view.requestFocus();
        }
    }
}
