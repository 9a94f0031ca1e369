/*
 * Captures a visit to a URL from a story page, as a mutable object typed as EventParameters. It
 * holds the page's position in the issue, the visited url and a target String, with three public
 * constants offered as target values. The constructor fills every field, getters and setters work
 * per field, and toString builds one line listing them in order.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

public class HitVisitToURLParameters implements EventParameters
{
	/**
	 * These constants name the three target values offered by the class, but neither the
	 * constructor nor setTarget checks the argument against them, so any String is accepted.
	 */
	public static final String TARGET_BROWSER = "browser";
	public static final String TARGET_EMBEDDED = "embedded";
	public static final String TARGET_POPUP = "popup";

	/**
	 * The annotation is placed on each private field separately, so the public constants and the
	 * methods stay outside its scope.
	 */
	@SuppressWarnings("unused")
	private String issueId;
	@SuppressWarnings("unused")
	private String issueName;
	@SuppressWarnings("unused")
	private String section;
	@SuppressWarnings("unused")
	private String storyId;
	@SuppressWarnings("unused")
	private int storyIndex;
	@SuppressWarnings("unused")
	private String title;
	@SuppressWarnings("unused")
	private int pageIndex;
	@SuppressWarnings("unused")
	private String url;
	@SuppressWarnings("unused")
	private String target;
	@SuppressWarnings("unused")
	private String subscriberType;

	/**
	 * The url is stored as given, without parsing or encoding, and a null url or target is
	 * accepted.
	 */
	public HitVisitToURLParameters( String issueId, String issueName, String section, String storyId, int storyIndex, String title,
									int pageIndex, String url, String target, String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.section = section;
		this.storyId = storyId;
		this.storyIndex = storyIndex;
		this.title = title;
		this.pageIndex = pageIndex;
		this.url = url;
		this.target = target;
		this.subscriberType = subscriberType;
	}

	public String getIssueId()
	{
		return issueId;
	}

	public String getIssueName()
	{
		return issueName;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public String getSection()
	{
		return section;
	}

	public String getStoryId()
	{
		return storyId;
	}

	public int getStoryIndex()
	{
		return storyIndex;
	}

	public String getSubscriberType()
	{
		return subscriberType;
	}

	public String getTarget()
	{
		return target;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public void setIssueId( String issueId )
	{
		this.issueId = issueId;
	}

	public void setIssueName( String issueName )
	{
		this.issueName = issueName;
	}

	public void setPageIndex( int pageIndex )
	{
		this.pageIndex = pageIndex;
	}

	public void setSection( String section )
	{
		this.section = section;
	}

	public void setStoryId( String storyId )
	{
		this.storyId = storyId;
	}

	public void setStoryIndex( int storyIndex )
	{
		this.storyIndex = storyIndex;
	}

	public void setSubscriberType( String subscriberType )
	{
		this.subscriberType = subscriberType;
	}

	public void setTarget( String target )
	{
		this.target = target;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public void setUrl( String url )
	{
		this.url = url;
	}

	/**
	 * The fields are concatenated in declaration order. For example, target TARGET_POPUP and url
	 * null give "... - url: null - target: popup - subscriberType: ...".
	 */
	public String toString()
	{
		return "HitVisitToURLParameters " +
				"issueId: " + issueId + " - " +
				"issueName: " + issueName + " - " +
				"section: " + section + " - " +
				"storyId: " + storyId + " - " +
				"storyIndex: " + storyIndex + " - " +
				"title: " + title + " - " +
				"pageIndex: " + pageIndex + " - " +
				"url: " + url + " - " +
				"target: " + target + " - " +
				"subscriberType: " + subscriberType;
	}
}
