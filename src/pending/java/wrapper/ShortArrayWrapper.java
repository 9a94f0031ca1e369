package wrapper;

import app.base.FlagBase;
import util.ArrayCopy;

public class ShortArrayWrapper extends FlagBase {
    final short[] shorts;

    public ShortArrayWrapper(short[] sh) {
        // This wrapper passes true to FlagBase, while ByteArrayWrapper passes false.
        super(true);
        this.shorts = ArrayCopy.copyShorts(sh);
    }

    public short[] getShorts() {
        return ArrayCopy.copyShorts(this.shorts);
    }
}
