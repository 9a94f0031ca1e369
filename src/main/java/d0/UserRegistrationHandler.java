/*
 * Validates account data from a successful request, stores it in device settings through
 * DeviceManager, and announces the result in a USER_REGISTRATION_RESPONSE broadcast. register
 * rejects a missing token, name, account id, customer id or email with code 7 and
 * ESYS_BAD_ARGUMENTS. Otherwise it converts each value to a string, saves the token and nine keyed
 * values, and reports result 0. Subclasses override onFailure or onSuccess to add their own
 * reporting; calling super keeps the broadcast.
 */
package d0;

import android.content.Context;
import android.content.Intent;

import app.cloud.account.AccountHash;
import app.cloud.account.AccountId;
import app.cloud.account.CustId;
import app.cloud.account.Email;
import app.cloud.account.FullName;
import app.cloud.account.Token;

import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.DeviceManager;

public class UserRegistrationHandler {
    private Context context;

    /**
     * String copies of the last registered values, filled only when register passes validation.
     */
    protected String authTokenValue;
    protected String firstNameValue;
    protected String lastNameValue;
    protected Long accountIdValue;
    protected String customerIdValue;
    protected String emailValue;
    protected String promotionValue;
    protected String vodAccountHashValue;
    protected String vodDeviceTokenValue;
    protected String vodUserTokenValue;

    public UserRegistrationHandler(Context context) {
        this.context = context;
    }

    /**
     * resultdesc is added only when a descriptor is given, so a success broadcast carries just
     * result 0.
     */
    private void sendResultBroadcast(int result, String descriptor) {
        Intent intent = new Intent("com.bn.userauthenticator.USER_REGISTRATION_RESPONSE");

        intent.putExtra("result", result);

        if (descriptor != null) {
            intent.putExtra("resultdesc", descriptor);
        }
        IntentUtils.sendBroadcast(context, intent);
    }

    private boolean isAccountIdMissing(AccountId id) {
        if (id == null) {
            return true;
        }

        return false;
    }

    /**
     * For the token, customer id and email, either a null object or a null toString counts as
     * missing; an empty string passes.
     */
    private boolean isAuthTokenMissing(Token token) {
        if ((token == null) || (token.toString() == null)) {
            return true;
        }

        return false;
    }

    private static boolean isCustomerIdMissing(CustId id) {
        if ((id == null) || (id.toString() == null)) {
            return true;
        }

        return false;
    }

    private static boolean isEmailMissing(Email email) {
        if ((email == null) || (email.toString() == null)) {
            return true;
        }

        return false;
    }

    /**
     * Both name parts must be non-null; empty strings are accepted.
     */
    private boolean isNameMissing(FullName name) {
        if (name == null) {
            return true;
        }

        if (name.getFirstName() == null) {
            return true;
        }

        if (name.getLastName() == null) {
            return true;
        }

        return false;
    }

    public boolean register(Token authToken, FullName fullName, AccountId accountId, CustId customerId,
                            Email email, String promotion, AccountHash vodAccountHash,
                            Token vodDeviceToken, Token vodUserToken) {
        // Checks stop at the first missing value, and nothing is stored when any of them fails.
        if (isAuthTokenMissing(authToken) ||
            isNameMissing(fullName) ||
            isAccountIdMissing(accountId) ||
            isCustomerIdMissing(customerId) ||
            isEmailMissing(email)) {

            onFailure(7, "ESYS_BAD_ARGUMENTS");
            return false;
        }

        authTokenValue = authToken.toString();
        firstNameValue = fullName.getFirstName();
        lastNameValue = fullName.getLastName();
        accountIdValue = accountId.getId();
        customerIdValue = customerId.toString();
        emailValue = email.toString();
        promotionValue = promotion;
        // The three optional VOD values may be null and are then stored as null.
        vodAccountHashValue = (vodAccountHash != null) ? vodAccountHash.toString() : null;
        vodDeviceTokenValue = (vodDeviceToken != null) ? vodDeviceToken.toString() : null;
        vodUserTokenValue = (vodUserToken != null) ? vodUserToken.toString() : null;

        // The token goes through its own setter and the rest are stored as keyed values; the
        // promotion is stored exactly as passed, possibly null.
        DeviceManager.setUserAuthToken(context, authTokenValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.firstname", firstNameValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.lastname", lastNameValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.accountid", accountIdValue.toString());
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.customerid", customerIdValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.email", emailValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.promotion_or_null", promotion);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.vodaccounthash", vodAccountHashValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.voddevicetoken", vodDeviceTokenValue);
        DeviceManager.setValue(context, "com.bn.authentication.acctmgr.user.vodusertoken", vodUserTokenValue);

        // onSuccess runs only after every value has been stored.
        onSuccess();

        return true;
    }

    protected void onFailure(int code, String descriptor) {
        sendResultBroadcast(code, descriptor);
    }

    protected void onSuccess() {
        sendResultBroadcast(0, null);
    }
}
