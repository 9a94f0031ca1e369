/*
 * Lets the user write, view, edit or delete the note on a highlight annotation that the launching
 * intent passes in. onCreate reads the intent extras into fields and picks a NoteMode, then init
 * wires the views; a text watcher keeps the annotation's note text and the save item's enabled
 * state in step with the editor. Saving or deleting writes a StoredAnnotation through the app's
 * bookmark store, broadcasts HIGHLIGHT_UPDATED and finishes. The shouldSaveOnStop flag decides
 * whether onStop hands the in-progress annotation to ReaderHelper as unsaved; back, save and
 * delete clear that flag and the stored unsaved copy.
 */
package com.bn.nook.reader.ui.highlight;

import nook.data.AppContext;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import app.resources3.BackgroundIds;
import app.resources3.LayoutRes2;
import app.resources3.MenuResources;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import reader.annotation.Annotation2;
import reader.annotation.StoredAnnotation;

import reader.theme.DebugFlags;
import reader.theme.ReaderThemeUtils;

import style.NookStyle;

import app.input.ViewUtils;

public class AddEditNoteActivity extends BaseAppCompatActivity {
    private String ean;
    private int bookDna;
    private EditText noteEditText;
    private TextView bottomRemark;
    private Annotation2 annotation;
    /**
     * highlightColor starts as the annotation's color, or "0xCCCCCC" on EPD displays; init then
     * replaces it with ReaderThemeUtils' hex string, and that normalized value is what a save
     * writes back.
     */
    private String highlightText, highlightColor;
    private String noteText;
    private String annotationDetail;
    private AppContext nookCoreContext;
    private MenuItem saveMenuItem;
    private NoteMode mode;
    /**
     * Stays true until the user leaves through back, save or the delete item; while it is true,
     * onStop records the annotation as unsaved.
     */
    private boolean shouldSaveOnStop = true;
    private boolean disableEdit = false;

    private enum NoteMode {
        NEW_NOTE,
        VIEW_NOTE,
        EDIT_NOTE,
    }

    /**
     * Clears the note flag and text instead of removing the annotation, so the highlight itself is
     * kept; the record is stamped and rewritten through insertAnnotation, then listeners are told
     * before the screen closes.
     */
    private void deleteNote() {
        annotation.setHasNote(false);
        annotation.setNoteText("");
        annotation.setLastModified(System.currentTimeMillis());
        nookCoreContext.getBookmarkStore().insertAnnotation(ean, new StoredAnnotation(annotation), bookDna);
        if (DebugFlags.enabled) {
            Log.d(
                "AddEditNoteActivity", 
                "action_delete_note: Delete note for annotation id = " + annotation
                    .getId()
            );
        }
        broadcastHighlightUpdated();
        finish();
    }

