/*
 * Both encrypt and decrypt get the key through key(), so whichever is called first creates the
 * 256-bit AES key and stores it in the app's private preferences, and every later call reads that
 * stored key back. Any failure comes back as null rather than an exception, so a caller can't tell
 * a failed call from a null input. A value made under a different key fails tag verification and
 * also decrypts to null.
 */
package cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tokens and keys that the device keeps (authentication tokens, the private key
 * hash) with AES-GCM under a key made once for this install. A value is Base64 of the random
 * IV followed by the ciphertext.
 */
public final class ValueCipher {

    private static final String TAG = "ValueCipher";
    private static final String PREFS_NAME = "value_cipher";
    private static final String KEY_NAME = "key";
    /**
     * A fresh random 12-byte nonce for every call means that encrypting the same text twice gives
     * different output.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends this 16-byte tag to the ciphertext, so "abc" becomes 12 + 3 + 16 = 31 bytes,
     * which is 44 Base64 characters.
     */
    private static final int TAG_BITS = 128;

    private ValueCipher() {
    }

    /** Returns null for a null value, or when encrypting fails. */
    public static String encrypt(Context context, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV in bytes 0 to 11, then the ciphertext and tag; decrypt reads it
            // back at the same offsets.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /** Returns null for a null value, or for one that this install didn't encrypt. */
    public static String decrypt(Context context, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            // Input no longer than the IV holds no ciphertext at all; input too short to hold a
            // tag fails later in doFinal and is caught below.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read in place from the first 12 bytes, and doFinal checks the tag before
            // returning any text.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "decrypt failed", e);
            return null;
        }
    }

    /**
     * Synchronized so that two first calls at once cannot generate and store two different keys.
     * commit writes the key before returning, so it is stored before any value encrypted under it
     * leaves encrypt.
     */
    private static synchronized SecretKey key(Context context) throws GeneralSecurityException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        prefs.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
