/*
 * Builds a query string for the remote notification endpoint, fetches it with a GET and parses the
 * reply as a JSON object. Both public methods URL-encode their text inputs and add a view
 * parameter. They then hand the string to getData, which prefixes the application URL and passes
 * along the configured proxy.
 */
package com.zoho.me.security.alert.common;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

	/**
	 * The product name must be non-null because URLEncoder rejects null; a null type falls back to
	 * the All_notifications view.
	 */
	public JSONObject getAllNotification(String productName,Constants.Notificaitons notificationType) throws JSONException, IOException{
		StringBuffer qParams= new StringBuffer();
		qParams.append("Product=").append(URLEncoder.encode(productName,"UTF-8"));
		qParams.append("&").append("view=").append((notificationType==null) ? Constants.Notificaitons.All_notifications.name(): notificationType.name());
		return new JSONObject(getData(qParams));
	}

	/**
	 * The filter field and value are sent as Filter_by_field and Filter_by_value and must also be
	 * non-null.
	 */
	public JSONObject getNotification(String productName,String filterByField,String filterByFieldValue,Constants.Notificaitons notificationType) throws JSONException, IOException{
		StringBuffer qParams= new StringBuffer();
		qParams.append("Product=").append(URLEncoder.encode(productName,"UTF-8"));
		qParams.append("&").append("Filter_by_field").append("=").append(URLEncoder.encode(filterByField,"UTF-8"));
		qParams.append("&").append("Filter_by_value").append("=").append(URLEncoder.encode(filterByFieldValue,"UTF-8"));
		qParams.append("&").append("view=").append((notificationType==null) ? Constants.Notificaitons.All_notifications.name(): notificationType.name());
		return new JSONObject(getData(qParams));
	}

	/**
	 * The reply's toString form must be JSON object text, since both callers parse it directly.
	 */
	private String getData(StringBuffer queryParams) throws IOException{
        String url=Constants.getAppUrl()+"/notification?"+queryParams.toString();
        String resp=new Connector().secureConnect(url, null, "GET", null,Util.getProxy()).toString();
		return resp;
	}
}
