/*
 * Starts the echo service, extended with one extra action, in an embedded Jetty server on a port
 * the system picks, and drives it end to end. It covers SOAP 1.1 and 1.2 round trips through
 * SoapClient, faults and the listener for unknown actions, an asynchronous reply to a queue, plain
 * HTTP pages and a failed connection. The service, server and URL are static and shared by all
 * tests, created once before the class and stopped after it; a test that changes the listener
 * resets it in finally.
 */
package com.lanbelor.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.soap.asynchrone.AsynchroneQueueHolder;
import com.lanbelor.soap.asynchrone.AsynchroneQueueItem;
import com.lanbelor.soap.asynchrone.AsynchroneRequestResponseQueue;
import com.lanbelor.soap.example.EchoService;
import com.lanbelor.soap.exception.SoapFaultException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.util.SoapManipulation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example service in Jetty on a free loopback port, called with SoapClient and plain HTTP.
 */
public class SoapClientServerTest {

	private static EchoService service;
	private static Server server;
	private static String url;

	/**
	 * The example service with one more action, urn:echoAll, whose handlers answer with a bare
	 * SAAJ message that has no Content-Type yet.
	 */
	private static class EchoAllService extends EchoService {
		private static final long serialVersionUID = 1L;

		/**
		 * Adds the extra request-to-response action pair to the base map, so the service accepts
		 * the action instead of answering with a fault.
		 */
		protected HashMap<String, String> getRequestResponseActionMap() {
			HashMap<String, String> map = super.getRequestResponseActionMap();
			map.put("urn:echoAll", "urn:echoAllResponse");
			return map;
		}

		protected SOAPMessage soap11Request(SOAPMessage request_message, HttpServletRequest http_request, String soap_action) throws IOException {
			// Only the extra action is answered here; every other action goes to the base handler
			// unchanged.
			return soap_action.equals("urn:echoAll") ? all(SOAPConstants.SOAP_1_1_PROTOCOL) : super.soap11Request(request_message, http_request, soap_action);
		}

		protected SOAPMessage soap12Request(SOAPMessage request_message, HttpServletRequest http_request, String soap_action) throws IOException {
			return soap_action.equals("urn:echoAll") ? all(SOAPConstants.SOAP_1_2_PROTOCOL) : super.soap12Request(request_message, http_request, soap_action);
		}

