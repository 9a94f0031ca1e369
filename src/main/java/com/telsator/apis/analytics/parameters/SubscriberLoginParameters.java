/*
 * Holds the two values of a subscriber login event, an explicit-login flag and a subscriber type,
 * as a mutable object typed as EventParameters with a getter and setter for each.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

@SuppressWarnings( "unused" )
public class SubscriberLoginParameters implements EventParameters
{
	/**
	 * The class attaches no rule to this flag beyond storing it; false is also the default for a
	 * boolean field.
	 */
	private boolean explicitLogin;
	private String subscriberType;

	public SubscriberLoginParameters( boolean explicitLogin, String subscriberType )
	{
		this.explicitLogin = explicitLogin;
		this.subscriberType = subscriberType;
	}

	public String getSubscriberType()
	{
		return subscriberType;
	}

	public boolean isExplicitLogin()
	{
		return explicitLogin;
	}

	public void setExplicitLogin( boolean explicitLogin )
	{
		this.explicitLogin = explicitLogin;
	}

	public void setSubscriberType( String subscriberType )
	{
		this.subscriberType = subscriberType;
	}

	/**
	 * For example, (true, null) renders as "SubscriberLoginParameters explicitLogin: true -
	 * subscriberType: null".
	 */
	public String toString()
	{
		return "SubscriberLoginParameters " + "explicitLogin: " + explicitLogin + " - " + "subscriberType: " + subscriberType;
	}
}
