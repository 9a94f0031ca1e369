/*
 * Holds the three values of one app launch event as a mutable bean. The constructor fills every
 * field, and the setters let a caller change any of them later, with no checks on the values.
 * Being an EventParameters, an instance can be passed to fireEvent of an analytics module.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the appLaunch event.
 *
 */
public class AppLaunchParameters implements EventParameters {

    private boolean firstLaunch;
    private boolean upgrade;
    private String subscriberType;

    public AppLaunchParameters(final boolean firstLaunch, final boolean upgrade, final String subscriberType) {
        this.firstLaunch = firstLaunch;
        this.upgrade = upgrade;
        this.subscriberType = subscriberType;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public String toString() {
        // A null subscriberType prints as "null". For example, (true, false, "paid") gives
        // "AppLaunchParameters firstLaunch: true - isUpgrade: false - subscriberType: paid".
        return "AppLaunchParameters " +
                "firstLaunch: " + firstLaunch +
                " - isUpgrade: " + upgrade +
                " - subscriberType: " + subscriberType;
    }
}
