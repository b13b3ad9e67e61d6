/*
 * Contract for a notification handler: it accepts JSON data and reports its product name, a filter
 * field and value, and a notification type.
 */
package com.zoho.me.security.alert.bean;

import com.zoho.me.security.alert.common.Constants;

import org.json.JSONObject;

public interface PullNotificationHandler {
	
	public void pushNotificationData(JSONObject uData);
	public String getProductName();
	public String getFilterByField();
	public String getFilterByFieldValue();
	public Constants.Notificaitons getNotificationType();

}
