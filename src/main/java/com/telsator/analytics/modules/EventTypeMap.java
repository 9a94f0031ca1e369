/*
 * Maps each AnalyticsEventType's event name to its constant, filling itself from all constants
 * when it is constructed.
 */
package com.telsator.analytics.modules;

import java.util.HashMap;

/**
* Maps event names to their AnalyticsEventType.
*/
final class EventTypeMap extends HashMap<String, AnalyticsEventType> {
	
	EventTypeMap(int size) {
		super(size);
		for (AnalyticsEventType eventType : AnalyticsEventType.values()) {
			put(eventType.eventName, eventType);
		}				
	}	
}
