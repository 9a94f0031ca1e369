/*
 * Copies every constructor argument into a field, and some into two.
 */
package app.shop2;

import analytics.SearchEvent;

/** A product opened from the wishlist search results. */
public class ProductEvent extends SearchEvent {
    public int rating;
    public String retailEan;
    public String imageUrl;
    public String subscriptionEan;

    /**
     * The list position fills query as a number and position as text, so position 3 gives 3 and
     * "3". The subscription EAN also fills price.
     */
    public ProductEvent(int position, int rating, String title, String ean, String retailEan,
                        String imageUrl, String subscriptionEan, String author) {
        this.query = position;
        this.position = String.valueOf(position);
        this.rating = rating;
        this.title = title;
        this.ean = ean;
        this.retailEan = retailEan;
        this.imageUrl = imageUrl;
        this.subscriptionEan = subscriptionEan;
        this.price = subscriptionEan;
        this.author = author;
    }
}
