/*
 * Bundles a session token, engine and system info, and the listened events copied into an array at
 * construction, as ListeningService's analytics upload body.
 */
package io.audioengine.mobile;

import java.util.ArrayList;

class AnalyticsRequest {
    String sessionToken;
    AudioEngineInfo audioEngineInfo;
    SystemInfo systemInfo;
    Object[] events;

    AnalyticsRequest(String sessionToken, AudioEngineInfo audioEngineInfo, SystemInfo systemInfo, ArrayList<ListenedEvent2> events) {
        this.sessionToken = sessionToken;
        this.audioEngineInfo = audioEngineInfo;
        this.systemInfo = systemInfo;
        this.events = events.toArray();
    }
}
