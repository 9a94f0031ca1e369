/*
 * Builds a popover of switches that both read and write the activity-scoped LibraryViewModel. Each
 * switch's listener calls one view model setter, and each LiveData observer moves one switch to
 * the stored value. Two sets of switches are built, and the archive-shown value decides which set
 * and which title are visible. The constructor must call buildSettingsView before
 * observeViewModel, because observers on a started activity receive the current value at once and
 * write to the switch fields. After that, the content is sized for whichever multi-window check
 * matches and set as the popover's view.
 */
package com.lorvoro.lib.library.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.library.ui.LibraryUtils;
import app.resources4.DimensionIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.widget.PopOver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.lib.widget.FilterSettingsView;
import com.lorvoro.lib.widget.FilterSwitchItemLayout;

public class LibrarySettingsPopOver extends PopOver {
    /**
     * Root view built by buildSettingsView. The constructor may resize its view_flipper child
     * before setting it as the content.
     */
    private FilterSettingsView settingsView;
    /**
     * The switches from here through showItemsInShelvesOption, plus both library and shelf
     * stacking and stackByAuthorOption, are visible only while the archive is not shown.
     */
    private FilterSwitchItemLayout downloadedOnlyOption;
    private FilterSwitchItemLayout stackByLibraryOption;
    private FilterSwitchItemLayout stackByShelfOption;
    private FilterSwitchItemLayout unreadOnlyOption;
    private FilterSwitchItemLayout annotatedOnlyOption;
    private FilterSwitchItemLayout showSamplesOption;
    private FilterSwitchItemLayout showUnsupportedOption;
    private FilterSwitchItemLayout showItemsInShelvesOption;
    /**
     * The archive stacking switch, the five filter switches below it and stackByTitleOption are
     * visible only while the archive is shown.
     */
    private FilterSwitchItemLayout stackByArchiveOption;
    private FilterSwitchItemLayout filterUnreadOption;
    private FilterSwitchItemLayout filterAnnotatedOption;
    private FilterSwitchItemLayout filterSamplesOption;
    private FilterSwitchItemLayout filterUnsupportedOption;
    private FilterSwitchItemLayout filterInShelvesOption;
    private FilterSwitchItemLayout stackByAuthorOption;
    private FilterSwitchItemLayout stackByTitleOption;
    private LibraryViewModel viewModel;

