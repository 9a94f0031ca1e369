/*
 * Records one hit on an issue download: its identity, currency code, price, purchase id,
 * subscriber flag and subscriber type. These sit in a mutable bean that analytics modules receive
 * through fireEvent. The constructor sets all seven fields, setters replace them one at a time,
 * and no value is checked.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the hitDownloadIssue event.
 *
 */
public class HitDownloadIssueParameters implements EventParameters {

    private String issueId;
    private String issueName;
    private String currencyCode;
    /**
     * Stored as a float exactly as passed; the class applies no rounding and no check against
     * currencyCode.
     */
    private float price;
    private String purchaseId;
    /**
     * Both isSubscriber and subscriberType are kept, and nothing ties one to the other, so a
     * caller can set them to values that disagree.
     */
    private boolean isSubscriber;
    private String subscriberType;

    public HitDownloadIssueParameters(final String issueId, final String issueName, final String currencyCode,
                                      final float price, final String purchaseId, final boolean isSubscriber,
                                      final String subscriberType) {
        this.issueId = issueId;
        this.issueName = issueName;
        this.currencyCode = currencyCode;
        this.price = price;
        this.purchaseId = purchaseId;
        this.isSubscriber = isSubscriber;
        this.subscriberType = subscriberType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public float getPrice() {
        return price;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public boolean isSubscriber() {
        return isSubscriber;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * Because the parameter is named subscriber, the field isSubscriber is not shadowed and needs
     * no this prefix.
     */
    public void setSubscriber(boolean subscriber) {
        isSubscriber = subscriber;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    @Override
    public String toString() {
        // The price is rendered by Float.toString, so 2.5f prints as "2.5" and 0f as "0.0".
        return "HitDownloadIssueParameters " +
                "issueId: " + issueId +
                " - issueName: " + issueName +
                " - currencyCode: " + currencyCode +
                " - price: " + price +
                " - purchaseId: " + purchaseId +
                " - isSubscriber: " + isSubscriber +
                " - subscriberType: " + subscriberType;
    }
}
