/*
 * Renders a one-line filter bar made of clickable media type, language and sort labels, a count
 * label, a view type toggle and an edit button for custom sort. Callers bind the views first. They
 * then set the texts through setFilterTexts, applyFilterTexts or setAllFilterTexts, the count
 * through setCount, and the listeners for the anchors, toggle and edit button. onLayoutUpdate
 * chooses one text size from the window mode, orientation, width and which filters are showing,
 * and applyTextSize pushes that size to every label. The edit button flips a shared edit mode
 * flag, which drives the button label, the listener callback and an analytics report when edit
 * mode ends.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.usage.AnalyticsManager;

import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 *  Creates a filter bar. Sets the filter type and sort order using string.
 *  A filter bar can contain Media Type filter text, Sort type filter,
 *  Book Count, a Toggle for View type and lastly an Edit button for Custom Sort (optional).
 */
public class FilterBarView extends BaseFilterBarView {

    /**
     * A listener which is notified when the custom sort edit mode changes.
     */
    public interface CustomSortEditModeListener {
        /**  Called when the custom sort edit mode has changed.
         *
         */
        void onSortEditModeChanged();
    }


    private TextView mediaTypeText;
    private TextView textBeforeLanguage;
    private TextView languageText;
    private TextView textBeforeSort;
    private TextView sortTypeText;
    private TextView countText;
    private ViewTypeToggle viewTypeToggle;
    private TextView editButton;
    /**
     * Counts above this value go through DeviceUtils.convertingNumberCount instead of US grouping.
     * For example, 99999 still prints as (99,999), while 100000 takes the other path.
     */
    private int countThreshold = 99999;
    private CustomSortEditModeListener customSortEditModeListener;
    /**
     * Changed only through setInCustomSortEditMode, so the button label and the listener callback
     * stay in step with this flag.
     */
    private boolean inCustomSortEditMode = false;
    /**
     * Set by setIsSideFragmentFilterBar. It selects the side fragment text size for library
     * filters in onLayoutUpdate and, on tablets, in applyFilterTexts.
     */
    private boolean isSideFragment = false;
    private void updateSortContentDescription() {

        // The content description changes only when the text before the sort is exactly the sort
        // header string. It then becomes the collapsed title plus the count, such as "Books Sort
        // by Title (12)". Otherwise the previous description stays.
        if(TextUtils.equals(textBeforeSort.getText(),getResources().getString(StringResources.sort_header))) {
            sortTypeText.setContentDescription(getTitletext() + " " + countText.getText());
        }
    }
    private void updateEditButtonText() {
        // The label reads save while editing and edit otherwise, so it has to be refreshed after
        // every change of inCustomSortEditMode.
        String editText = inCustomSortEditMode ?
                getResources().getString(StringResources.save) :
                getResources().getString(StringResources.edit);
        editButton.setText(editText);
    }
    private void setViewToggleEnabled(boolean enabled){
        viewTypeToggle.applyBackgroundMode(enabled);
    }
    private boolean isLibraryFilter() {
        // A bar counts as a library filter when the language label is not visible and the media
        // type text does not contain the wishlist string. Search and wishlist bars fall to the
        // search text size instead.
        return languageText.getVisibility() != VISIBLE && !mediaTypeText.getText().toString().contains(getResources().getString(StringResources.wishlist));
    }

    public FilterBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getEditButtonAnchor() {
        return editButton;
    }

    @Override
    public int getFilterBarLayoutId() {
        return LayoutRes2.filter_bar_layout;
    }

    public View getMediaTypeAnchor() {
        return mediaTypeText;
    }

    public View getSelectLanguageAnchor() {
        return languageText;
    }

    public View getSortTypeAnchor() {
        return sortTypeText;
    }

