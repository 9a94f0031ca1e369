package app.decoder;

import com.google.zxing.NotFoundException;

/**
 * Turns the raw text of a segment into GS1 element strings, "(AI)data(AI)data...": each
 * application identifier is followed by its data, of a fixed length or (for the variable ones)
 * up to a maximum or the end of the segment.
 */
final class TextDecoder {

    /** AI prefix, AI length, data length, and whether the data length is a maximum. */
    private static final Object[][] IDENTIFIERS = {
            {"00", 2, 18, false}, {"01", 2, 14, false}, {"02", 2, 14, false}, {"10", 2, 20, true},
            {"11", 2, 6, false}, {"12", 2, 6, false}, {"13", 2, 6, false}, {"15", 2, 6, false},
            {"16", 2, 6, false}, {"17", 2, 6, false}, {"20", 2, 2, false}, {"21", 2, 20, true},
            {"22", 2, 29, true}, {"30", 2, 8, true}, {"37", 2, 8, true}, {"90", 2, 30, true},
            {"91", 2, 90, true}, {"92", 2, 90, true}, {"93", 2, 90, true}, {"94", 2, 90, true},
            {"95", 2, 90, true}, {"96", 2, 90, true}, {"97", 2, 90, true}, {"98", 2, 90, true},
            {"99", 2, 90, true}, {"240", 3, 30, true}, {"241", 3, 30, true}, {"242", 3, 6, true},
            {"250", 3, 30, true}, {"251", 3, 30, true}, {"253", 3, 30, true}, {"254", 3, 20, true},
            {"400", 3, 30, true}, {"401", 3, 30, true}, {"402", 3, 17, false}, {"403", 3, 30, true},
            {"410", 3, 13, false}, {"411", 3, 13, false}, {"412", 3, 13, false}, {"413", 3, 13, false},
            {"414", 3, 13, false}, {"415", 3, 13, false}, {"420", 3, 20, true}, {"421", 3, 12, true},
            {"422", 3, 3, false}, {"423", 3, 15, true}, {"424", 3, 3, false}, {"425", 3, 3, false},
            {"426", 3, 3, false}, {"31", 4, 6, false}, {"32", 4, 6, false}, {"33", 4, 6, false},
            {"34", 4, 6, false}, {"35", 4, 6, false}, {"36", 4, 6, false}, {"390", 4, 15, true},
            {"391", 4, 18, true}, {"392", 4, 15, true}, {"393", 4, 18, true}, {"703", 4, 30, true},
            {"7001", 4, 13, false}, {"7002", 4, 30, true}, {"7003", 4, 10, false}, {"8001", 4, 14, false},
            {"8002", 4, 20, true}, {"8003", 4, 30, true}, {"8004", 4, 30, true}, {"8005", 4, 6, false},
            {"8006", 4, 18, false}, {"8007", 4, 30, true}, {"8008", 4, 12, true}, {"8018", 4, 18, false},
            {"8020", 4, 25, true}, {"8100", 4, 6, false}, {"8101", 4, 10, false}, {"8102", 4, 2, false},
            {"8110", 4, 70, true}, {"8200", 4, 70, true},
    };

    private TextDecoder() {
    }

    /**
     * @return the element strings of the text, or null for an empty text
     * @throws NotFoundException when an identifier is unknown or its data is cut short
     */
    static String parseFields(String rawText) throws NotFoundException {
        if (rawText.isEmpty()) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        int pos = 0;
        while (pos < rawText.length()) {
            final Object[] id = find(rawText, pos);
            if (id == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            final int aiLength = (Integer) id[1];
            final int dataLength = (Integer) id[2];
            final boolean variable = (Boolean) id[3];
            final int dataStart = pos + aiLength;
            final int end = variable ? Math.min(rawText.length(), dataStart + dataLength) : dataStart + dataLength;
            if (dataStart > rawText.length() || end > rawText.length()) {
                throw NotFoundException.getNotFoundInstance();
            }
            out.append('(').append(rawText, pos, dataStart).append(')').append(rawText, dataStart, end);
            pos = end;
        }
        return out.toString();
    }

    private static Object[] find(String text, int pos) {
        Object[] best = null;
        for (Object[] id : IDENTIFIERS) {
            final String prefix = (String) id[0];
            if (text.startsWith(prefix, pos) && (best == null || prefix.length() > ((String) best[0]).length())) {
                best = id;
            }
        }
        return best;
    }
}
