/*
 * Describes one page visit for analytics: where the page sits in an issue, plus intent and
 * referrer strings, as a mutable object typed as EventParameters. The constructor takes all ten
 * values in field order, setters can replace any one afterwards, and toString lists every field in
 * that same order.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class HitVisitToPageParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	/**
	 * intent and referrer are free-form Strings; no set of allowed values is enforced here, and
	 * null is stored as is.
	 */
	private String intent;
	private String referrer;
	private String subscriberType;

	/**
	 * intent, referrer and subscriberType are adjacent String parameters, so passing them in the
	 * wrong order compiles without complaint.
	 */
	public HitVisitToPageParameters( String issueId, String issueName, String section, String storyId, int storyIndex, String title, int pageIndex, String intent, String referrer, String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.section = section;
		this.storyId = storyId;
		this.storyIndex = storyIndex;
		this.title = title;
		this.pageIndex = pageIndex;
		this.intent = intent;
		this.referrer = referrer;
		this.subscriberType = subscriberType;
	}

	public String getIntent()
	{
		return intent;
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

	public String getReferrer()
	{
		return referrer;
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

	public String getTitle()
	{
		return title;
	}

	/**
	 * Setters overwrite a single field without touching the others, so a reused instance keeps
	 * whatever values were not reset.
	 */
	public void setIntent( String intent )
	{
		this.intent = intent;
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

	public void setReferrer( String referrer )
	{
		this.referrer = referrer;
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

	public void setTitle( String title )
	{
		this.title = title;
	}

	/**
	 * For example, pageIndex 4 with intent "swipe" and a null referrer renders as "... -
	 * pageIndex: 4 - intent: swipe - referrer: null - subscriberType: ...".
	 */
	public String toString()
	{
		return "HitVisitToPageParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "section: " + section + " - " + "storyId: " + storyId + " - "
				+ "storyIndex: " + storyIndex + " - " + "title: " + title + " - " + "pageIndex: " + pageIndex + " - " + "intent: " + intent + " - " + "referrer: " + referrer + " - "
				+ "subscriberType: " + subscriberType;
	}
}