    public LibrarySettingsPopOver(FragmentActivity activity) {
        super(activity, 1, PopOver.PopOverStyle.MAIN_V5);
        // Scoped to the activity, so changes made here reach every other user of the same model in
        // that activity.
        viewModel = ViewModelProviders.of(activity).get(LibraryViewModel.class);
        buildSettingsView(activity);
        observeViewModel(activity);

        // In the platform multi-window mode only the width is limited; the height wraps the
        // content.
        if(DeviceUtils.isInAndroidMultiWindow(activity)) {
            int defaultPopOverWidth = activity.getResources().getDimensionPixelSize(DimensionIds.library_setting_popover_width);
            int currentPopOverWidth = LibraryUtils.getScreenWidth(activity, false);
            Log.d("LibrarySettingsPopOver", "popOverWidth: " + defaultPopOverWidth + " CurrentPopOverWidth: " + currentPopOverWidth);

            // The default width is kept when the screen is wider than it; otherwise the width
            // falls back to wrap content. Example: a 600 px default on a 500 px screen gives
            // WRAP_CONTENT, and on an 800 px screen it stays 600.
            defaultPopOverWidth = currentPopOverWidth > defaultPopOverWidth ? defaultPopOverWidth : LinearLayout.LayoutParams.WRAP_CONTENT;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultPopOverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the flipper inside the settings view is resized, before the view becomes the
            // content.
            View view = settingsView.findViewById(ViewIds.view_flipper);
            view.setLayoutParams(params);

            setContentView(settingsView);
        } else if(DeviceUtils.isInSMultiWindow(activity)) {
            View settingView = settingsView.findViewById(ViewIds.view_flipper);
            int defaultPopOverWidth = activity.getResources().getDimensionPixelSize(DimensionIds.library_setting_popover_width);
            // The height limit leaves 200 px of the screen height unused.
            int currentPopOverHeightLimit = LibraryUtils.getScreenHeight(activity, false) - 200;
            // The same UNSPECIFIED spec is passed for both dimensions, so the measured height is
            // the flipper's natural height with no width limit.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            settingView.measure(widthSpec, widthSpec);
            int currentHeight = settingView.getMeasuredHeight();

            // The height is the natural height capped at the limit; the width is the default
            // capped at the screen width. Example: a 1000 px tall screen gives a limit of 800, so
            // a measured 950 becomes 800 and a measured 600 stays 600.
            int heightAdjusted = currentPopOverHeightLimit > currentHeight ? currentHeight : currentPopOverHeightLimit;
            int currentPopOverWidth = LibraryUtils.getScreenWidth(activity, false);
            int widthAdjusted = defaultPopOverWidth > currentPopOverWidth ? currentPopOverWidth : defaultPopOverWidth;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthAdjusted, heightAdjusted);
            settingView.setLayoutParams(params);
            setContentView(settingsView);
        } else {
            // Outside multi-window, the view keeps the sizes from its own layout.
            setContentView(settingsView);
        }
    }

    private void onDownloadedOnlyToggled(CompoundButton buttonView, boolean isChecked) {
        // The downloaded-only switch writes the model's selection mode.
        viewModel.setSelectionMode(isChecked);
    }

    private void onUnreadOnlyToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowUnreadOnly(isChecked);
    }

    private void onFilterInShelvesToggled(CompoundButton buttonView, boolean isChecked) {
        // The archive set's items-in-shelves switch writes the audiobooks-only value.
        viewModel.setShowAudiobooksOnly(isChecked);
    }

    private void onStackByLibraryToggled(CompoundButton buttonView, boolean isChecked) {
        // Library, shelf and archive stacking each have their own setter; toggling one does not
        // change the others here.
        viewModel.setEnableStacks(isChecked);
    }

    private void onStackByShelfToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setEnableShelfStacks(isChecked);
    }

    private void onStackByArchiveToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setArchiveEnableStacks(isChecked);
    }

    private void onStackByAuthorToggled(CompoundButton buttonView, boolean isChecked) {
        // The first author-stack switch writes the enable-author-stacks value.
        viewModel.setEnableAuthorStacks(isChecked);
    }

    private void onStackByTitleToggled(CompoundButton buttonView, boolean isChecked) {
        // The second author-stack switch writes the archive author-stack value.
        viewModel.setArchiveAuthorStacks(isChecked);
    }

    private void onAnnotatedOnlyToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowAnnotatedOnly(isChecked);
    }

    private void onShowSamplesToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowSamplesOnly(isChecked);
    }

    private void onShowUnsupportedToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowUnsupportedOnly(isChecked);
    }

    private void onShowItemsInShelvesToggled(CompoundButton buttonView, boolean isChecked) {
        viewModel.setShowItemsInShelves(isChecked);
    }

    private void onFilterUnreadToggled(CompoundButton buttonView, boolean isChecked) {
        // The archive set's unread switch writes the periodicals-only value, not the unread-only
        // value.
        viewModel.setShowPeriodicalsOnly(isChecked);
    }

    private void onFilterAnnotatedToggled(CompoundButton buttonView, boolean isChecked) {
        // The archive set's annotated switch writes the favorites-only value.
        viewModel.setShowFavoritesOnly(isChecked);
    }

    private void onFilterSamplesToggled(CompoundButton buttonView, boolean isChecked) {
        // The archive set's samples switch writes the series-only value.
        viewModel.setShowSeriesOnly(isChecked);
    }

    private void onFilterUnsupportedToggled(CompoundButton buttonView, boolean isChecked) {
        // The archive set's unsupported switch writes the collections-only value.
        viewModel.setShowCollectionsOnly(isChecked);
    }

    private void setDownloadedOnlyChecked(Boolean value) {
        // Null shows as unchecked. setChecked runs only on a real change, so when the LiveData
        // value came from this switch's own toggle, the switch is left as it is. This switch is
        // fed by the downloaded-only LiveData.
        boolean checked = (value != null && value.booleanValue());
        if (checked != downloadedOnlyOption.isChecked()) {
            downloadedOnlyOption.setChecked(checked);
        }
    }

    /**
     * Fed by the unread-only LiveData.
     */
    private void setUnreadOnlyChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != unreadOnlyOption.isChecked()) {
            unreadOnlyOption.setChecked(checked);
        }
    }

    /**
     * Fed by the annotated-only LiveData.
     */
    private void setAnnotatedOnlyChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != annotatedOnlyOption.isChecked()) {
            annotatedOnlyOption.setChecked(checked);
        }
    }

    /**
     * Fed by the samples-only LiveData, which the stack titles fragment also reads for its divider
     * rule.
     */
    private void setShowSamplesChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != showSamplesOption.isChecked()) {
            showSamplesOption.setChecked(checked);
        }
    }

    /**
     * Fed by the unsupported-only LiveData.
     */
    private void setShowUnsupportedChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != showUnsupportedOption.isChecked()) {
            showUnsupportedOption.setChecked(checked);
        }
    }

    /**
     * Fed by the items-in-shelves LiveData.
     */
    private void setShowItemsInShelvesChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != showItemsInShelvesOption.isChecked()) {
            showItemsInShelvesOption.setChecked(checked);
        }
    }

    /**
     * Fed by the enable-stacks LiveData.
     */
    private void setStackByLibraryChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != stackByLibraryOption.isChecked()) {
            stackByLibraryOption.setChecked(checked);
        }
    }

    /**
     * Fed by the shelf-stacks LiveData.
     */
    private void setStackByShelfChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != stackByShelfOption.isChecked()) {
            stackByShelfOption.setChecked(checked);
        }
    }

    /**
     * Fed by the archive enable-stacks LiveData.
     */
    private void setStackByArchiveChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != stackByArchiveOption.isChecked()) {
            stackByArchiveOption.setChecked(checked);
        }
    }

    private void updateTitleVisibility(FragmentActivity activity, Boolean showInArchive) {
        // A null archive state counts as not shown, which also selects the main settings title.
        boolean isShowArchive = showInArchive != null && showInArchive;
        // The two visibilities are always opposite, so exactly one switch set is shown at a time;
        // the category headers are not changed here.
        final int settingVisibility = isShowArchive? View.GONE : View.VISIBLE;
        final int redDotVisibility = isShowArchive? View.VISIBLE : View.GONE;
        settingsView.setTitleText(activity.getString(isShowArchive?
                StringResources.library_archive_setting_title : StringResources.library_setting_title));
        downloadedOnlyOption.setVisibility(settingVisibility);
        unreadOnlyOption.setVisibility(settingVisibility);
        annotatedOnlyOption.setVisibility(settingVisibility);
        showSamplesOption.setVisibility(settingVisibility);
        showUnsupportedOption.setVisibility(settingVisibility);
        showItemsInShelvesOption.setVisibility(settingVisibility);
        stackByLibraryOption.setVisibility(settingVisibility);
        stackByShelfOption.setVisibility(settingVisibility);
        stackByAuthorOption.setVisibility(settingVisibility);
        filterUnreadOption.setVisibility(redDotVisibility);
        filterAnnotatedOption.setVisibility(redDotVisibility);
        filterSamplesOption.setVisibility(redDotVisibility);
        filterUnsupportedOption.setVisibility(redDotVisibility);
        filterInShelvesOption.setVisibility(redDotVisibility);
        stackByArchiveOption.setVisibility(redDotVisibility);
        // The second author-stack switch is visible exactly when the archive set is.
        stackByTitleOption.setVisibility(isShowArchive? View.VISIBLE : View.GONE);
    }

    /**
     * Fed by the periodicals-only LiveData.
     */
    private void setFilterUnreadChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != filterUnreadOption.isChecked()) {
            filterUnreadOption.setChecked(checked);
        }
    }

    /**
     * Fed by the favorites-only LiveData.
     */
    private void setFilterAnnotatedChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != filterAnnotatedOption.isChecked()) {
            filterAnnotatedOption.setChecked(checked);
        }
    }

    /**
     * Fed by the series-only LiveData.
     */
    private void setFilterSamplesChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != filterSamplesOption.isChecked()) {
            filterSamplesOption.setChecked(checked);
        }
    }

    /**
     * Fed by the collections-only LiveData.
     */
    private void setFilterUnsupportedChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != filterUnsupportedOption.isChecked()) {
            filterUnsupportedOption.setChecked(checked);
        }
    }

    /**
     * Fed by the audiobooks-only LiveData.
     */
    private void setFilterInShelvesChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != filterInShelvesOption.isChecked()) {
            filterInShelvesOption.setChecked(checked);
        }
    }

    /**
     * Fed by the enable-author-stacks LiveData.
     */
    private void setStackByAuthorChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != stackByAuthorOption.isChecked()) {
            stackByAuthorOption.setChecked(checked);
        }
    }

    /**
     * Fed by the archive author-stacks LiveData.
     */
    private void setStackByTitleChecked(Boolean value) {
        boolean checked = (value != null && value.booleanValue());
        if (checked != stackByTitleOption.isChecked()) {
            stackByTitleOption.setChecked(checked);
        }
    }

    private void buildSettingsView(Context context) {
        // Each call replaces the view and every switch field, and listeners are attached only to
        // the new switches.
        settingsView = null;
        settingsView = new FilterSettingsView(context);
        settingsView.setTitleText(context.getResources().getString(StringResources.library_setting_title));
        View backKey = settingsView.findViewById(ViewIds.back_key);
        backKey.setVisibility(View.GONE);

        // Header for the filter switches; whether it gets the separator depends on
        // EpdUtils.isEnabled().
        settingsView.addCategoryHeaderWithSeparator(StringResources.pref_additional_filters, EpdUtils.isEnabled());

        downloadedOnlyOption = settingsView.addSwitchItem(StringResources.pref_show_downloaded_items_only);
        // Each switch gets its listener as soon as it is created; its checked state comes later
        // from the observers.
        downloadedOnlyOption.setOnCheckedChangeListener((buttonView, isChecked) -> onDownloadedOnlyToggled(buttonView, isChecked));

        unreadOnlyOption = settingsView.addSwitchItem(StringResources.pref_show_unread_items_only);
        unreadOnlyOption.setOnCheckedChangeListener((buttonView, isChecked) -> onUnreadOnlyToggled(buttonView, isChecked));

        annotatedOnlyOption = settingsView.addSwitchItem(StringResources.library_filter_annotated_only);
        annotatedOnlyOption.setOnCheckedChangeListener((buttonView, isChecked) -> onAnnotatedOnlyToggled(buttonView, isChecked));

        showSamplesOption = settingsView.addSwitchItem(StringResources.library_filter_show_samples);
        showSamplesOption.setOnCheckedChangeListener((buttonView, isChecked) -> onShowSamplesToggled(buttonView, isChecked));

        showUnsupportedOption = settingsView.addSwitchItem(StringResources.library_filter_show_unsupported);
        showUnsupportedOption.setOnCheckedChangeListener((buttonView, isChecked) -> onShowUnsupportedToggled(buttonView, isChecked));

        showItemsInShelvesOption = settingsView.addSwitchItem(StringResources.library_filter_show_items_in_shelves);
        showItemsInShelvesOption.setOnCheckedChangeListener((buttonView, isChecked) -> onShowItemsInShelvesToggled(buttonView, isChecked));

        // The archive set repeats the first set's filter labels; updateTitleVisibility keeps only
        // one set visible.
        filterUnreadOption = settingsView.addSwitchItem(StringResources.pref_show_unread_items_only);
        filterUnreadOption.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterUnreadToggled(buttonView, isChecked));

        filterAnnotatedOption = settingsView.addSwitchItem(StringResources.library_filter_annotated_only);
        filterAnnotatedOption.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterAnnotatedToggled(buttonView, isChecked));

        filterSamplesOption = settingsView.addSwitchItem(StringResources.library_filter_show_samples);
        filterSamplesOption.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterSamplesToggled(buttonView, isChecked));

        filterUnsupportedOption = settingsView.addSwitchItem(StringResources.library_filter_show_unsupported);
        filterUnsupportedOption.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterUnsupportedToggled(buttonView, isChecked));

        filterInShelvesOption = settingsView.addSwitchItem(StringResources.library_filter_show_items_in_shelves);
        filterInShelvesOption.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterInShelvesToggled(buttonView, isChecked));

        // The library, shelf and archive stacking switches follow under their own header.
        settingsView.addCategoryHeader(StringResources.pref_series_stack_mode);
        stackByLibraryOption = settingsView.addSwitchItem(StringResources.pref_lib_stack_mode);
        stackByLibraryOption.setOnCheckedChangeListener((buttonView, isChecked) -> onStackByLibraryToggled(buttonView, isChecked));

        stackByShelfOption = settingsView.addSwitchItem(StringResources.pref_shelf_stack_mode);
        stackByShelfOption.setOnCheckedChangeListener((buttonView, isChecked) -> onStackByShelfToggled(buttonView, isChecked));

        stackByArchiveOption = settingsView.addSwitchItem(StringResources.pref_archive_stack_mode);
        stackByArchiveOption.setOnCheckedChangeListener((buttonView, isChecked) -> onStackByArchiveToggled(buttonView, isChecked));

        settingsView.addCategoryHeader(StringResources.pref_author_stack_mode);
        stackByAuthorOption = settingsView.addSwitchItem(StringResources.pref_lib_stack_by_author);
        stackByAuthorOption.setOnCheckedChangeListener((buttonView, isChecked) -> onStackByAuthorToggled(buttonView, isChecked));
        
        // Uses the same label as the author-stack switch above; the archive-shown state decides
        // which of the two is visible.
        stackByTitleOption = settingsView.addSwitchItem(StringResources.pref_lib_stack_by_author);
        stackByTitleOption.setOnCheckedChangeListener((buttonView, isChecked) -> onStackByTitleToggled(buttonView, isChecked));


        // Popup flags set on each build: outside touches, touch, focus, anchoring and touch-modal
        // are all enabled.
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnchored(true);
        setPopupTouchModal(true);
    }

    private void observeViewModel(final FragmentActivity activity) {
        // Each observer is tied to the activity's lifecycle. Updates arrive only while the
        // activity is started, and observers are removed when the activity is destroyed, not when
        // the popover closes.
        viewModel.getShowDownloadedOnlyLive().observe(activity, this::setDownloadedOnlyChecked);
        viewModel.getShowUnreadOnlyLive().observe(activity, this::setUnreadOnlyChecked);
        viewModel.getShowAnnotatedOnlyLive().observe(activity, this::setAnnotatedOnlyChecked);
        viewModel.getShowSamplesOnlyLive().observe(activity, this::setShowSamplesChecked);
        viewModel.getShowUnsupportedOnlyLive().observe(activity, this::setShowUnsupportedChecked);
        viewModel.getShowItemsInShelvesLive().observe(activity, this::setShowItemsInShelvesChecked);
        viewModel.getEnableStacksLive().observe(activity, this::setStackByLibraryChecked);
        viewModel.getEnableShelfStacksLive().observe(activity, this::setStackByShelfChecked);
        viewModel.getEnableAuthorStacksLive().observe(activity, this::setStackByAuthorChecked);
        // The archive-shown value drives the title and which set is visible, not a switch.
        viewModel.getArchiveShownLive().observe(activity, value -> updateTitleVisibility(activity, value));
        viewModel.getShowPeriodicalsOnlyLive().observe(activity, this::setFilterUnreadChecked);
        viewModel.getShowFavoritesOnlyLive().observe(activity, this::setFilterAnnotatedChecked);
        viewModel.getShowSeriesOnlyLive().observe(activity, this::setFilterSamplesChecked);
        viewModel.getShowCollectionsOnlyLive().observe(activity, this::setFilterUnsupportedChecked);
        viewModel.getShowAudiobooksOnlyLive().observe(activity, this::setFilterInShelvesChecked);
        viewModel.getArchiveEnableStacksLive().observe(activity, this::setStackByArchiveChecked);
        // The archive author-stacks value feeds the second author-stack switch.
        viewModel.getArchiveAuthorStacksLive().observe(activity, this::setStackByTitleChecked);
    }

}
