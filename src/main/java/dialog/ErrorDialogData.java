package dialog;

import android.app.Activity;

import com.bn.nook.util.ErrorDialogCallback;
import com.lorvoro.view.NookAlertDialog;

import app.resources3.StringResources2;

/**
 * The error dialog a reader shows when a book can't be opened: its title, message, whether it
 * offers to try again and whether it can be cancelled. Trying again opens the reader anew;
 * closing it ends the reader.
 */
public class ErrorDialogData {
    private String title;
    private String message;
    private boolean retryEnabled;
    private boolean cancelable = true;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public NookAlertDialog create(Activity activity, ErrorDialogCallback callback) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity)
                .setTitle4(title)
                .setMessage2(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setOnCancelListener(dialog -> activity.finish());
        if (retryEnabled) {
            builder.setNeutralButton(StringResources2.btn_try_again, (dialog, which) -> activity.recreate());
        }
        return builder.create();
    }
}
