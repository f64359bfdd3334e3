/*
 * Sends one SOAP message per call as an HTTP POST and turns the reply body back into a SOAP
 * message. Timeouts set beforehand apply to each new connection. The request's MIME headers are
 * copied, then the optional Authorization and session cookie headers replace any copied value. The
 * last connection and, for HTTPS, the server certificates are kept in fields, so close and
 * getConnectedServerCerts refer to the most recent call, and calls on one instance share this
 * state.
 */
package com.lanbelor.soap.io;

import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

/**
 * Posts a SOAP message over HTTP or HTTPS and reads the answer back as a SOAP message.
 */
public class HttpSOAPConnection {

	private static final Logger sysLog = Logger.getLogger(HttpSOAPConnection.class);

	private String service = null;
	/**
	 * Zero, the default, means HttpURLConnection waits without a time limit.
	 */
	private int connectTimeout = 0;
	private int readTimeout = 0;
	private HttpURLConnection connection = null;
	private Certificate[] serverCerts = null;

	/**
	 * The service name only appears in the log lines.
	 */
	public HttpSOAPConnection(String service) {
		this.service = service;
	}

	public void setConnectionTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Returns null when the server accepted the request (202) or answered with an empty body.
	 */
	public SOAPMessage call(SOAPMessage request, URL endpoint, String session, String authorization) throws SOAPException {
		try {
			// Saving first brings the message's MIME headers, such as Content-Type, up to date
			// before they are copied to the connection.
			if (request.saveRequired()) {
				request.saveChanges();
			}
			sysLog.debug(service + " POST " + endpoint);
			connection = (HttpURLConnection) endpoint.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			Iterator<MimeHeader> it = request.getMimeHeaders().getAllHeaders();
			while (it.hasNext()) {
				MimeHeader header = it.next();
				// addRequestProperty keeps repeated header names. The Authorization and Cookie
				// lines below use setRequestProperty, which replaces any copied value.
				connection.addRequestProperty(header.getName(), header.getValue());
			}
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			if (session != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
			}
			OutputStream out = connection.getOutputStream();
			request.writeTo(out);
			out.close();

			// Reading the status sends the request and waits for the reply, bounded by the read
			// timeout.
			int status = connection.getResponseCode();
			sysLog.debug(service + " HTTP " + status + " from " + endpoint);
			if (connection instanceof HttpsURLConnection) {
				serverCerts = ((HttpsURLConnection) connection).getServerCertificates();
			}
			if (status == HttpURLConnection.HTTP_ACCEPTED) {
				return null;
			}
			// A 500 is still read because a SOAP fault comes with that status; any code other than
			// 200, 202 and 500 becomes a SOAPException.
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new SOAPException("HTTP " + status + " " + connection.getResponseMessage() + " from " + endpoint);
			}
			// For a 500 the body is on the error stream, which may be null; that case is treated
			// as an empty body.
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			byte[] body = in == null ? new byte[0] : in.readAllBytes();
			if (body.length == 0) {
				return null;
			}
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						headers.addHeader(field.getKey(), value);
					}
				}
			}
			// Only the first Content-Type value is checked. For example, application/soap+xml;
			// charset=utf-8 selects the SOAP 1.2 factory, while text/xml or a missing header falls
			// back to 1.1.
			String[] content_type = headers.getHeader("Content-Type");
			MessageFactory factory = (content_type != null && content_type[0].toLowerCase().contains("soap+xml"))
					? new SOAPMessageFactory1_2Impl() : new SOAPMessageFactory1_1Impl();
			return factory.createMessage(headers, new ByteArrayInputStream(body));
		} catch (IOException e) {
			throw new SOAPException(service + ": " + endpoint + " failed", e);
		}
	}

	/**
	 * The server's certificates of an https call, kept after close; null for http.
	 */
	public Certificate[] getConnectedServerCerts() {
		return serverCerts;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
