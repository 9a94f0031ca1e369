package com.lorvoro.app.inbox;

/**
 * Stand-in for a message of the push provider's in-app inbox (an outside push service that no
 * registry serves). The inbox screens only hold and count these; PushNotificationUtils's stand-in
 * inbox has none.
 */
public class UserAgentBase {
}
