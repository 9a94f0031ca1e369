package com.telsator.apis.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * This interface defines a generic Module that allows sending events to 3rd party
 * analytics modules.
 *
 */
public interface AnalyticsModuleInterface {

    /**
     * Initialize module.
     *
     * @param arguments Contains custom arguments/settings. This is module specific. Consult your module documentation
     *                  for details.
     * @param activity  The host activity.
     * @param issueName The application name.
     * @param manager   AnalyticsManagerInterface instance.
     * @return true if initialization was successful and the Module is ready to be used. False if initialization failed,
     * the Module can't or shouldn't be used.
     */
    boolean initialize(Map<String, String> arguments, Activity activity,
                       String issueName, AnalyticsManagerInterface manager);

    /**
     * Fires a new event.
     * @param name name of the event.
     * @param params EventParameters instance. This has to be an instance of the EventParameter
     *               type related to the name.
     */
    void fireEvent(String name, EventParameters params);
}
