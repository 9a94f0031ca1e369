/*
 * Decodes PDF417 barcodes from a binary image with ZXing's detector and scanning decoder.
 * decodeAll locates symbols and bounds each one's codeword width from its corner points. It then
 * decodes the bits and wraps the text, raw bytes, points, error correction level and any extra
 * metadata in a Result. The public decode methods ask for a single symbol and return the first
 * result; the class holds no fields, so reset has nothing to clear.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

public final class Pdf417Reader implements Reader {
    private static Result[] decodeAll(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List arrayList = new ArrayList();
        // With multiple false only one symbol is requested; getPoints holds one point array per
        // symbol found.
        PDF417DetectorResult detect = Detector.detect(binaryBitmap, map, multiple);
        for (ResultPoint[] resultPointArr : detect.getPoints()) {
            // Only points 4 to 7 reach the decoder as corner positions, while all eight feed the
            // width bounds.
            DecoderResult decodeCodewords = PDF417ScanningDecoder.decode(detect.getBits(), resultPointArr[4], resultPointArr[5], resultPointArr[6], resultPointArr[7], minCodewordWidth(resultPointArr), maxCodewordWidth(resultPointArr));
            Result result = new Result(decodeCodewords.getText(), decodeCodewords.getRawBytes(), resultPointArr, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decodeCodewords.getECLevel());
            // Extra metadata is attached only when the decoder produced some, so
            // PDF417_EXTRA_METADATA may be absent from a result.
            Object metadata = decodeCodewords.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }
            arrayList.add(result);
        }
        return (Result[]) arrayList.toArray(new Result[arrayList.size()]);
    }

    private static int maxCodewordWidth(ResultPoint[] resultPointArr) {
        // Takes the largest horizontal span among the point pairs (0,4), (6,2), (1,5) and (7,3).
        // Spans from (6,2) and (7,3) are scaled by 17/18 with integer division, so a span of 36
        // counts as 34. A missing point gives 0 and cannot raise the maximum.
        return Math.max(Math.max(maxWidth(resultPointArr[0], resultPointArr[4]), maxWidth(resultPointArr[6], resultPointArr[2]) * 17 / 18), Math.max(maxWidth(resultPointArr[1], resultPointArr[5]), maxWidth(resultPointArr[7], resultPointArr[3]) * 17 / 18));
    }

    private static int maxWidth(ResultPoint resultPoint, ResultPoint resultPoint2) {
        if (resultPoint == null || resultPoint2 == null) {
            return 0;
        }
        // The float difference is truncated, so x values 12.7 and 3.2 give 9.
        return (int) Math.abs(resultPoint.getX() - resultPoint2.getX());
    }

    private static int minCodewordWidth(ResultPoint[] resultPointArr) {
        // Mirrors maxCodewordWidth with min and the minWidth sentinel, using the same four point
        // pairs and the same 17/18 scaling on (6,2) and (7,3).
        return Math.min(Math.min(minWidth(resultPointArr[0], resultPointArr[4]), minWidth(resultPointArr[6], resultPointArr[2]) * 17 / 18), Math.min(minWidth(resultPointArr[1], resultPointArr[5]), minWidth(resultPointArr[7], resultPointArr[3]) * 17 / 18));
    }

    private static int minWidth(ResultPoint resultPoint, ResultPoint resultPoint2) {
        if (resultPoint == null || resultPoint2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(resultPoint.getX() - resultPoint2.getX());
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap) throws ChecksumException, FormatException, NotFoundException {
        // Same as the two-argument form with no hints.
        return decode(binaryBitmap, null);
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map) throws ChecksumException, FormatException, NotFoundException {
        Result[] results = decodeAll(binaryBitmap, map, false);
        // Only the first result is returned. If nothing was decoded, the NotFoundException is
        // thrown instead of returning null.
        if (results == null || results.length == 0 || results[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    @Override
    public void reset() {
    }
}
