/*
 * Carries the subscriber type sent with a HitVisitToLibrary analytics event; it is set once at
 * construction and is read-only.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the HitVisitToLibrary event.
 */
public class HitVisitToLibraryParameters implements EventParameters {

    private final String subscriberType;

    public HitVisitToLibraryParameters(final String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }
}
