package com.localytics.androidx;

/**
 * Stand-in for the Localytics SDK's push campaign (no package registry serves the SDK).
 */
public class PushCampaign {
}
