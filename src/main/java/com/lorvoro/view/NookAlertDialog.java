/*
 * Shows an AppCompatDialog whose content, buttons, list and key handling all go through an
 * AlertController. Builder collects every setting in AlertParams and applies them to a new
 * dialog's controller only in create(). In EPD mode the controller also gets the window attach and
 * detach hooks; otherwise setupShowListener can recolour the buttons when the dialog appears.
 * show() does nothing when the hosting Activity is finishing.
 */
package com.lorvoro.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import display.ColorRes;
import display.CustomerId;
import app.resources5.StyleRes2;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.bn.nook.util.DeviceUtils;

public class NookAlertDialog extends AppCompatDialog implements DialogInterface {
	
    /**
     * Every setter, getter and key event below forwards to this controller.
     */
    final AlertController mAlert;
    
    protected NookAlertDialog(Context context, int themeResId) {
        // The theme is resolved before super, so the window and getContext() already carry it when
        // the controller is built from them.
        super(context, resolveDialogTheme(context, themeResId));
        mAlert = new AlertController(getContext(), this, getWindow());
    }
    
    /**
     * False when no Activity can be found for the context.
     */
    private boolean isActivityFinishing(Context context) {
        Activity activity = DeviceUtils.getActivity(context);
        return activity != null && activity.isFinishing();
    }

