/*
 * Tests three helpers. SoapMessageCopy must copy SOAP 1.1 and 1.2 messages to the same text with
 * separate nodes. SoapManipulation matches a response to its request by comparing RelatesTo with
 * MessageID, and throws SoapAddressingException when either is missing. SoapMessagePrinter must
 * write MIME headers, the attachment count and the envelope, plus a marker line for a null
 * message.
 */
package com.lanbelor.soap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.soap.Messages;
import com.lanbelor.soap.exception.SoapAddressingException;

import java.io.ByteArrayOutputStream;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

public class SoapUtilTest {

	@Test
	public void copyHasSameEnvelopeAndOwnNodes() throws Exception {
		SOAPMessage soap11 = Messages.echo("http://localhost/echo", "SOAP 1.1 Protocol", "urn:echo", "one");
		SOAPMessage soap12 = Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echo", "two");

		SOAPMessage copy11 = new SoapMessageCopy().copySoap11Message(soap11);
		SOAPMessage copy12 = new SoapMessageCopy().copySoap12Message(soap12);

		assertEquals(Messages.text(soap11), Messages.text(copy11));
		assertEquals(Messages.text(soap12), Messages.text(copy12));
		assertNotSame(soap12.getSOAPBody().getFirstChild(), copy12.getSOAPBody().getFirstChild());
		copy12.getSOAPBody().getFirstChild().setTextContent("changed");
		assertEquals("two", soap12.getSOAPBody().getTextContent());
	}

	@Test
	public void requestAndResponseMatchByRelatesTo() throws Exception {
		SOAPMessage request = Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echo", "x");
		SOAPMessage response = Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echoResponse", "x");
		SoapManipulation manipulation = new SoapManipulation();
		// A RelatesTo naming some other id makes the match return false rather than throw.
		response.getSOAPHeader().addChildElement("RelatesTo", "addressing").addTextNode("uuid:other");

		assertFalse(manipulation.matchRequestResponse(request, response));
		response.getSOAPHeader().getLastChild().setTextContent(manipulation.getMessageID(request));
		assertTrue(manipulation.matchRequestResponse(request, response));
		try {
			// Using the request as the response fails because the request has no RelatesTo, which
			// throws rather than returning false.
			manipulation.matchRequestResponse(request, request);
			fail();
		} catch (SoapAddressingException e) {
			assertEquals("RelatesTo is missing in SoapResponse", e.getMessage());
		}
		// This message gets its header removed, so the missing-MessageID case is tested both with
		// and without a header.
		SOAPMessage no_header = Messages.echo("urn:x", "HTTP", "urn:echo", "x");
		no_header.getSOAPHeader().detachNode();
		// The first message, built with the HTTP protocol argument, is expected to carry no
		// MessageID, so both messages must give the same exception.
		for (SOAPMessage message : new SOAPMessage[] { Messages.echo("urn:x", "HTTP", "urn:echo", "x"), no_header }) {
			try {
				manipulation.getMessageID(message);
				fail();
			} catch (SoapAddressingException e) {
				assertEquals("MessageID is missing in SoapRequest", e.getMessage());
			}
		}
		try {
			// A response with no header at all is reported as missing RelatesTo.
			manipulation.matchRequestResponse(request, no_header);
			fail();
		} catch (SoapAddressingException e) {
			assertEquals("RelatesTo is missing in SoapResponse", e.getMessage());
		}
	}

	@Test
	public void printerShowsHeadersAttachmentsAndEnvelope() throws Exception {
		SOAPMessage message = Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echo", "printed");
		// A single text/plain attachment, so the printout should report a count of 1.
		message.addAttachmentPart(message.createAttachmentPart(new DataHandler("payload", "text/plain")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		SoapMessagePrinter.getInstance().printMessage(message, "TEST", out);
		SoapMessagePrinter.getInstance().printMessage(null, "NONE", out);

		String printed = out.toString("UTF-8");
		// MIME headers are printed tab-indented; application/soap+xml is the SOAP 1.2 content
		// type.
		assertTrue(printed, printed.contains("\tContent-Type: application/soap+xml"));
		assertTrue(printed, printed.contains("Attachments: 1"));
		assertTrue(printed, printed.contains("printed</e:echo>"));
		assertTrue(printed, printed.endsWith("NONE SOAPMessage is null!"));
	}

}
