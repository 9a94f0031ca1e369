/*
 * Specialises CreditCardRetrieveCards for the managing flow. It supplies the wait layout, requires
 * a store and uses an ExitErrorHandler. Once payment methods load, it finishes and hands them back
 * to the caller. The back key and the toolbar home button both go to cancelAndFinish.
 */
package com.lorvoro.app.oobe;

import android.os.Bundle;
import android.view.MenuItem;

import app.resources4.LayoutRes2;
import com.bn.gpb.account.GpbPurchase;
import style.NookStyle;

public class SCreditCardManageRetrieveCards extends CreditCardRetrieveCards
{    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);        
        super.onCreate(savedInstanceState);

        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);                      
    }
    
    @Override
    protected ErrorHandler getErrorHandler() {
		return new ExitErrorHandler();
	}
    
    @Override
    protected void onPaymentMethodsLoaded(GpbPurchase.PaymentMethodsResponseV1 paymentMethodsResponse) {
        // The protobuf response is serialized with toByteArray and returned under
        // payment_methods_response with RESULT_OK. The receiver must parse the bytes back as
        // PaymentMethodsResponseV1.
        OobeUtils.finishWithResultExtra(this, RESULT_OK, "payment_methods_response", paymentMethodsResponse.toByteArray());
    }

    @Override
    protected int getScreenLayout() {
        return LayoutRes2.s_credit_card_wait;
    }
    
    @Override
    protected boolean isStoreRequired() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    	case android.R.id.home:
	    		// Home goes through onBackPressed, so the up button cancels the same way as the
	    		// back key.
	    		onBackPressed();
	    		return true;
            default:
                return super.onOptionsItemSelected(item);
    	}
    }
}
