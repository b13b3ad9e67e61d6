/*
 * Contract for a handler that supplies common alert data, decides per request whether a user may
 * update it, and provides proxy settings.
 */
package com.zoho.me.security.alert.bean;

import com.zoho.me.security.alert.common.ec.AlertCommonECData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface ECSecurityAlertDataHandler{
	public AlertCommonECData getCommanData();
	public boolean allowUserToUpdate(HttpServletRequest req);
	public Properties getProxy();
}
