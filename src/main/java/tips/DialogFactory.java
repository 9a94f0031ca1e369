package tips;

import android.app.Activity;
import android.app.Dialog;

import com.bn.nook.util.ErrorDialogCallback;
import com.lorvoro.view.NookAlertDialog;

import app.resources3.StringResources2;

/**
 * Builds the dialog a reader shows while a book is slow to open: keep waiting closes it, cancel
 * ends the reader.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog create(Activity activity, ErrorDialogCallback callback) {
        return new NookAlertDialog.Builder(activity)
                .setTitle5(StringResources2.keep_waiting_dialog_title)
                .setMessageResource(StringResources2.keep_waiting_dialog_description)
                .setPositiveButton(StringResources2.keep_waiting_list_option, (dialog, which) -> dialog.dismiss())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.finish())
                .setOnCancelListener(dialog -> activity.finish())
                .create();
    }
}
