/*
 * Lets the user type a page number and jumps the reader there. show2 clears the field, reads the
 * current page count for the hint and for validation, shows the view and opens the keyboard. The
 * IME Go action or an Enter key submits; validateInput rejects numbers outside 1 to the page
 * count, and an accepted number hides the view and goes through commitPageJump to
 * ReaderHost.goToPage. readerCallback is only set by the ReaderHost constructor, and most paths
 * dereference it.
 */
package com.bn.nook.reader.lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.view.SafeToast;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.reader.listener.PageEventListener;
import app.reader.listener.ReaderHost;

import reader.theme.DebugFlags;

public class GotoPageView extends RelativeLayout {

    private EditText searchField;

    private int totalPages;

    private PageEventListener chapterCallback;

    private ReaderHost readerCallback;

    public GotoPageView(Context context, ReaderHost readerHost) {
        super(context);
        readerCallback = readerHost;
        initViews();
    }

    public GotoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), LayoutRes2.goto_page_layout, this);

        findViewById(ViewIds.close_btn).setOnClickListener(view -> onCloseClicked(view));

        searchField = (EditText) findViewById(ViewIds.search_field);
        if (EpdUtils.isEnabled())
            searchField.setBackground(null);

        // Reads from readerCallback when one was given; show2 refreshes the count in any case.
        if (readerCallback != null) {
            totalPages = readerCallback.getPageCount();
        }

        // Allow the user to submit directly from the keyboard
        searchField.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(textView, actionId, event));

        // Handle hardware keys, submitting on Enter
        searchField.setOnKeyListener((view, keyCode, event) -> onKey(view, keyCode, event));
    }

    private void commitPageJump() {
        if (chapterCallback != null) {
            // chapterCallback is optional and set through setChapterView; it is notified before
            // the jump, so it gets the host's state from before goToPage.
            chapterCallback.onPageEvent(readerCallback.getPageEventState(), -1);
        }
        int page = getPageNumber();
        readerCallback.goToPage(page, this);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private int getPageNumber() {
        String text = searchField.getText().toString();
        if (TextUtils.isEmpty(text)) {
            // Empty text and text that fails to parse both give -1, for example "abc" or a number
            // too large for int, and validateInput then rejects it as below 1.
            return -1;
        }
        int result = -1;
        try {
            result = Integer.parseInt(text);
        } catch (NumberFormatException localNumberFormatException) {
            if (DebugFlags.DEBUG) {
                Log.d("GotoPageView", "getPageNumber", localNumberFormatException);
            } else {
                Log.w("GotoPageView",
                        "getPageNumber" + localNumberFormatException.toString());
            }
        }

        return result;
    }

    private void onCloseClicked(View view) {
        hide();
        readerCallback.setGotoPageVisible(false);
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitPage();
        }
        // true is returned for every editor action, not only Go, so none reach default handling.
        return true;
    }

    private boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down is handled. Keys other than ENTER and NUMPAD_ENTER return false and go to
        // the field as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // This check comes before the Enter check, so that key code is consumed and never
            // submits.
            if (keyCode == -3) {
                readerCallback.onCustomKeyPressed(true);
                return true;
            }

            if (keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            submitPage();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        if (DebugFlags.DEBUG) {
            Log.d("GotoPageView", "showKeyboard");
        }
        getInputMethodManager().showSoftInput(searchField, InputMethodManager.SHOW_FORCED);
    }

    private void showKeyboardDelayed() {
        // Posted so it runs after show2 has made the view visible and focused the field, which
        // happen after this call; the wait is longer when EpdUtils reports enabled.
        searchField.postDelayed(() -> showKeyboard(), EpdUtils.isEnabled() ? 150 : 100);
    }

    private void submitPage() {
        if (validateInput()) {
            hide();
            commitPageJump();
        }
    }

    private boolean validateInput() {
        int page = getPageNumber();
        // Allowed range is 1 to totalPages inclusive: with 300 pages, 0 and 301 fail. On failure
        // the field is cleared, the hint is reset with the count, a short toast is shown, and the
        // view stays open.
        if ((page > this.totalPages) || (page <= 0)) {
            if (DebugFlags.DEBUG) {
                Log.d("GotoPageView", "validateUserInput: invalid page number: " + page);
            }
            searchField.setText("");
            searchField.setHint(String.format(getContext().getResources().getString(StringIds.enter_page_number_hint),
                    new Object[] { Integer.valueOf(this.totalPages) }));
            SafeToast.makeText(getContext(), StringIds.invalid_page_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is intercepted before the IME sees it while the field is the active input, so one
        // press closes both the keyboard and the view and tells the host it is hidden.
        if (getInputMethodManager().isActive(searchField)
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            readerCallback.setGotoPageVisible(false);
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public void hide() {
        getInputMethodManager().hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        setVisibility(View.GONE);
    }

    public void show2() {
        showKeyboardDelayed();
        // Re-read on every show, so a page count that changed since construction is used by the
        // hint and by validateInput.
        this.totalPages = readerCallback.getPageCount();
        searchField.setText("");
        searchField.setHint(String.format(getContext().getResources().getString(StringIds.enter_page_number_hint),
                new Object[] { Integer.valueOf(this.totalPages) }));
        setVisibility(View.VISIBLE);
        searchField.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This path hides the view without calling setGotoPageVisible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setChapterView(PageEventListener callback) {
        chapterCallback = callback;
    }

}
