package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' geofencing event (no package registry serves
 * play-services-location, and this host has no location service). It reads the event that an
 * intent carries in the extras below; an intent without them is an error event.
 */
public class GeofencingEvent {

    public static final String EXTRA_ERROR_CODE = "com.google.android.location.intent.extra.error_code";
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";

    private final int errorCode;
    private final int transition;
    private final List<String> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<String> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            int error = intent == null ? GeofenceStatusCodes.ERROR : intent.getIntExtra(EXTRA_ERROR_CODE, GeofenceStatusCodes.ERROR);
            return new GeofencingEvent(error, -1, new ArrayList<>());
        }
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
        return new GeofencingEvent(-1, intent.getIntExtra(EXTRA_TRANSITION, -1), ids == null ? new ArrayList<>() : ids);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<String> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
