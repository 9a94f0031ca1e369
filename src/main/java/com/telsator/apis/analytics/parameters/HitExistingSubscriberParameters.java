/*
 * Carries the subscriber type sent with a HitExistingSubscriber analytics event; the value is set
 * once in the constructor and never changes.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the HitExistingSubscriber event.
 */
public class HitExistingSubscriberParameters implements EventParameters {

    private final String subscriberType;

    public HitExistingSubscriberParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
