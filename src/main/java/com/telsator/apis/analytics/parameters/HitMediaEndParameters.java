/*
 * Describes the end of media playback in a story as a mutable bean of ten fields: issue, section
 * and story identity, story and page positions, title, the media url, an int offset and the
 * subscriber type. Its fields match those of HitMediaPlayParameters one for one, and the two
 * differ only in class and in the prefix their toString prints. The constructor fills every field,
 * setters replace them, and no value is range- or null-checked.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the hitMediaEnd event.
 *
 */
public class HitMediaEndParameters implements EventParameters {
    private String issueId;
    private String issueName;
    private String section;
    private String storyId;
    private int storyIndex;
    private String title;
    private int pageIndex;
    private String url;
    /**
     * offset is an int taken as given; no unit is applied and nothing ties it to the media, so
     * negative values pass.
     */
    private int offset;
    private String subscriberType;

    /**
     * offset comes after url and before subscriberType. storyIndex, pageIndex and offset are the
     * only ints, so swapping two of them still compiles.
     */
    public HitMediaEndParameters(final String issueId, final String issueName, final String section,
                                 final String storyId, final int storyIndex, final String title,
                                 final int pageIndex, final String url, final int offset,
                                 final String subscriberType) {
        this.issueId = issueId;
        this.issueName = issueName;
        this.section = section;
        this.storyId = storyId;
        this.storyIndex = storyIndex;
        this.title = title;
        this.pageIndex = pageIndex;
        this.url = url;
        this.offset = offset;
        this.subscriberType = subscriberType;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public int getOffset() {
        return offset;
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

    public String getUrl() {
        return url;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public void setOffset(int offset) {
        this.offset = offset;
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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Output starts with "HitMediaEndParameters", which is what tells it apart from a play
        // event's text with the same values. An offset of 30 prints as " - offset: 30".
        return "HitMediaEndParameters " +
                "issueId: " + issueId +
                " - issueName: " + issueName +
                " - section: " + section +
                " - storyId: " + storyId +
                " - storyIndex: " + storyIndex +
                " - title: " + title +
                " - pageIndex: " + pageIndex +
                " - url: " + url +
                " - offset: " + offset +
                " - subscriberType: " + subscriberType;
    }
}
