package tips;

import android.app.Activity;

import com.bn.nook.util.ErrorDialogCallback;
import com.lorvoro.view.NookAlertDialog;

import app.resources3.StringResources2;

/**
 * The error a reader shows when a book's file is damaged and has to be downloaded again. A book
 * offered for redownload before may be tried again; closing the dialog ends the reader.
 */
public class RedownloadBody {
    private boolean retry;

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setNoRetry() {
        retry = false;
    }

    public NookAlertDialog create(Activity activity, ErrorDialogCallback callback) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(activity)
                .setTitle5(StringResources2.error_open_book_title)
                .setMessageResource(StringResources2.error_redownload_book)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setOnCancelListener(dialog -> activity.finish());
        if (retry) {
            builder.setNeutralButton(StringResources2.btn_try_again, (dialog, which) -> activity.recreate());
        }
        return builder.create();
    }
}
