/*
 * Immutable pair returned by PatternDetector.detect: the bit matrix searched (a rotated copy if
 * the retry ran) and the eight-slot point arrays found in it.
 */
package app.scan;

import java.util.List;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class DetectionResult {

  private final BitMatrix bits;
  private final List<ResultPoint[]> patterns;

  public DetectionResult(final BitMatrix bits, final List<ResultPoint[]> patterns) {
    this.bits = bits;
    this.patterns = patterns;
  }

  public BitMatrix getBits() {
    return bits;
  }

  public List<ResultPoint[]> getPatterns() {
    return patterns;
  }
}