    public String getTitletext() {
        // All five labels are joined with single spaces, even empty ones. For example, "Books",
        // "", "", "Sort by", "Title" gives "Books   Sort by Title" with three spaces.
        String filterTitle = mediaTypeText.getText().toString() + " " +
                textBeforeLanguage.getText().toString() + " " +
                languageText.getText().toString() + " " +
                 textBeforeSort.getText().toString() + " " +
                sortTypeText.getText().toString();
        // Collapses every whitespace run to one space, turning the example into "Books Sort by
        // Title". Leading and trailing spaces are not trimmed.
        return filterTitle.replaceAll("\\s+", " ");
    }

    public View getViewToggleAnchor() {
        return  viewTypeToggle;
    }

    /**
     * Every other method here dereferences these fields, so this has to run before any of them is
     * used.
     */
    @Override
    public void bindViews() {
        mediaTypeText = findViewById(ViewIds.filter_media_type);
        textBeforeLanguage = findViewById(ViewIds.filter_text_before_language);
        languageText = findViewById(ViewIds.filter_language);
        textBeforeSort = findViewById(ViewIds.filter_text_before_sort);
        sortTypeText = findViewById(ViewIds.filter_sort_type);
        countText = findViewById(ViewIds.filter_count);
        viewTypeToggle = findViewById(ViewIds.view_type_toggle);
        editButton = findViewById(ViewIds.custom_sort_edit_button);
    }

