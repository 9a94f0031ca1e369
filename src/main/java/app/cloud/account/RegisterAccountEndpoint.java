/*
 * Registers an account and device with the cloud service, then keeps the returned account, auth
 * token, first promotion and the device and user partner tokens. register saves the password and
 * hands the account and device info to the inherited startRequest. buildRequestMessage reads that
 * info, the saved password and an encrypted device blob to build the protobuf request.
 * RegisterResponseHandler parses the reply into the fields of the base response.
 */
package app.cloud.account;

import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class RegisterAccountEndpoint extends AccountRequest {
    /**
     * Set by register and read only by buildRequestMessage, so each call replaces the password
     * used for the next request that is built.
     */
    private String password;

    /**
     * Bundles what register needs; the password is kept apart from the account info because it
     * goes into its own request field.
     */
    public static class RegisterInput {
        private AccountInfo account;
        private DeviceInfo device;
        private String password;

        public RegisterInput(AccountInfo account, DeviceInfo device, String password) {
            this.account = account;
            this.device = device;
            this.password = password;
        }

        public AccountInfo getAccount() {
            return this.account;
        }

        public DeviceInfo getDevice() {
            return this.device;
        }

        public String getPassword() {
            return this.password;
        }
    }

    private class RegisterResponseHandler extends AccountRequest.AccountResponse {
        private RegisterResponseHandler() {
            super();
        }

        /**
         * Returns null both for a null body and for bytes that fail protobuf parsing, so
         * handleResponse treats the two cases as the same failure.
         */
        private GpbAccount.RegisterAccountDeviceResponseV1 parseResponse(byte[] result) {
            GpbAccount.RegisterAccountDeviceResponseV1 responseV1 = null;
            if (result != null) {
                try {
                    responseV1 = GpbAccount.RegisterAccountDeviceResponseV1.parseFrom(result);
                } catch (InvalidProtocolBufferException ipbe) {
                    Log.d("AccountManager", "Error processing response", ipbe);
                }
            }
            return responseV1;
        }

        @Override
        protected boolean handleResponse(byte[] result) {
            GpbAccount.RegisterAccountDeviceResponseV1 responseV1 = parseResponse(result);
            if (responseV1 == null) {
                return false;
            }
            this.account = responseV1.getAccount();
            this.authToken = responseV1.getAccountToken();
            // Only the first promotion is kept; with no promotions the field is set to null.
            this.promotion = responseV1.getPromotionsCount() > 0 ? responseV1.getPromotions(0) : null;
            // Exactly one DEVICE and one USER partner token are expected, in either order.
            if (responseV1.getPartnerTokenCount() != 2) {
                Log.d("AccountManager", "Invalid partnerToken count");
                return false;
            }
            GpbAccount.PartnerTokenV1 partnerToken_0 = responseV1.getPartnerToken(0);
            GpbAccount.PartnerTokenV1 partnerToken_1 = responseV1.getPartnerToken(1);
            // Example: types [USER, DEVICE] fail this test, pass the check below and are swapped
            // in the last branch; [DEVICE, DEVICE] fails both checks and is rejected.
            if (partnerToken_0.getTokenType().equals("DEVICE") && partnerToken_1.getTokenType().equals("USER")) {
                this.devicePartnerToken = partnerToken_0;
                this.userPartnerToken = partnerToken_1;
            } else if (!partnerToken_0.getTokenType().equals("USER") || !partnerToken_1.getTokenType().equals("DEVICE")) {
                Log.d("AccountManager", "Invalid partnerTokens");
                return false;
            } else {
                this.devicePartnerToken = partnerToken_1;
                this.userPartnerToken = partnerToken_0;
            }
            return true;
        }
    }

    public RegisterAccountEndpoint(Context context) {
        super(context);
    }

    private String getPassword() {
        return this.password;
    }

    @Override
    protected AccountRequest.AccountResponse createAccountResponseHandler() {
        return new RegisterResponseHandler();
    }

    /**
     * The password is stored before startRequest because buildRequestMessage reads it from the
     * field, not from the input.
     */
    public void register(RegisterInput input, AccountRequest.AccountCallback callback) {
        this.password = input.getPassword();
        startRequest(input.getAccount(), input.getDevice(), callback);
    }

    @Override
    protected String getEndpoint() {
        return "EndpointRegisterAccount";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    @Override
    protected MessageLite buildRequestMessage() {
        GpbCommons.AccountV1 account = GpbMessageUtil.buildAccountV1(getAccountInfo());
        GpbCommons.DeviceV1 device = GpbMessageUtil.buildDeviceV1(getDeviceInfo());
        GpbMessageUtil.EncryptedDeviceInfo encryptedInfo = GpbMessageUtil.encryptDeviceInfo(getContext(), getDeviceInfo());
        // Without encrypted device info no message is built at all, rather than a request with no
        // user hash.
        if (encryptedInfo == null) {
            return null;
        }
        // The nonce is sent as decimal text in the user-rand field, next to the encrypted blob,
        // which goes in the user hash.
        String clientRand = Integer.toString(encryptedInfo.getNonce());
        String userHash = encryptedInfo.getEncryptedInfo();
        return GpbAccount.RegisterAccountDeviceRequestV1.newBuilder().setAccount(account).setDevice(device).setPassword(getPassword()).setUserRand(clientRand).setUserHash(userHash).build();
    }
}
