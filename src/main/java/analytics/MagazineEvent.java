/*
 * Fills the inherited search-info fields from one clicked product, adding the source, the list
 * name and the subscription id.
 */
package analytics;

/** A product opened from the global search results. */
public class MagazineEvent extends SearchEvent {
    public String source;
    public String listName;
    public String subscriptionId;

    public MagazineEvent(String source, int productType, String ean, String listName, int position,
                         String title, String price, String subscriptionId) {
        this.source = source;
        this.productType = productType;
        this.ean = ean;
        this.listName = listName;
        // The position is kept twice: as the number in query and as text in position, so 3 gives
        // query 3 and position "3".
        this.query = position;
        this.position = String.valueOf(position);
        this.title = title;
        this.price = price;
        this.subscriptionId = subscriptionId;
    }
}
