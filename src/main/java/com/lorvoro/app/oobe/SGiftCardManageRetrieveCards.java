/*
 * Shows a wait screen while a gift-card cloud request runs. When the request succeeds, the service
 * is released and the screen finishes with RESULT_OK, carrying the serialized response under
 * "get_gift_card_response". When it fails, the result is passed to onCloudError, which uses the
 * exit error handler. Back and up both cancel and finish.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import app.resources4.LayoutRes2;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.lorvoro.cloudcall.HandleErrorsCloudCallActivity;
import giftcard.GiftCardRequest;
import style.NookStyle;

public class SGiftCardManageRetrieveCards extends HandleErrorsCloudCallActivity {
	@Override
	protected int getScreenLayout() {return LayoutRes2.s_credit_card_wait;}
	@Override protected boolean isStoreRequired() {return true;}
	@Override protected CloudRequestExecutor createCallHandler(BnCloudRequestClient cloudRequestClient) {
		return new GiftCardCallback(cloudRequestClient);
	}
	@Override protected ErrorHandler getErrorHandler() {
		return new ExitErrorHandler();
	}

	/**
	 * This is an inner class so that its callbacks can reach the enclosing activity's service,
	 * lifecycle and error handling.
	 */
	private class GiftCardCallback extends GiftCardRequest {
		private GiftCardCallback(BnCloudRequestClient cloudRequestClient) {
			super(cloudRequestClient);
		}
		@Override protected void handleResponse(GpbPurchase.GetGiftCardResponseV1 response) {
			// The service is released before the result is delivered.
			SGiftCardManageRetrieveCards.this.releaseService();
			// Once the activity is finishing, a late response sets no result.
			if (!SGiftCardManageRetrieveCards.this.isFinishing()) OobeUtils.finishWithResultExtra(SGiftCardManageRetrieveCards.this, Activity.RESULT_OK, "get_gift_card_response", response.toByteArray());
		}
		@Override protected void handleError(FailureResult failResult) {SGiftCardManageRetrieveCards.this.onCloudError(failResult);}
	}

	@Override public void onBackPressed() {cancelAndFinish();}
	@Override protected void onCreate(Bundle savedInstanceState) {
		NookStyle.apply(this);
		super.onCreate(savedInstanceState);
		// Toolbar setup runs after super.onCreate, once the base class has built the screen.
		NookStyle.setupToolbar(this);
		NookStyle.applyActionBarStyle(this, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
