/*
 * Shows a popup for reader screen brightness and, once showThemes is called, a row of reader-theme
 * previews with a tips banner. The slider and the use-system check box both write to default
 * shared preferences (readingScreenBrightness and readingScreenBrightnessUseSystemSetting) and
 * change this dialog's own window brightness. The static applyStoredBrightness applies the same
 * preferences to any other window. Checking use-system replaces this dialog with a fresh copy that
 * keeps the listeners, theme state and title, and then dismisses the old one after a short delay.
 * Theme edits, additions and deletions go through ReaderThemeUtils and then rebuild the preview
 * row.
 */
package app.reader.tips;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import res.AnimRes;
import app.resources2.BoolResourceIds;
import app.resources2.ColorRes;
import app.resources2.DimenIds;
import app.resources2.LayoutRes2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.display.GlowLightUtils;
import app.reader.ThemeInfo;
import reader.theme.ReaderThemeUtils;

import java.util.ArrayList;

public class BrightnessDialog extends PopupDialog implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private CheckBox useDefaultCheckBox;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Lowest brightness the slider may apply: 50 when the device model string contains NABI2,
     * otherwise 1. See onBrightnessProgressChanged.
     */
    private static final int minBrightness = Build.MODEL.contains("NABI2") ? 50 : 1;
    private Button closeButton;
    private FragmentActivity fragmentActivity;
    private SeekBar brightnessSeekBar;
    private FrameLayout themeRootLayout;
    private LinearLayout themeContainer;
    /**
     * Notified from dismiss() with either this dialog or the replacement made by reopenDialog.
     */
    private DismissListener parentDialog;
    /**
     * Preview views in theme-list order; rebuilt by populateThemes and read by refreshSelection.
     */
    private ArrayList previewViews = new ArrayList();
    /**
     * Index of the selected theme; -1 means themes were never shown, so reopenDialog skips
     * showThemes.
     */
    private int selectedIndex = -1;
    /**
     * -1 means no title was set, so reopenDialog skips setThemeTitle.
     */
    private int titleResId = -1;
    /**
     * Replacement dialog created by reopenDialog; it is passed to parentDialog on dismiss in place
     * of this one.
     */
    private BrightnessDialog childDialog = null;
    /**
     * Stays null until showThemes; while it is null, selectTheme ignores every request.
     */
    private ThemeSelectFilter themeFilter = null;
    /**
     * Created on the first show and unregistered and cleared in dismiss.
     */
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    private static final String TAG = "BrightnessDialog";
    /**
     * The context must be a FragmentActivity. It is cast here and later used for fragment dialogs
     * and resources.
     */
    public BrightnessDialog(Context context) {
        super(context);
        fragmentActivity = ((FragmentActivity)context);

        setContentView(LayoutRes2.brightness_dialog_view);

        // Prepare the slider
        brightnessSeekBar = (SeekBar) findViewById(ViewIds.settings_brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        // When DeviceUtils reports a Chromebook, the slider layout is hidden.
        if (DeviceUtils.onChromebook(context)) {
            findViewById(ViewIds.settings_brightness_layout).setVisibility(View.GONE);
        }

        // Prepare the check box
        useDefaultCheckBox = (CheckBox) findViewById(ViewIds.use_default);
        useDefaultCheckBox.setOnCheckedChangeListener(this);

        // Ensure that there is a pref that records whether to use the system setting
        if (!hasSystemSettingPref(getContext())) {
            if (hasBrightnessPref(getContext())) {
                // User has a value brightness preference value stored, so assume the user has set the
                // value and prefers that second to the system setting.
                saveUseSystemSetting(getContext(), false);
            } else {
                // No brightness preference stored yet, so default to the system setting.
                saveUseSystemSetting(getContext(), true);
            }
        }
        bindCloseButton();
    }

    private void bindCloseButton() {
        closeButton = (Button) this.findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(view->  {
            onCloseClicked(view);
        });
    }

    /**
     * Makes the theme section visible, restores the tips banner from the persisted tips state and
     * builds the previews with selectedIndex highlighted. It calls refreshSelection directly, so
     * the first highlight does not need themeFilter.
     */
    private void initThemes(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        themeRootLayout = (FrameLayout) findViewById(ViewIds.textsettings_theme_root);
        themeRootLayout.setVisibility(View.VISIBLE);
        themeContainer = (LinearLayout) findViewById(ViewIds.settings_themes).findViewById(ViewIds.theme_content);
        int mTipsState = ReaderThemeUtils.getTipsStatus();
        updateTipsView(mTipsState);
        refreshSelection(selectedIndex);
    }

    private void onThemeEdited(int index, ThemeInfo info) {
        ReaderThemeUtils.replaceTheme(info);
        selectTheme(index);
    }

    private void onThemeEditDeleted(int index, ThemeInfo info) {
        deleteTheme(index);
    }

    public interface ThemeSelectFilter{
        boolean canSelectTheme(int index);
    }

    public interface DismissListener {
        void onDismissed(BrightnessDialog childDialog);
    }

    /**
     * Matches the tapped item against the localized labels added in showThemeMenu, so those three
     * strings must stay the same in both places. Edit opens ThemeEditorDialog for the theme at
     * index: a saved edit replaces that theme and selects it, and a delete from the editor goes to
     * deleteTheme. Cancel does nothing.
     */
    private void onThemeMenuItemClicked(ArrayAdapter adapter, final int index, DialogInterface dlg, int itemIndex) {
        String rc = (String) adapter.getItem(itemIndex);
        if (rc == null) {
            return;
        }
        if (rc.equals(fragmentActivity.getResources().getString(StringIds.menu_edit))) {
            ThemeEditorDialog editorDialog = ThemeEditorDialog.newInstance(((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(index)), 105);
            editorDialog.setColorSelectedListener(
                            info -> onThemeEdited(index, info));
            editorDialog.setThemeListener(
                            info -> onThemeEditDeleted(index, info));
            editorDialog.show(fragmentActivity.getSupportFragmentManager(), "theme_editor");
        } else if (rc.equals(fragmentActivity.getResources().getString(StringIds.menu_delete))) {
            deleteTheme(index);
        } else if (rc.equals(fragmentActivity.getResources().getString(StringIds.button_cancel))) {
            // do nothing
        }
    }


    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Runs from the handler posted in reopenDialog. The dismiss listener is cleared first so the
     * outgoing dialog does not fire it, and its exit animation is turned off so the swap shows no
     * transition.
     */
    private void dismissAfterDelay(Window finalWindow) {
        setOnDismissListener(null);
        if (finalWindow != null) {
            finalWindow.setWindowAnimations(AnimRes.no_anim);
        }
        dismiss();
    }

    /**
     * Resets ReaderThemeUtils' theme color to the default before opening a picker. Both pickers
     * return their result to onThemeChosen.
     */
    private void onAddCustomTheme(View view) {
        ReaderThemeUtils.setThemeColor(ContextCompat.getColor(fragmentActivity, ColorRes.custom_theme_default_color));
        int themeId = ReaderThemeUtils.getThemeRequestCodeValue();
        Integer requestCode = 104;
        // For request code 1002 the color palette is shown instead of the custom color dialog.
        if (1002 == themeId) {
            ColorPaletteDialog paletteDialog = ColorPaletteDialog.newInstance(requestCode);
            paletteDialog.setColorSelectedListener(ri -> {
                        onThemeChosen(ri);
                    });
            paletteDialog.show(fragmentActivity.getSupportFragmentManager(), "color_palette");
        } else {
            CustomColorDialog colorDialog = CustomColorDialog.create(requestCode);
            colorDialog.setColorSelectedListener(ri -> {
                        onThemeChosen(ri);
                    });
            colorDialog.show(fragmentActivity.getSupportFragmentManager(), "custom_color");
        }
    }

    private void onThemePreviewClicked(int index, View view) {
        selectTheme(index);
    }

    /**
     * Only reached for previews whose names are not in getThemeNamesList, as wired in
     * populateThemes.
     */
    private boolean onThemeLongClicked(int index, View view) {
        showThemeMenu(index);
        int mTipsState = ReaderThemeUtils.getTipsStatus();
        // Opening a theme menu moves the second tip from state 2 (no close button) to state 3
        // (with one). Returning true consumes the long press.
        if (mTipsState == 2) {
            mTipsState += 1;
            updateTipsView(mTipsState);
        }
        return true;
    }

    /**
     * tipsState is the value captured when updateTipsView bound this listener. Closing from state
     * 0 therefore goes to 1, which is hidden, and closing from 3 goes to 4, which the default
     * branch also hides.
     */
    private void onTipsCloseClicked(int tipsState, View view) {
        updateTipsView(tipsState + 1);

    }

    /**
     * Example: progress 0 with minBrightness 1 applies and saves 1. The saved value is the
     * unconverted slider value; convertBrightness runs only inside applyBrightness.
     */
    private void onBrightnessProgressChanged(int progress) {
        // Prevent the brightness from reaching 0 to avoid screen black out
        final int brightness = Math.max(progress, minBrightness);
        applyBrightness(brightness);
        saveBrightness(getContext(), brightness);
        AnalyticsManager.getInstance().contentConsumedData.mIsUseSystemChecked = false;
        AnalyticsManager.getInstance().contentConsumedData.mBrightness = brightness;
    }

    /**
     * The user toggled the check box. skipReopen is false, so checking the box rebuilds the dialog
     * through reopenDialog.
     */
    private void onUseSystemChanged(boolean isChecked) {
        saveUseSystemSetting(getContext(), isChecked);
        applyCheckBoxState(isChecked, false);
    }

    /**
     * Brings the slider, the window and the analytics in line with the use-system flag. When the
     * flag is true, the window brightness override is dropped and the slider takes the current
     * system level: the GlowLight value on EPD devices, otherwise Settings.System
     * SCREEN_BRIGHTNESS converted to the slider scale. When the flag is false, the saved
     * preference (128 if none) goes to the slider and is applied to the window.
     */
    private void applyCheckBoxState(boolean checked, boolean skipReopen) {
        boolean useSystem = checked;
        if (useSystem) {
            setSystemBrightness();
            int currentBrightness;
            try {
                if (EpdUtils.isEnabled()) {
                    currentBrightness = GlowLightUtils.getBrightness(getContext());
                } else {
                    int brightness = Settings.System.getInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS);
                    currentBrightness = convertBrightness(brightness, true);
                }
                Log.d(TAG, "reactToCheckBoxChange: currentBrightness = " + currentBrightness);
                // Sets the slider level to the current brightness
                brightnessSeekBar.setProgress(currentBrightness);
            } catch(Exception ex) {
                Log.e(TAG, "reactToCheckBoxChange: " + ex.toString());
            }
            // onStart passes true, so only the user's own toggle reaches reopenDialog from here.
            if (skipReopen == false) {
                reopenDialog();
            }
        } else {
            // Update the slider with the stored value
            int userBrightnessPreferenceValue = getSavedBrightness(getContext());
            Log.d(TAG, "reactToCheckBoxChange: userBrightnessPreferenceValue = " + userBrightnessPreferenceValue);
            brightnessSeekBar.setProgress(userBrightnessPreferenceValue);
            AnalyticsManager.getInstance().contentConsumedData.mBrightness = userBrightnessPreferenceValue;

            // Apply the brightness level
            applyBrightness(userBrightnessPreferenceValue);
        }
        AnalyticsManager.getInstance().contentConsumedData.mIsUseSystemChecked = useSystem;
    }

    /**
     * Builds a replacement dialog that copies the cancel listener, parent listener, theme filter,
     * selection and title, and shows it without animation. This dialog is dismissed 150 ms later
     * on a Handler bound to the current thread's looper. Because childDialog is set before that
     * dismiss, parentDialog.onDismissed receives the new dialog and not this one.
     */
    private void reopenDialog() {
        BrightnessDialog brightnessDialog = new BrightnessDialog(fragmentActivity);
        Window newWindow = brightnessDialog.getWindow();
        brightnessDialog.setOnCancelListener(cancelListener);
        brightnessDialog.setParentDialog(this.parentDialog);
        if (this.selectedIndex != -1) {
            brightnessDialog.showThemes(this.themeFilter, this.selectedIndex);
        }
        if (this.titleResId != -1) {
            brightnessDialog.setThemeTitle(this.titleResId);
        }
        brightnessDialog.show();
        Window finalWindow = newWindow;
        if( finalWindow != null ) {
            finalWindow.setWindowAnimations(AnimRes.no_anim);
        }
        childDialog = brightnessDialog;
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            dismissAfterDelay(finalWindow);
        }, 150);
    }

    /**
     * Requires a themeFilter that accepts the index; without a filter, as before showThemes,
     * nothing changes. On success the previews are rebuilt with the new highlight before
     * selectedIndex is stored.
     */
    private void selectTheme(int index) {
        if (themeFilter != null) {
            if (themeFilter.canSelectTheme(index)) {
                refreshSelection(index);
                selectedIndex = index;
            }
        }
    }

    /**
     * Adds the picked theme and then tries to select index 1. A tips state below 2 jumps to 2,
     * which shows the second tip with no close button until a long press in onThemeLongClicked
     * moves it to 3.
     */
    private void onThemeChosen(ThemeInfo themeInfo) {
            ReaderThemeUtils.addTheme(themeInfo);
            selectTheme(1);
            if (ReaderThemeUtils.getTipsStatus() < 2) {
                updateTipsView(2);
            }
    }

    /**
     * Converts the slider value to the device's range, then maps 0–255 onto the 0.0–1.0 window
     * brightness.
     */
    private void applyBrightness(int brightnessValue) {
        brightnessValue = convertBrightness(brightnessValue, false);
        setWindowBrightnessPercent(getWindow(), brightnessValue);
    }

    private void setSystemBrightness() {
        BrightnessDialog.resetWindowBrightness(getWindow());
    }

    /**
     * Defaults to 128 when nothing is stored, whereas applyStoredBrightness uses -2 to detect a
     * missing value.
     */
    private static int getSavedBrightness(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getInt("readingScreenBrightness", 128);
    }

    /**
     * Sets the brightness of the specified window to the specified value.
     */
    private static void setWindowBrightness(Window window, float value) {
        // The attributes are written back with setAttributes, because changing the LayoutParams
        // object alone does not update the window.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.screenBrightness = value;
        window.setAttributes(attrs);
    }

    /**
     * Set the brightness of the specified window to the specified brightness using the
     * scale of 0 - 255.
     */
    private static void setWindowBrightnessPercent(Window window, int percent) {
        // brightness of value / 255
        setWindowBrightness(window, percent * 0.39215687f / 100.0f);
    }

    /**
     * Sets the brightness of the specified window to the system's current brightness value.
     */
    private static void resetWindowBrightness(Window window) {
        // -1 is the platform's no-override value, so the window follows the system brightness
        // again.
        setWindowBrightness(window, -1.0f);
    }

    /**
     * Used where the check box must match the stored flag without onUseSystemChanged saving it
     * again or reopening the dialog.
     */
    private void setCheckBoxChecked(boolean isChecked) {
        // temporarily remove the listener
        useDefaultCheckBox.setOnCheckedChangeListener(null);
        // set state
        useDefaultCheckBox.setChecked(isChecked);
        // restore listener
        useDefaultCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * The close button is shown only while touch exploration is on; otherwise the dialog is closed
     * by touching outside it or cancelling.
     */
    private void onTalkBackChanged(boolean isTalkBackEnabled) {
        Log.d(TAG, "isTalkBackEnabled: " + isTalkBackEnabled);
        if (isTalkBackEnabled) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private static void saveUseSystemSetting(Context c, boolean useSystemSetting) {
        if (EpdUtils.isEnabled()) {
            // EPD devices always use the system setting
            useSystemSetting = true;
        }
        // commit() writes before returning, so a following isUseSystemChecked sees the new value.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("readingScreenBrightnessUseSystemSetting", useSystemSetting).commit();
    }

    private static boolean hasSystemSettingPref(Context c) {
        // EPD devices count as having the preference because their value is fixed to true.
        return EpdUtils.isEnabled() || PreferenceManager.getDefaultSharedPreferences(c).contains("readingScreenBrightnessUseSystemSetting");
    }

    private static boolean hasBrightnessPref(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).contains("readingScreenBrightness");
    }

    private static void saveBrightness(Context c, int brightness) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("readingScreenBrightness", brightness).commit();
    }

    /**
     * Applies the stored preferences to any window, such as the reader's, outside this dialog.
     * With use-system set, the override is cleared. Otherwise the stored value is converted and
     * applied, and when no value is stored (read as -2) the window is left unchanged. The
     * analytics brightness recorded here is the converted value.
     */
    public static void applyStoredBrightness(Window window, Context c) {
        final boolean useSystemSetting = isUseSystemChecked(c);
        AnalyticsManager.getInstance().contentConsumedData.mIsUseSystemChecked = useSystemSetting;

        if (useSystemSetting) {
            resetWindowBrightness(window);
        } else {
            final int val = PreferenceManager.getDefaultSharedPreferences(c).getInt("readingScreenBrightness", -2);

            if (val != -2) { // Use brightness only if one is stored
                int brightnessVal = convertBrightness(val, false);
                setWindowBrightnessPercent(window, brightnessVal);
                AnalyticsManager.getInstance().contentConsumedData.mBrightness = brightnessVal;
            }
        }
    }

    /**
     * Shows the tips banner for the given state and saves that state through ReaderThemeUtils.
     * State 0 shows tip 1 with a close button, 2 shows tip 2 without one, 3 shows tip 2 with one,
     * and 1 or any other value hides the banner. The close button is rebound on every call, so it
     * advances from the state last shown.
     */
    private void updateTipsView(int tipsState) {
        View themeLayout = findViewById(ViewIds.settings_themes);
        RelativeLayout tipsLinearLayout = (RelativeLayout) themeLayout.findViewById(ViewIds.custom_theme_tips_layout);
        TextView tipsTextView = (TextView) themeLayout.findViewById(ViewIds.custom_theme_tips_message);
        FrameLayout tipsCloseButton = (FrameLayout) themeLayout.findViewById(ViewIds.custom_theme_tips_close_button);
        tipsCloseButton.setOnClickListener(l -> {
            onTipsCloseClicked(tipsState, l);
        });
        switch (tipsState) {
            case 0:
                tipsLinearLayout.setVisibility(View.VISIBLE);
                enableLayout(tipsCloseButton);
                tipsTextView.setText(StringIds.custom_theme_tips_1);
                break;
            case 1:
                tipsLinearLayout.setVisibility(View.GONE);
                break;
            case 2:
                tipsLinearLayout.setVisibility(View.VISIBLE);
                // In state 2 the close button is made invisible and unclickable, so the tip stays
                // until a theme menu is opened.
                disableLayout(tipsCloseButton);
                tipsTextView.setText(StringIds.custom_theme_tips_2);
                break;
            case 3:
                tipsLinearLayout.setVisibility(View.VISIBLE);
                enableLayout(tipsCloseButton);
                tipsTextView.setText(StringIds.custom_theme_tips_2);
                break;
            default:
                tipsLinearLayout.setVisibility(View.GONE);
                break;
        }
        ReaderThemeUtils.saveTipsStatus(tipsState);
    }

    /**
     * Header view for the theme menu, showing the theme's name in the brightness text color.
     */
    private View createMenuItemView(String title) {
        LayoutInflater inflater = LayoutInflater.from(fragmentActivity);
        View view = inflater.inflate(LayoutRes2.action_menu_list_item, null);
        TextView textView = (TextView)(view.findViewById(ViewIds.item));
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(fragmentActivity, ColorRes.brightness_text_color));
        return view;
    }

    /**
     * Long-press menu for the theme at index, with Edit, Delete and Cancel entries handled by
     * onThemeMenuItemClicked.
     */
    private void showThemeMenu(int index) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(fragmentActivity);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragmentActivity, LayoutRes2.action_menu_list_item);
        adapter.add(fragmentActivity.getResources().getString(StringIds.menu_edit));
        adapter.add(fragmentActivity.getResources().getString(StringIds.menu_delete));
        adapter.add(fragmentActivity.getResources().getString(StringIds.button_cancel));
        ThemeInfo info = (ThemeInfo) ReaderThemeUtils.getThemeListValue().get(index);
        View view = createMenuItemView(info.getName());

        builder.setCustomView(view);
        builder.setAdapter(adapter, (dlg, choice) -> {
            onThemeMenuItemClicked(adapter, index, dlg, choice);
        });
        builder.show3();
    }

    /**
     * Deletes the theme at currentIndex through ReaderThemeUtils, then chooses the index to
     * select. If the deleted theme was the selected one, the new index is the remaining list size
     * minus one less than the count of getThemeNamesList; with 5 themes left and 4 names, that is
     * 5 - 3 = 2. If the deleted theme came before the selection, the selection moves down one, so
     * 4 becomes 3 after deleting 2. A later deletion leaves the selection unchanged. selectTheme
     * still applies the filter.
     */
    private void deleteTheme(int currentIndex) {
        ThemeInfo info = (ThemeInfo) ReaderThemeUtils.getThemeListValue().get(currentIndex);
        ReaderThemeUtils.deleteCustomTheme(info);
        ReaderThemeUtils.removeTheme(info);
        int index = selectedIndex;
        if (currentIndex == index) {
            index = ReaderThemeUtils.getThemeListValue().size() - (ReaderThemeUtils.getThemeNamesList().size() - 1);
        } else if (currentIndex < index) {
            index -= 1;
        }
        selectTheme(index);
    }


    private void disableLayout(FrameLayout layout) {
        layout.setVisibility(View.INVISIBLE);
        layout.setEnabled(false);
        layout.setClickable(false);
    }

    private static boolean isUseSystemChecked(Context c) {
        // EPD devices always report true; elsewhere a missing preference reads as false.
        if (EpdUtils.isEnabled()) {
            return true;
        } else {
            return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("readingScreenBrightnessUseSystemSetting", false);
        }
    }

    /**
     * On devices that DeviceUtils reports as using another brightness range, the value is mapped
     * along a logarithmic curve with base 1.052; on other devices it is returned unchanged. Slider
     * to system uses 1.052^(v/255*100), so 255 becomes 159. System to slider takes log base 1.052
     * of v, divides by 100 and multiplies by 255, so 159 becomes 254. The int casts truncate, so a
     * round trip can lose a step.
     */
    private static int convertBrightness(int brightnessVal, boolean isSystemToNormalValue) {
        boolean isOtherBrightnessRangeDevices = DeviceUtils.isOtherBrightnessRangeDevices();
        Log.d(TAG, "getCurrentBrightnessValue !isOtherBrightnessRangeDevices = " + !isOtherBrightnessRangeDevices);
        if (!isOtherBrightnessRangeDevices) {
            return brightnessVal;
        }

        Log.d(TAG, "getCurrentBrightnessValue systemToNormalValue = " + isSystemToNormalValue);

        Log.d(TAG, "getCurrentBrightnessValue Init value = " + brightnessVal);
        if (isSystemToNormalValue){
            brightnessVal = (int)((Math.log(brightnessVal) / Math.log(1.052) / 100.0) * 255.0);
        } else {
            brightnessVal = (int)Math.pow(1.052, (brightnessVal / 255.0) * 100.0);
        }
        Log.d(TAG, "getCurrentBrightnessValue Adjusted value = " + brightnessVal);
        return brightnessVal;
    }

    private void enableLayout(FrameLayout layout) {
        layout.setVisibility(View.VISIBLE);
        layout.setEnabled(true);
        layout.setClickable(true);
    }

    /**
     * Builds one round preview: the fill is the background color, and the ring and label use the
     * font color. A selected preview uses the larger size and thicker ring dimensions, and index 0
     * shows a "+" label. Returns null only when fragmentActivity is null.
     */
    private RelativeLayout createThemePreview(int bgColor, int fontColor, int themeIndex,boolean isSelected) {
        if (fragmentActivity == null) {
            return null;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(fragmentActivity);
        RelativeLayout previewLayout = (RelativeLayout) layoutInflater.inflate(LayoutRes2.preview_layout, themeContainer, false);
        int selectSize = fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_size);
        if (isSelected) {
            selectSize = fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_selected_size);
        }
        previewLayout.setLayoutParams(createPreviewParams(selectSize));
        ImageView previewResult = (ImageView) previewLayout.findViewById(ViewIds.result_background_color);
        TextView textView = (TextView) previewLayout.findViewById(ViewIds.result_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_text_size));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setShape(GradientDrawable.OVAL);
        int strokeThick = fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_stroke_thick);
        if (isSelected) {
            strokeThick = fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_selected_stroke_thick);
        }
        drawable.setStroke(strokeThick, fontColor);
        drawable.setSize(selectSize, selectSize);
        previewResult.setBackground(drawable);
        textView.setTextColor(fontColor);
        if (themeIndex == 0) {
            textView.setText("+");
        }
        return previewLayout;
    }

    /**
     * Square params of the given size with the same margin on all four sides.
     */
    private LinearLayout.LayoutParams createPreviewParams(int selectSize) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectSize, selectSize);
        int margin = fragmentActivity.getResources().getDimensionPixelSize(DimenIds.custom_theme_select_icon_margin);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    public void setParentDialog(DismissListener dismiss) {
        this.parentDialog = dismiss;
    }

    /**
     * initThemes runs before the filter is stored, so the initial highlight shows even if the
     * filter would reject it. Later taps go through the filter.
     */
    public void showThemes(ThemeSelectFilter selector, int defaultIndex) {
        initThemes(defaultIndex);
        themeFilter = selector;
    }
    /**
     * Rebuilds every preview from ReaderThemeUtils' list with index highlighted and replaces the
     * container's children, tagging each view with its theme name. The first preview opens the
     * add-theme pickers when NookApplication.hasFeature(72) is true; every other preview selects
     * its theme on tap. A long press opens the edit/delete menu only for themes whose name is not
     * in getThemeNamesList.
     */
    public void populateThemes(int index) {
        previewViews.clear();
        for (int i = 0; i < ReaderThemeUtils.getThemeListValue().size(); i++) {
            RelativeLayout  r = createThemePreview(((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(i)).getBackgroundColor(),
                    ((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(i)).getFontColor(), i, index == i);
            r.setTag(((ThemeInfo) ReaderThemeUtils.getThemeListValue().get(i)).getName());
            previewViews.add(r);
        }
        themeContainer.removeAllViews();
        for (int i = 0; i < previewViews.size(); i++) {
            themeContainer.addView((View) previewViews.get(i));
            RelativeLayout layout = (RelativeLayout) previewViews.get(i);
            if (i == 0 && NookApplication.hasFeature(72)) {
                layout.setOnClickListener(v -> onAddCustomTheme(v));
            } else {
                // Copied to a final local so each lambda keeps its own index, since the loop
                // variable cannot be captured.
                final int k = i;
                layout.setOnClickListener(v -> {
                    onThemePreviewClicked(k, v);
                });
            }
            final int theme = i;
            String themeName = layout.getTag() instanceof String ? (String)layout.getTag() : "";
            if (!ReaderThemeUtils.getThemeNamesList().contains(themeName)) {
                layout.setOnLongClickListener(v -> {
                    return onThemeLongClicked(theme, v);
                });
            }
        }

    }
    public void setThemeTitle(int id) {
        titleResId = id;
        ((TextView)this.findViewById(ViewIds.theme_title)).setText(id);
    }

    @Override
    public void dismiss() {
        // Tells parentDialog which dialog is now current: the replacement from reopenDialog, or
        // this one when there is none. It then unregisters the touch exploration listener and
        // clears it, so a later show creates a new one.
        if ( parentDialog != null ) {
            if ( childDialog == null ) {
                childDialog = this;
            }
            parentDialog.onDismissed(childDialog);
        }
        AccessibilityManager accessibilityManager
                = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
        }
        touchExplorationListener = null;

        super.dismiss();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Clears the event's text and reports it handled, so accessibility services get no text
        // from this window's events.
        event.getText().clear();

        return true;
    }


    public void refreshSelection(int select) {
        // The setSelected loop acts on the current previews, which populateThemes then replaces
        // with views whose size and ring show the selection.
        for (int i = 0; i < previewViews.size(); i++) {
            RelativeLayout rl = (RelativeLayout) previewViews.get(i);
            rl.setSelected(i == select);
        }
        populateThemes(select);
    }




    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onUseSystemChanged(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags save. The setProgress calls in applyCheckBoxState report fromUser as
        // false, so they neither save nor clamp.
        if (fromUser) {
            onBrightnessProgressChanged(progress);
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog starts. It syncs the check box to the stored flag without
        // firing its listener and applies the flag with skipReopen true; without that, every
        // dialog made by reopenDialog would reopen itself again on start.
        boolean isChecked = isUseSystemChecked(getContext());
        setCheckBoxChecked(isChecked);
        applyCheckBoxState(isChecked, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Unchecks the box silently as soon as the slider is touched. The preference is written
        // only when the touch ends, in onStopTrackingTouch.
        setCheckBoxChecked(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Because user is manually adjusting the seek bar get rid of the use default checkbox
        saveUseSystemSetting(getContext(), false);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Stored so reopenDialog can give the same listener to the replacement dialog.
        cancelListener = listener;
        super.setOnCancelListener(listener);
    }

    @Override
    public void show() {
        // Runs after PopupDialog.show has placed the window. It registers for touch exploration
        // changes and sets the close button's visibility at once. When the layout is not full
        // width, the window width is then set to a fixed dimension, replacing the WRAP_CONTENT set
        // by PopupDialog.
        super.show();
        AccessibilityManager accessibilityManager
                = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (touchExplorationListener == null) {
            touchExplorationListener = new AccessibilityManager.TouchExplorationStateChangeListener() {
                @Override
                public void onTouchExplorationStateChanged(boolean enabled) {
                    onTalkBackChanged(enabled);
                }
            };
        }
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
            boolean isTalkBackEnabled = accessibilityManager.isTouchExplorationEnabled();
            onTalkBackChanged(isTalkBackEnabled);
        }
        if (!fragmentActivity.getResources().getBoolean(BoolResourceIds.text_settings_match_parent_width)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = fragmentActivity.getResources()
                    .getDimensionPixelSize(DimenIds.reader_addon_dialog_width);
            getWindow().setAttributes(lp);
        }
    }
}
