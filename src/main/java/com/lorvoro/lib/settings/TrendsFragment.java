/*
 * Shows the reading-trends screen: a snapshot heading for the current month, the days read for
 * ebooks, the days listened for audiobooks and an optional "see all" link. onCreateView inflates
 * the layout, caches its views and fills the counts from ProfileManager's usage stats for today's
 * month, year and day. onActivityCreated then decides where the title goes, based on whether a
 * visible details container sits next to this fragment in its parent. onResume shows or hides the
 * link from a default-preferences flag, and onDestroyView drops the cached views, so they are only
 * valid between onCreateView and onDestroyView.
 */
package com.lorvoro.lib.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.entitlements.ProfileManager;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.DateUtils2;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.widget.TrendProgressView;
import com.lorvoro.view.SubActionBar;

import java.util.HashMap;

import style.NookStyle;

public class TrendsFragment extends Fragment {

    /**
     * True when the fragment shares the screen with a visible details pane; set once in
     * onActivityCreated.
     */
    private boolean detailsVisible = false;
    private TrendProgressView ebookTrends;
    private TrendProgressView audiobookTrends;
    private TextView snapshotMonthText;
    private TextView seeAllTrendsText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The details container is a sibling pane, so it is looked up in the parent rather than in
        // this fragment's own view; a missing container counts as not visible.
        ViewGroup parent = (ViewGroup) getView().getParent();
        View detailsView = parent.findViewById(ViewIds.details_container);
        detailsVisible = detailsView != null && detailsView.getVisibility() == View.VISIBLE;

        SubActionBar subActionbar = (SubActionBar) getView().findViewById(ViewIds.sub_actionbar);
        // Alone on screen, the title goes to the activity toolbar and the sub action bar is
        // hidden. Next to a details pane, the sub action bar carries the title instead, though it
        // stays hidden whenever EpdUtils.isEnabled() is true.
        if (!detailsVisible) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.trends));
            subActionbar.setVisibility(View.GONE);
        } else {
            if (EpdUtils.isEnabled()) {
                subActionbar.setVisibility(View.GONE);
            } else {
                subActionbar.setVisibility(View.VISIBLE);
            }
            subActionbar.setSubActionBarTitle(getString(StringResources.trends));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View trendsLayout = getActivity().getLayoutInflater().inflate(LayoutRes2.trends_layout, container, false);

        ebookTrends = (TrendProgressView) trendsLayout.findViewById(ViewIds.ebook_trends);
        audiobookTrends = (TrendProgressView) trendsLayout.findViewById(ViewIds.audiobook_trends);
        snapshotMonthText = (TextView) trendsLayout.findViewById(ViewIds.snapshot_month);
        snapshotMonthText.setText(String.format(getString(StringResources.snapshot_month), DateUtils2.getCurrentMonthYear()));
        seeAllTrendsText = (TextView) trendsLayout.findViewById(ViewIds.see_all_trends);

        // Three separate reads of the current time give the month name, the year and the day of
        // month for the stats query below.
        String currentMonth = DateUtils2.getMonthName(System.currentTimeMillis());
        Integer currentYear = DateUtils2.getYear(System.currentTimeMillis());
        String currentDay = DateUtils2.formatDayOfMonth(System.currentTimeMillis());

        // Hide the audiobook trends when the feature is not available
        if (!NookApplication.hasFeature(77)) {
            audiobookTrends.setVisibility(View.GONE);
        }

        // The usage-stats query takes month, year and day as strings. The result is keyed "ebook"
        // and "audiobook", and the audiobook count is set even when that view is hidden. A profile
        // handed in as "profile_info" (the profile's usage statistics) is counted, else the current one.
        ProfileManager.ProfileInfo profileInfo = getArguments() == null ? null : getArguments().getParcelable("profile_info");
        // With no profile argument, id 0 is sent along with the date strings.
        HashMap<String, Integer> daysMap = ProfileManager.getUsageStatsCounts(getActivity(), profileInfo == null ? 0L : profileInfo.profileId, currentMonth, currentYear.toString(), currentDay);

        ebookTrends.setDaysReading(daysMap.get("ebook"));
        audiobookTrends.setDaysListening(daysMap.get("audiobook"));

        return trendsLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached views lets the old hierarchy be collected while the fragment
        // instance lives on, for example on the back stack.
        ebookTrends = null;
        audiobookTrends = null;
        snapshotMonthText = null;
        seeAllTrendsText = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read on every resume, so a change made on another screen shows on return; an
        // unset flag hides the link.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean seeAllBadates = prefs.getBoolean("pref_see_all_trends", false);
        seeAllTrendsText.setVisibility(seeAllBadates ? View.VISIBLE : View.GONE);
    }
}
