/*
 * Shows a non-cancelable alert whose title, message and button labels come from the fragment
 * arguments, and reports the button pressed to the hosting activity. Each callback carries the
 * "calledFrom" argument, so one activity can tell its dialogs apart.
 */
package com.lorvoro.app.oobe;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorvoro.view.NookAlertDialog;

public class MessageDialogFragment extends DialogFragment {

    /**
     * The hosting activity must implement this; each button handler casts getActivity() to it, and
     * the cast throws ClassCastException otherwise.
     */
    public interface MessageDialogListener {
        public void onConfirmed(String calledFrom);
        public void onDeclined(String calledFrom);
    }

    private void onPositiveClicked(String calledFrom, DialogInterface dialog,
                                       int id) {
            // The dialog is dismissed before the listener runs.
            dialog.dismiss();
            MessageDialogListener listener = (MessageDialogListener)getActivity();
            listener.onConfirmed(calledFrom);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String calledFrom = getArguments().getString("calledFrom");
        
        // Because the dialog cannot be cancelled, it closes only through one of its buttons.
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(getActivity())
            .setCancelable(false) 
            .setTitle4(getArguments().getString("title"))
            .setMessage2(getArguments().getString("message"))
            .setPositiveButton(getArguments().getString("pos_cta_button"), 
                    (di, i) -> onPositiveClicked(calledFrom, di, i));

        // The negative button is added only when "neg_cta_button" is present; without it the
        // positive button is the only way to close the dialog.
        if (getArguments().getString("neg_cta_button") != null) {
            builder.setNegativeButton(getArguments().getString("neg_cta_button"), 
                                      new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.dismiss();
                                          MessageDialogListener listener = (MessageDialogListener)getActivity();
                                          listener.onDeclined(calledFrom);
                                      }
                                      });
        }
        return builder.create();
    }
}
