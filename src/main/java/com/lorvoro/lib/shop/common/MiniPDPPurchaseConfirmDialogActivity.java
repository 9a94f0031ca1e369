/*
 * After the parent's pause handling, the purchase confirmation dialog broadcasts the
 * mini_pdp_sticky_changed action with its sticky extra set to true.
 */
package com.lorvoro.lib.shop.common;

import android.content.Intent;

import com.bn.nook.util.IntentUtils;

public class MiniPDPPurchaseConfirmDialogActivity extends PurchaseConfirmDialogActivity {
    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed");
        intent.putExtra("com.lorvoro.lib.shop.action.mini_pdp_sticky", true);
        IntentUtils.sendBroadcast(this, intent);
    }
}
