/*
 * Describes one bookmark hit in the reader as a mutable bean: the issue, section and story it was
 * in, the story and page positions, the title and the subscriber type. The single constructor sets
 * every field, and each can be replaced through its setter. Nothing is validated, and no equals or
 * hashCode is defined, so two instances with the same values still compare unequal. Analytics
 * modules get it through fireEvent as an EventParameters.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Parameters of the hitBookmarkPage event.
 *
 */
public class HitBookmarkPageParameters implements EventParameters {
    private String issueId;
    private String issueName;
    private String section;
    private String storyId;
    /**
     * Story and page positions are plain ints with no range check, so negative values pass through
     * unchanged.
     */
    private int storyIndex;
    private String title;
    private int pageIndex;
    private String subscriberType;

    /**
     * Parameters come in the order issueId, issueName, section, storyId, storyIndex, title,
     * pageIndex, subscriberType; swapping two of the Strings or the two ints still compiles.
     */
    public HitBookmarkPageParameters(final String issueId, final String issueName, final String section,
                                     final String storyId, final int storyIndex, final String title,
                                     final int pageIndex, final String subscriberType) {
        this.issueId = issueId;
        this.issueName = issueName;
        this.section = section;
        this.storyId = storyId;
        this.storyIndex = storyIndex;
        this.title = title;
        this.pageIndex = pageIndex;
        this.subscriberType = subscriberType;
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
        // Ints print as decimal numbers and null Strings as "null". For example, storyIndex 2 and
        // pageIndex 5 give " - storyIndex: 2" and " - pageIndex: 5" in the text.
        return "HitBookmarkPageParameters " +
                "issueId: " + issueId +
                " - issueName: " + issueName +
                " - section: " + section +
                " - storyId: " + storyId +
                " - storyIndex: " + storyIndex +
                " - title: " + title +
                " - pageIndex: " + pageIndex +
                " - subscriberType: " + subscriberType;
    }
}
