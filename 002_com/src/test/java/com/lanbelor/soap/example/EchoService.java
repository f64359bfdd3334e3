/*
 * Subclasses SoapServer to supply configuration maps, WSDL location and handlers for plain HTTP,
 * synchronous SOAP and asynchronous SOAP. Synchronous SOAP 1.1 and 1.2 requests return the message
 * built by echo. The asynchronous variants build the same message with the reply_to address as
 * destination and post it there through SoapClient. The start method mounts an instance in
 * embedded Jetty at PATH, and main runs it until the server stops.
 */
package com.lanbelor.soap.example;

import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.SoapServer;
import com.lanbelor.soap.asynchrone.AsynchroneQueueHolder;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example SOAP service: answers urn:echo with the request body as urn:echoResponse, over SOAP 1.1
 * and 1.2, synchronously or to the request's ReplyTo address. A request carrying wsa:RelatesTo is
 * such a reply and goes to the asynchronous reply queues.
 */
public class EchoService extends SoapServer {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the EchoPort context path, as the servlet mapping and in the printed URL, so these
	 * three stay consistent.
	 */
	public static final String PATH = "/soap/echo";

	protected String getTargetNamespace() {
		return "urn:echo";
	}

	protected HashMap<String, String> getPortContextPathMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("EchoPort", PATH);
		return map;
	}

	/**
	 * echo looks up the incoming SOAP action here to get the reply action, so an action missing
	 * from this map leaves the reply action null; urn:echoResponse maps to itself.
	 */
	protected HashMap<String, String> getRequestResponseActionMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("urn:echo", "urn:echoResponse");
		map.put("urn:echoResponse", "urn:echoResponse");
		return map;
	}

	protected String getWsdlPath() {
		return "wsdl/";
	}

	protected String getWsdlName() {
		return "Echo.wsdl";
	}

	/**
	 * Names the same info parameter that httpRequest prints.
	 */
	protected String[] getWsdlHttpRequestExcludeParameter() {
		return new String[] { "info" };
	}

	protected void httpRequest(HttpServletRequest http_request, HttpServletResponse http_response) throws IOException {
		// getParameter returns null when info is absent, so the page then reads "info null".
		http_response.getOutputStream().write(("Echo service, info " + http_request.getParameter("info")).getBytes());
	}

	protected SOAPMessage soap11Request(SOAPMessage request_message, HttpServletRequest http_request, String soap_action) throws IOException {
		// The caller's remote address becomes the destination endpoint of the echoed reply.
		return echo(request_message, http_request.getRemoteAddr(), "SOAP 1.1 Protocol", soap_action);
	}

	protected SOAPMessage soap12Request(SOAPMessage request_message, HttpServletRequest http_request, String soap_action) throws IOException {
		return echo(request_message, http_request.getRemoteAddr(), "SOAP 1.2 Protocol", soap_action);
	}

	/**
	 * reply_to serves both as the reply's destination endpoint and as the address SoapClient posts
	 * to.
	 */
	protected void soap11RequestAsynchrone(SOAPMessage request_message, HttpServletRequest http_request, String soap_action, String reply_to) {
		reply(request_message, reply_to, "SOAP 1.1 Protocol", soap_action);
	}

	protected void soap12RequestAsynchrone(SOAPMessage request_message, HttpServletRequest http_request, String soap_action, String reply_to) {
		reply(request_message, reply_to, "SOAP 1.2 Protocol", soap_action);
	}

	/**
	 * A reply to an earlier asynchronous request goes to the queues and gets no answer; any other
	 * request is answered with its own body.
	 */
	private SOAPMessage echo(SOAPMessage request_message, String destination, String protocol, String soap_action) throws IOException {
		try {
			// getSOAPHeader returns null when the message has no header, so that case is tested
			// before searching for the WS-Addressing RelatesTo element.
			if (request_message.getSOAPHeader() != null && request_message.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "RelatesTo").getLength() != 0) {
				AsynchroneQueueHolder.getInstance().putResponseToQueue(request_message);
				return null;
			}
			// The reply carries the mapped reply action and the request's MessageID.
			SoapParameter parameter = new SoapParameter(new SoapEndpoint(destination, protocol), getRequestResponseActionMap().get(soap_action),
					null, getRequestMessageID(request_message), null, null);
			// extractContentAsDocument detaches the body content from the request, so the
			// request's body is empty after this call.
			return getSoapMessageCreator().createSoap(parameter, request_message.getSOAPBody().extractContentAsDocument());
		} catch (SOAPException e) {
			// Wrapping the SOAPException keeps the IOException signature used by soap11Request and
			// soap12Request.
			throw new IOException(e);
		}
	}

	private void reply(SOAPMessage request_message, String reply_to, String protocol, String soap_action) {
		try {
			// Any failure while building or sending is printed and swallowed; the asynchronous
			// handler returns normally either way.
			new SoapClient().request(echo(request_message, reply_to, protocol, soap_action), reply_to);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the service in embedded Jetty on the port given as the first argument, 8080 by
	 * default.
	 */
	public static Server start(int port, EchoService service) throws Exception {
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Class.getResource returns null if /webapp is not on the classpath, and toExternalForm
		// then throws.
		context.setResourceBase(EchoService.class.getResource("/webapp").toExternalForm());
		context.addServlet(new ServletHolder(service), PATH);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric first argument makes Integer.parseInt throw NumberFormatException before
		// the server starts.
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new EchoService());
		System.out.println("Echo service at http://localhost:" + server.getURI().getPort() + PATH);
		// join blocks the main thread until the server stops.
		server.join();
	}

}
