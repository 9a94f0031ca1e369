/*
 * Holds the subscriber type sent with an AppActivate analytics event; it is fixed at construction
 * and read back through its getter.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the AppActivate event.
 */
public class AppActivateParameters implements EventParameters {

    private final String subscriberType;

    public AppActivateParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
