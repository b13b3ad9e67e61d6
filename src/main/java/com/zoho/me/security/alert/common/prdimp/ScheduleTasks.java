/*
 * Runs two scheduled jobs. The status job builds a status-check URL from installation settings and
 * sends a GET through the proxy from Util.getECProxy(). It stores the JSON reply in Config, then
 * stops the email-verification schedule when removeSchedule allows it. The notification job
 * creates the handler class named in configuration, fetches notifications for it and passes them
 * to its pushNotificationData. Exceptions in both jobs are printed and never rethrown.
 */
package com.zoho.me.security.alert.common.prdimp;

import com.zoho.me.security.alert.bean.PullNotificationHandler;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.Connector;
import com.zoho.me.security.alert.common.Constants;
import com.zoho.me.security.alert.common.Notification;
import com.zoho.me.security.alert.common.Util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ScheduleTasks {

	private static final Logger LOGGER = Logger.getLogger(ScheduleTasks.class.getName());

	public void fetchEmailVerificationStatus() {
		try {
			LOGGER.info("Schedule started --- > ");
			Config config = Config.getInstance();
			Connector connect = new Connector();
			StringBuilder urlBuff = new StringBuilder();
            urlBuff.append(Constants.getAppUrl());
            urlBuff.append("/v2/statuscheck?ins=");
            urlBuff.append(config.getInstallationID());
            urlBuff.append("&country=");
            // Only the country is URL-encoded; the installation ID and DC are appended as they
            // are, and the dc parameter is left out when it is null.
            urlBuff.append(URLEncoder.encode(config.getCountry(), "UTF-8"));
            if (config.getDC() != null) {
                urlBuff.append("&dc=").append(config.getDC());
            }

			String resp = connect.secureConnect(urlBuff.toString(), null, "GET", null, Util.getECProxy()).trim();
			JSONObject statusJson = new JSONObject(resp);
			// The reply is stored before the removal check, so Config holds the latest status even
			// when the schedule keeps running.
			config.updateStatusJson(statusJson);
			boolean b = removeSchedule(statusJson, config);
			if (b) {
				Config.getInstance().getEmailVerfierStatusClass().stopEmailVerificationSchedule();
				LOGGER.info("Schedule removed --- > ");			 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false at the first entry whose Status is neither "Opt-in" nor "Opt-out" while fewer
	 * than getMaxInterval() days have passed since modifiedTime(). For example, with a limit of 7
	 * days, a "Pending" entry modified 3 days ago gives false, but the same entry modified 8 days
	 * ago gives true. An empty object gives true.
	 */
	private boolean removeSchedule(JSONObject statusJson, Config config) {
		Iterator<String> keys = statusJson.keys();
		while (keys.hasNext()) {
			JSONObject meta = statusJson.getJSONObject(keys.next());
			String status = meta.getString("Status").trim();
			if (status.equals("Opt-in") || status.equals("Opt-out")) {

			} else {
				if (dateDiff(config) < config.getMaxInterval()) {
					return false;
				}
			}
		}
		return true;
	}

	private long dateDiff(Config config) {
		// The conversion truncates to whole days, so 47 elapsed hours count as 1.
		return TimeUnit.DAYS.convert(System.currentTimeMillis() - config.modifiedTime(), TimeUnit.MILLISECONDS);
	}

     public void invokeNotificationHandler() {
     	try {
			LOGGER.info("Notification Schedule started --- > ");
			PullNotificationHandler pnh = null;
			try{
				Properties secProp = Config.getInstance().getConfig();
				// The handler is created by reflection with its no-argument constructor; a missing
				// property or an unloadable class is caught just below.
				pnh = (PullNotificationHandler)Class.forName(secProp.getProperty("notification_handler")).newInstance();
				Notification notify = new Notification();
				JSONObject notificationObj = null; 
				// A non-null filter field selects the filtered fetch; otherwise every notification
				// for the product and type is fetched.
				if(pnh.getFilterByField() != null){
					notificationObj = notify.getNotification(pnh.getProductName(),pnh.getFilterByField(),pnh.getFilterByFieldValue(),pnh.getNotificationType());
				}
				else{
					notificationObj = notify.getAllNotification(pnh.getProductName(),pnh.getNotificationType());
				}
				pnh.pushNotificationData(notificationObj);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
     }

}
