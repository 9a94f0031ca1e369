package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the SubscriberLogout event: the event carries none.
 */
public class SubscriberLogoutParameters implements EventParameters {
}
