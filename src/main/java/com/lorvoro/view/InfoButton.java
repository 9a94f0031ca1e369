/*
 * Composite button with a message line and an optional extra-info line, inflated from
 * info_button_layout. setExtraInfoText toggles the second line and picks the message text size to
 * match: the general size without extra text, the info-button size with it.
 */
package com.lorvoro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources5.Dimens;
import app.resources5.LayoutRes2;
import app.resources5.ViewIds;

public class InfoButton extends LinearLayout {
    private TextView extraInfoView;
    private TextView messageView;

    public InfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InfoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutRes2.info_button_layout, this, true);
        setOrientation(VERTICAL);
        messageView = (TextView) findViewById(ViewIds.message);
        extraInfoView = (TextView) findViewById(ViewIds.extra_info);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is pushed to both text views so each can show its own disabled look.
        super.setEnabled(enabled);
        messageView.setEnabled(enabled);
        extraInfoView.setEnabled(enabled);
    }

    public void setExtraInfoText(String text) {
        // Null and empty text both hide the extra line.
        if (TextUtils.isEmpty(text)) {
            // Dimensions are read in pixels and applied with COMPLEX_UNIT_PX, so density is not
            // applied twice.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Dimens.nook_v5_text_textsize_general));
            extraInfoView.setVisibility(View.GONE);
        } else {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(Dimens.nook_v5_info_text_button_textsize));
            extraInfoView.setVisibility(View.VISIBLE);
            extraInfoView.setText(text);
        }
    }

    public void setText(String text) {
        messageView.setText(text);
    }
}
