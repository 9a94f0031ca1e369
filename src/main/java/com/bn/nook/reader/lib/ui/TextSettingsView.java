/*
 * Shows a reader text-settings panel and routes the user's choices to a ReaderSettings controller.
 * bind() must run first: it stores the book format and controller, builds the font size buttons
 * and indicator dots, fills the font family and weight spinners, and builds the tab pager of
 * margin, line spacing and (EPUB only) justification pages. It then copies the controller's
 * current values into those widgets through updateAllSettings. Each tap goes to a send*Change
 * method, which caches the chosen id, writes it to the shared analytics record and calls the
 * controller. Font size calls are delayed through a Handler so that only the last of a quick
 * series is applied.
 */
package com.bn.nook.reader.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.resources2.ArrayResourceIds;
import app.resources2.DimenIds;
import app.resources2.DimenResourceIds;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.reader.FontInfo;
import app.reader.ReadingProgress;
import app.reader.listener.ReaderSettings;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import style.NookStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor inflates the layout and finds the fixed views, but the setting buttons only
 * exist after bind(). The touch exploration listener is added on attach and removed on detach, so
 * the close button follows the screen reader state only while the view is in a window.
 */
public class TextSettingsView extends FrameLayout {
    private static final String TAG = "TextSettingsView";
    /**
     * Kept from init and used later for the inflater in setupTabs and the height dimensions in
     * setCloseButtonVisibility.
     */
    private Context context;
    private ReaderSettings settingsController;
    /**
     * Matched by index with fontFamilyNames and the family spinner positions, so position i in the
     * spinner is fontFamilies.get(i).
     */
    private List<FontInfo> fontFamilies;
    /**
     * The last weight sent to the controller; sendWeightChangeHandlerMessage compares against it
     * to skip repeats.
     */
    private String fontWeight;
    private String[] fontWeights;
    private String[] fontFamilyNames;
    private Spinner fontFamilySpinner;
    private Spinner fontWeightSpinner;
    private TextView fontSizeTitle;
    private LinearLayout fontSizeIndicatorContainer;
    /**
     * Index 0 is the smaller button and index 1 the larger; the size description, enable and alpha
     * updates depend on this order.
     */
    private ImageView[] fontSizeButtons;
    /**
     * One dot per FONT_SIZES entry; dot i is drawn active when i equals fontSizeId - 1, so size
     * ids are treated as starting at 1.
     */
    private ImageView[] fontSizeIndicators;

    /**
     * Each array holds three buttons, and button i stands for setting id i + 1.
     */
    private ImageView[] lineSpacingButtons, marginButtons,justificationButtons;
    private Button closeButton;
    private CompoundButton pubSettingsToggle;
    private View easterEgg;
    private LinearLayout panelRoot;
    public interface CloseListener {
        void onClose();
    }

    public enum BookFormat {EPUB, DRP};
    private BookFormat  bookFormat;

    /**
     * Delay in milliseconds, read from an integer resource, before a font size change reaches the
     * controller.
     */
    private int fontChangeDelay;
    /**
     * Bounds of fontSizeId: max is the number of FONT_SIZES entries and min comes from an integer
     * resource; at either bound the matching button is disabled.
     */
    private int maxFontSizeIndex, minFontSizeIndex;

    /**
     * The two message codes the handler understands; MSG_SET_BRIGHTNESS carries the pending font
     * size id in arg1.
     */
    private static final int MSG_SET_BRIGHTNESS      = 100;
    private static final int MSG_CLEAR_FONT_SETTINGS = 101;
    
    private MessageHandler messageHandler;
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;
    /**
     * Created in init with the no-argument Handler constructor, so it runs on the looper of the
     * thread that built the view; delayed messages can be cancelled by code before they run.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_SET_BRIGHTNESS:
                    // arg1 holds the fontSizeId that sendTextSizeChange queued; only the last id
                    // queued within fontChangeDelay gets here.
                    settingsController.setBrightness(msg.arg1);
                    break;
                // Sent 3000 ms after the latest showFontSizeIndicator call; it hides the dot row
                // again and shows the title.
                case MSG_CLEAR_FONT_SETTINGS:
                    fontSizeIndicatorContainer.setVisibility(View.INVISIBLE);
                    fontSizeTitle.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bundle key under which getSettings stores the current pager page and restoreSettings reads
     * it back.
     */
    private static final String TAB_INDEX_KEY = "tab_idx";


    /**
     * Both lists are filled together in setupTabs, so a tab's index in tabButtons is its page
     * position in the pager.
     */
    private ArrayList pageViews;
    private ArrayList tabButtons;

    private ViewPager pager;
    private CloseListener closeListener;
    /**
     * Passed to applySettings along with the cached ids.
     */
    private int layoutMode = 1;
    private int fontFamilyId = 1;
    private int fontSizeId = 1;
    /**
     * Length of the current streak of quick taps on the font size title, compared with 9 to toggle
     * the hidden view.
     */
    private int tapCount = 0; // keeps track of the number of taps
    /**
     * Counts repeated selections of the family that is already current; the tenth repeat toggles
     * font tuning.
     */
    private int sameFontTapCount = 0;
    private int lineSpacingId = 1;
    private int marginId = 1;
    private int justificationId = 1;
    /**
     * Time in milliseconds of the previous title tap; 0 makes the next tap start a new streak.
     */
    private long lastTapTime = 0;
    /**
     * Shared analytics record fetched once at construction; the send and load methods write the
     * current face, size, margin and line spacing into it.
     */
    private AnalyticsManager.ContentConsumedData contentConsumedData = AnalyticsManager.getInstance().contentConsumedData;

