/*
 * Shows a wait screen while the card list loads, then opens the card-add screen, prefilled with
 * the default payment type when one exists. Errors go to a finish handler that shows a generic
 * card-check failure message. Both back and the action bar's up arrow lead to cancelAndFinish.
 */
package com.lorvoro.app.oobe;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.AbstractMessageLite;
import style.NookStyle;

public class SCreditCardUpdateDefault extends CreditCardRetrieveCards {
	@Override
	protected int getScreenLayout() {return LayoutRes2.s_credit_card_wait;}
	@Override protected boolean isStoreRequired() {return true;}
	@Override protected ErrorHandler getErrorHandler() {
		return new FinishErrorHandler(StringResources.e_credit_card_check_generic_failure__vendorbn);
	}

	@Override
	protected void onPaymentMethodsLoaded(GpbPurchase.PaymentMethodsResponseV1 response) {
		// args stays null when there is no default payment type, so the add screen then starts
		// with no extras.
		Bundle args = null;
		final AbstractMessageLite prefill = CreditCardHelper.getDefaultPaymentType(response);
		if (prefill != null) {
			args = new Bundle();
			// The receiving screen must parse these bytes as the same protobuf message type.
			args.putByteArray("prefill_payment_type", prefill.toByteArray());
		}
		OobeUtils.startClassActivityWithExtras(this, true, SCreditCardAddActivity.class, args);
	}

	@Override public void onBackPressed() {cancelAndFinish();}

	/**
	 * The style is applied before super.onCreate, so it is in place before the base class sets up
	 * the screen.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) { NookStyle.apply(this); super.onCreate(savedInstanceState);}
	@Override public void onContentChanged() {
		super.onContentChanged();
		final ActionBar ab = getSupportActionBar();
		// The action bar can be absent, so the up arrow is enabled only when there is one.
		if (ab != null ) ab.setDisplayHomeAsUpEnabled(true);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