    /**
     * Positive button gets delete_button_color, negative and neutral get solid_black; runs from
     * the show listener.
     */
    private void tintButtons(DialogInterface dialog) {
        getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), ColorRes.delete_button_color));

        getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), ColorRes.solid_black));

        getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getContext(), ColorRes.solid_black));
    }

    static int resolveDialogTheme(@NonNull Context context, @StyleRes int resid) {
        // resid >>> 24 isolates the top byte, the package id: 0x7f0a0001 gives 0x7f and is
        // returned unchanged, while 0 gives 0 and falls to the theme attribute lookup.
        if (resid >>> 24 >= 0x1) { // Start of real resource IDs.
            return resid;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(CustomerId.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    /**
     * Must be called explicitly after construction; it acts only when EPD mode is off and replaces
     * any show listener set earlier.
     */
    public void setupShowListener() {
        if (!EpdUtils.isEnabled()) {
            this.setOnShowListener(NookAlertDialog.this::tintButtons);
        }
    }

    public Button getButton(int whichButton) {
        return mAlert.getButton(whichButton);
    }

    public ListView getListView() {
        return mAlert.getListView();
    }
    
    /**
     * The controller's attach hook runs only in EPD mode, after the base class.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (EpdUtils.isEnabled()) {
            mAlert.onAttachedToWindow();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert.onCreate();
    }
    
    @Override
    public void onDetachedFromWindow() {
        // Detach mirrors attach in reverse order: the controller first, then the base class.
        if (EpdUtils.isEnabled()) {
            mAlert.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first chance at each key; returning true consumes the event so
        // the base class never sees it.
        if (mAlert.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAlert.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }
    
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        mAlert.setButton(whichButton, text, listener, null, null);
    }
    
    public void setIcon(int resId) {
        mAlert.setIcon(resId);
    }
    
    public void setMessage(CharSequence message) {
        mAlert.setMessage(message);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Sets both the window title through the base class and the title the controller shows.
        super.setTitle(title);
        mAlert.setTitle(title);
    }
    
    public void setView(View view) {
        mAlert.setView(view);
    }

    /**
     * When the Activity is finishing the dialog stays hidden and no error is raised, so callers
     * can't tell from this call.
     */
    @Override
    public void show() {
        // Showing a dialog for a finishing activity would fail
        if (!isActivityFinishing(getContext())) {
            super.show();
        }
    }
    
    /**
     * Setters only fill P, so their order doesn't matter, and each create() builds a new dialog
     * from the same params.
     */
    public static class Builder {
        
        private final AlertController.AlertParams P;
        
        /**
         * Holds the unresolved theme id; the dialog constructor resolves it again.
         */
        private final int mTheme;
        
        public Builder(@NonNull Context context) {
            // Resolving here and again in the other constructor is harmless, since a real resource
            // id comes back unchanged.
            this(context, resolveDialogTheme(context, StyleRes2.Theme_Nook_V5_Dialog));
        }

        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            // Text lookups through P.context in the setters below use this themed wrapper.
            P = new AlertController.AlertParams(new ContextThemeWrapper(context,
                            resolveDialogTheme(context, themeResId)));
            mTheme = themeResId;
        }

        public NookAlertDialog create() {
            final NookAlertDialog dialog = new NookAlertDialog(P.context, mTheme);
            // All collected params reach the new controller before the cancel and listener
            // settings are applied.
            P.apply(dialog.mAlert);
            dialog.setCancelable(P.cancelable);
            // Cancelable dialogs also cancel on an outside touch; non-cancelable ones keep the
            // base default.
            if (P.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Cancel and dismiss listeners are set even when null, while a null key listener is
            // skipped.
            dialog.setOnCancelListener(P.onCancelListener);
            dialog.setOnDismissListener(P.onDismissListener);
            if (P.onKeyListener != null) {
                dialog.setOnKeyListener(P.onKeyListener);
            }
            return dialog;
        }
        
        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            // setAdapter, setItems and setSingleChoiceItems share itemsListener, so the last
            // call's listener wins.
            P.adapter = adapter;
            P.itemsListener = listener;
            return this;
        }
        
        public Builder setCancelable(boolean cancelable) {
            P.cancelable = cancelable;
            return this;
        }
        
        public Builder setCustomView(@Nullable View customView) {
            P.customView = customView;
            return this;
        }
        
        public Builder setIconResource(@DrawableRes int iconId) {
            P.iconId = iconId;
            return this;
        }
        
        @Deprecated
        public Builder setLegacyFlag(boolean legacy) {
            P.legacyFlag = legacy;
            return this;
        }
        
        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            P.items = items;
            P.itemsListener = listener;
            return this;
        }
        
        public Builder setMessageResource(@StringRes int messageId) {
            // The text is read from resources at this call, not at create().
            P.message = P.context.getText(messageId);
            return this;
        }
        
        public Builder setMessage2(@Nullable CharSequence message) {
            P.message = message;
            return this;
        }
        
        public Builder setPositiveButton(@StringRes int textId, OnClickListener listener) {
            P.positiveButtonText = P.context.getText(textId);
            P.positiveButtonListener = listener;
            return this;
        }
        
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            P.positiveButtonText = text;
            P.positiveButtonListener = listener;
            return this;
        }
        
        public Builder setNeutralButton(@StringRes int textId, OnClickListener listener) {
            P.neutralButtonText = P.context.getText(textId);
            P.neutralButtonListener = listener;
            return this;
        }
        
        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            P.neutralButtonText = text;
            P.neutralButtonListener = listener;
            return this;
        }
        
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            P.onDismissListener = onDismissListener;
            return this;
        }
        
        public Builder setNegativeButton(@StringRes int textId, OnClickListener listener) {
            P.negativeButtonText = P.context.getText(textId);
            P.negativeButtonListener = listener;
            return this;
        }
        
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            P.negativeButtonText = text;
            P.negativeButtonListener = listener;
            return this;
        }
        
        public Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem, OnClickListener listener) {
            // The item texts are loaded from the array resource at this call; checkedItem is
            // stored as given.
            P.items = P.context.getResources().getTextArray(itemsId);
            P.itemsListener = listener;
            P.checkedItem = checkedItem;
            P.isSingleChoice = true;
            return this;
        }
        
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            P.items = items;
            P.itemsListener = listener;
            P.checkedItem = checkedItem;
            P.isSingleChoice = true;
            return this;
        }
        
        public Builder setTitle5(@StringRes int titleId) {
            P.title = P.context.getText(titleId);
            return this;
        }
        
        public Builder setTitle4(@Nullable CharSequence title) {
            P.title = title;
            return this;
        }
        
        public Builder setView2(View view) {
            P.view = view;
            // The spacing fields are reset alongside the view.
            P.viewSpacingSpecified = false;
            P.viewSpacingLeft = 0;
            return this;
        }
        
        public NookAlertDialog show3() {
            NookAlertDialog dialog = create();
            // Any Throwable from show() is swallowed, so the returned dialog may not be showing.
            try { dialog.show(); } catch (Throwable ignored) { }
            return dialog;
        }
    }
}
