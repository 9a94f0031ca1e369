/*
 * A settings row with its own layout whose clear button opens the dialog that DialogPreference
 * provides. When that dialog closes, the result goes to an optional DialogClosedListener set by
 * the owner. The button's click handler is attached again each time the row view is bound.
 */
package com.lorvoro.lib.search.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class ClearHistoryHeaderPreference extends DialogPreference
{

    public ClearHistoryHeaderPreference(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            setLayoutResource(LayoutRes2.search_settings_clear_history_header);
        }

        public void setDialogClosedListener(DialogClosedListener dialogClosedListener)
        {
            this.dialogClosedListener = dialogClosedListener;
        }

        protected void onBindView(View view)
        {
            super.onBindView(view);
            clearButton = (Button)view.findViewById(ViewIds.clear_button);
            // The layout may have no clear button; the row still shows, but nothing opens the
            // dialog.
            if(clearButton != null)
                clearButton.setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v)
                    {
                        // Null means the dialog is shown with no saved state to restore.
                        showDialog(null);
                    }
                }
);
        }

        protected void onDialogClosed(boolean positiveResult)
        {
            super.onDialogClosed(positiveResult);
            // With no listener set, the result stops after the base class has handled it.
            if(dialogClosedListener != null)
                dialogClosedListener.onResult(positiveResult);
        }

        private Button clearButton;
        private DialogClosedListener dialogClosedListener;

    public static interface DialogClosedListener
    {

        public abstract void onResult(boolean flag);
    }

}
