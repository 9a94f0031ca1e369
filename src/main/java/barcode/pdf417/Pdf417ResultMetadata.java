/*
 * Mutable holder for one PDF417 segment: file id, segment index, last-segment flag and optional
 * data. setOptionalData keeps the caller's array itself, so later changes to that array show here.
 */
package barcode.pdf417;

public final class Pdf417ResultMetadata {
    private String fileId;
    private boolean lastSegment;
    private int[] optionalData;
    private int segmentIndex;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setLastSegment(boolean lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setOptionalData(int[] optionalData) {
        this.optionalData = optionalData;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }
}
