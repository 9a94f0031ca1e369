/*
 * Creates an account: execute stores the password and the security question and answer, then
 * starts the shared account request with the account and device info. On the handler thread,
 * buildRequestMessage combines the protobuf account and device with those credentials and with an
 * encrypted device payload and its nonce. CreateAccountResponse parses the reply and accepts it
 * only with exactly one device and one user partner token, and AccountRequest reports the result
 * to the callback.
 */
package app.cloud.account;

import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class CreateAccountRequest extends AccountRequest {
    /**
     * Token type strings that the reply's two partner tokens must carry, one each.
     */
    private static final String kDeviceTokenKey = "DEVICE";
    private static final String kUserTokenKey = "USER";

    private String password;
    private String securityAnswer;
    private int securityQuestionId;

    private class CreateAccountResponse extends AccountResponse {

        /**
         * A null payload, or one that does not parse as a CreateAccountResponseV1, yields null,
         * which handleResponse treats as failure.
         */
        private GpbAccount.CreateAccountResponseV1 parseCreateAccountResponse(byte[] payload) {
            GpbAccount.CreateAccountResponseV1 response = null;
            if (payload != null) {
                try {
                    response = GpbAccount.CreateAccountResponseV1.parseFrom(payload);

                } catch (InvalidProtocolBufferException e) {
                    Log.d("AccountManager", "Error processing response", e);
                }
            }
            return response;
        }

        @Override
        protected boolean handleResponse(byte[] payload) {
            GpbAccount.CreateAccountResponseV1 response = parseCreateAccountResponse(payload);
            if (response == null) {
                Log.d("AccountManager", "extractResponseImpl() - Exit: response == null => returing [false]");
                return false;
            }

            // These are assigned before the partner-token checks, so they stay set even when the
            // method goes on to return false.
            account = response.getAccount();
            authToken = response.getAccountToken();
            // Only the first promotion is kept; with none the value is null.
            promotion = (response.getPromotionsCount() > 0) ? response.getPromotions(0) : null;

            // Exactly two tokens are required, in either order: for [USER, DEVICE] the first
            // becomes the user token and the second the device token. Two tokens of the same type,
            // or a count of 1 or 3, return false.
            if (response.getPartnerTokenCount() == 2) {
                GpbAccount.PartnerTokenV1 partnerToken1 = response.getPartnerToken(0);
                GpbAccount.PartnerTokenV1 partnerToken2 = response.getPartnerToken(1);

                if (partnerToken1.getTokenType().equals(kDeviceTokenKey) &&
                    partnerToken2.getTokenType().equals(kUserTokenKey)) {
                    devicePartnerToken = partnerToken1;
                    userPartnerToken = partnerToken2;
                }
                else if (partnerToken1.getTokenType().equals(kUserTokenKey) &&
                         partnerToken2.getTokenType().equals(kDeviceTokenKey)) {
                    devicePartnerToken = partnerToken2;
                    userPartnerToken = partnerToken1;
                }
                else {
                    Log.d("AccountManager", "Invalid partnerTokens");
                    return false;
                }
            }
            else {
                Log.d("AccountManager", "Invalid partnerToken count");
                return false;
            }

            return true;
        }
    }

    /**
     * Bundles everything execute needs; execute copies the credential fields out and hands the
     * account and device info to startRequest.
     */
    public static class CreateAccountParams {
        private AccountInfo accountInfo;
        private DeviceInfo deviceInfo;
        private String password;
        private String securityAnswer;
        private int securityQuestionId;

        public CreateAccountParams(AccountInfo accountInfo,
                                   DeviceInfo deviceInfo,
                                   String password,
                                   int securityQuestionId,
                                   String securityAnswer) {
            this.accountInfo = accountInfo;
            this.deviceInfo = deviceInfo;
            this.password = password;
            this.securityQuestionId = securityQuestionId;
            this.securityAnswer = securityAnswer;
        }

        public AccountInfo getAccountInfo() {
            return accountInfo;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public String getPassword() {
            return password;
        }

        public String getSecurityAnswer() {
            return securityAnswer;
        }

        public int getSecurityQuestionId() {
            return securityQuestionId;
        }
    }

    public CreateAccountRequest(Context context) {
        super(context);
    }

    @Override
    protected AccountResponse createAccountResponseHandler() {
        return new CreateAccountResponse();
    }

    /**
     * The credentials are copied into fields before startRequest because buildRequestMessage reads
     * them later, when the posted start reaches the handler thread and a send follows the bind.
     */
    public void execute(CreateAccountParams params, AccountCallback callback) {
        this.password = params.getPassword();
        this.securityQuestionId = params.getSecurityQuestionId();
        this.securityAnswer = params.getSecurityAnswer();
        startRequest(params.getAccountInfo(), params.getDeviceInfo(), callback);
    }

    @Override
    protected String getEndpoint() {
        return kEndpointCreateAccount;
    }

    @Override
    protected String getVersion() {
        // Service version string sent with the request.
        return "1";
    }

    @Override
    protected MessageLite buildRequestMessage() {
        // Each builder may return null when its input has no usable fields.
        GpbCommons.AccountV1 accountV1 = GpbMessageUtil.buildAccountV1(getAccountInfo());

        GpbCommons.DeviceV1 deviceV1 = GpbMessageUtil.buildDeviceV1(getDeviceInfo());

        GpbMessageUtil.EncryptedDeviceInfo encryptedDeviceInfo = GpbMessageUtil.encryptDeviceInfo(getContext(), getDeviceInfo());
        // A failure to sign the device data aborts the message; the null return makes the send
        // fail and the request report the service unavailable.
        if (encryptedDeviceInfo == null) {
            Log.d("AccountManager", "makeRequestImpl() - Exit: GpbMessageUtil.encryptDeviceInfo() failed => returning null");
            return null;
        }
        // The nonce goes out as a decimal string, so -42 becomes "-42", beside the encrypted text
        // that embeds the same value.
        String nonceStr = Integer.toString(encryptedDeviceInfo.getNonce());
        String hashedDeviceInfo = encryptedDeviceInfo.getEncryptedInfo();

        GpbAccount.CreateAccountRequestV1 request = GpbAccount.CreateAccountRequestV1.newBuilder()
                .setAccount(accountV1)
                .setDevice(deviceV1)
                .setPassword(getPassword())
                .setSecurityQuestionId(getSecurityQuestionId())
                .setSecurityAnswer(getSecurityAnswer())
                .setUserRand(nonceStr)
                .setUserHash(hashedDeviceInfo)
                .build();

        return request;
    }

    private String getPassword() {
        return password;
    }

    private String getSecurityAnswer() {
        return securityAnswer;
    }

    private int getSecurityQuestionId() {
        return securityQuestionId;
    }
}
