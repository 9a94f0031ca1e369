/*
 * Switches a note area between a read-only display view and an edit view, and forwards edit and
 * delete actions to an optional Handler. Those actions arrive as messages with what 902 or 929 and
 * this view as obj. Both child views are supplied through bindViews, which must run before
 * showNote, setNoteVisible or cancelEdit, because those methods dereference them. Clicking the
 * display swaps it for the edit view; cancel returns to the display, while edit and delete hide
 * both views.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bn.nook.reader.lib.ui.highlight.ViewNoteView;

import reader.model.Page2;
import app.resources6.ResourceIds;

public class NoteView extends RelativeLayout {

    private View noteDisplay;
    private ViewNoteView noteEditView;
    private Handler handler;
    
    public NoteView(Context context) {
        super(context);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    /**
     * The edit view is hidden in every case. The display appears only for a non-null, non-empty
     * page source, and that text is also loaded into the edit view.
     */
    public void showNote(Page2 page) {
        noteEditView.setVisibility(GONE);
        if (page.getSource() != null && !page.getSource().equals("")) {
            noteDisplay.setVisibility(View.VISIBLE);
            noteEditView.setNoteContent(page.getSource());
        } else {
            noteDisplay.setVisibility(GONE);
        }
    }
    
    /**
     * The edit view is hidden either way, so this only decides whether the display shows.
     */
    public void setNoteVisible(boolean visible) {
        noteEditView.setVisibility(GONE);
        if (visible) {
            noteDisplay.setVisibility(View.VISIBLE);
        } else {
            noteDisplay.setVisibility(GONE);
        }
    }
    
    /**
     * Returns true and goes back to the display only when the edit view was showing. Otherwise
     * nothing changes, and false tells the caller the cancel was not consumed.
     */
    public boolean cancelEdit() {
        if (noteEditView.getVisibility() == VISIBLE) {
            setNoteVisible(true);
            return true;
        } else {
            return false;
        }
    }
    
    public void bindViews(View noteDisplay, ViewNoteView noteEditView) {
        this.noteDisplay = noteDisplay;
        
        noteDisplay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NoteView.getNoteEditView(NoteView.this).setVisibility(View.VISIBLE);
                NoteView.getNoteDisplay(NoteView.this).setVisibility(GONE);
            }
        });
        
        this.noteEditView = noteEditView;
        // The delete button gets its own listener here, which hides both views before sending 929.
        noteEditView.findViewById(ResourceIds.view_note_button_delete).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setNoteVisible(false);
                if (getHandler(NoteView.this) != null) {
                    getHandler(NoteView.this).obtainMessage(929, NoteView.this).sendToTarget();
                }
            }
        });
        
        // Routes by button id: cancel returns to the display, edit hides both views and sends 902,
        // and delete sends 929 without changing visibility.
        noteEditView.setButtonOnclickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (v.getId() == ResourceIds.view_note_button_cancel) {
                    cancelEdit();
                } else if (v.getId() == ResourceIds.view_note_button_edit) {
                    setNoteVisible(false);
                    if (getHandler(NoteView.this) != null) {
                        getHandler(NoteView.this).obtainMessage(902, NoteView.this).sendToTarget();
                    }
                } else if (v.getId() == ResourceIds.view_note_button_delete) {
                    if (getHandler(NoteView.this) != null) {
                        getHandler(NoteView.this).obtainMessage(929, NoteView.this).sendToTarget();
                    }
                }
            }
        });
    }

    
    /**
     * Static accessors used by the anonymous click listeners.
     */
    static Handler getHandler(NoteView noteView) {
        return noteView.handler;
    }
    
    static View getNoteDisplay(NoteView noteView) {
        return noteView.noteDisplay;
    }

    static ViewNoteView getNoteEditView(NoteView noteView) {
        return noteView.noteEditView;
    }


    /**
     * Without a handler, edit and delete still change visibility but send no message.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
