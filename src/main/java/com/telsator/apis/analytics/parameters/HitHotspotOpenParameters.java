/*
 * Holds the values of one hotspot open event in the reader: the issue, section and story, the
 * story and page positions, the title, the hotspot's id and name, whether it opened by itself, and
 * the subscriber type. It is a mutable bean with eleven fields, all set by the constructor and
 * each replaceable by a setter. It is handed to analytics modules as the EventParameters argument
 * of fireEvent. No field is validated, and equality is Object identity since equals is not
 * overridden.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the hitHotspotOpen event.
 *
 */
public class HitHotspotOpenParameters implements EventParameters {

    private String issueId;
    private String issueName;
    private String section;
    private String storyId;
    private int storyIndex;
    /**
     * pageIndex is an int with no range check, kept apart from storyIndex; both accept zero or
     * negatives as given.
     */
    private String title;
    private int pageIndex;
    private String hotspotId;
    private String hotspotName;
    /**
     * autoOpen is the only boolean and is read through isAutoOpen rather than a get method.
     */
    private boolean autoOpen;
    private String subscriberType;

    /**
     * This constructor takes eleven positional parameters, eight of them Strings. hotspotId and
     * hotspotName sit between pageIndex and autoOpen, and any two Strings swapped still compile.
     */
    public HitHotspotOpenParameters(final String issueId, final String issueName, final String section,
                                    final String storyId, final int storyIndex, final String title,
                                    final int pageIndex, final String hotspotId, final String hotspotName,
                                    final boolean autoOpen, final String subscriberType) {
        this.issueId = issueId;
        this.issueName = issueName;
        this.section = section;
        this.storyId = storyId;
        this.storyIndex = storyIndex;
        this.title = title;
        this.pageIndex = pageIndex;
        this.hotspotId = hotspotId;
        this.hotspotName = hotspotName;
        this.autoOpen = autoOpen;
        this.subscriberType = subscriberType;
    }

    public String getHotspotId() {
        return hotspotId;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getSection() {
        return section;
    }

    public String getStoryId() {
        return storyId;
    }

    public int getStoryIndex() {
        return storyIndex;
    }

    public String getSubscriberType() {
        return subscriberType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setHotspotId(String hotspotId) {
        this.hotspotId = hotspotId;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setStoryIndex(int storyIndex) {
        this.storyIndex = storyIndex;
    }

    public void setSubscriberType(String subscriberType) {
        this.subscriberType = subscriberType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Fields print in constructor order, each after a " - " separator except the first. A null
        // hotspotName, for example, appears as "hotspotName: null".
        return "HitHotspotOpenParameters " +
                "issueId: " + issueId +
                " - issueName: " + issueName +
                " - section: " + section +
                " - storyId: " + storyId +
                " - storyIndex: " + storyIndex +
                " - title: " + title +
                " - pageIndex: " + pageIndex +
                " - hotspotId: " + hotspotId +
                " - hotspotName: " + hotspotName +
                " - autoOpen: " + autoOpen +
                " - subscriberType: " + subscriberType;
    }
}
