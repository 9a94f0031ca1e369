/*
 * Reads bytes from a matrix through MatrixReader, and decodeBlock passes blocks of them to
 * reedSolomon.a and writes the data words back in place. The leading 20-byte block (10 data, 10
 * check) is handled first, and the low four bits of its first byte choose the layout for the rest.
 * Modes 2 to 4 use 84 data and 40 check bytes, mode 5 uses 68 and 56, each processed as two
 * interleaved halves. Any other mode throws f_2.a().
 */
package barcode;

import java.util.Map;

import r9.d;
import r9.f_2;

import y9.b_2;
import y9.e_2;

public final class BarcodeDecoder {
    private final aa.c reedSolomon = new aa.c(aa.a_2.o);

    // type 0 corrects every codeword, type 1 the even positions and type 2 the odd ones
    private void decodeBlock(byte[] data, int offset, int length, int ecCount, int type) throws d {
        int total = length + ecCount;
        int step = type == 0 ? 1 : 2;
        // For type 1 with 84 + 40 bytes, total is 124, words holds the 62 even positions, and
        // ecCount / step passes 20.
        int[] words = new int[total / step];
        for (int i = 0; i < total; i++) {
            if (type == 0 || i % 2 == type - 1) {
                words[i / step] = data[i + offset] & 0xFF;
            }
        }
        try {
            reedSolomon.a(words, ecCount / step);
        } catch (aa.d e) {
            throw d.a();
        }
        for (int i = 0; i < length; i++) {
            if (type == 0 || i % 2 == type - 1) {
                data[i + offset] = (byte) words[i / step];
            }
        }
    }

    public e_2 decode(b_2 matrix, Map<r9.e_2, ?> hints)
        throws d, f_2 {
        byte[] originalBytes = (new MatrixReader(matrix)).readBytes();
        decodeBlock(originalBytes, 0, 10, 10, 0);
        byte[] bytes;
        int modeValue = originalBytes[0] & 0xf;
        switch (modeValue) {
        case 2:
        case 3:
        case 4:
            decodeBlock(originalBytes, 20, 84, 40, 1);
            decodeBlock(originalBytes, 20, 84, 40, 2);
            bytes = new byte[94];
            break;

        case 5:
            decodeBlock(originalBytes, 20, 68, 56, 1);
            decodeBlock(originalBytes, 20, 68, 56, 2);
            bytes = new byte[78];
            break;

        default:
            throw f_2.a();
        }
        System.arraycopy(originalBytes, 0, bytes, 0, 10);
        // The result is 10 + 84 = 94 or 10 + 68 = 78 bytes, dropping the first block's 10 check
        // bytes and the trailing block's check bytes.
        System.arraycopy(originalBytes, 20, bytes, 10, bytes.length - 10);
        return ResultFactory.create(bytes, modeValue);
    }

}
