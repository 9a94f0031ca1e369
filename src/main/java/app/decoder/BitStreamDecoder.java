/*
 * Turns a run of bits into text by reading variable-width character codes in one of three modes,
 * numeric, alphanumeric or byte, which a shared BitCursor tracks along with the read position.
 * decode calls decodeSegment repeatedly; each call clears the shared buffer, seeds it with any
 * digit left over from the previous segment and runs decodeBlock. decodeBlock dispatches on the
 * cursor's mode until an FNC1 ends the segment or a pass makes no progress. Each mode decoder
 * reads characters while its next code is valid, then looks for a latch pattern that moves the
 * cursor and switches mode.
 */
package app.decoder;

import com.google.zxing.common.BitArray;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

/**
 * Reads characters from a bit stream, switching between numeric,
 * alphanumeric and byte encodation whenever a latch code is found.
 */
final class BitStreamDecoder {
    private final BitArray       bits;
    /**
     * Scratch text for the current segment, cleared by each decodeSegment call; its content is
     * copied out with toString before the next segment reuses it.
     */
    private final StringBuilder   sb;
    /**
     * Holds the read position and the current mode; decodeSegment resets only the position, so a
     * segment starts in whatever mode the previous one ended in.
     */
    private final BitCursor cursor;

    BitStreamDecoder(BitArray bits) {
        this.sb = new StringBuilder();
        this.cursor = new BitCursor();
        this.bits = bits;
    }

    int readBitsAt(int startIndex, int numBits) {
        return readBits(bits, startIndex, numBits);
    }

    /**
     * @return the value of numBits bits starting at startIndex, most significant bit first
     */
    static int readBits(BitArray bits, int startIndex, int numBits) {
        // Most significant bit first: bits 1, 0, 1 with numBits 3 give 1 << 2 plus 1 << 0, which
        // is 5. No bounds check happens here; the decoders in this class check the size before
        // calling.
        int result = 0;
        for (int i = 0; i < numBits; i++) {
            if (bits.get(startIndex + i)) {
                result |= 1 << (numBits - i - 1);
            }
        }

        return result;
    }

    /**
     * The remaining value is attached only when the block ended on a numeric pair whose first
     * digit was FNC1 and whose second was a real digit.
     */
    SegmentResult decodeSegment(int startIndex, String appendFnc1ToContent) throws NotFoundException {
        sb.setLength(0);

        // A non-null prefix is the digit left over from the previous segment, so it precedes
        // everything decoded in this one.
        if (appendFnc1ToContent != null) {
            sb.append(appendFnc1ToContent);
        }

        cursor.setPosition(startIndex);
        SegmentResult lastRawSegment = decodeBlock();
        // decodeBlock hands back the last pass's segment unchecked, including for passes built
        // with ParseResult(false).
        if (lastRawSegment != null && lastRawSegment.hasRemainingValue()) {
            return new SegmentResult(cursor.getPosition(), sb.toString(), lastRawSegment.getRemainingValue());
        }

        return new SegmentResult(cursor.getPosition(), sb.toString());
    }

    /**
     * The parameter sb shadows the field: here it is the caller's builder, which collects parsed
     * fields, while decodeSegment fills the field. The returned string includes whatever the
     * caller's builder already held.
     */
    String decode(StringBuilder sb, int startIndex) throws NotFoundException, FormatException {
        String appendFnc1ToContent = null;

        while (true) {
            SegmentResult segment = decodeSegment(startIndex, appendFnc1ToContent);
            String fields = TextDecoder.parseFields(segment.getText());
            if (fields != null) {
                sb.append(fields);
            }

            // A leftover digit such as 7 becomes the string "7" that seeds the next segment;
            // otherwise the seed is cleared so an old digit is not prefixed twice.
            if (segment.hasRemainingValue()) {
                appendFnc1ToContent = String.valueOf(segment.getRemainingValue());
            } else {
                appendFnc1ToContent = null;
            }

            // Ends once a segment consumes no bits, which happens at the end of the data or where
            // no mode can read a character or latch.
            if (startIndex == segment.getNewPosition()) {
                break;
            }
            startIndex = segment.getNewPosition();
        }

        return sb.toString();
    }

