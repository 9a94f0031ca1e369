/*
 * Collects what a dialog should show through its setters and builds the whole view tree only in
 * onCreate. Values set after onCreate are not shown. AlertParams.apply makes all the setter calls
 * in one pass. setList builds its ListView right away, and onCreate only adds it. Buttons exist
 * only after onCreate, so getButton returns null before then. Key events go to the message's
 * scroll view, which onCreate makes only when a message is set.
 */
package com.lorvoro.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Lays out NookAlertDialog's content: an optional icon and title, a scrolling message, a custom
 * view, a list of items and up to three buttons (neutral, negative, positive). A button or list
 * click goes to its listener and then, except in a single-choice list, closes the dialog.
 */
class AlertController {
    /**
     * Used to make every view built here.
     */
    private final Context context;
    /**
     * The dialog handed to each click listener and dismissed after a click.
     */
    private final AppCompatDialog dialog;

    private CharSequence title;
    private CharSequence message;
    private int iconId;
    private View view;
    /**
     * Set only by setList; null means the dialog has no list.
     */
    private ListView listView;
    /**
     * Made by onCreate only when a message is set; it stays null otherwise, which the key handlers
     * check for.
     */
    private ScrollView scrollView;
    /**
     * The three arrays are indexed by slot(): 0 positive, 1 negative, 2 neutral.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    /**
     * Filled by onCreate for each slot that has text; slots without text stay null.
     */
    private final Button[] buttons = new Button[3];

    AlertController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
    }

    /** BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3) map to slots 0 to 2. */
    private static int slot(int whichButton) {
        // Example: BUTTON_NEUTRAL is -3, and -1 - (-3) = 2. Any other value gives a slot outside 0
        // to 2, so setButton throws ArrayIndexOutOfBoundsException for it.
        return -1 - whichButton;
    }

    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg, Drawable icon) {
        // A later call for the same button replaces both its text and its listener; null text
        // means onCreate draws no button for that slot.
        buttonTexts[slot(whichButton)] = text;
        buttonListeners[slot(whichButton)] = listener;
    }

    void setIcon(int resId) {
        iconId = resId;
    }

    void setMessage(CharSequence message) {
        this.message = message;
    }

    void setTitle(CharSequence title) {
        this.title = title;
    }

    void setView(View view) {
        this.view = view;
    }

    Button getButton(int whichButton) {
        int slot = slot(whichButton);
        // Returns null for an unknown constant, before onCreate, or for a slot that had no text.
        return slot >= 0 && slot < 3 ? buttons[slot] : null;
    }

    ListView getListView() {
        return listView;
    }

    /** The plain layout has no window-bound parts to attach. */
    void onAttachedToWindow() {
    }

    void onDetachedFromWindow() {
    }

    boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when there is no message; otherwise the scroll view takes keys such as
        // arrows and page keys to scroll.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    void onCreate() {
        // 16 dp in pixels, e.g. density 2.0 gives 32 px; half of it (16 px) pads above and below
        // the message.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // The title row appears when either a title or an icon is set; with an icon but a null
        // title, it shows only the drawable. An iconId of 0 means no drawable.
        if (title != null || iconId != 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            root.addView(titleView);
        }
        if (message != null) {
            scrollView = new ScrollView(context);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            scrollView.addView(messageView);
            // Zero height with weight 1 lets the message take only the space left over, so a long
            // text scrolls instead of pushing the buttons off screen.
            root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (view != null) {
            root.addView(view);
        }
        if (listView != null) {
            // Same weighting as the message; when both are present, they split the leftover height
            // equally.
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        // Going from slot 2 down to 0 lays the bar out left to right as neutral, negative,
        // positive.
        for (int slot = 2; slot >= 0; slot--) {
            if (buttonTexts[slot] == null) {
                continue;
            }
            // The inverse of slot(), e.g. slot 1 gives -2, BUTTON_NEGATIVE, the value the listener
            // receives.
            final int which = -1 - slot;
            Button button = new Button(context);
            button.setText(buttonTexts[slot]);
            final DialogInterface.OnClickListener listener = buttonListeners[slot];
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                // The dialog closes after the listener runs, and also when no listener was set.
                dialog.dismiss();
            });
            buttons[slot] = button;
            buttonBar.addView(button);
        }
        // With no button text set, no empty bar is added.
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar);
        }
        dialog.setContentView(root);
    }

    /** Makes the item list, from an adapter or from item texts. */
    void setList(ListAdapter adapter, CharSequence[] items, boolean singleChoice, int checkedItem,
            DialogInterface.OnClickListener itemsListener) {
        // Each call makes a new ListView that replaces the earlier one; it shows only if this call
        // comes before onCreate.
        listView = new ListView(context);
        // A given adapter takes precedence over items; items are wrapped only when no adapter is
        // passed, with radio-style rows for single choice.
        if (adapter == null) {
            adapter = new ArrayAdapter<>(context, singleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, items);
        }
        listView.setAdapter(adapter);
        if (singleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The default -1 leaves nothing checked.
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
            }
        }
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (itemsListener != null) {
                itemsListener.onClick(dialog, position);
            }
            // A single-choice list stays open so the choice can still change; closing is left to a
            // button.
            if (!singleChoice) {
                dialog.dismiss();
            }
        });
    }

    /** What NookAlertDialog.Builder collects; apply hands it to a dialog's controller. */
    static class AlertParams {
        final Context context;
        CharSequence title;
        CharSequence message;
        int iconId;
        CharSequence positiveButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener negativeButtonListener;
        CharSequence neutralButtonText;
        DialogInterface.OnClickListener neutralButtonListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;
        CharSequence[] items;
        ListAdapter adapter;
        DialogInterface.OnClickListener itemsListener;
        View customView;
        View view;
        boolean viewSpacingSpecified;
        int viewSpacingLeft;
        boolean cancelable = true;
        /**
         * -1 means no item starts checked.
         */
        int checkedItem = -1;
        boolean isSingleChoice;
        boolean legacyFlag;

        AlertParams(Context context) {
            this.context = context;
        }

        void apply(AlertController alert) {
            // Title, message and icon are always passed on, even when null or 0, so they overwrite
            // earlier values.
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setIcon(iconId);
            // A button is set only when it has text, so slots without text are left as they were.
            if (positiveButtonText != null) {
                alert.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null, null);
            }
            if (negativeButtonText != null) {
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null, null);
            }
            if (neutralButtonText != null) {
                alert.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null, null);
            }
            // A list is made when either items or an adapter is present.
            if (items != null || adapter != null) {
                alert.setList(adapter, items, isSingleChoice, checkedItem, itemsListener);
            }
            // view is preferred; customView is used only when view is null.
            alert.setView(view != null ? view : customView);
        }
    }
}
