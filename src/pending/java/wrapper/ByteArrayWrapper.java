package wrapper;

import app.base.FlagBase;
import util.ArrayCopy;

public class ByteArrayWrapper extends FlagBase {
    final byte[] bytes;

    public ByteArrayWrapper(byte[] b) {
        // This wrapper passes false to FlagBase, while ShortArrayWrapper passes true.
        super(false);
        this.bytes = ArrayCopy.copyBytes(b);
    }

    public byte[] getBytes() {
        return ArrayCopy.copyBytes(this.bytes);
    }
}
