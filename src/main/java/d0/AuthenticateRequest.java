/*
 * Signs in an existing account with a user name and token. sendRequest posts them with device info
 * to the register endpoint, and the endpoint's callback fills the shared response and schedules
 * processing. On success the returned account data is stored through registerAccount. When
 * application feature 46 is enabled, audiobook linking also starts with the same name and token.
 */
package d0;

import android.content.Context;

import app.auth.RegistrationResult;

import app.cloud.account.AccountHash;
import app.cloud.account.AccountId;
import app.cloud.account.AccountInfo;
import app.cloud.account.AccountRequest;
import app.cloud.account.CustId;
import app.cloud.account.Email;
import app.cloud.account.FullName;
import app.cloud.account.RegisterAccountEndpoint;
import app.cloud.account.Token;

import com.bn.nook.app.NookApplication;

public class AuthenticateRequest extends BaseAccountRequest {
    private Email accountNameField;
    private String authToken;

    public AuthenticateRequest(Context context, RegistrationResult listener, String userName, String authToken) {
        super(context, listener);

        this.accountNameField = new Email(userName);
        this.authToken = authToken;
    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void onSuccess() {
        // Stores the values the server returned, not the ones passed in; registerAccount reports
        // success or failure to the listener itself.
        registerAccount(response.authToken,
                response.userName,
                response.accountId,
                response.customerId,
                response.email,
                response.promotion,
                response.vodAccountHash,
                response.vodDeviceToken,
                response.vodUserToken);

        //if support AudioBook features
        if (NookApplication.hasFeature(46)) {
            // Link Nook Audio Book
            AudioBookAccountLinker linker = new AudioBookAccountLinker(accountNameField.toString(), authToken);
            linker.verifyAndBind();
        }
    }

    @Override
    protected void sendRequest() {
        // populate our registration input object for sending up to the backend
        RegisterAccountEndpoint.RegisterInput input;

        // Only the account name is sent in AccountInfo; its other four slots are null.
        AccountInfo accountInfo = new AccountInfo(accountNameField, null, null, null, null);
        input = new RegisterAccountEndpoint.RegisterInput(accountInfo,
                                                          createClientInfo(),
                                                          authToken);

        // response must be set before register is called, because the callback writes into this
        // object and processResponse reads it through the base class field.
        response = new AuthenticateResult();
        new RegisterAccountEndpoint(getContext()).register(input, (AuthenticateResult)response);
    }

    // NOTE: just here to fulfill callback requirements
    private class AuthenticateResult extends RequestResponse implements AccountRequest.AccountCallback {
        /**
         * Forwards every callback value to complete, which posts processResponse to the main
         * thread.
         */
        @Override
        public void onAccountResult(boolean succeeded, String firstName, String lastName, Token authToken,
                                    FullName userName, AccountId accountId, CustId customerId,
                                    Email email, String promotion, AccountHash vodAccountHash,
                                    Token vodDeviceToken, Token vodUserToken) {
            complete(succeeded, firstName, lastName, authToken,
                        userName, accountId, customerId,
                        email, promotion, vodAccountHash,
                        vodDeviceToken, vodUserToken);
        }
    }
}
