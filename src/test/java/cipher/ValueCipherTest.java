/*
 * Uses the application context for both ValueCipher.encrypt and ValueCipher.decrypt, then tries
 * decrypt on a real ciphertext, on null, on plain text and on a ciphertext with its end changed.
 */
package cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stored tokens come back as they went in, and nothing else decrypts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueCipherTest {

    @Test
    public void tokensRoundTripAndForeignValuesAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        String token = "device-auth-token";
        String encrypted = ValueCipher.encrypt(context, token);
        // The stored form must differ from the token itself.
        assertNotEquals(token, encrypted);
        assertEquals(token, ValueCipher.decrypt(context, encrypted));

        // For null and for text that was never encrypted, decrypt answers null rather than
        // throwing.
        assertNull(ValueCipher.decrypt(context, null));
        assertNull(ValueCipher.decrypt(context, "not encrypted"));
        // The last four characters of a real ciphertext are replaced, and decrypt must reject the
        // altered value with null instead of giving back some other string.
        String tampered = encrypted.substring(0, encrypted.length() - 4) + "AAAA";
        assertNull(ValueCipher.decrypt(context, tampered));
    }
}
