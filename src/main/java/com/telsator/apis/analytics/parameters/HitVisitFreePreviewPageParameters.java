/*
 * Holds the values for an event about visiting a free preview page of an issue, as a mutable
 * object typed as EventParameters with four String fields, each exposed by a getter and a setter.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class HitVisitFreePreviewPageParameters implements EventParameters
{
	private String issueId;
	private String issueName;
	/**
	 * purchaseId is kept as an opaque String, and null is accepted by both the constructor and the
	 * setter.
	 */
	private String purchaseId;
	private String subscriberType;

	public HitVisitFreePreviewPageParameters( String issueId, String issueName, String purchaseId, String subscriberType )
	{
		this.issueId = issueId;
		this.issueName = issueName;
		this.purchaseId = purchaseId;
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

	public String getPurchaseId()
	{
		return purchaseId;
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

	public void setPurchaseId( String purchaseId )
	{
		this.purchaseId = purchaseId;
	}

	public void setSubscriberType( String subscriberType )
	{
		this.subscriberType = subscriberType;
	}

	/**
	 * For example, ("12", "Spring", null, "trial") renders as "HitVisitFreePreviewPageParameters
	 * issueId: 12 - issueName: Spring - purchaseId: null - subscriberType: trial".
	 */
	public String toString()
	{
		return "HitVisitFreePreviewPageParameters " + "issueId: " + issueId + " - " + "issueName: " + issueName + " - " + "purchaseId: " + purchaseId + " - " + "subscriberType: "
				+ subscriberType;
	}
}
