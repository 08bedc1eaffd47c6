package com.cyrotia.model;

import java.util.List;

/**
 * Reply of the notifications service: the new notifications.
 */
public class NotificationList {

	private List<Notification> notifications;

	public List<Notification> getNotifications() {
		return notifications;
	}
}
