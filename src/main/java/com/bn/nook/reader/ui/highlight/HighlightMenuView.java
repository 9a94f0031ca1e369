/*
 * Builds the popup menu of highlight, note, copy, share, lookup and find buttons shown over
 * selected text or an existing annotation, and turns each tap into calls on the
 * HighlightMenuListener. initLayout inflates one of two layouts depending on multi-window state,
 * then bindViews looks up the buttons, tints the color buttons from the current theme and routes
 * their clicks to onClick. Which buttons exist depends on the inflated layout: when it has a grey
 * highlight button, only that button gets a click listener instead of the three color buttons, and
 * an optional group button swaps the main row for a sublayout. setAnnotation sets the mode: with
 * an annotation set, taps act on it; with null, taps act on the current selection.
 */
package com.bn.nook.reader.ui.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DeviceUtils;

import com.lorvoro.lib.epdcommon.EpdUtils;

import highlight.HighlightMenuListener;

import app.resources3.Dimensions;
import app.resources3.DrawableIds;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;

import app.reader.ThemeInfo;

import reader.annotation.Annotation2;

import reader.content.UserPreferences;

import reader.theme.ReaderThemeUtils;

/**
 * The view is its own click listener, so every bound button reports through the single onClick
 * dispatcher below.
 */
public class HighlightMenuView extends FrameLayout implements View.OnClickListener {
    /**
     * Receives every menu action; it is set only by the three-argument constructor and stays null
     * when the XML constructor is used.
     */
    private HighlightMenuListener actionListener;
    /**
     * The annotation the menu acts on; null means actions target the current selection instead.
     * Only setAnnotation changes it.
     */
    private Annotation2 annotation;

    private FrameLayout mainLayout;
    private LinearLayout buttonsLayout;
    private View layoutView;
    private ImageButton highlightGreenButton;
    private ImageButton highlightBlueButton;
    private ImageButton highlightYellowButton;
    private ImageButton highlightGreyButton;
    private ImageButton highlightGroupButton;
    private ImageButton noteButton;
    private ImageButton clipboardButton;
    private View shareButton;
    private View shareGroupButton;
    private View removeAnnotationButton;
    private View lookupButton;
    private View findButton;
    /**
     * Optional panels that, when the inflated layout has them, replace buttonsLayout after a tap
     * on the highlight group or share group button; hideSublayouts brings the main row back.
     */
    private View buttonsSublayout;
    private View shareSublayout;
    /**
     * Supplies the theme index used to pick highlight colors from the theme list; when it is null,
     * bindViews skips tinting the color buttons.
     */
    private UserPreferences userPreferences;

    /**
     * XML constructor: no listener or preferences are set, so bindViews leaves the color buttons
     * untinted.
     */
    public HighlightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Listener and preferences are stored before initLayout because bindViews reads
     * userPreferences to pick the highlight colors.
     */
    public HighlightMenuView(Context context, HighlightMenuListener actionListener, UserPreferences userPreferences) {
        super(context);
        this.actionListener = actionListener;
        this.userPreferences = userPreferences;
        initLayout();
    }

    /**
     * Requires the context to be an Activity, since the inflater is taken from it. It can run more
     * than once (reinflate calls it): the previous layoutView is removed, the multi-window or
     * normal layout is inflated without attaching, added by hand, and every view field is rebound.
     */
    private void initLayout() {
        LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
        // On a repeat call this drops the previously inflated layout so only one copy stays
        // attached.
        removeView(layoutView);
        if (DeviceUtils.isInMultiWindow(getContext())) {
            layoutView = li.inflate(LayoutRes2.highlight_menu_layout_multi_window, this, false);
        } else {
            layoutView =  li.inflate(LayoutRes2.highlight_menu_layout, this, false);
        }
        addView(layoutView);
        // The menu sizes itself to its content rather than to the parent.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
        setContentDescription("HighlightMenuView");
    }

