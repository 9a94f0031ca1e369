/*
 * A list row that shows one search result as a title, an optional subtitle and, when the result
 * carries a product, a product thumbnail. bindAsSuggestion picks the two texts and sets the
 * title's line count and ellipsis by whether a subtitle exists. It then reuses or builds a
 * ProductView2 inside the icon frame. The child views are found once in onFinishInflate, so
 * binding needs an inflated layout.
 */
package com.lorvoro.lib.search.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchResult;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;

public class SuggestionView extends RelativeLayout
{

    public SuggestionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SuggestionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private CharSequence toDisplayText(String sourceText, SearchResult searchResult)
    {
        String dataUri = searchResult.getDataUri();
        // Text is parsed as HTML only when the result's data URI is exactly "html" and the text
        // holds markup; other text is returned as given.
        if("html".equals(dataUri) && containsMarkup(sourceText))
            return Html.fromHtml(sourceText);
        else
            return sourceText;
    }

    private boolean containsMarkup(String text)
    {
        if(TextUtils.isEmpty(text))
            return false;
        // Scans from the end and stops at the first '>' or '&'. For example, "a &amp; b" gives
        // true, while "a < b" gives false because '<' alone does not count.
        for(int i = -1 + text.length(); i >= 0; i--)
        {
            char c = text.charAt(i);
            if(c == '>' || c == '&')
                return true;
        }

        return false;
    }

    private void setText1(CharSequence text)
    {
        titleView.setText(text);
    }

    private void setText2(CharSequence text)
    {
        subtitleView.setText(text);
        // An empty subtitle is made INVISIBLE rather than GONE, so its space stays in the layout.
        if(TextUtils.isEmpty(text))
            subtitleView.setVisibility(View.INVISIBLE);
        else
            subtitleView.setVisibility(View.VISIBLE);
    }

    public void bindAsSuggestion(SearchResult searchResult, String userQuery)
    {
        CharSequence text1;
        CharSequence text2;
        // Results from this activity show their raw query and title, with no query formatting and
        // no HTML parsing.
        if(searchResult.getSource().getComponentName().getShortClassName().equalsIgnoreCase("com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity"))
        {
            text1 = searchResult.getQuery();
            text2 = searchResult.getSuggestionTitle();
        } else
        {
            text1 = SearchConfig.formatSuggestion(userQuery, searchResult.getQuery());
            text2 = toDisplayText(searchResult.getSuggestionTitle(), searchResult);
        }
        // With no subtitle, the title may take two lines and is cut at the start. With a subtitle,
        // it is one line cut in the middle.
        if(TextUtils.isEmpty(text2))
        {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.START);
        } else
        {
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
            titleView.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        }
        setText1(text1);
        setText2(text2);
        if(iconView != null && searchResult.getProduct() != null)
        {
            // The product is read at the product's own current position.
            ParcelableProduct product = ProductUtils.parcelableProductAt(searchResult.getProduct(), searchResult.getProduct().getPosition());
            FrameLayout frameLayout = (FrameLayout)iconView;
            // The icon view must be a FrameLayout, and its first child, if any, must be a
            // ProductView2; otherwise these casts throw.
            ProductView2 productView = (ProductView2)frameLayout.getChildAt(0);
            BadgeInfo badgeInfo = (new BadgeInfo.BadgeInfoFactory()).setLending().setCancellable().setNew().setDimmed().setDownloadable(true).forProduct(product);
            int suggestionthumbHeight = SearchConfig.getInstance(getContext()).getSuggestionThumbHeight();
            Log.d("QSB.DefaultSuggestionView", (new StringBuilder()).append("bindAsSuggestion: productViewHeight = ").append(suggestionthumbHeight).toString());
            // An existing product view is reused. A new one gets a fixed height only when the
            // configured thumbnail height is positive.
            if(productView == null)
            {
                if(suggestionthumbHeight > 0)
                    productView = new ProductView2(getContext(), frameLayout, com.lorvoro.productview.ProductView2.ProductMix.MIXED, 6, com.lorvoro.productview.ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH, suggestionthumbHeight);
                else
                    productView = new ProductView2(getContext(), frameLayout, com.lorvoro.productview.ProductView2.ProductMix.MIXED, 6);
            }
            productView.bind(badgeInfo);
            // Clearing and then re-adding leaves the frame with exactly this one product view,
            // reused or new.
            frameLayout.removeAllViews();
            frameLayout.addView(productView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        Log.d("QSB.DefaultSuggestionView", (new StringBuilder()).append("bindAsSuggestion: text1 = ").append(text1).append(", text2 = ").append(text2).append(", q = '").append(userQuery).toString());
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        titleView = (TextView)findViewById(ViewIds.text1);
        subtitleView = (TextView)findViewById(ViewIds.text2);
        iconView = findViewById(ViewIds.icon1);
    }

    private View iconView;
    private TextView subtitleView;
    private TextView titleView;
}
