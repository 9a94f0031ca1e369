package com.telsator.apis.analytics;

/** What an analytics module may ask of the manager that loaded it. */
public interface AnalyticsManagerInterface {

    /** The module stops receiving events (e.g. after the user opted out). */
    void unregisterModule(AnalyticsModuleInterface module);
}
