package app.decoder;

/** The outcome of one pass in one mode: whether the segment is finished, and if so its result. */
final class ParseResult {

    private final SegmentResult segment;
    private final boolean finished;

    ParseResult(boolean finished) {
        this(null, finished);
    }

    ParseResult(SegmentResult segment, boolean finished) {
        this.segment = segment;
        this.finished = finished;
    }

    SegmentResult getSegment() {
        return segment;
    }

    boolean isFinished() {
        return finished;
    }
}
