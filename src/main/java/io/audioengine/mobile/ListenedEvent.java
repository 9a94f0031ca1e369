/*
 * Base record for one listened span, holding positions, start and end seconds, and identifiers
 * that stamp fills in later.
 */
package io.audioengine.mobile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

abstract class ListenedEvent {

    // Local key
    transient Integer id;

    public String uuid;

    public String sessionId;

    // UTC creation time, set by stamp().
    public String timestamp;

    public Integer startPosition;

    public Integer endPosition;

    public Long startTime;

    public Long endTime;

    public ListenedEvent() {
        // Default constructor.
    }

    /**
     * startTime and endTime begin equal, so a fresh event spans zero seconds until its end time is
     * moved.
     */
    ListenedEvent(int startPosition, int endPosition, long second) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startTime = second;
        this.endTime = second;
    }

    void stamp(String uuid, String sessionId) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the pattern has no zone suffix or milliseconds.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = dateFormat.format(new Date());
        this.sessionId = sessionId;
        this.uuid = uuid;
    }

}
