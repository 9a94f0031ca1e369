package analytics;

import app.shop2.SearchInfo;

/**
 * A click on a search result, as ShopViewModel tracks it: the result's position, the result page,
 * where it was shown, the cloud and entity ids, the keywords and the page's URL.
 */
public class SearchEvent extends SearchInfo {
    public int pageNum;
    public String location = "NA";
    public String cloudId = "NA";
    public String entityId = "NA";
    public String keywords = "NA";
    public String pageUrl = "NA";

    public SearchEvent() {
    }

    public SearchEvent(int position, int pageNum, String location, String cloudId, String entityId,
                       String keywords, String pageUrl, String author) {
        this.query = position;
        this.position = String.valueOf(position);
        this.pageNum = pageNum;
        this.location = location;
        this.cloudId = cloudId;
        this.entityId = entityId;
        this.keywords = keywords;
        this.pageUrl = pageUrl;
        this.author = author;
    }
}
