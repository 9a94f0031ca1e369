package barcode.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import r9.d;
import r9.e_2;
import r9.f_2;
import r9.j_2;
import r9.l_2;
import r9.n_2;
import r9.o_2;
import r9.p_2;

/**
 * Reads PDF417 symbols from a bitmap. It keeps no fields, so one instance can be reused and
 * reset() has nothing to clear.
 */
public final class Pdf417Reader implements l_2 {
    /**
     * Decodes every symbol the detector reports. Passing multiple=false to the detector is how
     * single-result decoding is requested.
     */
    private static n_2[] decodeAll(r9.c binaryBitmap, Map<e_2, ?> map, boolean multiple) throws d, f_2, j_2 {
        List arrayList = new ArrayList();
        na.b_2 detect = na.a_2.c(binaryBitmap, map, multiple);
        // Each entry holds eight corner points. Indices 4 to 7 bound the codeword area used for
        // decoding, and 0 to 3 are its outer counterparts.
        for (p_2[] resultPointArr : detect.b()) {
            y9.e_2 decodeCodewords = la.j_2.i(detect.a(), resultPointArr[4], resultPointArr[5], resultPointArr[6], resultPointArr[7], minCodewordWidth(resultPointArr), maxCodewordWidth(resultPointArr));
            n_2 result = new n_2(decodeCodewords.h(), decodeCodewords.e(), resultPointArr, r9.a_2.PDF_417);
            // The error-correction level is always attached. Extra metadata is attached only when
            // the decoder produced some.
            result.h(o_2.ERROR_CORRECTION_LEVEL, decodeCodewords.b());
            Pdf417ResultMetadata metadata = (Pdf417ResultMetadata) decodeCodewords.d();
            if (metadata != null) {
                result.h(o_2.PDF417_EXTRA_METADATA, metadata);
            }
            arrayList.add(result);
        }
        return (n_2[]) arrayList.toArray(new n_2[arrayList.size()]);
    }

    /**
     * Takes the widest gap over the four point pairs. A pair with a missing point counts as 0, so
     * it never wins the max.
     */
    private static int maxCodewordWidth(p_2[] resultPointArr) {
        // The right-hand pairs are scaled by 17/18 with multiplication done first, so 36 gives
        // 36*17/18 = 34 and 35 gives 595/18 = 33.
        return Math.max(Math.max(maxWidth(resultPointArr[0], resultPointArr[4]), maxWidth(resultPointArr[6], resultPointArr[2]) * 17 / 18), Math.max(maxWidth(resultPointArr[1], resultPointArr[5]), maxWidth(resultPointArr[7], resultPointArr[3]) * 17 / 18));
    }

    private static int maxWidth(p_2 resultPoint, p_2 resultPoint2) {
        if (resultPoint == null || resultPoint2 == null) {
            return 0;
        }
        return (int) Math.abs(resultPoint.c() - resultPoint2.c());
    }

    /**
     * Takes the narrowest gap over the same four pairs.
     */
    private static int minCodewordWidth(p_2[] resultPointArr) {
        return Math.min(Math.min(minWidth(resultPointArr[0], resultPointArr[4]), minWidth(resultPointArr[6], resultPointArr[2]) * 17 / 18), Math.min(minWidth(resultPointArr[1], resultPointArr[5]), minWidth(resultPointArr[7], resultPointArr[3]) * 17 / 18));
    }

    /**
     * A missing point yields Integer.MAX_VALUE so this pair cannot be the minimum.
     */
    private static int minWidth(p_2 resultPoint, p_2 resultPoint2) {
        if (resultPoint == null || resultPoint2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(resultPoint.c() - resultPoint2.c());
    }

    @Override
    public n_2 a(r9.c binaryBitmap) throws d, f_2, j_2 {
        return b(binaryBitmap, null);
    }

    @Override
    public n_2 b(r9.c binaryBitmap, Map<e_2, ?> map) throws d, f_2, j_2 {
        n_2[] results = decodeAll(binaryBitmap, map, false);
        // Only the first result is returned. If nothing was decoded, the exception from j_2.a() is
        // thrown instead of returning null.
        if (results == null || results.length == 0 || results[0] == null) {
            throw j_2.a();
        }
        return results[0];
    }

    @Override
    public void reset() {
    }
}