    /**
     * The format defaults to EPUB so that code running before bind() has a value; bind() replaces
     * it.
     */
    public TextSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bookFormat = BookFormat.EPUB;
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener only fires on later changes, so the current touch exploration state is also
        // applied right away.
        AccessibilityManager accessibilityManager = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The listener is created once per attach and set back to null on detach, so a later
        // attach builds a new one.
        if (touchExplorationListener == null) {
            touchExplorationListener = new AccessibilityManager.TouchExplorationStateChangeListener() {
                @Override
                public void onTouchExplorationStateChanged(boolean enabled) {
                   setCloseButtonVisibility(enabled);
                }
            };
        }
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
            setCloseButtonVisibility(accessibilityManager.isTouchExplorationEnabled());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AccessibilityManager accessibilityManager = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
        }
        // Dropping the reference makes the next onAttachedToWindow create and register a new
        // listener.
        touchExplorationListener = null;
    }

    /**
     * Inflates the layout into this FrameLayout and looks up the views that exist whatever the
     * book format; the setting buttons are looked up later in bind().
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.textsettings_view, this, true);
        // tweek size of root_panel
        if (context instanceof Activity && DeviceUtils.isInAndroidMultiWindow((Activity)context) && DeviceUtils.isPhone()) {
            View panel = findViewById(ViewIds.root_panel);
            panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panel.getLayoutParams().height));
        }
        messageHandler = new MessageHandler();
        // With ids starting at 1, a map of N entries gives a largest id of N, so the larger button
        // disables when fontSizeId equals the entry count.
        maxFontSizeIndex = ReaderCommonUIUtils.FONT_SIZES.size() ;
        minFontSizeIndex = getResources().getInteger(DimenResourceIds.min__text_font_size);
        fontChangeDelay = getResources().getInteger(DimenResourceIds.font_change_delay);
        
        pager = (ViewPager) findViewById(ViewIds.viewpager);
        pubSettingsToggle = (CompoundButton) findViewById(ViewIds.toggle_pub_settings);
        easterEgg = findViewById(ViewIds.easter_egg);
        panelRoot = (LinearLayout)findViewById(ViewIds.panel_root);
        closeButton = (Button) findViewById(ViewIds.close_button);
        // The close button is optional in the layout; when present its click goes to the
        // CloseListener.
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseClick(v));
        }
    }

    /**
     * This function must be called before other APIs being called.
     */
    public void bind(BookFormat bookFormat, ReaderSettings controller, List<FontInfo> fontFamilies) {
        // The order matters: the size views, spinners and tab buttons must exist before
        // updateAllSettings reads the controller into them. The pub-settings listener is added
        // later, in setupFontSizeTitle, so the setChecked call during loading does not reach the
        // controller as a user change.
        this.bookFormat = bookFormat;
        this.settingsController = controller;
        setupFontSizeViews();
        setupFontFamilies(fontFamilies);
        setupTabs();
        updateAllSettings();
        setupFontSizeTitle();
        invalidate();
    }
    /**
     * Releases the images held by the setting buttons.
     */
    public void recycle() {
        // Sets each button image's bitmap to null and drops the arrays. After this,
        // updateMarginSelection and updateJustificationSelection return early, while the other
        // methods index the arrays directly and need bind() again.
        ImageView[][] imageViews = {fontSizeButtons, fontSizeIndicators, lineSpacingButtons, marginButtons,justificationButtons};
        for (ImageView[] views : imageViews) {
            clearImages(views);
        }
        fontSizeButtons = null;
        fontSizeIndicators = null;
        lineSpacingButtons = null;
        marginButtons = null;
        justificationButtons = null;
    }

    /**
     * Only the current tab index is saved; the setting values themselves are read again from the
     * controller.
     */
    public Bundle getSettings() {
    	Bundle b = new Bundle();
    	if (pager != null) {
            b.putInt(TAB_INDEX_KEY, pager.getCurrentItem());
        }
        return b;
    }
    
    /**
     * Moves every stored setting from the controller into the widgets. Justification is refreshed
     * only for EPUB because setupTabs builds those buttons only for that format.
     */
    public void updateAllSettings() {
        loadFontSizeSettings();
        loadFontSettings();
        updateMarginSelection();
        updateLineSpacingSelection();
        if (bookFormat == BookFormat.EPUB) {
            updateJustificationSelection();
        }
        updatePubSettingsToggle();
    }

   /*
    * The panel height includes the close button if talkback is enabled.
    * If talkback is disabled, the height does not contain the close button.
    */
    public void setCloseButtonVisibility(boolean isVisible) {
        Log.d(TAG, "isTalkBackEnabled: " + isVisible);
        if (isVisible) {
            if (panelRoot != null) {
                panelRoot.getLayoutParams().height = context.getResources().getDimensionPixelSize(DimenIds.reader_addon_dialog_height_with_close_button);
            }
            if (closeButton != null) { 
                closeButton.setVisibility(VISIBLE);
            }
        } else {
            if (panelRoot != null) {
                panelRoot.getLayoutParams().height = context.getResources().getDimensionPixelSize(DimenIds.reader_addon_dialog_height);
            }
            if(closeButton != null) {
                closeButton.setVisibility(GONE);
            }
        }
    }
    
    public void setOnCloseButtonClickListener(CloseListener l) {
        closeListener = l;
    }

    /**
     * Night mode uses ALL_FONTS and day mode SYSTEM_FONTS; setupFontFamilies picks its name array
     * by the same flag, so the names and FontInfo list stay paired by index.
     */
    public void refreshFontFamilies() {
    	List<FontInfo> fonts = settingsController.isNightMode()
            ? ReaderCommonUIUtils.ALL_FONTS
            : ReaderCommonUIUtils.SYSTEM_FONTS;
    	setupFontFamilies(fonts);
    }
    
    public void restoreSettings(Bundle data) {
        // A missing key gives tab 0, and the jump is made without animation.
        if (data != null && pager != null) {
            int idx = data.getInt(TAB_INDEX_KEY, 0);
            pager.setCurrentItem(idx, false);
        }
    }

    /**
     * A null array is skipped, so recycle can run on arrays that were never built.
     */
    private void clearImages(ImageView[] views) {
        if (views == null) {
            return;
        }
        for (ImageView image : views) {
            image.setImageBitmap(null);
        }
    }

    /**
     * Clears the whole group before the click handler marks the tapped button, so only one button
     * in the group shows as selected.
     */
    private void clearLineSpacingSelection() {
        for (ImageView image :lineSpacingButtons) {
            if (image != null) {
                image.setSelected(false);
            }
        }
    }

    private void clearMarginSelection() {
        for (ImageView image :marginButtons) {
            if (image != null) {
                image.setSelected(false);
            }
        }
    }

    private void clearJustificationSelection() {
        for (ImageView image :justificationButtons) {
            if (image != null) {
                image.setSelected(false);
            }
        }
    }

    /**
     * Checked calls resetSettings on the controller; unchecked calls applySettings with the ids
     * cached in this view.
     */
    private void sendKeepPubSettingsCheckHandlerMessage(boolean isChecked) {
        if(isChecked){
            enableCustomFont();
        } else {
            applyFontSettings();
        }
    }
    private void applyFontSettings() {
        // Sends the cached family, size, weight, line spacing, margin and layout mode together, so
        // these fields must already hold the loaded values.
        settingsController.applySettings(fontFamilyId,fontSizeId,fontWeight,lineSpacingId,marginId,layoutMode);
    }
    private void enableCustomFont() {
        settingsController.resetSettings();
    }
	
    /**
     * Picking the current family again only counts the repeat: repeats 1 to 9 return early. On the
     * tenth, sameFontTapCount goes 9 to 10, font tuning is toggled, the count resets to 0 and the
     * same id is sent again. Choosing a different family also resets the count.
     */
    private void sendFontChange(int fontFamilyId) {
        Log.d(TAG, "sendFontChangeHandlerMessage: mFontFamilyId = " + this.fontFamilyId +
                ", id = " + fontFamilyId);
        if (fontFamilyId == this.fontFamilyId) {
            sameFontTapCount++;
            if (sameFontTapCount < 10) {
                return;
            } else {
                ReaderCommonUIUtils.toggleFontTuning();
            }
        }

        sameFontTapCount = 0;

        this.fontFamilyId = fontFamilyId;


        // The new family id goes to the controller's setLineSpacing.
        settingsController.setLineSpacing(fontFamilyId);
    }
    
    private void sendWeightChangeHandlerMessage(String weight) {
        Log.d(TAG, "sendWeightChangeHandlerMessage: mFontWeight = " + fontWeight +
                ", weight = " + weight);
        // weight is dereferenced here, so it must not be null; fontWeight may be null before the
        // first load, and then no weight matches it.
        if (weight.equals(fontWeight)) {
            return;
        }

        fontWeight = weight;
        settingsController.setFontName(weight);

    }

    /**
     * An unchanged id returns without clearing the group, and the click handler then selects the
     * already selected button again. A new id is passed to the controller's setMargin.
     */
    private void sendJustificationChange(int justificationIdx) {
        if (justificationIdx == this.justificationId) {
            return;
        }

        clearJustificationSelection();

        this.justificationId = justificationIdx;
        settingsController.setMargin(justificationIdx);
    }

    /**
     * A new id is cached, copied to the analytics record and passed to the controller's
     * setPageTurnMode.
     */
    private void sendLineSpacingChange(int spacingId) {
        if (spacingId == this.lineSpacingId) {
            return;
        }

        clearLineSpacingSelection();

        this.lineSpacingId = spacingId;
        contentConsumedData.mLineSpacing = spacingId;
        settingsController.setPageTurnMode(spacingId);
    }

    /**
     * A new id is cached, copied to the analytics record and passed to the controller's
     * setColorMode.
     */
    private void sendMarginChange(int marginId) {
        if (marginId == this.marginId) {
            return;
        }

        clearMarginSelection();

        this.marginId = marginId;
        contentConsumedData.mMargin = marginId;
        settingsController.setColorMode(marginId);
    }

    /**
     * No range check is made here; the callers depend on the end buttons being disabled. The dots,
     * the size indicator and the button states update at once, while the controller call waits.
     * For example, with a 300 ms delay and taps at 0 and 200 ms, the first message is removed and
     * only the second id is applied, at 500 ms.
     */
    private void sendTextSizeChange(int fontSizeId) {
        Log.d(TAG, "sendTextSizeChangeHandlerMessage: " + fontSizeId);
        if (fontSizeId == this.fontSizeId) {
            return;
        }

        this.fontSizeId = fontSizeId;
        contentConsumedData.mFontSize = ReaderCommonUIUtils.getFontSize(fontSizeId);
        updateFontSizeIndicators();
        showFontSizeIndicator();
        resetFontSizeSettings();

        // The font size change is delayed so that continuous clicks cancel any pending
        // change and only the last one is applied.
        messageHandler.removeMessages(MSG_SET_BRIGHTNESS);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SET_BRIGHTNESS, fontSizeId, 0), fontChangeDelay);
    }

    /**
     * Called after fontSizeId has changed, so the descriptions name the size the next tap would
     * give. At either bound the button instead gets the "limit reached" string. Both texts are
     * refreshed even when sendTextSizeChange returned early.
     */
    private void updateFontSizeDescriptions() {
        if (fontSizeId != minFontSizeIndex) {
            int size = (int)ReaderCommonUIUtils.getFontSize(fontSizeId - 1);
            // The string resource is a format template that takes the next size as an int.
            fontSizeButtons[0].setContentDescription(String.format(getContext().getString(StringIds.textsettings_set_font_size), size));
        } else {
            fontSizeButtons[0].setContentDescription(getContext().getString(StringIds.textsettings_reach_min_font_size));
        }

            if (fontSizeId != maxFontSizeIndex) {
            int size = (int)ReaderCommonUIUtils.getFontSize(fontSizeId + 1);
            fontSizeButtons[1].setContentDescription(String.format(getContext().getString(StringIds.textsettings_set_font_size), size));
        } else {
            fontSizeButtons[1].setContentDescription(getContext().getString(StringIds.textsettings_reach_max_font_size));
        }
    }

    /**
     * At the minimum id the smaller button is disabled and dimmed to 0.4 alpha; at the maximum the
     * larger button is.
     */
    private void updateFontSizeButtons() {
        boolean amin = fontSizeId != minFontSizeIndex;
        boolean amax = fontSizeId != maxFontSizeIndex;
        
        fontSizeButtons[0].setEnabled(amin);
        fontSizeButtons[0].setAlpha(amin ? 1.0f : 0.4f);
        fontSizeButtons[1].setEnabled(amax);
        fontSizeButtons[1].setAlpha(amax ? 1.0f : 0.4f);
    
    }
    private void resetFontSizeSettings() {
        Log.d(TAG, "resetFontSizeTextSettings");
        updateFontSizeButtons();
    }

    /**
     * Each call restarts the 3000 ms timer, so the dot row stays visible while the user keeps
     * tapping and switches back to the title 3 s after the last tap.
     */
    private void showFontSizeIndicator() {
        fontSizeIndicatorContainer.setVisibility(View.VISIBLE);
        fontSizeTitle.setVisibility(View.INVISIBLE);
        messageHandler.removeMessages(MSG_CLEAR_FONT_SETTINGS);
        messageHandler.sendEmptyMessageDelayed(MSG_CLEAR_FONT_SETTINGS, 3000);
    }

    /**
     * Exactly one dot is active when fontSizeId is between 1 and the dot count; any other id
     * leaves every dot inactive.
     */
    private void updateFontSizeIndicators() {
        for (int i = 0; i < fontSizeIndicators.length; i++) {
            if (i == (fontSizeId - 1)) {
                fontSizeIndicators[i].setImageResource(DrawableIds.font_size_indicator_active);
            } else {
                fontSizeIndicators[i].setImageResource(DrawableIds.font_size_indicator_inactive);
            }
        }
    }

    /**
     * Highlights only the tab at the given position; it relies on tab order matching page order.
     */
    private void selectTabFromPager(int position) {
        for (int i = 0; i < tabButtons.size(); i++) {
            if (i == position) {
                ((Button) tabButtons.get(i)).setSelected(true);
            } else {
                ((Button) tabButtons.get(i)).setSelected(false);
            }
        }
    }

    /**
     * Milliseconds; a tap this soon after the previous one continues the streak, and a slower tap
     * resets the count to 0.
     */
    private static final long HOLD_THRESHOLD = 2000; // max time between two taps

    // Ten quick taps on the font size title toggle the hidden easter egg view.
    private void setupFontSizeTitle() {
        // From rest the first tap sets tapCount to 0 and each following tap within 2000 ms adds
        // one, so the toggle happens on the tap that brings the count to 10. The tap listener is
        // added only when both the title and the hidden view exist.
        View view = findViewById(ViewIds.font_size_title);
        if (view != null && easterEgg != null) {
	        view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                long currentTime = System.currentTimeMillis();
	                if (currentTime - TextSettingsView.this.lastTapTime < HOLD_THRESHOLD) {
	                    tapCount += 1;
	                } else {
	                    tapCount = 0;
	                }
	                lastTapTime = currentTime;
	
	                if (tapCount > 9) {
	                    tapCount = 0;
	                    // Clearing the time makes the next tap start a new streak from 0.
	                    TextSettingsView.this.lastTapTime = 0;
	
	                    // VISIBLE switches to GONE, and both GONE and INVISIBLE switch to VISIBLE.
	                    switch(easterEgg.getVisibility()) {
	                        case VISIBLE:
	                            easterEgg.setVisibility(GONE);
	                        break;
	                        case GONE:
	                            case INVISIBLE:
	                            easterEgg.setVisibility(VISIBLE);
	                        break;
	                    }
	                }
	            }
	        });
        }
        // Both toggle listeners are added after bind() has loaded the values, so the initial
        // checked states do not trigger them.
        setupPubSettingsToggle();
        setupCustomFontToggle();
    }

    /**
     * The checked state is not used; every change of the switch toggles font tuning.
     */
    private static void onCustomFontToggled(CompoundButton buttonView, boolean isChecked){
    	ReaderCommonUIUtils.toggleFontTuning();
    }
	
    private void setupCustomFontToggle() {
        final CompoundButton customFontToggle = (CompoundButton)findViewById(ViewIds.toggle_custom_font);
        if (customFontToggle != null) {
            customFontToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onCustomFontToggled(buttonView, isChecked));
        }
    }
    /*
     * For the original fonts the font weight is fixed to the second entry
     * and its spinner is disabled.
     */
    private void updateFontWeightEnabled() {
        //If fontWeightSpinner is null, just return.
        if (fontWeightSpinner == null) {
            return;
        }
        // The selected family position indexes fontFamilies directly, so the list and the spinner
        // must line up.
        int index = fontFamilySpinner.getSelectedItemPosition();
        if (fontFamilies.get(index).getName().equals("Original Fonts")) {
            // Forcing position 1 changes the weight spinner's selection, and its listener then
            // sends that weight if it differs from the cached one.
            fontWeightSpinner.setSelection(1);
            fontWeightSpinner.setEnabled(false);
        } else {
            fontWeightSpinner.setEnabled(true);
        }
	}

    private void updatePubSettingsToggle() {
        //If pubSettingsToggle is null, just return.
        if (pubSettingsToggle == null) {
            return;
        }

        // The toggle's checked state is taken from the controller's isTwoPage value.
        boolean check = settingsController.isTwoPage();
        pubSettingsToggle.setChecked(check);
    }


    /**
     * Rebuilds both spinners and their listeners; it can run again through refreshFontFamilies.
     * The family adapter styles each row by looking up fontFamilies at the same position, so the
     * name array and the list must have the same order and length.
     */
    private void setupFontFamilies(List<FontInfo> fonts) {
        fontFamilies = fonts;

        fontFamilySpinner = (Spinner) findViewById(ViewIds.font_family_spinner);

        // DRP books always use their own array; otherwise night mode picks the custom array and
        // day mode the default one.
        int arrayId = bookFormat == BookFormat.DRP ? ArrayResourceIds.drp_fonts_array : settingsController.isNightMode()
                ? ArrayResourceIds.fonts_array_custom	
                : ArrayResourceIds.fonts_array;
        fontFamilyNames = getContext().getResources().getStringArray(arrayId);

        ArrayAdapter<String> adapter = new FontAdapter(getContext(), android.R.layout.simple_spinner_item, fontFamilyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontFamilySpinner.setAdapter(adapter);

        fontFamilySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FontInfo info = (FontInfo) fontFamilies.get(position);
                // Sideloaded books are keyed by full path and the others by EAN; an empty key
                // skips the flag save.
                String fileName = "";
                if(ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK)
                {
                    fileName = ReadingProgress.getInstance().getFullPath();
                }
                else{
                    fileName = ReadingProgress.getInstance().getEan();
                }
                // Only in night mode for EPUB: stores 1 under the book key when "Original Fonts"
                // is chosen, 0 for any other family.
                if(settingsController.isNightMode() && bookFormat == BookFormat.EPUB  && !TextUtils.isEmpty(fileName)){
                    boolean originalFont = ((FontInfo) fontFamilies.get(position)).getName().equals("Original Fonts");
                    ReaderCommonUIUtils.saveOrientationFlag(TextSettingsView.this.getContext(), fileName, originalFont ? 1 : 0);
                }

                contentConsumedData.mFontFace = info.getName();
                Log.i(TAG,"onItemSelected "+info.getName()+ " position = "+ position);

                // After the controller call the adapter is told the new position, so that row is
                // drawn with the weight-1 typeface.
                sendFontChange(info.getId());
                if (fontFamilySpinner.getAdapter() instanceof  FontAdapter) {
                    ((FontAdapter)fontFamilySpinner.getAdapter()).setSelectedIndex(position);
                }

                updateFontWeightEnabled();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fontWeightSpinner = (Spinner) findViewById(ViewIds.font_weight_spinner);
        if (fontWeightSpinner != null) {
            fontWeights = getContext().getResources().getStringArray(ArrayResourceIds.font_weights);

            // Styling is off for weights, because applyTypeface indexes fontFamilies by position
            // and would otherwise pair weight rows with family entries.
            adapter = new FontAdapter(getContext(), android.R.layout.simple_spinner_item, fontWeights,false);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fontWeightSpinner.setAdapter(adapter);

            fontWeightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    FontAdapter fontAdapter = (FontAdapter) parent.getAdapter();
                    // The adapter item is the weight string itself, and that string is what goes
                    // to the controller.
                    sendWeightChangeHandlerMessage((String) fontAdapter.getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            updateFontWeightEnabled();
        }
    }

    /**
     * Buttons are found in the justification page view, not in this view; index 0, 1 and 2 send
     * ids 1, 2 and 3.
     */
    private void setupJustificationButtons(View root) {
        justificationButtons = new ImageView[3];
        justificationButtons[0] = (ImageView) root.findViewById(ViewIds.justification_1);
        justificationButtons[0].setOnClickListener(v -> onJustification1Click(v));
        justificationButtons[1] = (ImageView) root.findViewById(ViewIds.justification_2);
        justificationButtons[1].setOnClickListener(v -> onJustification2Click(v));
        justificationButtons[2] = (ImageView) root.findViewById(ViewIds.justification_3);
        justificationButtons[2].setOnClickListener(v -> onJustification3Click(v));
    }

    /**
     * Buttons are found in the line spacing page view; index i sends id i + 1.
     */
    private void setupLineSpacingButtons(View root) {
        lineSpacingButtons = new ImageView[3];
        lineSpacingButtons[0] = (ImageView) root.findViewById(ViewIds.linespace_1);
        lineSpacingButtons[0].setOnClickListener(v -> onLineSpacing1Click(v));
        lineSpacingButtons[1] = (ImageView) root.findViewById(ViewIds.linespace_2);
        lineSpacingButtons[1].setOnClickListener(v -> onLineSpacing2Click(v));
        lineSpacingButtons[2] = (ImageView) root.findViewById(ViewIds.linespace_3);
        lineSpacingButtons[2].setOnClickListener(v -> onLineSpacing3Click(v));
    }

    /**
     * Buttons are found in the margins page view; index i sends id i + 1.
     */
    private void setupMarginButtons(View root) {
        marginButtons = new ImageView[3];
        marginButtons[0] = (ImageView) root.findViewById(ViewIds.margin_1);
        marginButtons[0].setOnClickListener(v -> onMargin1Click(v));

        marginButtons[1] = (ImageView) root.findViewById(ViewIds.margin_2);
        marginButtons[1].setOnClickListener(v -> onMargin2Click(v));

        marginButtons[2] = (ImageView) root.findViewById(ViewIds.margin_3);
        marginButtons[2].setOnClickListener(v -> onMargin3Click(v));
    }

    private void setupPubSettingsToggle() {
        if (pubSettingsToggle != null) {
            pubSettingsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onPubSettingsToggled(buttonView, isChecked));
        }
    }

    /**
     * Old dots are removed first, so calling bind() again does not add a second row. One dot is
     * inflated per FONT_SIZES entry; the entries are only counted, and their values are not read
     * here.
     */
    private void setupFontSizeViews() {
        fontSizeButtons = new ImageView[2];
        fontSizeButtons[0] = (ImageView) findViewById(ViewIds.font_size_smaller);
        fontSizeButtons[0].setOnClickListener(v -> onFontSizeSmallerClick(v));
        fontSizeButtons[1] = (ImageView) findViewById(ViewIds.font_size_larger);
        fontSizeButtons[1].setOnClickListener(v -> onFontSizeLargerClick(v));

        Map fontSizes = ReaderCommonUIUtils.FONT_SIZES;
        Set entries = fontSizes.entrySet();
        fontSizeTitle = (TextView) findViewById(ViewIds.font_size_title);
        fontSizeIndicatorContainer = (LinearLayout) findViewById(ViewIds.font_size_indicator_container);

        fontSizeIndicatorContainer.removeAllViews();
        fontSizeIndicators = new ImageView[fontSizes.size()];
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int index = 0;
        for (Object entry : entries) {
            // Inflated without a parent, so the LinearLayout params with weight 1 and vertical
            // centring are supplied when the frame is added.
            View parent = inflater.inflate(LayoutRes2.font_size_indicator, null);
            FrameLayout root = (FrameLayout) parent.findViewById(ViewIds.font_size_indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;

            fontSizeIndicatorContainer.addView(root, params);

            fontSizeIndicators[index] = (ImageView) root.findViewById(ViewIds.font_size_indicator_image);
            index++;
        }
    }

    /**
     * A tab and its page are added together only when both exist, which keeps a tab's list index
     * equal to its pager position. For non-EPUB books the justification tab is removed from its
     * parent and no page is built.
     */
    private void setupTabs() {
        if (pager == null) {
            return;
        }

        pageViews = new ArrayList();
        tabButtons = new ArrayList();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Button tab = (Button)findViewById(ViewIds.tab_margins_settings);
        View root = inflater.inflate(LayoutRes2.textsettings_margins, null);
        if (tab != null && root != null) {
            tab.setOnClickListener(v -> onMarginsTabClick(v));
            tabButtons.add(tab);

            setupMarginButtons(root);

            pageViews.add(root);
        }

        tab = (Button)findViewById(ViewIds.tab_line_settings);
        root = inflater.inflate(LayoutRes2.textsettings_line_spacings, null);
        if (tab != null && root != null) {
            tab.setOnClickListener(v -> onLineSpacingTabClick(v));
            tabButtons.add(tab);

            setupLineSpacingButtons(root);

            pageViews.add(root);
        }

        tab = (Button)findViewById(ViewIds.tab_justification_settings);
        if (bookFormat == BookFormat.EPUB) {
            root = inflater.inflate(LayoutRes2.textsettings_justification, null);
            if (tab != null && root != null) {
                tab.setOnClickListener(v -> onJustificationTabClick(v));
                tabButtons.add(tab);
                setupJustificationButtons(root);
                pageViews.add(root);
            }
        } else if (tab != null) {
            ((ViewGroup)tab.getParent()).removeView(tab);
        }
        
        // The pages are views built in advance: instantiateItem attaches the stored view,
        // destroyItem detaches it, and the key object is the view itself, so matching is by
        // identity.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object arg) {
                container.removeView((View) pageViews.get(position));
            }
            @Override
            public int getCount() {
                return pageViews.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView((View) pageViews.get(position));
                return pageViews.get(position);
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the tab highlight in step; when EpdUtils reports enabled, the pager
                // also gets a full refresh.
                selectTabFromPager(position);
                if (EpdUtils.isEnabled()) {
                    EpdUtils.fullRefresh(pager, true);
                }
            }
        });

        ((Button) tabButtons.get(0)).setSelected(true);
        // The first tab is marked selected and page 0 shown without animation; at least one tab
        // must have been built.
        pager.setCurrentItem(0, false);
    }

    /**
     * The change is sent first because a new id clears the group; marking the tapped button
     * afterwards leaves it as the only selected one.
     */
    private void onJustification1Click(View v) {
        sendJustificationChange(1);
        v.setSelected(true);
    }

    private void onJustification2Click(View v) {
        sendJustificationChange(2);
        v.setSelected(true);
    }

    private void onJustification3Click(View v) {
        sendJustificationChange(3);
        v.setSelected(true);
    }

    private void onLineSpacing1Click(View v) {
        sendLineSpacingChange(1);
        v.setSelected(true);
    }

    private void onLineSpacing2Click(View v) {
        sendLineSpacingChange(2);
        v.setSelected(true);
    }

    private void onLineSpacing3Click(View v) {
        sendLineSpacingChange(3);
        v.setSelected(true);
    }

    /**
     * Same order as the other click handlers: send the id, then mark this button selected.
     */
    private void onMargin2Click(View v) {
        sendMarginChange(2);
        v.setSelected(true);
    }

    private void onMargin3Click(View v) {
        sendMarginChange(3);
        v.setSelected(true);
    }

    private void onMargin1Click(View v) {
        sendMarginChange(1);
        v.setSelected(true);
    }

    private void onPubSettingsToggled(CompoundButton buttonView, boolean isChecked) {
        sendKeepPubSettingsCheckHandlerMessage(isChecked);
    }
    
    /**
     * The new id is one below the current one; the button is disabled at the minimum, so this is
     * not reached below it.
     */
    private void onFontSizeSmallerClick(View v) {
        sendTextSizeChange(fontSizeId - 1);
        updateFontSizeDescriptions();
    }
    
    private void onFontSizeLargerClick(View v) {
        sendTextSizeChange(fontSizeId + 1);
        updateFontSizeDescriptions();
    }
    
    /**
     * The target page is the tab's index in tabButtons; animation is turned off when EpdUtils
     * reports enabled.
     */
    private void onJustificationTabClick(View v) {
        int position = tabButtons.indexOf(v);
        boolean anim = !EpdUtils.isEnabled();
        pager.setCurrentItem(position, anim);
        selectTabFromPager(position);
    }

    private void onLineSpacingTabClick(View v) {
        int position = tabButtons.indexOf(v);
        boolean anim = !EpdUtils.isEnabled();
        pager.setCurrentItem(position, anim);
        selectTabFromPager(position);
    }

    private void onMarginsTabClick(View v) {
        int position = tabButtons.indexOf(v);
        boolean anim = !EpdUtils.isEnabled();
        pager.setCurrentItem(position, anim);
        selectTabFromPager(position);
    }

    /**
     * Does nothing if no CloseListener has been set.
     */
    private void onCloseClick(View v) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Scans FONT_SIZES for a value exactly equal to the controller's scale under Double.equals; a
     * match sets fontSizeId and the analytics size. With no match the previous id stays. The
     * descriptions, button states and dots are then redrawn from that id.
     */
    private void loadFontSizeSettings() {
        double size = settingsController.getScale();
        Map fontSizes = ReaderCommonUIUtils.FONT_SIZES;
        Set entries = fontSizes.entrySet();
        for (Object entry : entries) {
            Integer key = (Integer) ((Map.Entry) entry).getKey();
            Double value = (Double)((Map.Entry) entry).getValue();
            if (value != null && value.equals(size)) {
                    fontSizeId = key.intValue();
                    contentConsumedData.mFontSize = value;
                    Log.d(TAG, "loadFontSizeTextSettings: Font size ID = " + fontSizeId + ", font size = " + value);
                }
            }
        updateFontSizeDescriptions();
        updateFontSizeButtons();
        updateFontSizeIndicators();
    }
	
    private void loadFontSettings() {
        // The controller's getLanguage value is used as the family name to look up in
        // fontFamilyNames.
        String fontName = settingsController.getLanguage();

        if (fontFamilyNames != null && fontFamilySpinner != null) {
            if (!TextUtils.isEmpty(fontName)) {
                // The first matching name wins. If the loop reaches the last index without a
                // match, it falls back to position 2 with id 3. For example, with five names and
                // none matching, the fallback happens at i = 4.
                for (int i = 0; i < fontFamilyNames.length; i++) {
                    if (fontFamilyNames[i].equals(fontName)) {
                        fontFamilyId = fontFamilies.get(i).getId();
                        fontFamilySpinner.setSelection(i);
                        if (fontFamilySpinner.getAdapter() instanceof FontAdapter) {
                            ((FontAdapter)fontFamilySpinner.getAdapter()).setSelectedIndex(i);
                        }

                        contentConsumedData.mFontFace = fontName;
                        break;
                    } else if (i == (fontFamilyNames.length - 1)) {
                        fontFamilyId = 3;
                        fontFamilySpinner.setSelection(2);
                        if (fontFamilySpinner.getAdapter() instanceof FontAdapter) {
                            ((FontAdapter)fontFamilySpinner.getAdapter()).setSelectedIndex(2);
                        }

                        contentConsumedData.mFontFace = "Gelasio";
                    }
                }
            } else {
                // An empty stored name selects position 0, whose id is taken from the first
                // FontInfo.
                fontFamilyId = fontFamilies.get(0).getId();
                fontFamilySpinner.setSelection(0);
                if (fontFamilySpinner.getAdapter() instanceof FontAdapter) {
                    ((FontAdapter)fontFamilySpinner.getAdapter()).setSelectedIndex(0);
                }

                contentConsumedData.mFontFace = "Original Fonts";
            }
        }

        if (fontWeights != null && fontWeightSpinner != null) {
            // The stored weight comes from the controller's getTheme; if no entry matches, the
            // spinner keeps its current selection.
            fontWeight = settingsController.getTheme();
            for (int i = 0; i < fontWeights.length; i++) {
                if (fontWeights[i].equals(fontWeight)) {
                    fontWeightSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Each TEXT_ALIGNMENTS key k maps to button k - 1, which is selected only when its value
     * equals the controller's getFontName. Keys must be 1 to 3 to fit the array.
     */
    public void updateJustificationSelection() {
        if (justificationButtons == null) {
            return;
        }

        String txtAlign = settingsController.getFontName();
        Map fontSizes = ReaderCommonUIUtils.TEXT_ALIGNMENTS;
        Set entries = fontSizes.entrySet();
        for (Object entry : entries) {
            Integer key = (Integer) ((Map.Entry) entry).getKey();
            String value = (String)((Map.Entry) entry).getValue();
            if (value != null && value.equals(txtAlign)) {
                justificationId = key;
                justificationButtons[key - 1].setSelected(true);
            } else {
                justificationButtons[key - 1].setSelected(false);
            }
        }
    }
    
    /**
     * Compares MARGIN_SIZES values with the controller's getPageTurnMode; a matching key k selects
     * button k - 1 and becomes lineSpacingId, and the other buttons are cleared.
     */
    public void updateLineSpacingSelection() {
        int lineSpacing = settingsController.getPageTurnMode();
        Map fontSizes = ReaderCommonUIUtils.MARGIN_SIZES;
        Set entries = fontSizes.entrySet();
        for (Object entry : entries) {
            Integer key = (Integer) ((Map.Entry) entry).getKey();
            Integer value = (Integer)((Map.Entry) entry).getValue();
            if (value != null && value.equals(lineSpacing)) {
                lineSpacingId = key;
                contentConsumedData.mLineSpacing = lineSpacingId;
                lineSpacingButtons[key - 1].setSelected(true);
            } else {
                lineSpacingButtons[key - 1].setSelected(false);
            }
        }
	}

    /**
     * Compares MARGIN_LEVELS values with the controller's getFontSize; a matching key k selects
     * button k - 1 and becomes marginId. Without a match no button is selected and marginId keeps
     * its value.
     */
    public void updateMarginSelection() {
        if (marginButtons == null) {
            return;
        }

        int margin = settingsController.getFontSize();
        Map fontSizes = ReaderCommonUIUtils.MARGIN_LEVELS;
        Set entries = fontSizes.entrySet();
        for (Object entry : entries) {
            Integer key = (Integer) ((Map.Entry) entry).getKey();
            Integer value = (Integer)((Map.Entry) entry).getValue();
            if (value != null && value.equals(margin)) {
                marginId = key;
                contentConsumedData.mMargin = marginId;
                marginButtons[key - 1].setSelected(true);
            } else {
                marginButtons[key - 1].setSelected(false);
            }
        }
	}

    /**
     * Spinner adapter that, when styling is on, draws each family row in that family's typeface
     * and uses weight 1 for the selected row; with styling off it behaves as a plain ArrayAdapter.
     */
    private class FontAdapter extends ArrayAdapter<String> {
        private int selectedIndex = 0;
        private boolean styleEnabled = true;
        public FontAdapter(Context context, int stringArrayId, String[] strings, boolean enabled) {
            super(context, stringArrayId, strings);
            styleEnabled = enabled;
        }
        public FontAdapter(Context context, int stringArrayId, String[] strings) {
            super(context, stringArrayId, strings);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getDropDownView(position, convertView, parent);
            applyTypeface(v, position);
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            applyTypeface(v, position);
            return v;
        }

        private void applyTypeface(View v, int position) {
            if (!styleEnabled) {
                return;
            }

            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            FontInfo fontInfo = fontFamilies.get(position);
            // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            float textSize = TextSettingsView.this.getResources().getDimension(DimenIds.ts_options_font_selector_text_size);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            int weight = (position == selectedIndex) ? 1 : 0;
            // The "Original Fonts" entry has no typeface of its own under that name, so a fixed
            // named face is used for its row.
            if ("Original Fonts".equalsIgnoreCase(fontInfo.getName())) {
                Typeface typeface = NookStyle.getTypeface("Jost", weight);
                textView.setTypeface(typeface);
            } else {
                Typeface typeface = NookStyle.getTypeface(fontInfo.getName(), weight);
                textView.setTypeface(typeface);
            }
        }

        public void setSelectedIndex(int index) {
            // Negative positions are clamped, so -1 becomes 0.
            selectedIndex = Math.max(index, 0);
        }
    }
}
