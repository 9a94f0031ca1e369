/*
 * Narrows SearchView's query listener to one callback, so typing and submitting both arrive as a
 * plain text change.
 */
package com.lorvoro.lib.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/** The toolbar's search field: reports each change of its text to one listener. */
public class ToolbarSearchView extends SearchView {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence text);
    }

    public ToolbarSearchView(Context context) {
        super(context);
    }

    public ToolbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        // Passing null clears the listener. Both callbacks return true, so SearchView treats each
        // event as handled and skips its own default action. The listener cannot tell a submission
        // from an edit.
        setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onTextChanged(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onTextChanged(newText);
                return true;
            }
        });
    }
}
