package com.localytics.androidx;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Localytics analytics and push SDK, which no package registry serves. It sends
 * nothing outside the app: the session state, profile attributes and dimensions that the app
 * sets are kept in memory, and events are counted.
 */
public final class Localytics {

    public enum ProfileScope { APPLICATION, ORGANIZATION }

    private static final Map<String, Object> profileAttributes = new HashMap<>();
    private static final Map<Integer, String> customDimensions = new HashMap<>();
    private static String customerId;
    private static String pushRegistrationId;
    private static MessagingListenerV2Adapter messagingListener;
    private static boolean sessionOpen;
    private static int taggedEvents;

    private Localytics() {
    }

    /**
     * Does nothing here, whereas the Localytics SDK hooks the application's activity lifecycle to
     * open and close sessions itself.
     */
    public static void autoIntegrate(Application application) {
    }

    public static String getAppKey() {
        return "";
    }

    public static synchronized void openSession() {
        sessionOpen = true;
    }

    public static synchronized void closeSession() {
        sessionOpen = false;
    }

    /**
     * Sends nothing, unlike Localytics, which uploads the sessions and events it has stored.
     */
    public static void upload() {
    }

    public static synchronized void tagEvent(String eventName) {
        taggedEvents++;
    }

    /**
     * The attributes, and below also the customer value, are ignored and only the count rises,
     * unlike Localytics, which records them.
     */
    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
        tagEvent(eventName);
    }

    public static void tagScreen(String screen) {
    }

    public static synchronized void setProfileAttribute(String key, Object value) {
        profileAttributes.put(key, value);
    }

    public static void setProfileAttribute(String key, Object value, ProfileScope scope) {
        setProfileAttribute(key, value);
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static synchronized void setCustomerId(String id) {
        customerId = id;
    }

    public static synchronized void setPushRegistrationId(String id) {
        pushRegistrationId = id;
    }

    public static synchronized String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public static void registerPush() {
    }

    public static void handleTestMode(Intent intent) {
    }

    public static void setMessagingListener(MessagingListenerV2Adapter listener) {
        messagingListener = listener;
    }
}
