/*
 * Converts between byte arrays and Base64 text by borrowing java.util.prefs. A throwaway in-memory
 * node stores one value under a fixed key, and AbstractPreferences does the encoding inside
 * putByteArray and does the decoding inside getByteArray.
 */
package prefs;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;

public abstract class BytesStringCodec {
    public static byte[] stringToBytes(String str) {
        Preferences pref = new MemoryPreferences();
        // Preferences.put throws NullPointerException on a null value, so str must not be null.
        pref.put("dummy", str);
        // Text that cannot be decoded as Base64 yields the default, so the caller gets null
        // instead of an exception.
        return pref.getByteArray("dummy", null);
    }

    public static String bytesToString(byte[] bytes) {
        Preferences pref = new MemoryPreferences();
        pref.putByteArray("dummy", bytes);
        return pref.get("dummy", "");
    }

    // In-memory preferences node holding a single value, used only for Base64 conversion
    static class MemoryPreferences extends AbstractPreferences {

        String value = null;

        MemoryPreferences() {
            // AbstractPreferences requires a node with no parent to have the empty name, which
            // makes this a root node.
            super(null, "");
        }

        @Override
        protected AbstractPreferences childSpi(String name) {
            return null;
        }

        @Override
        protected String[] childrenNamesSpi() {
            return null;
        }

        @Override
        protected void flushSpi() {
        }

        @Override
        protected String getSpi(String key) {
            if (key.equals("dummy")) {
                return value;
            }
            return null;
        }

        @Override
        protected String[] keysSpi() {
            return null;
        }

        @Override
        protected void putSpi(String key, String value) {
            if (key.equals("dummy")) {
                this.value = value;
            }
        }

        @Override
        protected void removeNodeSpi() {
        }

        @Override
        protected void removeSpi(String key) {
        }

        @Override
        protected void syncSpi() {
        }

    }
}