    /**
     * One mode decoder runs per pass; a latch moves the cursor and changes its mode, so the next
     * pass continues in the new mode.
     */
    private SegmentResult decodeBlock() throws NotFoundException {
        ParseResult res;
        boolean parseResult;
        boolean didChangeBitCursorPosition;
        int start;

        do {
            start = cursor.getPosition();
            if (cursor.isAlphanumeric()) {
                res = decodeAlphanumericSegment();
                parseResult = res.isFinished();
            } else if (cursor.isByte()) {
                res = decodeByteSegment();
                parseResult = res.isFinished();
            } else {
                res = decodeNumericSegment();
                parseResult = res.isFinished();
            }

            // The loop condition reduces to moved and not finished: it stops on FNC1, or after a
            // pass that neither read a character nor latched.
            didChangeBitCursorPosition = start != cursor.getPosition();
        } while ((didChangeBitCursorPosition || parseResult) && !parseResult);

        return res.getSegment();
    }


    //<editor-fold desc="Decoder Alphanumeric">
    private ParseResult decodeAlphanumericSegment() {
        // Reads while the next code is a valid alphanumeric code; a result flagged FNC1 ends the
        // segment at once, and its value is not appended.
        while (canStartAlphanumeric(cursor.getPosition())) {
            CharResult res = readAlphanumericChar(cursor.getPosition());
            cursor.setPosition(res.getNewPosition());

            if (res.isFnc1()) {
                SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), sb.toString());
                return new ParseResult(segmentResult, true);
            }

