/*
 * Holds the data for a visit to social sharing from a page, as a mutable object typed as
 * EventParameters. It combines the issue, story and page position with a boolean flag and a target
 * String. All fields are set together by the constructor, can be changed one by one through
 * setters, and are printed in declaration order by toString.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class HitVisitToSocialSharingParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	/**
	 * The class attaches no rule to this flag beyond storing it; toString prints it as "true" or
	 * "false".
	 */
	private boolean part;
	/**
	 * target is an unrestricted String, so any value, including null, is kept as passed.
	 */
	private String target;
	private String subscriberType;

	/**
	 * The ten parameters follow field order, with the boolean and target between pageIndex and
	 * subscriberType; target and subscriberType are both Strings, so swapping them compiles
	 * silently.
	 */
	public HitVisitToSocialSharingParameters( String issueId, String issueName, String section, String storyId, int storyIndex, String title, int pageIndex, boolean part, String target,
			String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.section = section;
		this.storyId = storyId;
		this.storyIndex = storyIndex;
		this.title = title;
		this.pageIndex = pageIndex;
		this.part = part;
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

	/**
	 * The boolean getter uses the "is" prefix, following the JavaBeans naming convention.
	 */
	public boolean isPart()
	{
		return part;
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

	public void setPart( boolean part )
	{
		this.part = part;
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

	/**
	 * For example, part false and target null end the string with "part: false - target: null -
	 * subscriberType: " followed by the subscriber type.
	 */
	public String toString()
	{
		return "HitVisitToSocialSharingParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "section: " + section + " - " + "storyId: " + storyId + " - "
				+ "storyIndex: " + storyIndex + " - " + "title: " + title + " - " + "pageIndex: " + pageIndex + " - " + "part: " + part + " - " + "target: " + target + " - "
				+ "subscriberType: " + subscriberType;
	}

}
