package com.zoho.me.security.alert.common;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

// Answers the proxy's authentication request with the proxy user and password of the data handler
public class ProxyAuthenticator extends Authenticator {
	private String user;
	private String password;

	public ProxyAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
