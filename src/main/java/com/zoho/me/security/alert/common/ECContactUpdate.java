/*
 * Servlet variant for the EC contact model that routes POST requests by servlet path to a contact
 * update or an unsubscribe. The update loads the data handler class named in Config and lets it
 * decide whether the request may update. It then fills the handler's AlertCommonECData from
 * request parameters, uploads it through ECSecurityAlertContact, and returns only the result's
 * msg. Request parameters are decoded as UTF-8.
 */
package com.zoho.me.security.alert.common;

import com.zoho.me.security.alert.bean.ECSecurityAlertDataHandler;
import com.zoho.me.security.alert.common.ec.AlertCommonECData;
import com.zoho.me.security.alert.common.ec.ECSecurityAlertContact;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ECContactUpdate extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String UNSUB = "/ecunsub";
	public static final String ECCONTACT = "/eccntupt";

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Must come before any getParameter call, because the encoding only affects parameters not
		// yet read.
		request.setCharacterEncoding("UTF-8");
		String path = request.getServletPath();
		switch (path) {
		case ECCONTACT:
			contactUpdate(request, response);
			break;
		case UNSUB:
			unsubscribe(request, response);
			break;
		default:
			break;

		}
	}

	public void unsubscribe(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ECSecurityAlertContact sec = new ECSecurityAlertContact();
		// Parameters are passed untrimmed and possibly null, unlike in ContactUpdate. The JSON
		// result is written as text.
		JSONObject resp = sec.unSubscribe(request.getParameter("email"), request.getParameter("type"));
		response.getWriter().write(resp.toString());
	}

	/**
	 * Servlet method to serve contact update request. The method is called when new
	 * security alert owner has been added or existing contact details are updated
	 * 
	 * @param HttpServletRequest  request
	 * @param HttpServletResponse response
	 * @throws IOException
	 */
	public void contactUpdate(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Stays "error" in three cases: the handler cannot be loaded (sadh stays null and the
		// resulting NullPointerException is caught below), the handler refuses, or a required
		// parameter is missing.
		String msg = "error";
		try {
			ECSecurityAlertDataHandler sadh = null;
			try {
				sadh = (ECSecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (sadh.allowUserToUpdate(request)) {
				AlertCommonECData acd = sadh.getCommanData();
				// The contacts parameter is stored as-is, untrimmed and possibly null. Country and
				// Organization_name must be present, or trim throws.
				acd.setContacts(request.getParameter("contacts"));
				// Telephone becomes empty when absent, while a missing State keeps the handler's
				// existing value.
				if (request.getParameter("Telephone_number") != null) {
					acd.setTelephone(request.getParameter("Telephone_number").trim());
				} else {
					acd.setTelephone("");
				}
				acd.setCountry(request.getParameter("Country").trim());
				acd.setOrgName(request.getParameter("Organization_name").trim());
				if (request.getParameter("State") != null) {
					acd.setState(request.getParameter("State").trim());
				}

				ECSecurityAlertContact scu = new ECSecurityAlertContact();
				scu.init(false);
				JSONObject res = scu.uploadContactInfo(acd);
				msg = res.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		response.getWriter().write(msg);
	}
}
