/*
 * A ProgressDialog whose bar can be shown or hidden at any time: setShowProgress stores the
 * choice, and applyShowProgress sets the bar's visibility once the dialog's views exist, both on
 * each later change and when onCreate builds them.
 */
package com.lorvoro.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The app's working dialog: a progress dialog whose bar can be hidden, leaving the message alone.
 */
public class LoadingDialog extends ProgressDialog {

    private boolean showProgress = true;
    /**
     * ProgressDialog builds its views in onCreate, so before that there is no bar; a choice made
     * earlier waits in showProgress until onCreate applies it.
     */
    private boolean created;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
                                     boolean indeterminate, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        applyShowProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        applyShowProgress();
    }

    private void applyShowProgress() {
        // A layout without the framework's progress view is left unchanged.
        View progress = created ? findViewById(android.R.id.progress) : null;
        if (progress != null) {
            progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
    }
}
