/*
 * Shows one note inside a frame that fills its parent. The constructor inflates the layout into
 * this view and keeps references to its child views. Callers then set the note text and info line,
 * attach a note object to read back later, and give one click listener that is shared by both
 * buttons and the root layout.
 */
package com.bn.nook.reader.lib.ui.highlight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.LayoutRes2;
import app.resources2.ViewIds;

public class ViewNoteView extends FrameLayout implements View.OnClickListener {
    private Button cancelButton;
    private Button editButton;
    private Object noteObject;
    private TextView noteText;
    private TextView infoText;
    private LinearLayout rootLayout;

    public ViewNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation has to happen here, before any setter runs, because every setter uses a child
        // view that initViews looks up.
        this.initViews();
    }

    private void initViews() {
        inflate(this.getContext(), LayoutRes2.view_note_layout, this);
        this.rootLayout = (LinearLayout)this.findViewById(ViewIds.view_note_root);
        this.noteText = (TextView)this.findViewById(ViewIds.view_note_text);
        this.infoText = (TextView)this.findViewById(ViewIds.view_note_info);
        this.cancelButton = (Button)this.findViewById(ViewIds.view_note_button_cancel);
        this.editButton = (Button)this.findViewById(ViewIds.view_note_button_edit);
        // The view fills its parent.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public Object getNoteObject() {
        return this.noteObject;
    }

    public void onClick(View view) {
    }

    /**
     * One listener serves cancel, edit and the root layout, so it has to tell the three apart by
     * the clicked view.
     */
    public void setButtonOnclickListener(OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
        this.editButton.setOnClickListener(listener);
        this.rootLayout.setOnClickListener(listener);
    }

    public void setNoteContent(String content) {
        this.noteText.setText(content);
    }

    public void setNoteObject(Object noteObject) {
        this.noteObject = noteObject;
    }

    public void setViewNoteInfo(String info) {
        // Non-empty info is wrapped in parentheses with a leading space, so "p. 12" is shown as "
        // (p. 12)". An empty string is set as is and leaves the line blank.
        if(info.length() > 0) {
            info = " (" + info + ")";
        }

        this.infoText.setText(info);
    }
}
