/*
 * Turns the plain account and device value classes into protobuf messages and produces the
 * encrypted device payload a request sends. Each builder returns null when every field it checks
 * is missing; otherwise it sets only the non-null fields, so absent values stay unset in the
 * message. encryptDeviceInfo fetches the device's private key hash and passes it, with the serial
 * and model, to RequestCrypto.
 */
package app.cloud.account;

import android.content.Context;

import com.bn.gpb.GpbCommons;
import com.lorvoro.app.DeviceManager;

public abstract class GpbMessageUtil {
    public static class EncryptedDeviceInfo {
        private String encryptedInfo;
        private int nonce;

        public EncryptedDeviceInfo(String encryptedInfo, int nonce) {
            this.encryptedInfo = encryptedInfo;
            this.nonce = nonce;
        }

        public String getEncryptedInfo() {
            return encryptedInfo;
        }

        public int getNonce() {
            return nonce;
        }
    }

    /**
     * Returns null when no key hash is available or signing fails; CreateAccountRequest treats
     * null as a failed build.
     */
    public static EncryptedDeviceInfo encryptDeviceInfo(Context context, DeviceInfo info) {
        String privateKeyHash = DeviceManager.getPrivateKeyHash(context);
        if (privateKeyHash == null) {
            return null;
        }
        // Generate Payload
        RequestCrypto.SignedPayload signedPayload = RequestCrypto.createSignedPayload(info.getSerialNumber(), info.getModelNumber(), privateKeyHash);
        if (signedPayload == null) {
            return  null;
        }
        return new EncryptedDeviceInfo(signedPayload.getPayload(), signedPayload.getNonce());
    }

    /**
     * Empty means all four fields are missing; an info with only an email is not empty.
     */
    private static boolean isAccountInfoEmpty(AccountInfo info) {
        if (info == null) {
            return true;
        }

        return isEmailMissing(info.getEmail())
                && isCustIdMissing(info.getCustId())
                && isFirstNameMissing(info.getFirstName())
                && isLastNameMissing(info.getLastName());
    }

    private static boolean isBuildNumberMissing(String buildNumber) {
        return isNull(buildNumber, "BuildNumber");
    }

    private static boolean isCustIdMissing(CustId custId) {
        // A CustId wrapping null counts as missing, the same as no CustId.
        return (custId == null || custId.toString() == null);
    }

    /**
     * Empty only when both serial number and model are missing; the build tag is not checked, so a
     * device with only a build tag yields null from buildDeviceV1.
     */
    private static boolean isDeviceInfoEmpty(DeviceInfo info) {
        if (info == null) {
            return true;
        }

        return isSerialNumberMissing(info.getSerialNumber())
                && isModelMissing(info.getModelNumber());
    }

    private static boolean isEmailMissing(Email email) {
        return (email == null || email.toString() == null);
    }

    private static boolean isFirstNameMissing(String firstName) {
        return isNull(firstName, "FirstName");
    }

    private static boolean isLastNameMissing(String lastName) {
        return isNull(lastName, "LastName");
    }

    private static boolean isModelMissing(String model) {
        return isNull(model, "Model");
    }

    private static boolean isSerialNumberMissing(String serialNumber) {
        return isNull(serialNumber, "SerialNumber");
    }

    /**
     * The label is not used; the check is a plain null test, so an empty string counts as present.
     */
    private static boolean isNull(String string, String label) {
        return (string == null);
    }

    /**
     * For example, an info holding only an email builds an AccountV1 with just the email set.
     */
    public static GpbCommons.AccountV1 buildAccountV1(AccountInfo accountInfo) {
        if (isAccountInfoEmpty(accountInfo)) {
            return null;
        }

        GpbCommons.AccountV1.Builder builder = GpbCommons.AccountV1.newBuilder();
        if (!isEmailMissing(accountInfo.getEmail())) {
            builder.setEmail(accountInfo.getEmail().toString());
        }
        if (!isCustIdMissing(accountInfo.getCustId())) {
            builder.setCustid(accountInfo.getCustId().toString());
        }
        if (!isFirstNameMissing(accountInfo.getFirstName())) {
            builder.setFirstName(accountInfo.getFirstName());
        }
        if (!isLastNameMissing(accountInfo.getLastName())) {
            builder.setLastName(accountInfo.getLastName());
        }

        return builder.build();
    }

    public static GpbCommons.DeviceV1 buildDeviceV1(DeviceInfo deviceInfo) {
        if (isDeviceInfoEmpty(deviceInfo)) {
            return null;
        }

        // The build tag goes into the build number field.
        GpbCommons.DeviceV1.Builder builder = GpbCommons.DeviceV1.newBuilder();
        if (!isSerialNumberMissing(deviceInfo.getSerialNumber())) {
            builder.setSerialNum(deviceInfo.getSerialNumber());
        }
        if (!isModelMissing(deviceInfo.getModelNumber())) {
            builder.setModel(deviceInfo.getModelNumber());
        }
        if (!isBuildNumberMissing(deviceInfo.getBuildTag())) {
            builder.setBuildNumber(deviceInfo.getBuildTag());
        }

        return builder.build();
    }
}
