/*
 * Hosts a two-page settings panel in a ViewFlipper. Page 0 is a vertical container filled, in call
 * order, with category headers and switch rows, and page 1 is a RecyclerView list. The back key
 * either slides back from a later page or, on page 0, forwards the click to the caller's listener.
 * A touch listener on the panel claims every touch that reaches the panel itself.
 */
package com.lorvoro.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.widget.CustomLinearLayoutManager;

import app.resources4.AnimationRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class FilterSettingsView extends LinearLayout {

    private LinearLayout page0Container;
    private RecyclerView page1List;
    private View backKey;
    private TextView titleView;
    private ViewFlipper viewFlipper;
    private OnClickListener backClickListener;

    public FilterSettingsView(Context context) {
        super(context);
        initView(context);
    }

    public FilterSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Returning true keeps touches that no child handles from passing to views behind the
        // panel.
        setOnTouchListener((v, event) -> consumeTouch(v, event));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes2.filter_settings_view,this,true);
        titleView =findViewById(ViewIds.title);
        backKey = findViewById(ViewIds.back_key);
        backKey.setOnClickListener(this::onBackClicked);
        viewFlipper = findViewById(ViewIds.view_flipper);
        page0Container = findViewById(ViewIds.page0);
        page1List = findViewById(ViewIds.page1);
        // The layout manager is set here, so callers of page 1 only need to supply an adapter.
        page1List.setLayoutManager(new CustomLinearLayoutManager(context));
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onBackClicked(View v) {
        // On page 0 the listener receives backKey as the clicked view, and with no listener set
        // the click does nothing.
        if (viewFlipper.getDisplayedChild()==0) {
            if (backClickListener != null) {
                backClickListener.onClick(backKey);
            }
        }else {
            showPreviousPage();
        }
    }

    private void showPreviousPage() {
        // The animations are set before showPrevious so the earlier page slides in from the left
        // and the current one out to the right.
        viewFlipper.setInAnimation(getContext(), AnimationRes.slide_in_left);
        viewFlipper.setOutAnimation(getContext(),AnimationRes.slide_out_right);
        viewFlipper.showPrevious();
    }
    public View addCategoryHeader(int titleResId) {
        // Each header is inflated fresh with no parent and appended after everything added before.
        View view  = View.inflate(getContext(),LayoutRes2.filter_category_header_layout,null);
        page0Container.addView(view);
        TextView headerText = view.findViewById(ViewIds.header_text);
        headerText.setText(titleResId);
        // The heading format string is filled with the title text to give the content description.
        headerText.setContentDescription(String.format(getContext().getString(StringResources.heading_content_description), getContext().getString(titleResId)));

        return view;
    }

    public View addCategoryHeaderWithSeparator(int titleResId, boolean hideSeparator) {
        View view  = View.inflate(getContext(),LayoutRes2.filter_category_header_layout,null);
        // Works like addCategoryHeader, except the separator can be hidden before the header is
        // added.
        if(hideSeparator) {
            view.findViewById(ViewIds.header_separator).setVisibility(GONE);
        }
        page0Container.addView(view);
        TextView headerText = view.findViewById(ViewIds.header_text);
        headerText.setText(titleResId);
        headerText.setContentDescription(String.format(getContext().getString(StringResources.heading_content_description), getContext().getString(titleResId)));
        return view;
    }

    public FilterSwitchItemLayout addSwitchItem(int titleResId) {
        // The row is appended after earlier headers and rows. The returned row lets the caller set
        // its checked state and listener.
        FilterSwitchItemLayout view  = new FilterSwitchItemLayout(getContext());
        view.setTitle(titleResId);
        page0Container.addView(view);
        return view;
    }


    public void setOnBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
    public void setTitleText(String title) {
        titleView.setText(title);
    }



}
