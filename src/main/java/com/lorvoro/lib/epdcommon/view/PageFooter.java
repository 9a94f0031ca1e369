package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The footer under a paged screen on e-paper devices: a previous button, "page of pages" and a
 * next button. The content that it pages through answers for the numbers and turns the pages.
 */
public class PageFooter extends LinearLayout {

    /** The paged content behind a footer. Pages count from 1. */
    public interface PageNavigationListener {
        int getCurrentPage();

        int getTotalPage();

        void onPrevPage();

        void onNextPage();
    }

    private final Button previousButton;
    private final Button nextButton;
    private final TextView pageLabel;
    private PageNavigationListener content;

    public PageFooter(Context context) {
        this(context, null);
    }

    public PageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        previousButton = new Button(context);
        previousButton.setText("<");
        previousButton.setOnClickListener(v -> previousPage());
        pageLabel = new TextView(context);
        pageLabel.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        nextButton.setText(">");
        nextButton.setOnClickListener(v -> nextPage());
        addView(previousButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(pageLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void setContent(PageNavigationListener content) {
        this.content = content;
        refresh();
    }

    /** Turns to the next page when there is one. */
    public void nextPage() {
        if (content != null && content.getCurrentPage() < content.getTotalPage()) {
            content.onNextPage();
            refresh();
        }
    }

    /** Turns to the previous page when there is one. */
    public void previousPage() {
        if (content != null && content.getCurrentPage() > 1) {
            content.onPrevPage();
            refresh();
        }
    }

    /** Shows the content's page numbers again and enables the buttons that can turn a page. */
    public void refresh() {
        int current = content == null ? 0 : content.getCurrentPage();
        int total = content == null ? 0 : content.getTotalPage();
        pageLabel.setText(total > 0 ? String.format(Locale.getDefault(), "%d / %d", current, total) : "");
        previousButton.setEnabled(current > 1);
        nextButton.setEnabled(current < total);
        pageLabel.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void update() {
        refresh();
    }
}
