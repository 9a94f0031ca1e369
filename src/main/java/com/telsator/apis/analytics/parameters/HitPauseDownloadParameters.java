/*
 * Holds the values of one analytics event about pausing an issue download, as a mutable object
 * typed as EventParameters. The constructor fills all four fields, the getters and setters read or
 * overwrite them one at a time, and toString renders them in declaration order.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class HitPauseDownloadParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	/**
	 * The value is stored exactly as passed, with no range check, so both 0.5f and 50f are kept
	 * unchanged.
	 */
	private float percentage;
	private String subscriberType;

	public HitPauseDownloadParameters( String issueId, String issueName, float percentage, String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.percentage = percentage;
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

	public float getPercentage()
	{
		return percentage;
	}

	public String getSubscriberType()
	{
		return subscriberType;
	}

	public void setIssueId( String issueId )
	{
		this.issueId = issueId;
	}

	public void setIssueName( String issueName )
	{
		this.issueName = issueName;
	}

	public void setPercentage( float percentage )
	{
		this.percentage = percentage;
	}

	public void setSubscriberType( String subscriberType )
	{
		this.subscriberType = subscriberType;
	}

	/**
	 * Null strings print as "null". For example, ("7", null, 42.5f, "free") gives
	 * "HitPauseDownloadParameters issueId: 7 - issueName: null - percentage: 42.5 -
	 * subscriberType: free".
	 */
	public String toString()
	{
		return "HitPauseDownloadParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "percentage: " + percentage + " - " + "subscriberType: " + subscriberType;
	}
}
