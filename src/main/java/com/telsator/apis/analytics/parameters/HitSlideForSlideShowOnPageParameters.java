/*
 * Records one slide change inside a slideshow on a page, as a mutable object typed as
 * EventParameters. It holds issue, story and page identification plus the slide position and a
 * fullscreen flag. The constructor sets all ten fields at once, each field has its own getter and
 * setter, and toString prints every field in constructor order.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Silences "unused" warnings for every member of the class at once, rather than field by field.
 */
@SuppressWarnings( "unused" )
public class HitSlideForSlideShowOnPageParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	private String section;
	private String storyId;
	/**
	 * storyIndex, pageIndex and slideIndex are plain ints with no bounds check, so negative or
	 * out-of-range positions are stored unchanged.
	 */
	private int storyIndex;
	private String title;
	private int pageIndex;
	private int slideIndex;
	private boolean fullscreen;
	private String subscriberType;

	/**
	 * The parameters are positional and several neighbouring ones are Strings, so swapping section
	 * and storyId, or title and subscriberType, still compiles and silently stores the wrong
	 * values.
	 */
	public HitSlideForSlideShowOnPageParameters( String issueId, String issueName, String section, String storyId, int storyIndex, String title, int pageIndex, int slideIndex, boolean fullscreen, String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.section = section;
		this.storyId = storyId;
		this.storyIndex = storyIndex;
		this.title = title;
		this.pageIndex = pageIndex;
		this.slideIndex = slideIndex;
		this.fullscreen = fullscreen;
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

	public int getSlideIndex()
	{
		return slideIndex;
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
	 * Uses the "is" prefix for the boolean field, matching the JavaBeans getter convention, while
	 * the other getters use "get".
	 */
	public boolean isFullscreen()
	{
		return fullscreen;
	}

	public void setFullscreen( boolean fullscreen )
	{
		this.fullscreen = fullscreen;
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

	public void setSlideIndex( int slideIndex )
	{
		this.slideIndex = slideIndex;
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
	 * Ints and the boolean are rendered by string concatenation. For example, pageIndex 3,
	 * slideIndex 0 and fullscreen true produce "pageIndex: 3 - slideIndex: 0 - fullscreen: true",
	 * and a null title prints "title: null".
	 */
	public String toString()
	{
		return "HitSlideForSlideShowOnPageParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "section: " + section + " - " + "storyId: " + storyId
				+ " - " + "storyIndex: " + storyIndex + " - " + "title: " + title + " - " + "pageIndex: " + pageIndex + " - " + "slideIndex: " + slideIndex + " - " + "fullscreen: "
				+ fullscreen + " - " + "subscriberType: " + subscriberType;
	}
}
