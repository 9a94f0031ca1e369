/*
 * Carries the subscription kind, purchase id and subscriber type of one subscription purchase
 * event as plain mutable strings, which an analytics module receives through fireEvent. Values are
 * stored as given, so any of them may be null or empty.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the buySubscription event.
 *
 */
public class BuySubscriptionParameters implements EventParameters {

    private String subscriptionKind;
    private String purchaseId;
    private String subscriberType;

    /**
     * Argument order is kind, purchase id, subscriber type; all three are Strings, so swapped
     * arguments still compile without error.
     */
    public BuySubscriptionParameters(final String subscriptionKind, final String purchaseId, final String subscriberType) {
        this.subscriptionKind = subscriptionKind;
        this.purchaseId = purchaseId;
        this.subscriberType = subscriberType;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public String getSubscriptionKind() {
        return subscriptionKind;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public void setSubscriptionKind(String subscriptionKind) {
        this.subscriptionKind = subscriptionKind;
    }

    @Override
    public String toString() {
        // Null fields appear as the text "null" in the result.
        return "BuySubscriptionParameters " +
                "subscriptionKind: " + subscriptionKind +
                " - purchaseId: " + purchaseId +
                " - subscriberType: " + subscriberType;
    }
}
