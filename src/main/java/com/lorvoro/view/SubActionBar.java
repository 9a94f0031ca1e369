package com.lorvoro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources5.ColorRes;
import app.resources5.LayoutRes;
import app.resources5.ViewIds;

/**
 * Secondary action bar with a title, a back button and a right-side action.
 */
public class SubActionBar extends RelativeLayout {
	
	private TextView 	titleView;
	private ImageView 	rightActionButton, backButton;
	private View 		rootView;
	private TextView    rightActionText;
	
	public SubActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	public SubActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(attrs);
	}
	
	private void initViews(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this bar makes the lookups below find its children, so they must run after
		// inflation.
		inflater.inflate(LayoutRes.sub_action_bar, this, true);
		titleView = (TextView)findViewById(ViewIds.title);
		rightActionButton = (ImageView)findViewById(ViewIds.right_action);
		backButton = (ImageView)findViewById(ViewIds.back_button);
        rootView = findViewById(ViewIds.sub_actionbar_root);
        rightActionText = (TextView)findViewById(ViewIds.right_action_tv);
		// The color goes on this bar itself, not on the inflated root.
		this.setBackgroundColor(getResources().getColor(ColorRes.sub_action_bar_color));
	}

	/**
	 * set the icon which appears at the right of action bar.
	 */
	public void setRightActionIcon(Drawable drawable, OnClickListener listener) {
		rightActionButton.setImageDrawable(drawable);
		rightActionButton.setOnClickListener(listener);		
	}

    /**
     * set the right action text which appears at the right of action bar.
     */
    public void setRightActionText(String text, OnClickListener listener) {
        // The text is shown here and nothing in this class hides it again.
        rightActionText.setVisibility(VISIBLE);
        rightActionText.setText(text);
        rightActionText.setOnClickListener(listener);
    }

	
	/**
	 * set what the back button of action bar should do
	 */
	public void setBackButtonAction(OnClickListener listener) {
		// Setting an action reveals the back button; no method here hides it.
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(listener);
	}	
	
	/**
	 * set the title of action bar
	 */
	public void setSubActionBarTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * set sub action bar visibility
	 */
	public void setSubActionBarVisibility(int visibility) {
		// Both the inflated child and this bar change visibility.
		rootView.setVisibility(visibility);
		setVisibility(visibility);
	}		

}
