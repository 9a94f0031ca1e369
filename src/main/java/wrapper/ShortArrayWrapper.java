package wrapper;

import app.base.FlagBase;
import org.bouncycastle.util.Arrays;

/**
 * Holds a short array, with the base flag set to true, copying it when built and again on each
 * read.
 */
public class ShortArrayWrapper extends FlagBase {
    final short[] shorts;

    public ShortArrayWrapper(short[] sh) {
        super(true);
        this.shorts = Arrays.clone(sh);
    }

    public short[] getShorts() {
        return Arrays.clone(this.shorts);
    }
}