    @Override
    public void onLayoutUpdate(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;

        if (DeviceUtils.isInAndroidMultiWindow(context)) {
            // Index 0 holds the orientation string and index 1 the screen size string. Both are
            // compared below against exact literals, including the trailing space in "LS ". A null
            // result leaves every size unchanged.
            String[] multiWindowsMode = DeviceUtils.getOrientationAndScreenSize(context, orientation);
            if (multiWindowsMode != null) {
                String currentScreenSize = multiWindowsMode[1];
                String currentOrientation = multiWindowsMode[0];
                // Phones at one of the three split sizes land here. A bar with a visible language
                // label at <33% gets the smallest size. Wishlist bars get a size by split width.
                // Every other bar gets the split-screen size.
                if (DeviceUtils.isPhone() && (currentOrientation.equals("LS ") && (currentScreenSize.equals("<33%") || currentScreenSize.equals("<50%") || currentScreenSize.equals("50%")))) {
                    if (languageText.getVisibility() == VISIBLE && currentScreenSize.equals("<33%")) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land_search_filter));
                    } else if (mediaTypeText.getText().toString().contains(getResources().getString(StringResources.wishlist))) {
                        if (currentScreenSize.equals("<33%")) {
                            applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land_search_filter));
                            // This has to come after applyTextSize, because applyTextSize resets
                            // maxEms to 30 and would undo the 12 em cap.
                            mediaTypeText.setMaxEms(12);
                        } else {
                            applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land));
                            mediaTypeText.setMaxEms(12);
                        }
                    } else {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land));
                    }
                } else if ((!DeviceUtils.isPhone() && currentOrientation.equals("LS ") && currentScreenSize.equals("<33%"))) {
                    if (languageText.getVisibility() == VISIBLE) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile));
                    } else if (mediaTypeText.getText().toString().contains(getResources().getString(StringResources.wishlist))) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile));
                        mediaTypeText.setMaxEms(15);
                    } else {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
                    }
                } else {
                    // Any other multi-window case uses the library or search size, never the side
                    // fragment size.
                    applyTextSize(getResources().getDimensionPixelSize(isLibraryFilter() ?
                            DimensionIds.library_filter_text_size :
                            DimensionIds.search_filter_text_size));
                }
            }
        } else if (DeviceUtils.isInSMultiWindow(context)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The width is compared against integer resources. The bands are open below and
                // closed above, except the first band in the no-language branch.
                int width = DeviceUtils.getMultiWindowWidth(context, true);
                if (languageText.getVisibility() == VISIBLE) {
                    // With language visible, widths in (width_540, width_620] get the mobile size,
                    // (width_400, width_540] the split size, and (0, width_400] the smallest size.
                    // Anything else, including 0 or above width_620, gets the search size. The
                    // flag passed to applyBackgroundMode is true only in the two narrowest bands.
                    if (width <= getResources().getInteger(IntegerRes.width_620) &&
                            width > getResources().getInteger(IntegerRes.width_540)) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile));
                        setViewToggleEnabled(false);
                    } else if (width <= getResources().getInteger(IntegerRes.width_540) &&
                            width > getResources().getInteger(IntegerRes.width_400)) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land));
                        setViewToggleEnabled(true);
                    } else if (width <= getResources().getInteger(IntegerRes.width_400) &&
                            width > 0) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land_search_filter));
                        setViewToggleEnabled(true);
                    } else {
                        setViewToggleEnabled(false);
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
                    }
                } else {
                    // This band is open at both ends, so a width equal to width_540 fails here and
                    // also fails the <= width_400 test, falling to the default branch below.
                    if (width < getResources().getInteger(IntegerRes.width_540) &&
                            width > getResources().getInteger(IntegerRes.width_400)) {
                        // Wishlist bars in this band get the split size with the toggle flag true.
                        // Other bars get the mobile size with the flag false.
                        if (mediaTypeText.getText().toString().contains(getResources().getString(StringResources.wishlist))) {
                            applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land));
                            setViewToggleEnabled(true);
                        } else {
                            applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile));
                            setViewToggleEnabled(false);
                        }
                    } else if (width <= getResources().getInteger(IntegerRes.width_400) &&
                            width > 0) {
                        applyTextSize(getResources().getDimensionPixelSize(DimensionIds.filter_text_size_mobile_in_splits_screen_land));
                        setViewToggleEnabled(true);
                    } else {
                        applyTextSize(getResources().getDimensionPixelSize(isLibraryFilter() ?
                                DimensionIds.library_filter_text_size :
                                DimensionIds.search_filter_text_size));
                        setViewToggleEnabled(false);
                    }
                }
            } else {
                // Portrait split windows always use the library or search size with the toggle
                // flag false.
                applyTextSize(getResources().getDimensionPixelSize(isLibraryFilter() ?
                        DimensionIds.library_filter_text_size :
                        DimensionIds.search_filter_text_size));
                setViewToggleEnabled(false);
            }
        } else {
            // Outside multi-window, library bars use the side fragment size once
            // setIsSideFragmentFilterBar(true) has been called. Search and wishlist bars always
            // use the search size.
            applyTextSize(getResources().getDimensionPixelSize(isLibraryFilter() ?
                    (isSideFragment ? DimensionIds.library_side_fragment_filter_text_size :
                            DimensionIds.library_filter_text_size) :
                    DimensionIds.search_filter_text_size));
        }
    }

    public void setIsSideFragmentFilterBar(boolean sideFragment) {
        isSideFragment = sideFragment;
    }

    /**
     * Toggles the customSortEditMode on user clicking the Edit button.
     *
     */
    public void toggleCustomSortEditMode() {
        // Flipping through the setter updates the label and notifies the listener before the check
        // below reads the new value.
        setInCustomSortEditMode(!inCustomSortEditMode);
        // Reported only when leaving the edit mode.
        if (!inCustomSortEditMode) {
            AnalyticsManager.reportCustomSortEdited();
        }
    }

    /**A method to hide the count text*/
    public void hideCountText() {
        countText.setVisibility(GONE);
    }

    /** A method to query about the custom sort edit mode */
    public boolean isInCustomSortEditMode() {
        return inCustomSortEditMode;
    }

    /**A method to set the text colors of the filter bar
     *
     * @param mediaTypeColor The text color for media type filter such as books/audiobooks
     * @param languageColor  The text color for language filter such all/english
     * @param sortTypeColor The text color for the sort type such as By Author/ By Title
     */
    public void setTextColors(int mediaTypeColor, int languageColor, int sortTypeColor) {
        // Each argument is a color resource id. Zero or negative leaves that label's current
        // color, so callers can recolor only some of the labels.
        if (mediaTypeColor > 0) {
            mediaTypeText.setTextColor(getContext().getResources().getColor(mediaTypeColor));
        }
        if (languageColor > 0) {
            languageText.setTextColor(getContext().getResources().getColor(languageColor));
        }
        if (sortTypeColor > 0) {
            sortTypeText.setTextColor(getContext().getResources().getColor(sortTypeColor));
        }
    }

    public void setAnchorClickListeners(View.OnClickListener mediaTypeClickListener,
                                         View.OnClickListener languageClickListener,
                                         View.OnClickListener sortClickListener) {
        mediaTypeText.setOnClickListener(mediaTypeClickListener);
        languageText.setOnClickListener(languageClickListener);
        sortTypeText.setOnClickListener(sortClickListener);

        if (EpdUtils.isEnabled()) { // For eInk: Set the underlines to signify that they are clickable
            // OR-ing the underline flag keeps the other paint flags, and repeating the call leaves
            // the result the same.
            mediaTypeText.setPaintFlags(mediaTypeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            languageText.setPaintFlags(languageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            sortTypeText.setPaintFlags(sortTypeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**A method to set the Total number of books/audiobooks in the filter view
     *
     * @param count The total number of books or audiobooks
     */
    public void setCount(int count) {
        if (count > countThreshold) {
            try {
                NumberFormat numberFormat = NumberFormat.getInstance();
                // The count is written as a plain decimal string and parsed back with the
                // default-locale NumberFormat to get a Number for convertingNumberCount. On
                // ParseException the error is logged and the count label keeps its old text.
                Number number = numberFormat.parse(String.valueOf(count));
                setCountText("(" + DeviceUtils.convertingNumberCount(number) + ")");
            } catch (ParseException e) {
                Log.e("FilterBarView", e.getMessage());
            }
        } else {
            // Counts up to the threshold use US grouping regardless of device locale, so 1234
            // becomes (1,234).
            setCountText("(" + NumberFormat.getNumberInstance(Locale.US).format(count) + ")");
        }
    }

    /**A method to set the book count text in the filter view.
     * It also updates the content description for accessibility purpose.
     * @param count The count of books/audiobooks in the format '(count)'
     */
    public void setCountText(String count) {
        countText.setText(count);
        updateSortContentDescription();
    }

    /**Sets the listener notified when the custom sort edit mode changes and makes the
     * edit button toggle that mode.
     *
     * @param customSortEditModeListener the listener to notify
     */
    public void setCustomSortEditModeListener(CustomSortEditModeListener customSortEditModeListener) {
        this.customSortEditModeListener = customSortEditModeListener;
        // This is the only place in this class that gives the edit button a click handler, so the
        // button toggles edit mode only after this method is called.
        editButton.setOnClickListener(this::onEditButtonClicked);
    }
    /**Sets the listener notified when the view type toggle changes.
     * @param onViewTypeChangeListener the listener to pass to the toggle
     */
    public void setOnViewTypeChangeListener(ViewTypeToggle.OnViewTypeChangeListener onViewTypeChangeListener) {
        viewTypeToggle.setOnViewTypeChangeListener(onViewTypeChangeListener);
    }

    /**A method to set the View type for the toggle
     *
     * @param view_type the view type to show
     */
    public void setViewType(LibraryViewType view_type){
        viewTypeToggle.setType(view_type);
    }

    private void onEditButtonClicked(View button) {
        toggleCustomSortEditMode();
    }

    private void setInCustomSortEditMode(boolean customSortEditMode) {
        // Returning on no change keeps the listener from being notified for a state it already
        // has.
        if (inCustomSortEditMode == customSortEditMode) {
            return;
        }
        inCustomSortEditMode = customSortEditMode;
        updateEditButtonText();
        if (customSortEditModeListener != null){
            customSortEditModeListener.onSortEditModeChanged();
        }
    }

    public void setFilterTexts(String mediaTypeText, String textBeforeSort, String sortTypeText) {
        // Passing false means a custom sort shows the edit button and leaves edit mode.
        applyFilterTexts(mediaTypeText, textBeforeSort, sortTypeText, false);
    }

    public void setAllFilterTexts(String mediaTypeText, String textBeforeLanguage, String languageText, String textBeforeSort,  String sortTypeText) {
        // Unlike applyFilterTexts, this leaves the language label's visibility and the edit button
        // as they are, so a label hidden earlier by applyFilterTexts stays hidden.
        this.mediaTypeText.setText(mediaTypeText);
        this.textBeforeLanguage.setText(textBeforeLanguage);
        this.languageText.setText(languageText);
        this.textBeforeSort.setText(textBeforeSort);
        this.sortTypeText.setText(sortTypeText);

        // Text size
        if (DeviceUtils.isPhone()) { // Set to default filter size on Mobile
            // On phones, applyTextSize also resets the media type max ems to 30.
            applyTextSize(getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
        }
        updateSortContentDescription();
    }

    public void applyFilterTexts(String mediaTypeText, String textBeforeSort, String sortTypeText, boolean textOnlyChanged) {
        this.mediaTypeText.setText(mediaTypeText);
        this.textBeforeSort.setText(textBeforeSort);
        this.sortTypeText.setText(sortTypeText);

        // Hiding the language label makes isLibraryFilter and onLayoutUpdate treat this bar as
        // having no language filter.
        this.languageText.setVisibility(GONE);

        // The sort text is compared with the CUSTOM enum name ignoring case, so "custom" also
        // shows the button. When textOnlyChanged is true, the button is hidden even for a custom
        // sort.
        setCustomSortEditVisible(
            SortOrder.CUSTOM.name().equalsIgnoreCase(sortTypeText) && !textOnlyChanged
        );

        // Text size
        if(DeviceUtils.isPhone() && (mediaTypeText != null && mediaTypeText.contains(getResources().getString(StringResources.wishlist)))) { //for mobile
            this.mediaTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
            this.textBeforeSort.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
            this.sortTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
            this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.search_filter_text_size));
        }
        // On tablets the side fragment size applies after, and so overrides, any size set above.
        if(DeviceUtils.isTablet() && isSideFragment) {
            this.mediaTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.library_side_fragment_filter_text_size));
            this.textBeforeSort.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.library_side_fragment_filter_text_size));
            this.sortTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.library_side_fragment_filter_text_size));
            this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimensionIds.library_side_fragment_filter_text_size));
        }
        updateSortContentDescription();
    }

    public void setCustomSortEditVisible(boolean isCustomSort) {
        // Showing the button always leaves edit mode first, which notifies the listener if edit
        // mode was on. Hiding the button keeps the current mode.
        editButton.setVisibility(isCustomSort ? VISIBLE : GONE);
        if (isCustomSort) {
            setInCustomSortEditMode(false);
            // setInCustomSortEditMode returns early when edit mode is already off, so the label is
            // refreshed here to read edit in that case too.
            updateEditButtonText();
        }
    }

    public void setViewToggleVisible(boolean isVisible){
        viewTypeToggle.setVisibility(isVisible ? VISIBLE: GONE);
    }

    /**A method to show the count text*/
    public void showCountText() {
        countText.setVisibility(VISIBLE);
    }

    private void setTextSizeIfChanged(TextView textView, float textSize) {
        // Compares pixel sizes and calls setTextSize only when they differ.
        if (textView.getTextSize() != textSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Applies one pixel size to all six labels and resets the media type max ems to 30, which
     * undoes any cap set earlier by onLayoutUpdate.
     */
    public void applyTextSize(float textSize) {
        setTextSizeIfChanged(mediaTypeText, textSize);
        if (mediaTypeText.getMaxEms() != 30){
            mediaTypeText.setMaxEms(30);
        }
        setTextSizeIfChanged(textBeforeLanguage, textSize);
        setTextSizeIfChanged(languageText, textSize);
        setTextSizeIfChanged(textBeforeSort, textSize);
        setTextSizeIfChanged(sortTypeText, textSize);
        setTextSizeIfChanged(countText, textSize);
    }
}
