package app.shop2;

/**
 * What SearchAnalytics reports about one search or one product chosen from the results, in the
 * order AnalyticsManager.reportSearchUsed takes it: result ranking, product type, EAN, author,
 * title, publisher and narrator; price is what reportWishListEvent sends as the product's
 * subscription EAN. Fields a report has no value for stay "NA".
 */
public class SearchInfo {
    public int query;
    public int productType;
    public String ean = "NA";
    public String author = "NA";
    public String title = "NA";
    public String format = "NA";
    public String position = "NA";
    public String price = "NA";
}
