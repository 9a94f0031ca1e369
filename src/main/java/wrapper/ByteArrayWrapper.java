/*
 * Holds a byte array, with the base flag set to false, copying it when built and again on each
 * read.
 */
package wrapper;

import app.base.FlagBase;
import org.bouncycastle.util.Arrays;

public class ByteArrayWrapper extends FlagBase {
    final byte[] bytes;

    public ByteArrayWrapper(byte[] b) {
        super(false);
        this.bytes = Arrays.clone(b);
    }

    public byte[] getBytes() {
        return Arrays.clone(this.bytes);
    }
}
