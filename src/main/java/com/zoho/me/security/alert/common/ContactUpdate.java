/*
 * Servlet that routes POST requests by servlet path to three contact operations: updating the
 * alert contact details, unsubscribing an email, and making an email primary. Each handler
 * delegates to a new SecurityAlertContact and writes its response string straight to the body. The
 * contact update also builds its data from a handler class named in Config, which decides whether
 * the caller may update.
 */
package com.zoho.me.security.alert.common;

import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ContactUpdate extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String CONTACT = "/cntupt";
	private static final String UNSUB = "/unsub";
	private static final String PRIMARY = "/makeprimary";

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getServletPath();
		// Paths other than the three constants fall through to default and produce an empty
		// response body.
		switch (path) {
			case CONTACT:
				contactUpdate(request, response);
				break;
			case UNSUB:
				unsubscribe(request, response);
				break;
			case PRIMARY:
				try {
					makePrimary(request, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

		}
	}

	public void makePrimary(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing "email" parameter makes trim throw a NullPointerException, which doPost
		// catches and prints.
		String newPrimary = request.getParameter("email").trim();
		SecurityAlertContact sec = new SecurityAlertContact();
		String resp = sec.changePrimaryEmail(newPrimary);
		response.getWriter().write(resp);
	}

	public void unsubscribe(HttpServletRequest request, HttpServletResponse response) throws IOException {
		SecurityAlertContact sec = new SecurityAlertContact();
		// Both "email" and "type" are required. If either is missing, a NullPointerException
		// propagates out of doPost.
		String resp = sec.unSubscribe(request.getParameter("email").trim(), request.getParameter("type").trim());
		response.getWriter().write(resp);
	}

	/**
	 * Servlet method to serve contact update request. The method is called when new security alert owner has been added
	 * or existing contact details are updated
	 * 
	 * @param HttpServletRequest  request
	 * @param HttpServletResponse response
	 * @throws IOException
	 */
	public void contactUpdate(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Starts as "error", so an exception, a refused update or a failed handler lookup all
		// still return that word.
		String msg = "error";
		try {
			SecurityAlertDataHandler sadh = null;
			try {
				// If loading fails, the exception is printed and sadh stays null. The next line
				// then throws a NullPointerException, which the outer block catches.
				sadh = (SecurityAlertDataHandler) Class.forName(Config.getInstance().getDataHandler()).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (sadh.allowUserToUpdate(request)) {
				AlertCommonData acd = sadh.getCommanData();
				// Primary_contact_email, Country and Organization_name are required, and any
				// missing one aborts via NullPointerException with msg left as "error". Telephone
				// becomes empty when absent, while an absent State or cc keeps the handler's
				// existing value.
				acd.setPrimaryContact(request.getParameter("Primary_contact_email").trim());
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

				if (request.getParameter("cc") != null) {
					acd.setCcs(request.getParameter("cc"));
				}

				SecurityAlertContact scu = new SecurityAlertContact();
				scu.init(false);
				JSONObject res = scu.uploadContactInfo(acd);
				// Only the "msg" field of the upload result is returned to the client.
				msg = res.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		response.getWriter().write(msg);
	}
}
