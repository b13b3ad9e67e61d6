/*
 * Holds shared constants and helpers for the alert code: the config property keys, product filter
 * keys, notification kinds, the choice between test and live service base URLs, and a builder for
 * error JSON. The URL and test-mode checks read the Config singleton on every call, so they
 * reflect whatever properties it holds at that moment.
 */
package com.zoho.me.security.alert.common;

import org.json.JSONObject;

public class Constants {
	private static final String TESTURL = "https://alerts-dev.example";
	private static final String LIVEURL = "https://alerts.example";

	/**
	 * Config - properties keys
	 */
	public static final String[] DEFAULTKEYS = { "development.mode", "init_time", "email_verification_max_period",
			"data_collection_interval_days", "update_required", "data_handler", "notification_handler" };

	/**
	 * Product key "Name" it is used for product validation
	 */
	public static final String PRODUCTKEY = "Name";
	public static final String FILTERBYNAME = "Filter_by_field";
	public static final String FILTERBYVALUE = "Filter_by_value";
	
	
	public enum Notificaitons {
		Html_notification,
		Json_notification,
		All_notifications;
	}

	/**
	 * A non-null "secalt.url" system property wins outright. Otherwise the test URL is returned
	 * when the "development.mode" property is "true" in any letter case or Config reports dev
	 * mode, and the live URL in all other cases.
	 */
	public static String getAppUrl() {
		if (System.getProperty("secalt.url") != null) { return System.getProperty("secalt.url"); }
		String env = Config.getInstance().getConfig().getProperty("development.mode", "false");
		if (env.equalsIgnoreCase("true") || Config.getInstance().isDevMode()) {
			return TESTURL;
		}
		return LIVEURL;
	}

	/**
	 * Unlike getAppUrl, this compares case-sensitively and ignores both Config's dev-mode flag and
	 * the system property, so "TRUE" gives false here but selects the test URL there.
	 */
	public static boolean isTestENV() {
		return Config.getInstance().getConfig().getProperty("development.mode", "false").equals("true");
	}

	/**
	 * Builds for example {"msg":"error","reason":reason,"error_code":code}.
	 */
	public static JSONObject getErrorMessage(String reason, int code) {
		JSONObject error = new JSONObject();
		error.put("msg", "error");
		error.put("reason", reason);
		error.put("error_code", code);
		return error;
	}
}
