/*
 * An activity that pages through upgrade tutorial screens in a ViewPager, with an image of dots
 * showing the current page. The page count comes from NookSystemUtils.getUpgradeTutorialPageCount;
 * zero finishes the activity at once. Each page is a TutorialPageFragment given its 1-based
 * section number and the total, and builds either an illustrated tutorial page or, as the last
 * page when the total is 1 or 4, a "what's new" page listing upgrade messages. A page's button
 * moves the pager forward, or on the last page records the tutorial as viewed for the current
 * software version and finishes. Back does not close the tutorial but launches the home screen.
 */
package com.lorvoro.lib.ynt3;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources4.BooleanRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;

import style.NookStyle;

import java.util.Locale;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Package-visible so each page's click handler can move it through the activity.
     */
    ViewPager pager;
    ImageView indicator;
    /**
     * Set in onCreate and read by the adapter's count and by the indicator logic.
     */
    private int sectionCount;
    TutorialPagerAdapter pagerAdapter;

    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 and sections at 1; position 2 creates section 3.
            return TutorialPageFragment.newInstance(position + 1, sectionCount);
        }

        @Override
        public int getCount() {
            return sectionCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 3 have titles, upper-cased with the default locale; any other
            // position has none.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(StringResources.title_section1).toUpperCase(l);
                case 1:
                    return getString(StringResources.title_section2).toUpperCase(l);
                case 2:
                    return getString(StringResources.title_section3).toUpperCase(l);
                case 3:
                    return getString(StringResources.title_section4).toUpperCase(l);
                default:
                    return null;
            }
        }
    }

    /**
     * Back does not finish the tutorial. It starts the home screen in a new task, so the tutorial
     * remains underneath.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation only when the tutorial_portrait resource is true for this
        // configuration.
        if (getResources().getBoolean(BooleanRes.tutorial_portrait)) {
            IntentUtils.setOrientationLock(this, 1);
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(LayoutRes2.activity_tutorial);
        // Read after setContentView; the early return keeps the pager from being set up with no
        // pages.
        sectionCount = NookSystemUtils.getUpgradeTutorialPageCount(this);
        if (sectionCount == 0) {
            finish();
            return;
        }
        this.pagerAdapter = new TutorialPagerAdapter(getFragmentManager());
        this.pager = (ViewPager) findViewById(ViewIds.pager);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        this.indicator = (ImageView) findViewById(ViewIds.indicator);
        // Sets the dot image for the first page by hand, since no page change has been reported
        // yet.
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only three- and four-page tutorials have dot images; any other count leaves the
        // indicator as the layout defines it.
        if (sectionCount == 3) {
            switch (position) {
                case 0:
                    this.indicator.setImageResource(DrawableRes2.dots_3_1);
                    return;
                case 1:
                    this.indicator.setImageResource(DrawableRes2.dots_3_2);
                    return;
                case 2:
                    this.indicator.setImageResource(DrawableRes2.dots_3_3);
                    return;
                default:
                    return;
            }
        } else if (sectionCount == 4) {
            switch (position) {
                case 0:
                    this.indicator.setImageResource(DrawableRes2.dots_4_1);
                    return;
                case 1:
                    this.indicator.setImageResource(DrawableRes2.dots_4_2);
                    return;
                case 2:
                    this.indicator.setImageResource(DrawableRes2.dots_4_3);
                    return;
                case 3:
                    this.indicator.setImageResource(DrawableRes2.dots_4_4);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static class TutorialPageFragment extends Fragment implements View.OnClickListener {
        private int sectionNumber;
        private int totalSections;

        /**
         * The values are stored in the arguments as well as in fields so onCreateView can restore
         * them when the framework recreates the fragment without calling this method.
         */
        public static TutorialPageFragment newInstance(int sectionNumber, int numberOfSections) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putInt("total_section_number", numberOfSections);
            fragment.sectionNumber = sectionNumber;
            fragment.totalSections = numberOfSections;
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Puts a blank line between paragraphs but not after the last. Example: "A", "B", "C"
         * becomes "A\n\nB\n\nC"; an empty array gives "". TextUtils.concat keeps any spans in the
         * parts.
         */
        private CharSequence joinParagraphs(String[] paragraphs) {
            CharSequence result = "";
            int i = 0;
            while (i < paragraphs.length) {
                result = TextUtils.concat(new CharSequence[]{result, paragraphs[i]});
                i++;
                if (i != paragraphs.length) {
                    result = TextUtils.concat(new CharSequence[]{result, "\n\n"});
                }
            }
            return result;
        }

        /**
         * Sets the content height to the button's height plus both button margins plus the text
         * area's height. Example: bottom margin 20, button 40 tall, top margin 10, text area 200
         * gives 270. Skipped when the fragment is no longer attached, since resources are
         * unavailable then.
         */
        private void adjustHeight(int contentBottom, int contentTop, ViewGroup whatNew, View rootView) {
            if (getActivity() != null && isAdded()) {
                int button_height = getResources().getDimensionPixelOffset(DimensionIds.tutorial_button_bottom_margin) + (contentBottom - contentTop);
                int topPadding = (button_height + getResources().getDimensionPixelOffset(DimensionIds.tutorial_button_top_margin)) + rootView.findViewById(ViewIds.text_area).getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) whatNew.getLayoutParams();
                params.height = topPadding;
                whatNew.setLayoutParams(params);
            }
        }

        private View createWhatsNewView(LayoutInflater inflater, ViewGroup container) {
            final View rootView = inflater.inflate(LayoutRes2.fragment_whats_new, container, false);
            TextView label1 = (TextView) rootView.findViewById(ViewIds.section_header);
            TextView content = (TextView) rootView.findViewById(ViewIds.section_content);
            TextView btn = (TextView) rootView.findViewById(ViewIds.button_continue);
            Typeface tFace = NookStyle.getTypeface("mundo_sans", Typeface.NORMAL);
            label1.setTypeface(tFace);
            content.setTypeface(tFace);
            btn.setTypeface(NookStyle.getTypeface("mundo_sans", Typeface.BOLD));
            btn.setOnClickListener(this);
            // The button's bounds are known only after layout. While the content still has zero
            // height, the adjustment is posted to run after the current pass; once it has a
            // height, later layouts leave it alone.
            btn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final ViewGroup whatNew = (ViewGroup) rootView.findViewById(ViewIds.what_new_content);
                    final int i = bottom;
                    final int i2 = top;
                    if (whatNew.getHeight() == 0) {
                        whatNew.post(new Runnable() {
                            public void run() {
                                adjustHeight(i, i2, whatNew, rootView);
                            }
                        });
                    }
                }
            });
            label1.setText(getString(StringResources.tutorial_label4));
            // The upgrade messages become one left-aligned text with a blank line between
            // paragraphs.
            content.setText(joinParagraphs(NookSystemUtils.getUpgradeMessages(getActivity())));
            content.setGravity(Gravity.LEFT);
            return rootView;
        }

        private View createTutorialView(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(LayoutRes2.fragment_tutorial, container, false);
            TextView label1 = (TextView) rootView.findViewById(ViewIds.section_label);
            TextView label2 = (TextView) rootView.findViewById(ViewIds.section_sublabel);
            TextView btn = (TextView) rootView.findViewById(ViewIds.done);
            // In portrait the sublabel spans the full width.
            if (getResources().getBoolean(BooleanRes.tutorial_portrait)) {
                ViewGroup.LayoutParams textParams = label2.getLayoutParams();
                textParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                label2.setLayoutParams(textParams);
            }
            Typeface tFace = NookStyle.getTypeface("mundo_sans", Typeface.NORMAL);
            label1.setTypeface(tFace);
            label2.setTypeface(tFace);
            btn.setTypeface(tFace);
            btn.setOnClickListener(this);
            ImageView img = (ImageView) rootView.findViewById(ViewIds.section_image);
            // Sections 1 to 3 each set their own texts and image. Section 3 shows "done" only in a
            // three-page tutorial, where it is last; any other section number keeps the layout's
            // defaults.
            switch (sectionNumber) {
                case 1:
                    label1.setText(Html.fromHtml(getString(StringResources.tutorial_label1)));
                    label2.setText(StringResources.tutorial_sublabel1);
                    img.setImageResource(DrawableRes2.an_home);
                    btn.setText(StringResources.tutorial_next);
                    break;
                case 2:
                    label1.setText(Html.fromHtml(getString(StringResources.tutorial_label2)));
                    label2.setText(StringResources.tutorial_sublabel2);
                    img.setImageResource(DrawableRes2.an_nr);
                    btn.setText(StringResources.tutorial_next);
                    break;
                case 3:
                    label1.setText(Html.fromHtml(getString(StringResources.tutorial_label3)));
                    label2.setText(StringResources.tutorial_sublabel3);
                    img.setImageResource(DrawableRes2.an_nav);
                    btn.setText(totalSections == 3 ? StringResources.tutorial_done : StringResources.tutorial_next);
                    break;
            }
            return rootView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Arguments take precedence over the fields, which are unset when the fragment has
            // been recreated.
            Bundle args = getArguments();
            if (args != null) {
                sectionNumber = args.getInt("section_number");
                totalSections = args.getInt("total_section_number");
            }
            // Only the last page of a one- or four-page tutorial is the "what's new" page.
            // Example: 4 of 4 is "what's new", while 3 of 3 is tutorial page 3 with a done button.
            if (totalSections == sectionNumber && (totalSections == 1 || totalSections == 4)) {
                return createWhatsNewView(inflater, container);
            }
            return createTutorialView(inflater, container);
        }

        @Override
        public void onClick(View v) {
            // Section numbers are 1-based and pager items 0-based, so passing sectionNumber moves
            // one page on. Example: section 2 of 4 selects item 2, which shows section 3.
            if (sectionNumber < totalSections) {
                ((TutorialActivity) getActivity()).pager.setCurrentItem(sectionNumber);
                return;
            }
            // The last page marks the tutorial as viewed for the three-digit software version from
            // the manifest, then closes the activity.
            NookSystemUtils.setTutorialUpgradeViewed(DeviceUtils.getThreeDigitSoftwareVersionFromManifest(getActivity()));
            getActivity().finish();
        }
    }
}
