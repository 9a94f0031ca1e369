/*
 * Shows a product's title and, depending on the kind of product, an author, brand or narrator
 * line. bindProduct picks the text: video products get the title plus a year and no author line,
 * audiobooks get a contributor summary and a narrator line, and other products show their brand
 * when one is set. setAuthorText either sets plain upper-case text or, when the linkable-author
 * resource is on, splits the text on " AND " and makes each name a colored link to a product
 * search. The title last shown is kept for getTitle.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.CloudUtils;
import app.resources4.BooleanRes;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.ShopQueryUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Displays the title, author of a product.
 */
public class TitleAuthorView extends LinearLayout {
    private final TextView titleView;
    private final TextView authorView;
    private final TextView narratorView;
    private String title;
    private ProductModel product;


    private final LayoutInflater inflater;
    private Context context;

    public TitleAuthorView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes -1 as defStyle.
        this(context, attrs, -1);
        this.context = context;
    }

    public TitleAuthorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(LayoutRes2.product_details__title_author_info, this, true);


        titleView = findViewById(ViewIds.pd_title);
        authorView = findViewById(ViewIds.pd_author);
        narratorView = findViewById(ViewIds.pd_narrator);
    }

    /**
     * Plain text is used when isProductAuthorLinkable is true or the resource switch is off. Spans
     * are built only in the remaining case.
     */
    private void setAuthorText(TextView authorView, final String authorName, boolean isProductAuthorLinkable) {
        boolean pdpAuthorButton = getResources().getBoolean(BooleanRes.pdp_linkable_author_button);
        final String authorText;
        if (pdpAuthorButton) {
            authorText = getResources().getString(StringResources.pd_author_subtitle, authorName).toUpperCase();
        } else {
            authorText = authorName.toUpperCase();
        }
        if (isProductAuthorLinkable || !pdpAuthorButton) {
            authorView.setText(authorText);
            return;
        }


        SpannableStringBuilder builder = new SpannableStringBuilder(authorText);
        // multi authors handler: each name joined by " AND " gets its own link
        int index = authorText.indexOf(authorName.toUpperCase());
        while (index < authorText.length()) {
            int nextAuthorStart = authorText.substring(index).indexOf(" AND ") + index;
            if (nextAuthorStart < index) {
                nextAuthorStart = authorText.length();
            }
            final String aName = authorText.substring(index, nextAuthorStart);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(ColorRes.nook_v5_secondary_color));
            // EXCLUSIVE_INCLUSIVE lets text inserted right at a span's end join that span.
            builder.setSpan(colorSpan, index, nextAuthorStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // aName is captured on each pass, so each link searches for its own name, in
                    // upper case.
                    ShopQueryUtils.openProductSearch(context, null, aName, 0, -1, true, true, true, aName, true, "");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links keep the secondary color and drop the default underline.
                    ds.linkColor = getResources().getColor(ColorRes.nook_v5_secondary_color);
                    ds.setUnderlineText(false);
                }
            };

            builder.setSpan(clickableSpan, index, nextAuthorStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            index = nextAuthorStart + " AND ".length();
        }
        // A ClickableSpan only receives taps when its TextView uses LinkMovementMethod.
        authorView.setMovementMethod(LinkMovementMethod.getInstance());
        authorView.setText(builder);
    }

    private void updateTitleText() {
        StringBuilder builder = new StringBuilder();

        builder.append(product.getTitle());

        // Only a positive expiration time adds the year. The year is read from a GregorianCalendar
        // in the default time zone, and the text becomes the title followed by " (year)".
        long expirationTime = product.getExpirationTime();
        if (expirationTime > 0) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(expirationTime);
            int releaseYear = calendar.get(Calendar.YEAR);
            builder.append(String.format(" (%d)", releaseYear));
        }
        title = builder.toString();
        titleView.setText(title);
    }

    public void bindProduct(ProductModel product, boolean isProductAuthorLinkable) {
        this.product = product;
        if (product.isVideoProduct()) {
            authorView.setVisibility(View.GONE);
            updateTitleText();
        } else {
            // Locally playable products prefer the fallback title. getTitle fills in whenever the
            // title is still empty.
            if (this.product.isLocallyPlayable())
                title = this.product.getFallbackTitle();
            if (TextUtils.isEmpty(title)) {
                title = this.product.getTitle();
            }

            titleView.setText(title);

            if (this.product.isAudiobook()) {
                // For audiobooks the narrator line is formatted from getPublisherId and made
                // visible. For other products it keeps the layout's setting.
                String authorSummary = CloudUtils.buildContributorSummary(context, product, "");
                setAuthorText(authorView, authorSummary, isProductAuthorLinkable);
                String pdpNarratorText = context.getString(StringResources.pdp_narrator_name, product.getPublisherId());
                narratorView.setText(pdpNarratorText);
                narratorView.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(this.product.getBrand()) && !this.product.getBrand().equals("Unknown")) {
                setAuthorText(authorView, this.product.getBrand().toUpperCase(), isProductAuthorLinkable);
            }
        }
    }

    /**
     * Returns null until bindProduct has run.
     */
    public String getTitle() {
        return title;
    }
}
