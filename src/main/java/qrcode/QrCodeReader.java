/*
 * Decodes one QR code from a binarized image with zxing's Decoder. decode picks the sampling path
 * by hint: when PURE_BARCODE is present, sampleGrid reads modules straight from the bounding box
 * of the on bits and no result points are reported. Otherwise a Detector finds the code and
 * supplies both the module grid and the corner points. The decoded text and bytes then become a
 * Result, and each piece of metadata is added only when the decoder provides it.
 */
package qrcode;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.BarcodeFormat;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.qrcode.detector.Detector;


public class QrCodeReader implements Reader {
    /**
     * Shared empty array for the pure path, which locates no points.
     */
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
    private final Decoder decoder;

    public QrCodeReader() {
        this.decoder = new Decoder();
    }

    /**
     * Treats the image as an upright code with nothing else in it: the bounding box of all on bits
     * is the symbol, sampled at each module's centre. Throws NotFoundException when no box exists or the grid
     * does not fit.
     */
    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
        int[] enclosingTopLeft = image.getTopLeftOnBit();
        int[] enclosingBottomRight = image.getBottomRightOnBit();
        if (enclosingTopLeft != null && enclosingBottomRight != null) {
            // The module size comes from the finder pattern at the top-left corner, measured by
            // computeModuleSize.
            float moduleSize = computeModuleSize(enclosingTopLeft, image);
            int top = enclosingTopLeft[1];
            int bottom = enclosingBottomRight[1];
            int left = enclosingTopLeft[0];
            int right = enclosingBottomRight[0];
            if (left < right && top < bottom) {
                int matrixHeight = bottom - top;
                // A box that is not square is made square using its height; for example, top 10,
                // bottom 60, left 20 and right 75 give height 50, so right becomes 70.
                if (matrixHeight != right - left) {
                    right = left + matrixHeight;
                    if (right >= image.getWidth()) {
                        throw NotFoundException.getNotFoundInstance();
                    }
                }

                // Module counts round the pixel span over the module size: a span of 85 pixels at
                // 4.0 gives round(21.25) = 21, and differing counts throw.
                int matrixWidth = Math.round((float)(right - left + 1) / moduleSize);
                int matrixHeight2 = Math.round((float)(matrixHeight + 1) / moduleSize);
                if (matrixWidth > 0 && matrixHeight2 > 0) {
                    if (matrixHeight2 != matrixWidth) {
                        throw NotFoundException.getNotFoundInstance();
                    } else {
                        // Shifting by half a module moves each sample to a module's centre, for
                        // example by 2 pixels at module size 4.
                        int nudge = (int)(moduleSize / 2.0F);
                        top += nudge;
                        left += nudge;
                        // If the last sample column would fall past right, left is pulled back by
                        // the overshoot, but only when the overshoot is at most the nudge; a
                        // larger one throws. Example: left 22 after the nudge, size 4.0, 21
                        // modules and right 104 give 22 + 80 - 104 = -2, so nothing moves.
                        int nudgedTooFarRight = left + (int)(moduleSize * (float)(matrixWidth - 1)) - right;
                        if (nudgedTooFarRight > 0) {
                            if (nudgedTooFarRight > nudge) {
                                throw NotFoundException.getNotFoundInstance();
                            }

                            left -= nudgedTooFarRight;
                        }

                        // Same check for the last sample row against bottom.
                        int nudgedTooFarDown = top + (int)(moduleSize * (float)(matrixHeight2 - 1)) - bottom;
                        if (nudgedTooFarDown > 0) {
                            if (nudgedTooFarDown > nudge) {
                                throw NotFoundException.getNotFoundInstance();
                            }

                            top -= nudgedTooFarDown;
                        }

                        // Module (x, y) is on when the image pixel at left + x*moduleSize, top +
                        // y*moduleSize is on.
                        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight2);

                        for(int y = 0; y < matrixHeight2; ++y) {
                            int iOffset = top + (int)((float)y * moduleSize);

                            for(int x = 0; x < matrixWidth; ++x) {
                                if (image.get(left + (int)((float)x * moduleSize), iOffset)) {
                                    bits.set(x, y);
                                }
                            }
                        }

                        return bits;
                    }
                } else {
                    throw NotFoundException.getNotFoundInstance();
                }
            } else {
                throw NotFoundException.getNotFoundInstance();
            }
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Walks the diagonal down and right from the top-left on bit, counting colour changes. The
     * fifth change ends the walk after crossing the finder pattern's 1:1:3:1:1 runs, seven modules
     * in all, so the distance divided by 7 is the module size; with 4-pixel modules the walk stops
     * after 28 steps, giving 4.0.
     */
    private static float computeModuleSize(int[] topLeftOnBit, BitMatrix image) throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();
        int x = topLeftOnBit[0];
        int y = topLeftOnBit[1];
        boolean inBlack = true;
        int transitions = 0;

        while(x < width && y < height) {
            if (inBlack != image.get(x, y)) {
                ++transitions;
                if (transitions == 5) {
                    break;
                }

                inBlack = !inBlack;
            }

            ++x;
            ++y;
        }

        // Reaching the right or bottom edge before five changes throws NotFoundException.
        if (x != width && y != height) {
            return (float)(x - topLeftOnBit[0]) / 7.0F;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        // Without hints the Detector path is used.
        return this.decode(image, null);
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        ResultPoint[] points;
        DecoderResult decoderResult;
        // Only the presence of the key matters; its mapped value is not read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = sampleGrid(image.getBlackMatrix());
            decoderResult = this.decoder.decode(bits, hints);
            points = EMPTY_POINTS;
        } else {

            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = this.decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

        // When the decoder read the code mirrored, its metadata corrects the point order in place;
        // on the pure path the array is empty.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
            ((QRCodeDecoderMetaData)decoderResult.getOther()).applyMirroredCorrection(points);
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List byteSegments = decoderResult.getByteSegments();
        // Each metadata entry is added only when present, so callers must allow for missing keys.
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }

        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        if (decoderResult.hasStructuredAppend()) {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
        }

        return result;
    }

    @Override
    public void reset() {
    }
}