    /**
     * Uses the editor's window token, so nothing happens before init has bound the editor.
     */
    private void hideKeyboard() {
        if (noteEditText != null) {
            InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs from the positive button of the delete confirmation dialog.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteNote();
    }

    /**
     * The broadcast carries the ean and the whole annotation under the same extra key the activity
     * reads the annotation from.
     */
    private void broadcastHighlightUpdated() {
        Intent broadcastIntent = new Intent("com.bn.nook.highlightnotes.action.HIGHLIGHT_UPDATED");
        broadcastIntent.putExtra("ean", this.ean);
        broadcastIntent.putExtra("extra_ugc_annotation", annotation);
        IntentUtils.sendBroadcast(this, broadcastIntent);
    }

    /**
     * The span covers the whole title: white when enabled, the disabled foreground color
     * otherwise. On EPD displays the title is left unstyled.
     */
    private void applySaveTitleTint(boolean enable){
        if(!EpdUtils.isEnabled()) {
            SpannableString spanString = new SpannableString(saveMenuItem.getTitle());
            int color = enable ? Color.WHITE: (getResources()
                    .getColor(BackgroundIds.bright_foreground_disabled_material_dark));
            spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            saveMenuItem.setTitle(spanString);
        }
    }

    private void init() {
        ScrollView scrollView = (ScrollView) this.findViewById(
            ResourceIds.edit_note_scroll_view
        );
        // Only on this API level is the scroll view given a top margin equal to the status bar
        // height.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM){
            int statusBarHeight = ViewUtils.getStatusBarHeight(this);
            ViewGroup.MarginLayoutParams marginLayoutParams=
                    (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
            marginLayoutParams.setMargins(0, statusBarHeight, 0, 0);
        }

        TextView addNoteTitle = (TextView)findViewById(
            ResourceIds.add_note_title
        );
        noteEditText = (EditText)
            this.findViewById(ResourceIds.add_note_edit_text);
        bottomRemark = (TextView)
            this.findViewById(ResourceIds.bottom_remark);

        addNoteTitle.setText(highlightText);
        // Round-trips the color through ReaderThemeUtils to normalize it; the parse below turns a
        // value such as "0xCCCCCC" into "#CCCCCC" and uses one that already starts with "#"
        // unchanged.
        highlightColor = ReaderThemeUtils.getHighlightHexString(
            ReaderThemeUtils.getHighlightColorOf(highlightColor));
        // The parsed color needs a "#" prefix in place of the "0x" one
        addNoteTitle.setBackgroundColor(Color.parseColor(highlightColor.startsWith("#")
            ? highlightColor : "#" + highlightColor.substring(2)));

        // noteText comes from the annotation or, failing that, the saved state; the cursor is put
        // after its last character.
        if (!TextUtils.isEmpty(noteText)) {
            noteEditText.setText(noteText);
            noteEditText.setSelection(noteText.length());
        }
        // Each change copies the text into the annotation, so what onStop stores holds unsaved
        // typing. Save is enabled only while the editor is non-empty, and the item is toggled and
        // re-tinted only when that state flips. Until onPrepareOptionsMenu has stored
        // saveMenuItem, changes return early and are not copied.
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (saveMenuItem == null) return;
                if (TextUtils.isEmpty(s)) {
                    if (saveMenuItem.isEnabled()) {
                        saveMenuItem.setEnabled(false);
                        applySaveTitleTint(false);
                    }
                } else {
                    if (!saveMenuItem.isEnabled()) {
                        saveMenuItem.setEnabled(true);
                        applySaveTitleTint(true);
                    }
                }
                annotation.setNoteText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focusing the editor in view mode switches to edit mode and rebuilds the menu, so
        // onPrepareOptionsMenu then shows save and hides delete.
        noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mode == NoteMode.VIEW_NOTE) {
                        mode = NoteMode.EDIT_NOTE;
                        invalidateOptionsMenu();
                    }
                }
            }
        });
        // A new note gets focus at once; the focus listener leaves the mode alone because it is
        // not VIEW_NOTE.
        if(mode == NoteMode.NEW_NOTE)
            noteEditText.requestFocus();
        // With the extra set, the editor shows the text but cannot be edited.
        if (disableEdit) {
            noteEditText.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back discards edits: onStop will not store an unsaved copy, and any copy
        // already held for the reader activity is cleared.
        hideKeyboard();
        shouldSaveOnStop = false;
        ReaderHelper.clearUnsavedAnnotation(ReaderApplication.getReaderActivity());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NookStyle.apply(this);
        setContentView(LayoutRes2.note_activity_layout);
        // The application must implement AppContext.ContextHolder; otherwise creation fails with
        // IllegalArgumentException.
        if (getApplication() instanceof AppContext.ContextHolder) {
            nookCoreContext = ((AppContext.ContextHolder) getApplication())
                .getNookCoreContext();
        } else {
            throw new IllegalArgumentException("Application should implement NookCoreContext" +
                ".Getter");
        }

        ActionBar actionBar = getSupportActionBar();
        Intent intent = getIntent();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar uses the primary color drawable normally and solid white on EPD
            // displays.
            if (!EpdUtils.isEnabled())
              actionBar.setBackgroundDrawable(
                    AppCompatResources.getDrawable(this,
                            BackgroundIds.nook_v5_primary_color));
            else actionBar.setBackgroundDrawable(
                    AppCompatResources.getDrawable(this,
                            BackgroundIds
                                    .solid_white));
        }

        // The mode depends only on which extra key is present, not its value; keys are checked in
        // the order new, edit, view, so the first one found wins.
        if (intent.hasExtra("extra_new_note")) {
            mode = NoteMode.NEW_NOTE;
        } else if (intent.hasExtra("extra_edit_note")) {
            mode = NoteMode.EDIT_NOTE;
        } else if (intent.hasExtra("extra_view_note")) {
            mode = NoteMode.VIEW_NOTE;
        }
        ean = intent.getStringExtra("ean");
        // bookDna defaults to 1 when the extra is absent.
        bookDna = intent.getIntExtra("extra_bookdna", 1);
        annotation = intent.getParcelableExtra("extra_ugc_annotation");
        disableEdit = intent.getBooleanExtra("extra_disable_edit", false);
        if (annotation != null) {
            highlightText = annotation.getHighlightText();

            // remove white spaces
            if (highlightText != null) {
                // Trims the ends and collapses each whitespace run to one space: " a\n\tb "
                // becomes "a b".
                highlightText = highlightText.trim().replaceAll("\\s+", " ");
            }
            highlightColor = EpdUtils.isEnabled() ? "0xCCCCCC" : annotation.getHighlightColor();
            noteText = annotation.getNoteText();
            annotationDetail = annotation.getHighlightText();
        }
        if (DebugFlags.enabled) {
            Log.d(
                "AddEditNoteActivity", 
                "onCreate: mEan = " + ean + ", mBookDna = " + bookDna
            );
            Log.d(
                "AddEditNoteActivity", 
                "onCreate: mAnnotation = " + annotation + ", mHighlightText = " 
                    + highlightText + ", mHighlightColor = " + highlightColor
            );
        }
        // The text kept in the state bundle is only a fallback, used when the annotation brought
        // no note text.
        if (TextUtils.isEmpty(noteText)) {
            if (savedInstanceState != null) {
                noteText = savedInstanceState.getString("extra_note_text", "");
            }
        }
        String title = getString(
            mode == NoteMode.NEW_NOTE ? StringResources2.note_title_new :
                StringResources2.note_title
        );
        if (EpdUtils.isEnabled()) {
            // On EPD displays the title is made bold through HTML.
            setTitle(Html.fromHtml("<b>" + title + "</b>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            setTitle(title);
        }
        ReaderHelper.clearUnsavedAnnotation(ReaderApplication.getReaderActivity());
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.reader_note_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ResourceIds.action_save_note) {
            // hasNote follows whether the editor text is empty, and the stored color is the value
            // normalized in init. A returned uri marks a new row whose last path segment is parsed
            // as the row id; a non-numeric segment only logs a warning. A null uri is logged as an
            // update of an existing annotation.
            String noteText = noteEditText.getText().toString();
            annotation.setLastModified(System.currentTimeMillis());
            annotation.setHasNote(!TextUtils.isEmpty(noteText));
            annotation.setNoteText(noteText);
            annotation.setHighlightColor(highlightColor);
            Uri uri = nookCoreContext.getBookmarkStore().insertAnnotation(ean, new StoredAnnotation(annotation), bookDna);

            if (uri != null) {
                if (DebugFlags.enabled) {
                    Log.d(
                        "AddEditNoteActivity", 
                        "action_save_note: uri = " + uri
                    );
                }
                try {
                    long rowId = Long.parseLong(uri.getLastPathSegment());
                    annotation.setRowId(rowId);
                } catch (NumberFormatException e) {
                    Log.w(
                        "AddEditNoteActivity", 
                        "action_save_note: Cannot parse the row ID, uri = " + uri
                    );
                }
            } else {
                // Update existed annotation
                if (DebugFlags.enabled) {
                    Log.d(
                        "AddEditNoteActivity", 
                        "action_save_note: No Uri is returned, " +
                            "updated existed annotation. id = " + annotation
                            .getId()
                    );
                }
            }

            broadcastHighlightUpdated();
            hideKeyboard();
            shouldSaveOnStop = false;
            ReaderHelper.clearUnsavedAnnotation(ReaderApplication.getReaderActivity());
            finish();
            return true;
        } else if (id == ResourceIds.action_delete_note) {
            // The deletion itself waits for the dialog's positive button, but the flag and the
            // unsaved copy are cleared as soon as the dialog is shown, so even a cancel leaves
            // onStop with nothing to store.
            NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this);
            NookAlertDialog alertDialog = builder.create();
            alertDialog.setTitle(StringResources2.remove_note_popup_title);
            alertDialog.setMessage(
                getResources().getString(StringResources2.remove_note_popup_confirmation_text)
            );
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                    .getString(android.R.string.cancel),
                (dialog, which) -> dismissDialog(dialog, which)
            );
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
                    .getString(StringResources2.note_dialog_delete_lable),
                (dialog, which) -> confirmDelete(dialog, which)
            );
            alertDialog.show();

            shouldSaveOnStop = false;
            ReaderHelper.clearUnsavedAnnotation(ReaderApplication.getReaderActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each invalidateOptionsMenu. It caches the save item for the text watcher and
        // resets its title to white off EPD; delete is hidden in new and edit modes, and save is
        // hidden in view mode.
        saveMenuItem =
            menu.findItem(ResourceIds.action_save_note);
        if (!EpdUtils.isEnabled()) {
            SpannableString spanString = new SpannableString(saveMenuItem.getTitle());
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
            saveMenuItem.setTitle(spanString);
        }

        switch (mode) {
            case NEW_NOTE:
            case EDIT_NOTE:
                MenuItem deleteMenuItem =
                    menu.findItem(ResourceIds.action_delete_note);
                deleteMenuItem.setVisible(false);
                break;
            case VIEW_NOTE:
                saveMenuItem.setVisible(false);
                break;
        }
        // Checks the noteText field, loaded at creation or captured by onSaveInstanceState, rather
        // than the live editor content.
        if (TextUtils.isEmpty(noteText)) {
            saveMenuItem.setEnabled(false);
            applySaveTitleTint(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live editor text under the key that onCreate reads back when noteText is
        // empty.
        noteText = noteEditText.getText().toString();
        outState.putString("extra_note_text", noteText);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the annotation, including any unsaved typing copied in by the text watcher,
        // unless back, save or delete cleared the flag.
        if (shouldSaveOnStop) {
            // Save the unsaved annotation
            ReaderHelper.writeUnsavedAnnotation(ReaderApplication.getReaderActivity(), annotation);
        }
    }
}