    private void bindViews() {
        mainLayout = (FrameLayout) findViewById(ResourceIds.cm_main_layout);
        // Measured with no size limit so the main layout has measured dimensions before it is
        // attached and laid out.
        mainLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        buttonsLayout = (LinearLayout) findViewById(ResourceIds.cm_buttons_layout);

        shareButton = findViewById(ResourceIds.cm_img_button_share);
        shareGroupButton = findViewById(ResourceIds.cm_img_button_share_group);
        noteButton = (ImageButton) findViewById(ResourceIds.cm_img_button_note);
        clipboardButton = (ImageButton) findViewById(ResourceIds.cm_img_clipboard);
        removeAnnotationButton = findViewById(ResourceIds.cm_img_button_remove_annotation);
        lookupButton = findViewById(ResourceIds.cm_img_button_lookup);
        findButton = findViewById(ResourceIds.cm_img_button_find);

        highlightGreyButton = (ImageButton) findViewById(ResourceIds.cm_img_button_highlight_grey);

        highlightGroupButton = (ImageButton) findViewById(ResourceIds.cm_img_button_highlight_group);
        // Pixel size handed to createThemeDrawable for every color swatch built in this class.
        int colorWidthDimens = NookApplication.getContext().getResources().getDimensionPixelSize(Dimensions.highlight_menu_item_icon_width);

        highlightGreenButton = (ImageButton) findViewById(ResourceIds.cm_img_button_highlight_green);
        highlightBlueButton = (ImageButton) findViewById(ResourceIds.cm_img_button_highlight_blue);
        highlightYellowButton = (ImageButton) findViewById(ResourceIds.cm_img_button_highlight_yellow);
        // Tinting runs only for layouts without a grey button and only when preferences are known;
        // each color comes from the ThemeInfo at the user's theme index. The group button starts
        // with the yellow drawable until setAnnotation picks the annotation's own color.
        if (highlightGreyButton == null && userPreferences != null) {
            int colorHighlightGreen = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getGreenHighlightColor();
            highlightGreenButton.setBackground(ReaderThemeUtils.createThemeDrawable(colorHighlightGreen, colorWidthDimens, false));
            int colorHighlightBlue = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getBlueHighlightColor();
            highlightBlueButton.setBackground(ReaderThemeUtils.createThemeDrawable(colorHighlightBlue, colorWidthDimens, false));
            int colorHighlightYellow = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getYellowHighlightColor();
            highlightYellowButton.setBackground(ReaderThemeUtils.createThemeDrawable(colorHighlightYellow, colorWidthDimens, false));
            if (highlightGroupButton != null) {
                highlightGroupButton.setBackground(ReaderThemeUtils.createThemeDrawable(colorHighlightYellow, colorWidthDimens, false));
            }
        }
        buttonsSublayout = findViewById(ResourceIds.cm_buttons_sublayout);
        shareSublayout = findViewById(ResourceIds.cm_buttons_share_sublayout);
        bindClickListeners();
        // When application feature 11 is off, the share button is taken out of the layout; its
        // click listener was already bound above.
        if (!NookApplication.hasFeature(11))
            hideShareButton();
    }

    /**
     * Share, remove, note, lookup, find and clipboard buttons are bound unconditionally, while the
     * share group and highlight group buttons are bound only if the layout has them. Either the
     * grey button or the three color buttons get listeners, never both.
     */
    private void bindClickListeners() {
        if (shareGroupButton != null) {
            shareGroupButton.setOnClickListener(this);
        }
        shareButton.setOnClickListener(this);
        if (highlightGreyButton != null) {
            highlightGreyButton.setOnClickListener(this);
        } else {
            highlightBlueButton.setOnClickListener(this);
            highlightGreenButton.setOnClickListener(this);
            highlightYellowButton.setOnClickListener(this);
        }
        if (highlightGroupButton != null) {
            highlightGroupButton.setOnClickListener(this);
        }
        removeAnnotationButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        lookupButton.setOnClickListener(this);
        findButton.setOnClickListener(this);
        clipboardButton.setOnClickListener(this);
    }

    /**
     * A disabled button is dimmed to alpha 0.4 as well as disabled, so its state is visible;
     * enabling restores full opacity.
     */
    public void setLookupEnabled(boolean enabled) {
        lookupButton.setEnabled(enabled);
        if (enabled) {
            lookupButton.setAlpha(1f);
        } else {
            lookupButton.setAlpha(0.4f);
        }
    }

