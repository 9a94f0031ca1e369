/*
 * Carries the subscriber type sent with a HitVisitToStoreLandingPage analytics event; the value is
 * set once in the constructor and never changes.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the HitVisitToStoreLandingPage event.
 */
public class HitVisitToStoreLandingPageParameters implements EventParameters {

    private final String subscriberType;

    public HitVisitToStoreLandingPageParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
