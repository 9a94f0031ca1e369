/*
 * Encrypts a device payload with a key taken from a Base64 private key string. createSignedPayload
 * joins serial, model and a random nonce with '|', encrypts the text through encryptWithKey, and
 * returns it with the nonce. decodeKey keeps the first 16 decoded bytes as an AES key, and
 * aesEncrypt returns the Base64 ciphertext. A failure at any of these steps comes back as null.
 */
package app.cloud.account;

import android.util.Base64;

import com.bn.nook.cloud.iface.Log;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class RequestCrypto {
    private static final String LOGTAG = "Nook";
    private static final int kDeviceKeyLength = 16;

    /**
     * Decoded keys shorter than 16 bytes return null; longer ones are cut, so 32 decoded bytes
     * keep bytes 0 to 15.
     */
    private static byte[] decodeKey(String privateKey) {
        byte[] keyBytes = privateKey.getBytes();
        byte[] decodedKeyBytes = Base64.decode(keyBytes, 0);
        if (decodedKeyBytes.length < kDeviceKeyLength) {
            Log.e(LOGTAG, "Invalid private key");
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(decodedKeyBytes);
        byte[] trunckatedKey = new byte[kDeviceKeyLength];
        bais.read(trunckatedKey, 0, kDeviceKeyLength);
        return trunckatedKey;
    }

    private static String aesEncrypt(byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES");
            SecretKey k = new SecretKeySpec(key, "AES");
            c.init(Cipher.ENCRYPT_MODE, k);
            byte[] encodedMessage = c.doFinal(data);

            // Flag 0 is Base64.DEFAULT, so the result may contain line breaks.
            return new String(Base64.encodeToString(encodedMessage, 0));
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOGTAG, "NoSuchAlgorithmException", e);
        } catch (InvalidKeyException e) {
            Log.e(LOGTAG, "InvalidKeyException", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(LOGTAG, "IllegalBlockSizeException", e);
        } catch (NoSuchPaddingException e) {
            Log.e(LOGTAG, "NoSuchPaddingException", e);
        } catch (BadPaddingException e) {
            Log.e(LOGTAG, "BadPaddingException", e);
        }

        return null;
    }

    public static String encryptWithKey(String data, String privateKey) {
        byte[] decodedKeyBytes = decodeKey(privateKey);
        if (decodedKeyBytes != null) {
            // getBytes uses the platform default charset.
            byte[] stringData = data.getBytes();
            return aesEncrypt(stringData, decodedKeyBytes);
        }
        return null;
    }

    public static SignedPayload createSignedPayload(String serialNo, String modelNumber, String privateKey) {
        SecureRandom rand = new SecureRandom();
        // nextInt can be negative; for example serial "S1", model "M2" and nonce -42 give the
        // payload "S1|M2|-42".
        int nonce = rand.nextInt();

        String payload = serialNo + "|" + modelNumber + "|" + Integer.toString(nonce);
        String encryptedPayload = encryptWithKey(payload, privateKey);
        if (encryptedPayload != null) {
            return new SignedPayload(encryptedPayload, nonce);
        }
        return null;
    }

    /**
     * Pairs the Base64 ciphertext with the nonce embedded in it, so the caller can send the nonce
     * separately.
     */
    public static class SignedPayload {
        private String payload;
        private int nonce;

        public SignedPayload(String payload, int nonce) {
            this.payload = payload;
            this.nonce = nonce;
        }

        public String getPayload() {
            return payload;
        }

        public int getNonce() {
            return nonce;
        }
    }
}
