/*
 * Carries the subscriber type sent with a HitVisitToCustomButton analytics event; the value is set
 * once in the constructor and never changes.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the HitVisitToCustomButton event.
 */
public class HitVisitToCustomButtonParameters implements EventParameters {

    private final String subscriberType;

    public HitVisitToCustomButtonParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