    /**
     * Same dimming rule as setLookupEnabled, applied to the share button.
     */
    public void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
        if (enabled) {
            shareButton.setAlpha(1f);
        } else {
            shareButton.setAlpha(0.4f);
        }
    }

    /**
     * GONE rather than INVISIBLE so the button takes no space; requestLayout lets the menu shrink
     * to match.
     */
    public void hideShareButton(){
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
        requestLayout();
    }

    /**
     * initLayout re-reads the multi-window state, so this picks up a change in it. The annotation
     * field is kept, but the button state that setAnnotation applies is not reapplied here.
     */
    public void reinflate() {
        initLayout();
    }

    /**
     * Re-tints the three color buttons from the current theme and requires userPreferences to be
     * set; layouts with a grey button are left unchanged. The same drawable is also applied to the
     * matching button found inside buttonsSublayout, when that sublayout exists.
     */
    public void updateHighlightColors() {
        int colorWidthDimens = NookApplication.getContext().getResources().getDimensionPixelSize(Dimensions.highlight_menu_item_icon_width);
        if (highlightGreyButton == null){
            int highlightGreengradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getGreenHighlightColor();
            GradientDrawable greenDrawable = ReaderThemeUtils.createThemeDrawable(highlightGreengradient, colorWidthDimens, false);
            highlightGreenButton.setBackground(greenDrawable);
            if (buttonsSublayout != null){
                buttonsSublayout.findViewById(ResourceIds.cm_img_button_highlight_green).setBackground(greenDrawable);
            }

            int highlightBluegradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getBlueHighlightColor();
            GradientDrawable blueDrawable = ReaderThemeUtils.createThemeDrawable(highlightBluegradient, colorWidthDimens, false);
            highlightBlueButton.setBackground(blueDrawable);
            if (buttonsSublayout != null){
                buttonsSublayout.findViewById(ResourceIds.cm_img_button_highlight_blue).setBackground(blueDrawable);
            }

            int highlightYellowgradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getYellowHighlightColor();
            GradientDrawable yellowDrawable = ReaderThemeUtils.createThemeDrawable(highlightYellowgradient, colorWidthDimens, false);
            highlightYellowButton.setBackground(yellowDrawable);
            if (buttonsSublayout != null){
                buttonsSublayout.findViewById(ResourceIds.cm_img_button_highlight_yellow).setBackground(yellowDrawable);
            }
        }
    }

    /**
     * Returns to the main button row by showing buttonsLayout and hiding whichever sublayouts
     * exist; if neither exists, nothing changes.
     */
    public void hideSublayouts() {
        if (buttonsSublayout != null) {
            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsSublayout.setVisibility(View.GONE);
        }
        if (shareSublayout != null) {
            buttonsLayout.setVisibility(View.VISIBLE);
            shareSublayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The group buttons only swap panels and leave the menu open. Every other button first
        // reports the dismissal and then exactly one action, using the annotation form when an
        // annotation is set and the selection form when it is null.
        int vId = v.getId();
        if (vId == ResourceIds.cm_img_button_highlight_group) {
            // The sublayout takes this view's width and the main row's height before the swap, so
            // the menu keeps its size; the height is read while buttonsLayout is still visible and
            // laid out.
            ViewGroup.LayoutParams lp = buttonsSublayout.getLayoutParams();
            lp.width = getWidth();
            lp.height = buttonsLayout.getHeight();
            buttonsSublayout.setLayoutParams(lp);
            buttonsSublayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
        } else if (vId == ResourceIds.cm_img_button_share_group) {
            ViewGroup.LayoutParams lp = shareSublayout.getLayoutParams();
            lp.width = getWidth();
            lp.height = buttonsLayout.getHeight();
            shareSublayout.setLayoutParams(lp);
            shareSublayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
        } else if (vId == ResourceIds.cm_img_button_remove_annotation) {
            // With an annotation, it is passed to onAnnotationSelected after the dismissal;
            // without one, only the dismissal is reported.
            actionListener.onHighlightMenuDismissed(true);
            if (annotation != null) {
                actionListener.onAnnotationSelected(annotation);
            }
        } else if (vId == ResourceIds.cm_img_button_highlight_green || vId == ResourceIds.cm_img_button_highlight_grey) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onAddHighlightNote("0xA6E0A4");
            } else {
                actionListener.onHighlightColorChanged(annotation, "0xA6E0A4");
            }
        } else if (vId == ResourceIds.cm_img_button_highlight_blue) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onAddHighlightNote("0x66BBD6");
            } else {
                actionListener.onHighlightColorChanged(annotation, "0x66BBD6");
            }
        } else if (vId == ResourceIds.cm_img_button_highlight_yellow) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onAddHighlightNote("0xFFDD90");
            } else {
                actionListener.onHighlightColorChanged(annotation, "0xFFDD90");
            }
        } else if (vId == ResourceIds.cm_img_button_lookup) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onLookupRequested();
            } else {
                // Passes the annotation's text with its start and end positions, and null as the
                // last argument.
                actionListener.onDictionaryLookup(annotation.getText(), annotation.getStartPosition(), annotation.getEndPosition(), null);
            }
        } else if (vId == ResourceIds.cm_img_button_note) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null) {
                actionListener.onNoteRequested();
            } else {
                actionListener.onNoteEdit(annotation);
            }
        } else if (vId == ResourceIds.cm_img_clipboard) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onCopySelection();
            } else {
                actionListener.onCopyText(annotation.getText());
            }
        } else if (vId == ResourceIds.cm_img_button_share) {
            actionListener.onHighlightMenuDismissed(true);
            if (annotation == null){
                actionListener.onShareSelection();
            } else {
                actionListener.onShareText(annotation.getText());
            }
        } else if (vId == ResourceIds.cm_img_button_find) {
            // Find is the only action that reports the dismissal with false.
            actionListener.onHighlightMenuDismissed(false);
            if (annotation == null){
                actionListener.onFindSelection();
            } else {
                actionListener.onFindText(annotation.getText());
            }
        }
    }

    /**
     * With an annotation, the group button is tinted with the theme color that matches its stored
     * color string. For example, "0x66BBD6" takes the blue case and gets the theme's blue
     * drawable, while any unmatched string falls to the default and gets the theme's green. A
     * non-null annotation needs userPreferences to be set.
     */
    public void setAnnotation(Annotation2 annotation) {
        this.annotation = annotation;
        if (annotation != null){
            int colorWidthDimens = NookApplication.getContext().getResources().getDimensionPixelSize(Dimensions.highlight_menu_item_icon_width);
            switch (annotation.getColor()) {
                case "0xA6E0A4":
                    int highlightGreengradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getGreenHighlightColor();
                    if (highlightGroupButton != null) {
                        highlightGroupButton.setBackground(ReaderThemeUtils.createThemeDrawable(highlightGreengradient, colorWidthDimens, false));
                    }
                    break;
                case "0x66BBD6":
                    int highlightBluegradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getBlueHighlightColor();
                    if (highlightGroupButton != null) {
                        highlightGroupButton.setBackground(ReaderThemeUtils.createThemeDrawable(highlightBluegradient, colorWidthDimens, false));
                    }
                    break;
                case "0xFFDD90":
                    int highlightYellowgradient = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getYellowHighlightColor();
                    if (highlightGroupButton != null) {
                        highlightGroupButton.setBackground(ReaderThemeUtils.createThemeDrawable(highlightYellowgradient, colorWidthDimens, false));
                    }
                    break;

                default:
                    int colorHighlightGrey = ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(userPreferences.getTheme())).getGreenHighlightColor();
                    if (highlightGroupButton != null) {
                        highlightGroupButton.setBackground(ReaderThemeUtils.createThemeDrawable(colorHighlightGrey, colorWidthDimens, false));
                    }
            }
            // Remove is offered only for an existing annotation, and the note icon shows whether
            // that annotation already has a note.
            removeAnnotationButton.setVisibility(View.VISIBLE);
            if (annotation.hasNote()){
                noteButton.setImageResource(DrawableIds.bn_ic_note_indicator_normal);
            } else {
                noteButton.setImageResource(DrawableIds.bn_ic_dialog_note_add);
            }
            // When EpdUtils is enabled, the grey button is hidden while an annotation is shown and
            // shown again for a plain selection.
            if (EpdUtils.isEnabled()){
                highlightGreyButton.setVisibility(View.GONE);
            }
        } else {
            removeAnnotationButton.setVisibility(View.GONE);
            noteButton.setImageResource(DrawableIds.bn_ic_dialog_note_add);
            if (EpdUtils.isEnabled()){
                highlightGreyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the highlight and note controls present in the current layout are touched. Image alpha
     * 102 of 255 is the same 0.4 dimming used for lookup and share. With a group button, only it
     * and the note button change. With a grey button, grey and note are enabled or disabled
     * without dimming. Otherwise, all three colors and note are both dimmed and toggled.
     */
    public void setNoteAndHighlightEnabled(boolean enabled) {
        if (highlightGroupButton == null) {
            if (highlightGreyButton != null) {
                highlightGreyButton.setEnabled(enabled);
            } else {
                highlightGreenButton.setImageAlpha(enabled ? 255 : 102);
                highlightYellowButton.setImageAlpha(enabled ? 255 : 102);
                highlightBlueButton.setImageAlpha(enabled ? 255 : 102);
                noteButton.setImageAlpha(enabled ? 255 : 102);

                highlightGreenButton.setEnabled(enabled);
                highlightYellowButton.setEnabled(enabled);
                highlightBlueButton.setEnabled(enabled);
            }
            noteButton.setEnabled(enabled);
        } else {
            highlightGroupButton.setImageAlpha(enabled ? 255 : 102);
            noteButton.setImageAlpha(enabled ? 255 : 102);
            highlightGroupButton.setEnabled(enabled);
            noteButton.setEnabled(enabled);
        }
    }
}
