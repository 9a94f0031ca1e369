/*
 * Captures the note's edit field, host activity, annotation, field key and callback, and passes
 * them on each click together with the dialog and the pressed button.
 */
package com.bn.nook.reader.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import reader.annotation.Annotation2;

/**
 * Forwards dialog button clicks to {@link ReaderHelper#saveEditedNote}.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final EditText editText;
    public final Activity activity;
    public final Annotation2 model;
    public final String fieldKey;
    public final ReaderHelper.NoteActionListener listener;

    public DialogClickListener(EditText editText, Activity activity, Annotation2 model, String fieldKey, ReaderHelper.NoteActionListener listener) {
        this.editText = editText;
        this.activity = activity;
        this.model = model;
        this.fieldKey = fieldKey;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the id of the pressed button, so one instance can serve every button of the
        // dialog.
        ReaderHelper.saveEditedNote(editText, activity, model, fieldKey, listener, dialog, which);
    }
}
