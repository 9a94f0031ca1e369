/*
 * A dialog that lists recordings through a RecordSelectView and works in one of two modes fixed at
 * construction. In manage mode the title is the manage-narrator text and the Delete and Cancel
 * buttons are shown; Delete asks for confirmation and, on OK, the view deletes the checked
 * recordings. Otherwise the title is the play-narrator text, both buttons are hidden and the view
 * handles selection itself. The dialog's context must be an EPub3ReaderActivity, because onCreate
 * casts it when loading records.
 */
package com.bn.nook.reader.epub3.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.lorvoro.view.NookAlertDialog;

import app.reader2.LayoutIds;
import app.reader2.ReaderIds;
import app.reader2.StringResourceIds;

public class RecordSelectDialog extends Dialog {
    private Context context;
    private RecordSelectView selectView;
    private TextView titleView;
    private Button deleteButton;
    private Button cancelButton;
    private boolean manageMode = false;

    public RecordSelectDialog(Context context, boolean manageMode) {
        super(context);
        this.context = context;
        this.manageMode = manageMode;
    }

    private void onDeleteClicked(View button) {
        // The OK button is registered as the negative button and carries the delete listener;
        // Cancel gets no listener, so it only closes the confirmation.
        new NookAlertDialog.Builder(context)
                .setIconResource(android.R.drawable.ic_dialog_alert)
                .setTitle5(StringResourceIds.record_menu_manage_confirm_title)
                .setMessageResource(StringResourceIds.record_menu_manage_confirm_msg)
                .setNegativeButton(android.R.string.ok, new ConfirmDeleteListener())
                .setPositiveButton(android.R.string.cancel, null).show3();
    }

    private void onCancelClicked(View button) {
        dismiss();
    }

    /**
     * Called by the view as items are checked; deleteButton is assigned in onCreate, so calling
     * this earlier throws.
     */
    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.record_select_main);
        selectView = (RecordSelectView) findViewById(ReaderIds.record_select_view);
        // Loading starts before the buttons are looked up; the view keeps this dialog so it can
        // enable Delete and dismiss the dialog later.
        selectView.loadRecords((EPub3ReaderActivity) context, this, manageMode);

        // Edit Narration and Cancel
        titleView = (TextView) findViewById(ReaderIds.title);
        deleteButton = (Button) findViewById(ReaderIds.button_delete);
        cancelButton = (Button) findViewById(ReaderIds.button_cancel);

        if (manageMode) {
            titleView.setText(StringResourceIds.sound_menu_manage_narrator_title);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view -> { onDeleteClicked(view); });
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(view -> { onCancelClicked(view); });
        } else {
            titleView.setText(StringResourceIds.sound_menu_play_narrator_title);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    private class ConfirmDeleteListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            selectView.deleteSelected();
        }
    }
}
