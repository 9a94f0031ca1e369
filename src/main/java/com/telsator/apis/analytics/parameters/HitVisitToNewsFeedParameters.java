/*
 * Carries the subscriber type sent with a HitVisitToNewsFeed analytics event; it is set once at
 * construction and is read-only.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the HitVisitToNewsFeed event.
 */
public class HitVisitToNewsFeedParameters implements EventParameters {

    private final String subscriberType;

    public HitVisitToNewsFeedParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
