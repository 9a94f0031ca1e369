package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the AppExit event: the event carries none.
 */
public class AppExitParameters implements EventParameters {
}
