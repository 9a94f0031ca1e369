/*
 * Marks that a downloaded issue is ready for reading. It holds the issue id, issue name and
 * subscriber type as mutable strings for an analytics module's fireEvent. Each constructor
 * argument is stored unchecked, and each setter overwrites one field.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the hitDownloadReadyForReading event.
 *
 */
public class HitDownloadReadyForReadingParameters implements EventParameters {
    private String issueId;
    private String issueName;
    private String subscriberType;

    /**
     * All three parameters are Strings, so the order issueId, issueName, subscriberType is the
     * only guard against mixing them up.
     */
    public HitDownloadReadyForReadingParameters(final String issueId, final String issueName, final String subscriberType) {
        this.issueId = issueId;
        this.issueName = issueName;
        this.subscriberType = subscriberType;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    @Override
    public String toString() {
        // For ("7", "Spring", null) the text is "HitDownloadReadyForReadingParameters issueId: 7 -
        // issueName: Spring - subscriberType: null".
        return "HitDownloadReadyForReadingParameters " +
                "issueId: " + issueId +
                " - issueName: " + issueName +
                " - subscriberType: " + subscriberType;
    }
}
