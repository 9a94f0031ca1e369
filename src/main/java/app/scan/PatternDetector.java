/*
 * Finds tall rows in a binarized image that open with one fixed run pattern of black and white
 * bars and close with another, and returns their corner points. detect asks collectRows to walk
 * down the image, and collectRows calls findRowPatterns for each start point, which runs
 * findRowCorners once with the left run widths and once with the right ones. findRowCorners finds
 * a row where findGuardRange matches, climbs to its top, then follows it downward while both ends
 * stay close. findGuardRange slides over run-length counts and accepts them when patternVariance
 * judges their proportions close enough. If nothing is found, the whole search is repeated on the
 * image turned 180 degrees.
 */
package app.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public abstract class PatternDetector {

  /**
   * Slots for the left pattern's corners in findRowCorners order (top start, top end, bottom
   * start, bottom end): 0 and 1 get its start column at top and bottom, 4 and 5 its end column.
   */
  private static final int[] LEFT_ROW_INDICES = {0, 4, 1, 5};
  /**
   * The right pattern's corners land so that 6 and 7 hold its start column at top and bottom and 2
   * and 3 its end column.
   */
  private static final int[] RIGHT_ROW_INDICES = {6, 2, 7, 3};
  /**
   * Relative run widths starting with black: the left pattern has 8 runs, 17 modules in all,
   * ending on white; the right has 9 runs, 18 modules, ending on black.
   */
  private static final int[] LEFT_PATTERN_SIZES = {8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] RIGHT_PATTERN_SIZES = {7, 1, 1, 3, 1, 1, 1, 2, 1};

  /**
   * Copies corner i into slot indices[i]; when findRowCorners found nothing, nulls are copied.
   */
  private static void copyToIndices(final ResultPoint[] indices, final ResultPoint[] startPattern,
                                    final int[] left_row_indices) {
    for (int i = 0; i < left_row_indices.length; i++) {
      indices[left_row_indices[i]] = startPattern[i];
    }
  }

  /**
   * With useNonECLevels false it stops after the first hit. With it true, each search resumes from
   * the right pattern's top end, or the left's. After a failure it jumps below all rows found and
   * restarts at column 0, ending when a search right after a jump fails or the start passes the
   * bottom.
   */
  private static List<ResultPoint[]> collectRows(final boolean useNonECLevels, final BitMatrix matrix) {
    final List<ResultPoint[]> rows = new ArrayList<>();
    int startRow = 0;
    int startColumn = 0;
    boolean next = true;
    // true while nothing has been found since the start or the last skip
    boolean firstRun = true;
    do {
      if (startRow < matrix.getHeight()) {
        final ResultPoint[] startRows =
            findRowPatterns(matrix, startRow, startColumn);
        // One pattern is enough for a hit. findRowCorners fills all four corners or none, so a set
        // slot 0 implies slot 4 and a set slot 3 implies slot 2, and one resume point below is
        // always present.
        if (startRows[0] != null || startRows[3] != null) {
          firstRun = false;
          rows.add(startRows);
          if (useNonECLevels) {
            if (startRows[2] != null) {
              startColumn = (int) startRows[2].getX();
              startRow = (int) startRows[2].getY();
            } else {
              startColumn = (int) startRows[4].getX();
              startRow = (int) startRows[4].getY();
            }
          } else {
            next = false;
          }
        } else {
          next = false;
          if (!firstRun) {
            // continue below the lowest row found so far
            for (final ResultPoint[] row : rows) {
              ResultPoint pointA = row[1];
              if (pointA != null) {
                startRow = (int) Math.max(startRow, pointA.getY());
              }
              pointA = row[3];
              if (pointA != null) {
                startRow = Math.max(startRow, (int) pointA.getY());
              }
            }
            // Slots 1 and 3 are bottom corners. If rows end at y 120 and 140, scanning restarts at
            // y 145, past both.
            startRow += 5;
            startColumn = 0;
            firstRun = true;
            next = true;
          }
        }
      } else {
        next = false;
      }
    } while (next);
    return rows;
  }

  /**
   * If the retry runs, its rotated copy is returned and the points refer to it. The row list may
   * still be empty when neither orientation matched.
   */
  public static DetectionResult detect(final BinaryBitmap image,
                                       final Map<DecodeHintType, ?> hints,
                                       final boolean useNonECLevels) throws NotFoundException {
    BitMatrix matrix = image.getBlackMatrix();
    List<ResultPoint[]> rows =
        collectRows(useNonECLevels, matrix);
    if (rows.isEmpty()) {
      // retry on the image turned upside down
      matrix = matrix.clone();
      matrix.rotate180();
      rows = collectRows(useNonECLevels, matrix);
    }
    return new DetectionResult(matrix, rows);
  }

  /**
   * Returns the pattern's start column and the column of the first pixel past it, maxColumn - 1 at
   * the edge, or null. storedPattern is a caller-owned counter buffer reused across calls and
   * reset here.
   */
  private static int[] findGuardRange(final BitMatrix matrix,
                                      int column,
                                      final int row,
                                      final int maxColumn,
                                      boolean unlimitedWhiteSpace,
                                      final int[] patternSize,
                                      final int[] storedPattern) {

    Arrays.fill(storedPattern, 0, storedPattern.length, 0);
    int counterIndex = 0;
    // Backs up at most three pixels while on black, never past column 0, so a start inside the
    // first bar still finds its left edge.
    while (matrix.get(column, row) && column > 0 && counterIndex < 3) {
      column--;
      counterIndex++;
    }
    int patternStart = column;
    counterIndex = 0;
    final int patternLength = patternSize.length;
    for (int i = column; i < maxColumn; i++) {
      // unlimitedWhiteSpace acts as the colour of the current run (false means black) and flips at
      // each change, so counter i holds run i's width.
      if (matrix.get(i, row) != unlimitedWhiteSpace) {
        storedPattern[counterIndex]++;
      } else {
        // On a colour change with every counter filled the window is tested. On failure the first
        // black and white runs are dropped, the rest shift left by two and the start moves past
        // them, so counter 0 stays on black.
        if (counterIndex == patternLength - 1) {
          if (patternVariance(storedPattern, patternSize, 0.80F) < 0.42F) {
            return new int[]{patternStart, i};
          }
          patternStart += storedPattern[0] + storedPattern[1];
          System.arraycopy(storedPattern, 2, storedPattern, 0, patternLength - 2);
          storedPattern[patternLength - 2] = 0;
          storedPattern[patternLength - 1] = 0;
          counterIndex--;
        } else {
          counterIndex++;
        }
        storedPattern[counterIndex] = 1;
        unlimitedWhiteSpace = !unlimitedWhiteSpace;
      }
    }
    // A pattern reaching the right edge gets one last test, since no colour change follows it.
    if (counterIndex == patternLength - 1
        && patternVariance(storedPattern, patternSize, 0.80F) < 0.42F) {
      return new int[]{patternStart, maxColumn - 1};
    }
    return null;
  }

  /**
   * Returns top-start, top-end, bottom-start and bottom-end points of one pattern, or four nulls.
   * Rows are probed every fifth row until one matches.
   */
  private static ResultPoint[] findRowCorners(final BitMatrix matrix,
                                              final int rowLimit,
                                              final int maxColumn,
                                              int startRow,
                                              int startColumn,
                                              final int[] patternSize) {
    ResultPoint[] corners = new ResultPoint[4];
    final int[] storedPattern = new int[patternSize.length];
    final int scan = 5;
    boolean valid = false;
    int guardIndex = 0;
    while (startRow < rowLimit) {
      final int[] guard =
          findGuardRange(matrix, startColumn, startRow, maxColumn, false, patternSize, storedPattern);
      if (guard == null) {
        startRow += scan;
        continue;
      }
      // Climbs while the row above also matches, since the 5-row stride may land below the real
      // top.
      while (startRow > 0) {
        final int[] next =
            findGuardRange(matrix, startColumn, startRow - 1, maxColumn, false, patternSize, storedPattern);
        if (next == null) {
          break;
        }
        startRow--;
        guard[0] = next[0];
        guard[1] = next[1];
      }

      corners[0] = new ResultPoint(guard[0], startRow);
      corners[1] = new ResultPoint(guard[1], startRow);
      valid = true;
      guardIndex = startRow + 1;
      break;
    }
    int lastStartRow = guardIndex;
    if (valid) {
      final int[] range = {
          (int) corners[0].getX(),
          (int) corners[1].getX()
      };
      int row = guardIndex;
      int skippedRowCount = 0;
      for (; row < rowLimit; row++) {
        final int[] next =
            findGuardRange(matrix, range[0], row, maxColumn, false, patternSize, storedPattern);
        // A row continues the pattern only if both ends move under 5 pixels. Searching from the
        // updated start column lets slow skew be followed.
        if (next != null &&
            (Math.abs(range[0] - next[0]) < 5) &&
            (Math.abs(range[1] - next[1]) < 5)) {
          range[0] = next[0];
          range[1] = next[1];
          skippedRowCount = 0;
        } else {
          // Up to 26 consecutive misses are tolerated; the 27th ends the walk.
          if (skippedRowCount <= 25) {
            skippedRowCount++;
            continue;
          }
          break;
        }
      }
      // Backs out trailing misses: last match at 200, misses 201 to 226, break at 227 gives 227 -
      // 26 - 1 = 200.
      lastStartRow = row - skippedRowCount - 1;
      corners[2] = new ResultPoint(range[0], lastStartRow);
      corners[3] = new ResultPoint(range[1], lastStartRow);
    }
    // The pattern must span at least 10 rows from its top. Shorter finds and the no-match case
    // yield four nulls.
    if (lastStartRow - startRow < 10) {
      corners = new ResultPoint[4];
    }
    return corners;
  }

  /**
   * The right pattern is sought from the left pattern's top end (slot 4) so it lies to its right,
   * or from the given start if the left is missing.
   */
  private static ResultPoint[] findRowPatterns(final BitMatrix matrix, final int rowNumber, final int startColumn) {
    final int height = matrix.getHeight();
    final int width = matrix.getWidth();

    final ResultPoint[] startRows = new ResultPoint[8];
    final ResultPoint[] guardPatterns = findRowCorners(matrix, height, width, rowNumber, startColumn, LEFT_PATTERN_SIZES);
    copyToIndices(startRows, guardPatterns, LEFT_ROW_INDICES);
    int nextRow = rowNumber;
    int nextColumn = startColumn;
    if (startRows[4] != null) {
      nextColumn = (int) startRows[4].getX();
      nextRow = (int) startRows[4].getY();
    }
    final ResultPoint[] secondGuardPattern = findRowCorners(matrix, height, width, nextRow, nextColumn, RIGHT_PATTERN_SIZES);
    copyToIndices(startRows, secondGuardPattern, RIGHT_ROW_INDICES);
    return startRows;
  }

  /**
   * Scales expected module widths to the measured total and returns summed absolute error over
   * total pixels. The result is infinity if pixels are fewer than modules or any run is off by
   * more than maxIndividualVariance units. Left counts 16,2,2,2,2,2,2,6 (unit 2) score 0; with 18
   * and 4 in place of 16 and 6, the first is off by 2 > 1.6, so infinity.
   */
  private static float patternVariance(final int[] counters, final int[] pattern, final float maxIndividualVariance) {
    final int numCounters = counters.length;
    int total = 0;
    int patternLength = 0;
    for (int i = 0; i < numCounters; i++) {
      total += counters[i];
      patternLength += pattern[i];
    }
    if (total < patternLength) {
      return Float.POSITIVE_INFINITY;
    }
    final float unitBarWidth = (float) total / patternLength;
    final float bar = maxIndividualVariance * unitBarWidth;
    float sum = 0.0F;
    for (int i = 0; i < numCounters; i++) {
      final int counter = counters[i];
      final float scaledPattern = pattern[i] * unitBarWidth;
      final float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
      if (variance > bar) {
        return Float.POSITIVE_INFINITY;
      }
      sum += variance;
    }
    return sum / total;
  }
}
