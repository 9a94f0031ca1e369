/*
 * Purchase button used inside the mini product panel. It allows the purchase flow only while
 * application feature 75 is absent. When purchase is blocked, its label switches from the
 * buy-for-price text to the view-details string.
 */
package com.lorvoro.lib.shop.common;

import android.content.Context;
import android.util.AttributeSet;

import com.bn.nook.app.NookApplication;
import com.bn.nook.widget.purchase.PurchaseFlowButton;

import app.resources4.StringResources;

public class MiniPDPPurchaseFlowButton extends PurchaseFlowButton {
    public MiniPDPPurchaseFlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean allowsPurchaseFlow() {
        return !NookApplication.hasFeature(75);
    }

    @Override
    protected int getBuyForResId() {
        if (isPurchaseBlocked()) {
            return StringResources.view_details;
        }
        return StringResources.btn_buy_for_price_minipdp;
    }
}
