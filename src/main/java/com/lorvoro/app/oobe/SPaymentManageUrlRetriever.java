/*
 * A wait screen for retrieving the payment-management URL that requires the store, and cancels and
 * finishes when back is pressed.
 */
package com.lorvoro.app.oobe;

import android.os.Bundle;

import app.resources4.LayoutRes2;
import com.bn.nook.util.IntentUtils;

public class SPaymentManageUrlRetriever extends PaymentManageUrlRetriever {
	@Override protected int getScreenLayout() {return LayoutRes2.s_credit_card_wait;}
	@Override protected boolean isStoreRequired() {return true;}

	@Override public void onBackPressed() {cancelAndFinish();}
	@Override protected void onCreate(Bundle savedInstanceState) { IntentUtils.setupActivity(this, 1); super.onCreate(savedInstanceState);}
}
