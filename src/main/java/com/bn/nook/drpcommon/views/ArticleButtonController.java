/*
 * Drives the article button: a FrameLayout whose parent acts as the click anchor, shown with a
 * fade-in and hidden by setting both views GONE. attachToView must run before any method that
 * touches the container or anchor. After that, setArticleMode picks single or multi-select
 * behaviour and the label, and clicks on the anchor flip the selected flag, report it to the
 * handler, and hide or toggle the button. The selected, multiSelect and mode fields together
 * decide whether dismissIfUnselected hides the button.
 */
package com.bn.nook.drpcommon.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.drp.AnimationEndAdapter;
import app.input.ViewUtils;
import app.resources6.AnimIds;
import app.resources6.DrawableIds;
import app.resources4.StringResources;

import com.bn.nook.util.DeviceUtils;

public class ArticleButtonController implements View.OnClickListener {
	
	private boolean selected;
	private boolean multiSelect;
	private FrameLayout container;
	private Context context;
	private boolean clickEnabled;
	private View anchorView;
	private Handler handler;
	private int mode;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	public ArticleButtonController(Context context) {
		this.context = context;
		fadeInAnimation = AnimationUtils.loadAnimation(context, AnimIds.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, AnimIds.fade_out);
		// When the fade-out ends, the views are hidden only in single-select mode; in multi-select
		// the button stays visible and is just deselected.
		fadeOutAnimation.setAnimationListener(new AnimationEndAdapter() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (container != null && !multiSelect) hideViews();
				container.setSelected(false);
			}});
	}

	private void hideViews() {
		container.setVisibility(View.GONE);
		anchorView.setVisibility(View.GONE);
	}
	
	private void showViews() {
		container.setVisibility(View.VISIBLE);
		anchorView.setVisibility(View.VISIBLE);
	}
	
	public View getContainer() { return container; }
	public boolean isClickEnabled() { return clickEnabled; }

	public void resetButton() {
		container.clearAnimation();
		container.setSelected(false);
		hideViews();
	}

	public void dismissIfUnselected() {
		container.clearAnimation();
		// Mode 1 hides the button whenever it is not toggled; any other mode also keeps it while
		// multi-select is on.
		if (container.getVisibility() == View.VISIBLE && (mode == 1 ? !selected : !selected && !multiSelect))
			hideViews();
		container.setSelected(false);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setClickEnabled(boolean value) {
		clickEnabled = value;
	}
	
	/**
	 * The view must be a FrameLayout with a View parent. The parent, not the container, gets the
	 * click listener, so onClick receives the anchor.
	 */
	public void attachToView(View view) {
		this.container = (FrameLayout)view;
		this.anchorView = (View)container.getParent();
		this.anchorView.setOnClickListener(this);
	}
	
	public void setSelectedState(boolean value) {
		container.setSelected(value);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setToggled(boolean selected) {
		this.selected = selected;
	}
	
	public void setArticleMode(boolean selected, boolean multiSelect) {
		this.selected = selected;
		this.multiSelect = multiSelect;
		container.setBackgroundResource(DrawableIds.article_button);
		// The container's first child must be a TextView; it gets the single or multi-select
		// label.
		TextView textView = (TextView) container.getChildAt(0);
		textView.setText(multiSelect ? StringResources.article_view_button_label_multi : StringResources.article_view_button_label);
		container.setSelected(false);
	}
	
	@Override
	public void onClick(View view) {
		if (null == container) return;
		if (!clickEnabled) return;

		// The flag is flipped before sending, so message 912 carries the new state in arg1: 1 for
		// selected, 0 otherwise.
		selected = !selected;
		if (handler != null) handler.obtainMessage(912, selected?1:0, 0).sendToTarget();
		
		// In multi-select, a click on an unmarked container undoes the flip and marks the
		// container, and the next click clears the mark and keeps the flip. For example, starting
		// from false, the first click reports 1 but leaves selected false, and the second reports
		// 1 and leaves it true.
		if (multiSelect) {
			if (!container.isSelected()) {
				selected = !selected;
				container.setSelected(true);
	} else {
				container.setSelected(false);
			}
		}

		// In single-select, going from unselected to selected hides the button at once.
		if (selected && !multiSelect) {
			container.setSelected(false);
			hideViews();
		}
	}

	public void showWithMargin(boolean withMargin) {
		// If both views already show, nothing is redone, including the margin.
		if (container.getVisibility() == View.VISIBLE && anchorView.getVisibility() == View.VISIBLE) return;
		showViews();
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)container.getLayoutParams();
		// The bottom margin clears the navigation bar only for an Activity context, and M9
		// hardware adds 15 more, so a bar height of 48 gives 63.
		if (withMargin && context != null && context instanceof Activity) {
			if(DeviceUtils.isHardwareM9()){
				layoutParams.bottomMargin = ViewUtils.getNavigationBarHeight(context)+15;
			}else{
				layoutParams.bottomMargin = ViewUtils.getNavigationBarHeight(context);
			}
		}else {
			layoutParams.bottomMargin = 0;
		}
		 container.setLayoutParams(layoutParams);
		 
		 // The label is made visible and the container enabled before the fade-in starts.
		 container.getChildAt(0).setVisibility(View.VISIBLE);
		 container.setEnabled(true);
		 container.startAnimation(fadeInAnimation);
							 
	}
	
}
