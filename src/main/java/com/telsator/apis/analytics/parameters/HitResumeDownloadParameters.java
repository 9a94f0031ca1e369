/*
 * Carries the same four values as the pause-download event for a resume-download event, in a
 * mutable object typed as EventParameters, with one getter and one setter per field.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class HitResumeDownloadParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	private float percentage;
	private String subscriberType;

	/**
	 * No argument is validated: null strings and any float, including negative ones, are stored as
	 * given.
	 */
	public HitResumeDownloadParameters( String issueId, String issueName, float percentage, String subscriberType )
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
	 * The float goes through Float.toString, so a whole number keeps its decimal. For example,
	 * 100f appears as "percentage: 100.0".
	 */
	public String toString()
	{
		return "HitResumeDownloadParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "percentage: " + percentage + " - " + "subscriberType: " + subscriberType;
	}
}
