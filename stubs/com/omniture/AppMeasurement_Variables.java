package com.omniture;

/**
 * Stand-in for the Omniture (Adobe) AppMeasurement SDK's variables, which no package registry
 * serves: the fields that a hit carries. Only the fields that the app sets are here.
 */
public class AppMeasurement_Variables {
    public String account;
    public String trackingServer;
    public String trackingServerSecure;
    public String dc;
    public String charSet;
    public String visitorID;
    public String pageName;
    public String pageURL;
    public String channel;
    public String events;
    public String products;
    public String purchaseID;
    public String currencyCode;
    public String linkURL;
    public String linkType;
    public String linkName;
    public String prop3;
    public String prop6;
    public String prop7;
    public String prop8;
    public String prop9;
    public String prop10;
    public String prop11;
    public String prop12;
    public String prop14;
    public String prop16;
    public String prop17;
    public String prop18;
    public String prop19;
    public String prop20;
    public String prop22;
    public String prop24;
    public String prop26;
    public String eVar3;
    public String eVar6;
    public String eVar11;
    public String eVar12;
    public String eVar13;
    public String eVar20;
    public String eVar21;
    public String eVar22;
    public String eVar23;
    public String eVar24;
    public String eVar26;
    public String eVar28;
    public String eVar30;
    public String eVar31;
    public String eVar32;
    public boolean ssl;
    public boolean debugTracking;
    public boolean trackOffline;
    public int offlineLimit;
    public int offlineThrottleDelay;
    public long timestamp;
}
