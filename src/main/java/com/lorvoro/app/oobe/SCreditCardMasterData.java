/*
 * Fetches credit-card master data from the cloud while the wait layout is shown, then returns it
 * to the calling activity. createCallHandler builds a CcMasterDataRequest whose listener has two
 * outcomes. On success it hands back the serialized response. On failure it passes the error to
 * the inherited onCloudError. The back key and the toolbar home button both cancel and finish
 * instead of leaving a request running behind the screen.
 */
package com.lorvoro.app.oobe;

import android.os.Bundle;
import android.view.MenuItem;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import app.resources4.LayoutRes2;
import account.payment.CcMasterDataListener;
import account.payment.CcMasterDataRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.lorvoro.cloudcall.HandleErrorsCloudCallActivity;
import style.NookStyle;

public class SCreditCardMasterData extends HandleErrorsCloudCallActivity {

    @Override
    protected int getScreenLayout()
    {
        return LayoutRes2.s_credit_card_wait;
    }

    @Override
    protected boolean isStoreRequired()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);

        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
    }

    @Override
    protected ErrorHandler getErrorHandler()
    {
        return new ExitErrorHandler();
    }
    
    @Override
    protected CloudRequestExecutor createCallHandler(BnCloudRequestClient requestClient)
    {
        // The anonymous listener keeps a reference to this activity. A reply may therefore arrive
        // after the activity has begun closing, which is why onSuccess checks isFinishing.
        return new CcMasterDataRequest(requestClient, new CcMasterDataListener() {
            @Override
            public void onSuccess(GpbPurchase.CCMasterDataResponseV1 ccMasterDataResponse) {
                // The service is let go before the finishing check, even when the activity is
                // already closing; the result is delivered only while the activity is not
                // finishing.
                releaseService();
                if (!isFinishing()) {
                    // The result is the protobuf serialized to bytes under cc_master_data with
                    // RESULT_OK. The receiver decodes it as CCMasterDataResponseV1.
                    OobeUtils.finishWithResultExtra( 
                            SCreditCardMasterData.this, 
                            RESULT_OK,
                            "cc_master_data", 
                            ccMasterDataResponse.toByteArray());
                }
            }
    
            @Override
            public void onFailure(FailureResult error) {
                // No error handling is done here. Each failure goes straight to the base class's
                // onCloudError path.
                onCloudError(error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		// Home is routed through onBackPressed, so both exits share cancelAndFinish.
    		onBackPressed();
    		return true;
    	default:
            return super.onOptionsItemSelected(item);
    	}
    }
}
