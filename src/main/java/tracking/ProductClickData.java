package tracking;

import analytics.SearchEvent;

/** A product chosen from a section of the shop results, with the section it was shown in. */
public class ProductClickData extends SearchEvent {
    public int resultType;
    public String sectionName;
    public int sectionPosition;
    public String sectionId;
    public String headerName;
    public String section;

    public ProductClickData(int position, int resultType, String ean, String sectionName,
                            int sectionPosition, String sectionId, String headerName, String section) {
        this.query = position;
        this.position = String.valueOf(position);
        this.resultType = resultType;
        this.ean = ean;
        this.sectionName = sectionName;
        this.sectionPosition = sectionPosition;
        this.sectionId = sectionId;
        this.headerName = headerName;
        this.section = section;
    }
}
