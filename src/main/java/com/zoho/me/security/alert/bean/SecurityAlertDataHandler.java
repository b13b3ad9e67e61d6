/*
 * Same three-method contract as ECSecurityAlertDataHandler, except the common data it returns is
 * an AlertCommonData.
 */
package com.zoho.me.security.alert.bean;

import com.zoho.me.security.alert.common.AlertCommonData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface SecurityAlertDataHandler {
	
	public AlertCommonData getCommanData();
	public boolean allowUserToUpdate(HttpServletRequest req);
	public Properties getProxy();
}