		private static SOAPMessage all(String protocol) throws IOException {
			try {
				SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
				message.getSOAPBody().addChildElement("all", "e", "urn:echo");
				return message;
			} catch (SOAPException e) {
				throw new IOException(e);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		service = new EchoAllService();
		// Port 0 lets the system pick a free port, which is read back from the server URI to build
		// the URL.
		server = EchoService.start(0, service);
		url = "http://localhost:" + server.getURI().getPort() + EchoService.PATH;
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String echoed(SOAPMessage response) throws SOAPException {
		// Takes the text of the first echo element and throws NullPointerException if the body has
		// none.
		return response.getSOAPBody().getElementsByTagNameNS("urn:echo", "echo").item(0).getTextContent();
	}

	private static String get(String query) throws Exception {
		try (InputStream in = new URL(url + query).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void soap12Echo() throws Exception {
		SoapClient client = new SoapClient("echo test");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		client.setLogOutputStream(log);
		SOAPMessage request = Messages.echo(url, "SOAP 1.2 Protocol", "urn:echo", "hello 1.2");

		SOAPMessage response = client.request(request, url);

		assertEquals("hello 1.2", echoed(response));
		// The response's addressing RelatesTo must carry the request's MessageID.
		assertEquals(new SoapManipulation().getMessageID(request),
				response.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "RelatesTo").item(0).getTextContent());
		assertTrue(client.getDuration() > 0);
		assertTrue(log.toString().contains("CLIENT REQUEST"));
		assertTrue(log.toString().contains("CLIENT RESPONSE"));
	}

	@Test
	public void soap11Echo() throws Exception {
		SOAPMessage response = new SoapClient().request(Messages.echo(url, "SOAP 1.1 Protocol", "urn:echo", "hello 1.1"), url);

		assertEquals("hello 1.1", echoed(response));
		assertEquals("urn:echoResponse", response.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).getTextContent());
	}

	@Test
	public void longerActionGetsItsOwnHandlerAndDefaultContentType() throws Exception {
		for (String protocol : new String[] { "SOAP 1.1 Protocol", "SOAP 1.2 Protocol" }) {
			SOAPMessage response = new SoapClient().request(Messages.echo(url, protocol, "urn:echoAll", "x"), url);

			// Each protocol must come back with exactly one all element, so the longer action
			// reached its own handler and the bare reply was still sent and parsed.
			assertEquals(protocol, 1, response.getSOAPBody().getElementsByTagNameNS("urn:echo", "all").getLength());
		}
	}

	@Test
	public void soap12ActionFromAddressingHeader() throws Exception {
		SOAPMessage request = Messages.echo(url, "SOAP 1.2 Protocol", "urn:echo", "by wsa:Action");
		// The SOAP 1.2 Content-Type has no action parameter, so the server has to take the action
		// from the addressing header.
		request.getMimeHeaders().setHeader("Content-Type", "application/soap+xml; charset=utf-8");

		assertEquals("by wsa:Action", echoed(new SoapClient().request(request, url)));
	}

	@Test
	public void unknownActionGivesFault() throws Exception {
		for (String protocol : new String[] { "SOAP 1.2 Protocol", "SOAP 1.1 Protocol" }) {
			try {
				new SoapClient().request(Messages.echo(url, protocol, "urn:unknown", "x"), url);
				fail(protocol);
			} catch (SoapFaultException e) {
				// Both protocols must give the same fault code, and the reason must name the
				// unsupported action.
				assertEquals("addressing:ActionNotSupported", e.getCode());
				assertTrue(e.getReason(), e.getReason().contains("urn:unknown"));
			}
		}
	}

	@Test
	public void soap11UnknownActionGoesToListener() throws Exception {
		// The listener's reply is built with the HTTP protocol name, which
		// otherProtocolGivesBareSoap11 shows gives a bare SOAP 1.1 message.
		service.listener = new SoapServerListener() {
			public void noSOAPActionFound(HttpServletRequest request, HttpServletResponse response) {
			}

			public SOAPMessage soapActionNotSupported(HttpServletRequest request, HttpServletResponse response) throws SOAPException {
				response.setContentType("text/xml");
				try {
					return Messages.echo(url, "HTTP", "", "from listener");
				} catch (Exception e) {
					throw new SOAPException(e);
				}
			}
		};
		try {
			assertEquals("from listener", echoed(new SoapClient().request(Messages.echo(url, "SOAP 1.1 Protocol", "urn:unknown", "x"), url)));
		} finally {
			// Reset so the shared service treats unknown actions normally in later tests.
			service.listener = null;
		}
	}

	@Test
	public void asynchronousReplyReleasesTheQueue() throws Exception {
		SoapParameter parameter = new SoapParameter(new SoapEndpoint(url, "SOAP 1.2 Protocol"), "urn:echo", url);
		SOAPMessage request = new SoapMessageCreator().createSoap(parameter, Messages.echoBody("later"));
		// The reply address is the service itself. The queue is registered with the shared holder
		// before the request goes out, so the later reply can be matched to it.
		AsynchroneRequestResponseQueue queue = new AsynchroneRequestResponseQueue(request, 20000);
		AsynchroneQueueItem item = queue.putRequest(request);
		AsynchroneQueueHolder.getInstance().add(queue);
		try {
			// The test expects no synchronous answer; the echo comes back later as a separate
			// message.
			assertNull(new SoapClient().request(request, url));

			long start = System.currentTimeMillis();
			queue.waitForResult();

			// Finishing within ten seconds shows the reply released the wait.
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertTrue(item.isItemFinished());
			assertEquals("later", echoed((SOAPMessage) item.getResult()));
		} finally {
			// Removed in finally so the shared holder does not keep this queue for other tests.
			AsynchroneQueueHolder.getInstance().remove(queue);
		}
	}

	@Test
	public void httpPages() throws Exception {
		assertTrue(get("").contains("EchoPort"));
		String wsdl = get("?wsdl");
		// The WSDL address must use the server's actual port and path, and the schema import must
		// point back at the service URL.
		assertTrue(wsdl, wsdl.matches("(?s).*<soap12:address location=\"http://[^\"]+:" + server.getURI().getPort() + EchoService.PATH + "\".*"));
		assertTrue(wsdl, wsdl.contains("schemaLocation=\"" + url + "?Echo.xsd\""));
		assertTrue(get("?Echo.xsd").contains("name=\"echo\""));
		// A schema name containing ../ must get the not-found message.
		assertTrue(get("?../x.xsd").contains("No XDS definition found!"));
		assertEquals("Echo service, info 1", get("?info=1"));
	}

	@Test
	public void nothingListeningGivesSoapException() throws Exception {
		try {
			// Port 1 on loopback normally has no listener, so the connection fails and the
			// exception message must name the endpoint.
			new SoapClient().request(Messages.echo(url, "SOAP 1.2 Protocol", "urn:echo", "x"), "http://localhost:1/soap");
			fail();
		} catch (SOAPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("localhost:1/soap"));
		}
	}

}
