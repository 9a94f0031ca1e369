package analytics;

import app.shop2.SearchInfo;

/**
 * The product a barcode search found, as BarcodeCaptureActivity reports it; the empty entry stands
 * for a search that found nothing.
 */
public class SearchResultEntry extends SearchInfo {
    public String fullTitle = "NA";
    public String downloadEan = "NA";
    public String productFormat = "NA";

    public SearchResultEntry() {
    }

    public SearchResultEntry(int ranking, String format, String ean, String author, String title,
                             String fullTitle, String publisher, String downloadEan) {
        this.query = ranking;
        this.ean = ean;
        this.author = author;
        this.title = title;
        this.fullTitle = fullTitle;
        this.format = publisher;
        this.productFormat = format;
        this.downloadEan = downloadEan;
    }
}
