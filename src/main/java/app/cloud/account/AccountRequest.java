/*
 * Adds account-specific handling on top of CloudRequest: startRequest stores the account and
 * device inputs and the caller's callback, asks the subclass for a response handler, then starts
 * the request. The subclass's handler fills the protobuf account, auth token, promotion and
 * partner tokens while it parses the payload. When CloudRequest finishes, onResult turns those
 * fields into value objects and hands them to the callback in one call, or passes the error code
 * and description with every other value null.
 */
package app.cloud.account;

import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;

public abstract class AccountRequest extends CloudRequest {
    protected AccountInfo accountInfo = null;
    protected DeviceInfo deviceInfo = null;
    private AccountCallback callback = null;
    private AccountResponse response = null;

    /**
     * Holds what a subclass parser extracts from a successful payload; each field stays null until
     * handleResponse assigns it.
     */
    protected abstract class AccountResponse extends ResponseCallback {
        protected GpbCommons.AccountV1 account;
        protected GpbCommons.AuthTokenV1 authToken;
        protected String promotion;
        protected GpbAccount.PartnerTokenV1 devicePartnerToken;
        protected GpbAccount.PartnerTokenV1 userPartnerToken;

        public GpbCommons.AccountV1 getAccountV1() {
            return account;
        }

        public GpbCommons.AuthTokenV1 getAuthToken() {
            return authToken;
        }

        public String getPromotion() {
            return promotion;
        }

        public GpbAccount.PartnerTokenV1 getDevicePartnerToken() {
            return devicePartnerToken;
        }

        public GpbAccount.PartnerTokenV1 getUserPartnerToken() {
            return userPartnerToken;
        }
    }

    /**
     * Receives each outcome in one call; on failure only the code and description are set and
     * every other argument is null.
     */
    public interface AccountCallback {
        void onAccountResult(boolean success,
                String errorCode, String errorDescription,
                Token authToken, FullName userName, AccountId accountId,
                CustId custId, Email email, String promotion,
                AccountHash accountHash, Token devicePartnerToken,
                Token userPartnerToken);
    }

    /**
     * Returns the single handler made in startRequest rather than a new one, because CloudRequest
     * calls this both when sending and when delivering, and deliverResult must read the response
     * and error that onResponse stored on that same object.
     */
    @Override
    protected ResponseCallback createResponseHandler() {
        return response;
    }

    @Override
    protected void onResult(String errorCode, String errorDescription) {
        // CloudRequest passes a null code only when the transport succeeded and no server error
        // was parsed.
        if (errorCode != null) {
            callback.onAccountResult(false, errorCode, errorDescription, null, null, null, null, null, null, null, null, null);
        }
        else {
            GpbCommons.AccountV1 accountV1 = response.getAccountV1();
            GpbCommons.AuthTokenV1 authToken = response.getAuthToken();
            String promotion = response.getPromotion();
            GpbAccount.PartnerTokenV1 devicePartnerToken = response.getDevicePartnerToken();
            GpbAccount.PartnerTokenV1 userPartnerToken = response.getUserPartnerToken();

            // A missing partner token still yields a Token object, one that wraps null, so on
            // success the callback never gets a null Token argument.
            callback.onAccountResult(true,
                    null, null,
                    new Token(authToken.getToken()),
                    new FullName(accountV1.getFirstName(), accountV1.getLastName()),
                    new AccountId(accountV1.getAccountid()),
                    new CustId(accountV1.getCustid()),
                    new Email(accountV1.getEmail()),
                    promotion,
                    new AccountHash(accountV1.getAccountHash()),
                    new Token(devicePartnerToken != null ? devicePartnerToken.getToken() : null),
                    new Token(userPartnerToken != null ? userPartnerToken.getToken() : null)
            );
        }
    }

    @Override
    protected void onServiceUnavailable() {
        // Reports the transport error code recorded in the handler's CloudResponse, paired with a
        // fixed description.
        String errorCode = Integer.toString(response.getResponse().getErrorCode());
        callback.onAccountResult(false, errorCode, "Cloud Service Not Available", null, null, null, null, null, null, null, null, null);
    }

    private AccountResponse newResponseHandler() {
        return createAccountResponseHandler();
    }

    public AccountRequest(Context context) {
        super(context);
    }

    protected abstract AccountResponse createAccountResponseHandler();

    protected void startRequest(AccountInfo accountInfo,
                                DeviceInfo deviceInfo,
                                AccountCallback callback) {
        this.accountInfo = accountInfo;
        this.deviceInfo = deviceInfo;
        this.callback = callback;
        // All four fields are set before start(), which only posts a message; the send that reads
        // them runs later on the handler's thread.
        this.response = newResponseHandler();
        start();
    }

    protected AccountInfo getAccountInfo() {
        return accountInfo;
    }

    protected DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
