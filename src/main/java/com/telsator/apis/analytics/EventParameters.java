package com.telsator.apis.analytics;

/**
 * Marker type of the parameters that go with an analytics event; each event name has its own
 * implementation (see the parameters package), and a module casts to the one its event expects.
 */
public interface EventParameters {
}
