package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the AppDeactivate event: the event carries none.
 */
public class AppDeactivateParameters implements EventParameters {
}
