/*
 * Sends one HTTP or HTTPS request with optional headers, body and proxy, and returns the response
 * body as text. secureConnect hands "http:" URLs to nonSecureConnect. Both paths then set the
 * method and headers, write the payload and read a rate-limit header. They pause a minute when the
 * server signals throttling, record the status, and either return the body or keep the error body.
 * Status and error message live in the instance, so getResponseCode and getErrorMsg are read after
 * a connect call on the same object.
 */
package com.zoho.me.security.alert.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("unused")
public class Connector {
	private static Logger logger = Logger.getLogger(Connector.class.getName());
	/**
	 * Stays -1 until a request completes, then holds the status of the most recent response.
	 */
	private int status = -1;
	/**
	 * Assigned only when a response status is 300 or above; a later successful call leaves the
	 * previous value in place.
	 */
	private String errorMsg = null;

	protected String getErrorMsg() {
		return errorMsg;
	}

	protected int getResponseCode() {
		return status;
	}

	/**
	 * Runs the same steps as secureConnect, but without a proxy; returns the body for statuses
	 * below 300 and null otherwise.
	 */
	protected String nonSecureConnect(String reqUrl, Properties headers, String method, Object payLoad)
			throws IOException {
		URL url = new URL(reqUrl);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod(method);
		urlConn.setAllowUserInteraction(false);
		urlConn.setDoOutput(true);

		if (headers != null) {
			for (String headerName : headers.stringPropertyNames()) {
				urlConn.setRequestProperty(headerName, headers.getProperty(headerName));
			}
		}

		if (payLoad != null) {
			// The writer uses the platform default charset, and flushing pushes its buffered
			// characters to the connection before the response is requested.
			OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
			try {
				wr.write(payLoad.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wr.flush();		
			}
		}
		// Asking for the header fields sends the request and reads the response headers.
		Map<String, List<String>> resHeader = urlConn.getHeaderFields();
		// Defaults to 100 so that a response without either header never triggers the pause.
		int remainingCalls = 100;
		if (resHeader != null
				&& (resHeader.get("X-Rate-Limit-Remaining") != null || resHeader.get("X-RATELIMIT-REMAINING") != null)) {
			// The first spelling wins when both are present; a non-numeric value makes parseInt
			// throw NumberFormatException out of this method.
			if (resHeader.get("X-Rate-Limit-Remaining") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-Rate-Limit-Remaining").get(0));
			} else if (resHeader.get("X-RATELIMIT-REMAINING") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-RATELIMIT-REMAINING").get(0));
			}
		}

		// response code 429 or 403, or only a few calls remaining: sleep for a min
		// before making the next hit.
		if (urlConn.getResponseCode() == 429 || urlConn.getResponseCode() == 403 || remainingCalls <= 5) {
			try {
				// 60 * 1000 ms is one minute; the pause delays this call's return, so the caller's
				// next request starts later.
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		status = urlConn.getResponseCode();

		if (urlConn.getResponseCode() < 300) {
			// readFromStream ends every line with "\n", so a body of "a\r\nb" comes back as
			// "a\nb\n".
			return readFromStream(urlConn.getInputStream()).toString();
		} else {
			// The null default keeps errorMsg null when the connection offers no error stream.
			errorMsg = Objects.toString(readFromStream(urlConn.getErrorStream()), null);
			logger.info(urlConn.getResponseCode() + " -- Error while making request -- " + errorMsg);
		}
		return null;
	}

	/**
	 * Make HTTPS connection to send and receive data from server. If payLoad have value, it
	 * will be added to the request as body
	 * 
	 * @param String reqUrl
	 * @param Properties headers
	 * @param String method
	 * @param Object payload
	 * @param Properties proxyDetails
	 * @return String
	 * @throws IOException
	 */
	
	public String secureConnect(String reqUrl, Properties headers, String method, Object payLoad,
			Properties proxyDetails) throws IOException {
		// The prefix check is case-sensitive, and for these URLs proxyDetails is ignored; every
		// other URL is cast to HttpsURLConnection.
		if (reqUrl.startsWith("http:")) {
			return nonSecureConnect(reqUrl, headers, method, payLoad);
		}
		URL url = new URL(reqUrl);
		HttpsURLConnection urlConn = null;

		// The proxy is used only when isValidProxy accepts both host and port.
		if (isValidProxy(proxyDetails)) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDetails.getProperty("host"),
					Integer.parseInt(proxyDetails.getProperty("port"))));
			// Credentials are joined as "username:password" and Base64-encoded for the Basic
			// scheme.
			String pwd = proxyDetails.getProperty("username") + ":" + proxyDetails.getProperty("password");
			String encodedUserPwd = Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8));
			urlConn = (HttpsURLConnection) url.openConnection(proxy);
			urlConn.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
			// Authenticator.setDefault replaces the JVM-wide default, so it affects every later
			// connection in the process, not just this one.
			Authenticator.setDefault(
					new ProxyAuthenticator(proxyDetails.getProperty("username"),
							proxyDetails.getProperty("password")));
		} else {
			urlConn = (HttpsURLConnection) url.openConnection();
		}
		urlConn.setRequestMethod(method);
		urlConn.setAllowUserInteraction(false);
		urlConn.setDoOutput(true);

		if (headers != null) {
			for (String headerName : headers.stringPropertyNames()) {
				urlConn.setRequestProperty(headerName, headers.getProperty(headerName));
			}
		}

		if (payLoad != null) {
			OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
			try {
				wr.write(payLoad.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wr.flush();
			}
		}
		Map<String, List<String>> resHeader = urlConn.getHeaderFields();
		int remainingCalls = 100;
		if (resHeader != null
				&& (resHeader.get("X-Rate-Limit-Remaining") != null || resHeader.get("X-RATELIMIT-REMAINING") != null)) {
			if (resHeader.get("X-Rate-Limit-Remaining") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-Rate-Limit-Remaining").get(0));
			} else if (resHeader.get("X-RATELIMIT-REMAINING") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-RATELIMIT-REMAINING").get(0));
			}
		}

		// response code 429 or 403, or only a few calls remaining: sleep for a min
		// before making the next hit.
		if (urlConn.getResponseCode() == 429 || urlConn.getResponseCode() == 403 || remainingCalls <= 5) {
			try {
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		status = urlConn.getResponseCode();

		if (urlConn.getResponseCode() < 300) {
			return readFromStream(urlConn.getInputStream()).toString();
		} else {
			errorMsg = Objects.toString(readFromStream(urlConn.getErrorStream()), null);
			logger.info(urlConn.getResponseCode() + " -- Error while making request -- " + errorMsg);
		}
		return null;
	}

	/**
	 * read the data from inputStream and convert it to string format
	 * 
	 * @param InputStream ins
	 * @return StringBuffer data
	 */
	public static StringBuffer readFromStream(InputStream ins) {
		// Returns null when ins is null; an empty stream yields an empty buffer.
		BufferedReader in = null;
		StringBuffer sb = null;
		try {
			if (ins != null) {
				sb = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(ins));
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failure while closing is ignored, so the text already read is still returned.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// issue only at closing :-)
			}
		}
		return sb;
	}

	/**
	 * Rejects null properties and a missing, "" or " " host; for the port, "8080" passes, while
	 * "-1", "abc" or a missing port return false.
	 */
	private static boolean isValidProxy(Properties proxyProp) {
		try {
			if (proxyProp == null) {
				return false;
			}
			if (proxyProp.getProperty("host") == null || proxyProp.get("host").equals("")
					|| proxyProp.get("host").equals(" ")) {
				return false;
			}
			// The port must be a non-negative number.
			if (Integer.parseInt(proxyProp.getProperty("port")) >= 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
