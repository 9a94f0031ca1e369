/*
 * Checks that byte range tables compare and hash by the contents of their arrays.
 */
package util.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ByteRangeTableTest {
    /**
     * Tables built here differ only in the one nested value deep.
     */
    private static ByteRangeTable table(short deep) {
        return new ByteRangeTable((byte) 0x20, (byte) 0xF0,
                new short[][][] {{{1, 2}, {3}}}, new short[][][] {{{deep}}}, new short[][] {{5, 6}}, new short[] {7});
    }

    @Test
    public void tablesCompareByTheContentOfTheirArrays() {
        assertEquals(table((short) 4), table((short) 4));
        assertEquals(table((short) 4).hashCode(), table((short) 4).hashCode());
        assertNotEquals(table((short) 4), table((short) 9));
        // 0xF0 − 0x20 is 208; as a signed byte 0xF0 is −16, so this holds only if the bounds are
        // read as unsigned.
        assertEquals(0xF0 - 0x20, table((short) 4).getRange());
    }
}
