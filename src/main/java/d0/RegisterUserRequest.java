/*
 * Creates a new account. sendRequest posts the account name, password, email, promotion code,
 * source id and device id, with device info, to the create-account request, whose callback
 * completes the shared response. On success the returned account data is stored through
 * registerAccount. When application feature 46 is enabled, the audiobook linker is started with
 * the email and the promotion code.
 */
package d0;

import android.content.Context;

import app.auth.RegistrationResult;

import app.cloud.account.AccountHash;
import app.cloud.account.AccountId;
import app.cloud.account.AccountInfo;
import app.cloud.account.AccountRequest;
import app.cloud.account.CreateAccountRequest;
import app.cloud.account.CustId;
import app.cloud.account.Email;
import app.cloud.account.FullName;
import app.cloud.account.Token;

import com.bn.nook.app.NookApplication;

public class RegisterUserRequest extends BaseAccountRequest {
    /**
     * Wraps the email argument, while accountName holds the user name.
     */
    private Email accountNameValue;
    private String accountName;
    private String password;

    private String promotionCode;
    private int sourceId;
    private String deviceId;

    public RegisterUserRequest(Context context, RegistrationResult listener, String userName, String password, String email, String promotionCode, int sourceId, String deviceId) {
        super(context, listener);

        this.accountName = userName;
        this.password = password;
        this.accountNameValue = new Email(email);

        this.promotionCode = promotionCode;
        this.sourceId = sourceId;
        this.deviceId = deviceId;
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onSuccess() {
        // Stores what the server returned, not the constructor arguments.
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
            AudioBookAccountLinker linker = new AudioBookAccountLinker(accountNameValue.toString(), promotionCode);
            // Runs on its own thread; this request finishes without waiting for it.
            linker.verifyAndBind();
        }
    }

    @Override
    protected void sendRequest() {
        // AccountInfo carries the email, the user name and the password; its other two slots are
        // null.
        CreateAccountRequest.CreateAccountParams params =
                new CreateAccountRequest.CreateAccountParams(new AccountInfo(accountNameValue,
                                                                    null, accountName,
                                                                    password, null),
                                                    createClientInfo(),
                                                    promotionCode, sourceId, deviceId);

        // Set before execute so that the callback has the shared response to fill.
        response = new RegisterUserResult();

        new CreateAccountRequest(getContext()).execute(params, (RegisterUserResult)response);
    }

    // NOTE: just here to fulfill callback requirements
    private class RegisterUserResult extends RequestResponse implements AccountRequest.AccountCallback {
        /**
         * Forwards all callback values to complete, which posts processing to the main thread.
         */
        @Override
        public void onAccountResult(boolean succeeded, String firstName, String lastName, Token authToken,
                                    FullName userName, AccountId accountId, CustId customerId,
                                    Email email, String promotion, AccountHash vodAccountHash,
                                    Token vodDeviceToken, Token vodUserToken) {
            complete(succeeded, firstName, lastName, authToken,
                     userName, accountId, customerId, email, promotion,
                     vodAccountHash, vodDeviceToken, vodUserToken);
        }
    }
}
