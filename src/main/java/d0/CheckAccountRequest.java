/*
 * Checks the account's verification state through the unregister endpoint. Success needs the base
 * checks plus the backend's verified flag, and it is reported to the listener as true under
 * "booleanResult".
 */
package d0;

import android.content.Context;
import android.os.Bundle;

import app.auth.RegistrationResult;

import app.cloud.account.UnRegisterAccountEndpoint;

public class CheckAccountRequest extends BaseAccountRequest {
    private CheckAccountResult checkResult;

    // ============= Responses ==============
    private class CheckAccountResult extends RequestResponse implements UnRegisterAccountEndpoint.UnRegisterListener {
        public boolean verified = false;

        @Override
        public void onUnregisterResult(boolean success, String firstName,
                                       String lastName, boolean verified) {
            complete(success, firstName, lastName, null, null, null,
                     null, null, null, null, null, null);
            this.verified = verified;
        }

        /**
         * Reads the flag through checkResult, which is the same object as response while a request
         * is pending; onReset clears it after processing.
         */
        @Override
        public boolean isSuccess() {
            // we need to check the verification flag from the backend
            return (super.isSuccess() && checkResult.verified);
        }
    }

    // =============== Request ===============
    public CheckAccountRequest(Context context, RegistrationResult listener) {
        super(context, listener);
    }

    @Override
    protected void onReset() {
        checkResult = null;
    }

    @Override
    protected void onSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("booleanResult", true);

        getListener().onSuccess(bundle);
    }

    @Override
    protected void sendRequest() {
        // create the result holder and send the request
        checkResult = new CheckAccountResult();
        response = checkResult;

        UnRegisterAccountEndpoint client = new UnRegisterAccountEndpoint(getContext());
        client.unregister(checkResult);
    }
}
