/*
 * Shows a Membership Rewards promotion as a dialog-style activity. It reads the title, banner and
 * details HTML from MembershipRewardsPrefs and turns each into trimmed plain text. It fills the
 * views with that text, adds a linked terms footnote, and closes when OK is tapped. On phones the
 * window width is set to 90% of the screen width when the activity is created and again after
 * every configuration change.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support.MembershipRewardsPrefs;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LegalTerm;

import java.util.Arrays;

import style.NookStyle;

/**
 * An activity that shows details for a Membership Rewards promotion
 */

public class MembershipRewardsDetailsActivity extends AppCompatActivity {

    private void onOkClicked(View view) {
        finish();
    }

    private void updateDialogWidth() {
        // On non-phone devices the window keeps the size from its layout and theme. For example, a
        // phone 1080 px wide gets a window 972 px wide, with height wrapping the content.
        if (DeviceUtils.isPhone()) {
            final int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            getWindow().setLayout(
                    dialogWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    // force a reload of the dialog width
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // widthPixels changes on rotation, so the 90% width has to be recomputed here. Otherwise
        // the window keeps the width it was given for the previous orientation.
        updateDialogWidth();
    }

    /**
     * Uppercases the first character and any character after a space, apostrophe, hyphen or slash,
     * and lowercases everything else. For example, "members' DAY-off" becomes "Members' Day-Off".
     * Empty input returns an empty string.
     */
    private String toTitleCase(final String input) {
        final StringBuilder title = new StringBuilder();
        final String delimiters = " '-/";
        boolean capitalizeNext = true;
        for (char c : input.toCharArray()) {
            c = capitalizeNext
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);
            title.append(c);
            // The delimiter test runs on the character already appended. Delimiters are unchanged
            // by case conversion, so this check still works.
            capitalizeNext = (delimiters.indexOf((int) c) >= 0);
        }
        return title.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it takes effect before any view is
        // inflated.
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.membership_rewards_details);

        updateDialogWidth();

        final TextView title = findViewById(ViewIds.rewards_title);
        final TextView banner = findViewById(ViewIds.rewards_banner);
        final TextView details = findViewById(ViewIds.rewards_details);
        final Button okButton = findViewById(ViewIds.rewards_ok_button);
        final TextView footerNote = findViewById(ViewIds.footer_note);

        final Spanned titleText = Html.fromHtml(MembershipRewardsPrefs.getRewardsTitle(this));
        // The localized excludes_subscriptions text is removed from the raw banner string before
        // HTML parsing. Only exact matches of that text in the stored markup are dropped.
        final Spanned bannerText = Html.fromHtml(
                MembershipRewardsPrefs.getRewardsBanner(this).replace(
                        getResources().getString(StringResources.excludes_subscriptions),
                        ""
                )
        );

        final Spanned detailsText = Html.fromHtml(MembershipRewardsPrefs.getRewardsDetails(this));

        // The Spanned text is flattened with toString, so any HTML styling is discarded. Only the
        // plain characters reach the views.
        title.setText(toTitleCase(titleText.toString().trim()));

        banner.setText(bannerText.toString().trim());
        details.setText(detailsText.toString().trim());

        LegalTerm.configureTextViewWithLinks(
                this,
                footerNote,
                StringResources.membership_terms_and_condition_footnote,
                Arrays.asList(LegalTerm.MembershipTermsAndConditions)
        );
        footerNote.setLinkTextColor(getColor(ColorRes.mid_grey));

        okButton.setOnClickListener(this::onOkClicked);
    }
}