            sb.append(res.getValue());
        }

        // Latches are tried only after no character fits; if neither pattern matches, the mode
        // stays and the next pass moves nothing, which ends the block.
        if (isTerminatorAhead(cursor.getPosition())) {
            // three zero bits latch to numeric mode
            cursor.incrementPosition(3);
            cursor.setNumeric();
        } else if (isPunctuationStart(cursor.getPosition())) {
            // the latch code may run past the end of the data
            if (cursor.getPosition() + 5 < bits.getSize()) {
                cursor.incrementPosition(5);
            } else {
                cursor.setPosition(bits.getSize());
            }

            cursor.setByte();
        }

        return new ParseResult(false);
    }

    /**
     * Valid codes have five-bit values 5..15 or six-bit values 32..62: a six-bit value of 16..31
     * already passed the five-bit test, and 63 is excluded, which keeps readAlphanumericChar's
     * exception off this path.
     */
    private boolean canStartAlphanumeric(int index) {
        if (index + 5 > bits.getSize()) {
            return false;
        }

        int firstRead = readBitsAt(index, 5);
        if (firstRead >= 5 && firstRead < 16) {
            return true;
        }

        if (index + 6 > bits.getSize()) {
            return false;
        }

        int endIndex = readBitsAt(index, 6);
        return endIndex >= 16 && endIndex < 63;
    }

    private boolean isTerminatorAhead(int index) {
        if (index + 3 > bits.getSize()) {
            return false;
        }

        for (int i = index; i < index + 3; ++i) {
            if (bits.get(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Five-bit 5..14 plus 43 gives '0'..'9' and 15 gives '$'; six-bit 32..57 plus 33 gives
     * 'A'..'Z' (100000, which is 32, gives 'A'); 58..62 are the punctuation cases below.
     */
    private CharResult readAlphanumericChar(int index) {
        CharResult outCharResult = null;

        int firstRead = readBitsAt(index, 5);
        if (firstRead == 15) {
            outCharResult = new CharResult(index + 5, '$');
        } else if (firstRead >= 5 && firstRead < 15) {
            outCharResult = new CharResult(index + 5, (char) (firstRead + 43));
        } else {
            int secondChar = readBitsAt(index, 6);
            if (secondChar >= 32 && secondChar < 58) {
                outCharResult = new CharResult(index + 6, (char) (secondChar + 33));
            } else {
                switch (secondChar) {
                    case 58:
                        outCharResult = new CharResult(index + 6, '*');
                        break;
                    case 59:
                        outCharResult = new CharResult(index + 6, ',');
                        break;
                    case 60:
                        outCharResult = new CharResult(index + 6, '-');
                        break;
                    case 61:
                        outCharResult = new CharResult(index + 6, '.');
                        break;
                    case 62:
                        outCharResult = new CharResult(index + 6, '/');
                        break;
                    default:
                        throw new IllegalStateException("Decoding invalid alphanumeric value: " + secondChar);
                }
            }
        }

        return outCharResult;
    }
    //</editor-fold>

    //<editor-fold desc="Decoder Byte">
    private ParseResult decodeByteSegment() throws NotFoundException {
        // Same shape as the alphanumeric decoder, except that the 00100 latch leads back to
        // alphanumeric mode.
        while (canStartByte(cursor.getPosition())) {
            CharResult res = readByteChar(cursor.getPosition());
            cursor.setPosition(res.getNewPosition());

            if (res.isFnc1()) {
                SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), sb.toString());
                return new ParseResult(segmentResult, true);
            }

            sb.append(res.getValue());
        }

        if (isTerminatorAhead(cursor.getPosition())) {
            // three zero bits latch to numeric mode
            cursor.incrementPosition(3);
            cursor.setNumeric();
        } else if (isPunctuationStart(cursor.getPosition())) {
            // the latch code may run past the end of the data
            if (cursor.getPosition() + 5 < bits.getSize()) {
                cursor.incrementPosition(5);
            } else {
                cursor.setPosition(bits.getSize());
            }

            cursor.setAlphanumeric();
        }

        return new ParseResult(false);
    }

    /**
     * Accepts five-bit 5..15, seven-bit 64..115 or eight-bit 232..252, testing each width only
     * when enough bits remain, so the matching read in readByteChar stays inside the data.
     */
    private boolean canStartByte(int index) {
        if (index + 5 > bits.getSize()) {
            return false;
        }

        int firstRead = readBitsAt(index, 5);
        if (firstRead >= 5 && firstRead < 16) {
            return true;
        }

        if (index + 7 > bits.getSize()) {
            return false;
        }

        int basicChar = readBitsAt(index, 7);
        if (basicChar >= 64 && basicChar < 116) {
            return true;
        }

        if (index + 8 > bits.getSize()) {
            return false;
        }

        int endIndex = readBitsAt(index, 8);
        return endIndex >= 232 && endIndex < 253;
    }

    private CharResult readByteChar(int index) throws NotFoundException {
        CharResult outCharResult = null;

        int firstRead = readBitsAt(index, 5);
        if (firstRead == 15) {
            outCharResult = new CharResult(index + 5, '$');
        } else if (firstRead >= 5 && firstRead < 15) {
            outCharResult = new CharResult(index + 5, (char) (firstRead + 43));
        } else {
            int basicByte = readBitsAt(index, 7);
            // Seven-bit 64..89 plus 1 gives 'A'..'Z' (64 gives 'A') and 90..115 plus 7 gives
            // 'a'..'z' (90 gives 'a'); digits and '$' use the same five-bit codes as alphanumeric
            // mode.
            if (basicByte >= 64 && basicByte < 90) {
                outCharResult = new CharResult(index + 7, (char) (basicByte + 1));
            } else if (basicByte >= 90 && basicByte < 116) {
                outCharResult = new CharResult(index + 7, (char) (basicByte + 7));
            } else {
                int secondByte = readBitsAt(index, 8);
                switch (secondByte) {
                    case 232: // !
                        outCharResult = new CharResult(index + 8, '!');
                        break;
                    case 233: // "
                        outCharResult = new CharResult(index + 8, '"');
                        break;
                    case 234: // %
                        outCharResult = new CharResult(index + 8, '%');
                        break;
                    case 235: // &
                        outCharResult = new CharResult(index + 8, '&');
                        break;
                    case 236: // '
                        outCharResult = new CharResult(index + 8, '\'');
                        break;
                    case 237: // (
                        outCharResult = new CharResult(index + 8, '(');
                        break;
                    case 238: // )
                        outCharResult = new CharResult(index + 8, ')');
                        break;
                    case 239: // *
                        outCharResult = new CharResult(index + 8, '*');
                        break;
                    case 240: // +
                        outCharResult = new CharResult(index + 8, '+');
                        break;
                    case 241: // ,
                        outCharResult = new CharResult(index + 8, ',');
                        break;
                    case 242: // -
                        outCharResult = new CharResult(index + 8, '-');
                        break;
                    case 243: // .
                        outCharResult = new CharResult(index + 8, '.');
                        break;
                    case 244: // /
                        outCharResult = new CharResult(index + 8, '/');
                        break;
                    case 245: // :
                        outCharResult = new CharResult(index + 8, ':');
                        break;
                    case 246: // ;
                        outCharResult = new CharResult(index + 8, ';');
                        break;
                    case 247: // <
                        outCharResult = new CharResult(index + 8, '<');
                        break;
                    case 248: // =
                        outCharResult = new CharResult(index + 8, '=');
                        break;
                    case 249: // >
                        outCharResult = new CharResult(index + 8, '>');
                        break;
                    case 250: // ?
                        outCharResult = new CharResult(index + 8, '?');
                        break;
                    case 251: // _
                        outCharResult = new CharResult(index + 8, '_');
                        break;
                    case 252: // SPACE
                        outCharResult = new CharResult(index + 8, ' ');
                        break;
                    default:
                        // Unreachable through decodeByteSegment, since canStartByte accepts only
                        // 232..252 among eight-bit codes.
                        throw NotFoundException.getNotFoundInstance();
                }
            }
        }

        return outCharResult;
    }
    //</editor-fold>

    //<editor-fold desc="Decoder Numeric">
    private ParseResult decodeNumericSegment() throws NotFoundException {
        while (canStartNumeric(cursor.getPosition())) {
            BlockResult res = readNumericBlock(cursor.getPosition());
            cursor.setPosition(res.getNewPosition());

            // FNC1 in first place ends the segment; a real second digit is kept as the remaining
            // value instead of being appended, so decode prefixes it to the next segment.
            if (res.isFirstDigitFnc1()) {
                SegmentResult segmentResult;
                if (res.isSecondDigitFnc1()) {
                    segmentResult = new SegmentResult(cursor.getPosition(), sb.toString());
                } else {
                    segmentResult = new SegmentResult(cursor.getPosition(), sb.toString(), res.getSecondDigit());
                }

                return new ParseResult(segmentResult, true);
            }

            sb.append(res.getFirstDigit());

            // FNC1 in second place: the first digit stays in this segment, which then ends.
            if (res.isSecondDigitFnc1()) {
                SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), sb.toString());
                return new ParseResult(segmentResult, true);
            }

            sb.append(res.getSecondDigit());
        }

        // Reached once no numeric code can start; with fewer than four bits left, an all-zero
        // remainder also counts as this latch.
        if (isLatinStart(cursor.getPosition())) {
            cursor.setAlphanumeric();
            cursor.incrementPosition(4);
        }

        return new ParseResult(false);
    }

    /**
     * With seven or more bits left, a code can start unless its first four bits are all zero, the
     * pattern isLatinStart latches on; with four to six left, the short tail code is allowed;
     * under four, nothing.
     */
    private boolean canStartNumeric(int index) {
        if (index + 7 > bits.getSize()) {
            return index + 4 <= bits.getSize();
        }

        for (int i = index; i < index + 3; ++i) {
            if (bits.get(i)) {
                return true; // contains a non-zero value
            }
        }

        return bits.get(index + 3);
    }

    /**
     * True when the bits from index, up to four of them, are all zero; only existing bits are
     * checked and at least one must exist.
     */
    private boolean isLatinStart(int index) {
        if (index + 1 > bits.getSize()) {
            return false;
        }

        for (int i = 0; i < 4; i++) {
            int curIndex = i + index;
            if (curIndex >= bits.getSize()) {
                break;
            }
            if (bits.get(curIndex)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Matches 0,0,1,0,0 from index, skipping positions past the end, so a shorter tail such as 0,0
     * or 0,0,1 also matches if it agrees with the start of the pattern.
     */
    private boolean isPunctuationStart(int index) {
        if (index + 1 > bits.getSize()) {
            return false;
        }

        for (int i = 0; i < 5; i++) {
            int curIndex = i + index;
            if (curIndex >= bits.getSize()) {
                break;
            }
            if (i == 2) {
                if (!bits.get(index + 2)) {
                    return false;
                }
            } else if (bits.get(curIndex)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A seven-bit code v gives digits (v - 8) / 11 and (v - 8) % 11, e.g. v = 45 gives 37, so 3
     * then 4. canStartNumeric makes the first four bits non-zero, so v is at least 8 and both
     * digits fall in 0..10.
     */
    private BlockResult readNumericBlock(int index) throws NotFoundException {
        BlockResult outBlockResult;

        // Tail code with under seven bits: a four-bit value n gives first digit n - 1 and second
        // digit 10, e.g. 0101 gives 4 then 10, and the position jumps to the end, dropping any
        // extra tail bits.
        if (index + 7 > bits.getSize()) {
            int numDigits = readBitsAt(index, 4);
            if (numDigits == 0) {
                // 4 zeros at the end of the data stream
                outBlockResult = new BlockResult(bits.getSize(), 10, 10);
            } else {
                outBlockResult = new BlockResult(bits.getSize(), numDigits - 1, 10);
            }
        } else {
            int threeDigitsBits = readBitsAt(index, 7);
            outBlockResult = new BlockResult(index + 7, (threeDigitsBits - 8) / 11, (threeDigitsBits - 8) % 11);
        }

        return outBlockResult;
    }
    //</editor-fold>
}
