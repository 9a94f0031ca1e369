/*
 * Holds the details of an audiobook subscription. It is filled either from a server response or
 * through the update methods, and SubscriptionUtil stores it as JSON through Gson, which uses the
 * field names as keys.
 */
package app.support;

import com.bn.gpb.account.GpbAccount;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * A bean class for the Subscription details saved in Device manager
 *
 */
public class SubscriptionDetails {

    /**
     * Gives a full month name, a two-digit day and a four-digit year, with month names in the
     * default locale.
     */
    private static String DATE_PATTERN = "MMMM dd, yyyy";

    /**
     * Gson uses these field names as the keys of the stored JSON, so renaming a field loses its
     * saved value.
     */
    private String ean;
    private String type;
    private String status;
    private float price;
    private long renewDate;
    private String purchaseDate;
    private long lastUpdated;
    private boolean upgradeEligible;
    private boolean downgradeEligible;
    private int availableCredit;
    private long fetchedAt;
    private int expiryDays;

    public long getLastUpdated() {
        return lastUpdated;
    }

    public int getAvailableCredit() {
        return availableCredit;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public boolean isUpgradeEligible() {
        return downgradeEligible;
    }

    public boolean isDowngradeEligible() {
        return upgradeEligible;
    }

    public long getFetchedAt() {
        return fetchedAt;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public long getRenewDate() {
        return renewDate;
    }

    public String getEan() {
        return ean;
    }

    public float getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the status to ACTIVE on every call and stamps fetchedAt with the current time. The
     * purchase date is stored as text formatted in GMT, and lastUpdated is left unchanged.
     */
    public void applyResponse(GpbAccount.CreditSubscriptionResponseV1 response) {

        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        ean = response.getCurrentSubscriptionEan();
        type = response.getSubscriptionType();
        upgradeEligible = response.getIsUpgradeEligible();
        downgradeEligible = response.getIsDowngradeEligible();
        status = "ACTIVE";
        // The boxed long is read by the formatter as epoch milliseconds.
        purchaseDate = df.format(Long.valueOf(response.getSubscriptionPurchaseDate()));
        price = response.getSubscriptionPrice();
        availableCredit = response.getTotalAvailableCredit();
        renewDate = response.getRenewDate();
        fetchedAt = System.currentTimeMillis();
        expiryDays = response.getExpiryDays();
    }

    /**
     * Changes only these four fields and leaves the rest as they were.
     */
    public void updateStatus(String status, int credit, long date, long fetch) {

        this.status = status;
        this.availableCredit = credit;
        this.lastUpdated = date;
        this.fetchedAt = fetch;
    }

    public void setAvailableCredit(int availableCredit) {
        this.availableCredit = availableCredit;
    }

    /**
     * The same as updateStatus, but also sets expiryDays.
     */
    public void updateWithExpiry(String status, int credit, long date, long fetch, int expiry) {

        this.status = status;
        this.availableCredit = credit;
        this.lastUpdated = date;
        this.fetchedAt = fetch;
        this.expiryDays = expiry;
    }

    /**
     * Leaves type, both eligibility flags, purchaseDate, lastUpdated and expiryDays untouched.
     */
    public void updateFull(String ean, String status, float price, int credit, long renew,
            long fetch) {

        this.ean = ean;
        this.status = status;
        this.price = price;
        this.availableCredit = credit;
        this.renewDate = renew;
        this.fetchedAt = fetch;
    }

}
