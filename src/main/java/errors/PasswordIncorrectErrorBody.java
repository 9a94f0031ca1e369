package errors;

import android.app.Activity;

import com.bn.nook.util.ErrorDialogCallback;
import com.lorvoro.view.NookAlertDialog;

import resources.StringIds;

/**
 * The error a reader shows when an encrypted book's licence opens with none of the keys the app
 * holds. After earlier failed attempts it asks for the book to be downloaded again; on a first
 * attempt it says the book can't be opened. Closing it ends the reader.
 */
public class PasswordIncorrectErrorBody {
    private boolean priorAttempts;

    public void setFirstAttempt() {
        priorAttempts = false;
    }

    public void setHasPriorAttempts(boolean priorAttempts) {
        this.priorAttempts = priorAttempts;
    }

    public NookAlertDialog buildDialog(Activity activity, ErrorDialogCallback callback) {
        return new NookAlertDialog.Builder(activity)
                .setTitle5(StringIds.error_open_book_title)
                .setMessageResource(priorAttempts ? StringIds.error_redownload_book : StringIds.error_decrypted_cannot_be_opened)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setOnCancelListener(dialog -> activity.finish())
                .create();
    }
}
