/*
 * Builds messages with SoapMessageCreator and checks what ends up in the MIME headers, the SOAP
 * header and the body. The tests cover addressing, security and transaction headers, attachments
 * referenced by XOP includes or written inline, and the plain SOAP 1.1 form for other protocol
 * names. One test parses a sent transaction header back with the example service, so writer and
 * reader are checked together.
 */
package com.lanbelor.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.soap.example.EchoService;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.parameter.SoapTransactionAdditionalData;
import com.lanbelor.soap.parameter.SoapTransactionParameter;
import com.lanbelor.soap.parameter.SoapTransactionPatientData;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.activation.DataHandler;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoapMessageCreatorTest {

	private static final String WSA = "http://www.w3.org/2005/08/addressing";

	/**
	 * Shared fixture with every transaction field set, two cross-referenced identifiers and one
	 * additional entry, so the round-trip test can check each value.
	 */
	private static SoapTransactionParameter transaction() throws Exception {
		SoapTransactionParameter transaction = new SoapTransactionParameter("tx-1", "archive", "alice", "u-7", "doctor", "Clinic", "o-3");
		transaction.setPatientData(new SoapTransactionPatientData("p-9", Arrays.asList("id-1", "id-2"), "source-1"));
		Element ward = Messages.xml("<ward>north</ward>").getDocumentElement();
		transaction.setAdditionalData(Collections.singletonList(new SoapTransactionAdditionalData(ward)));
		return transaction;
	}

	@Test
	public void soap12WithAddressingSecurityTransactionAndMimeReference() throws Exception {
		Element token = Messages.xml("<t:Token xmlns:t=\"urn:token\">secret</t:Token>").getDocumentElement();
		SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint("http://localhost/soap/echo?wsdl", "SOAP 1.2 Protocol", token);
		SoapParameter parameter = new SoapParameter(endpoint, "urn:echo", "http://localhost/reply", transaction());
		// Both attachments name the same element and wrapper with the flag false, and differ only
		// in content and content id.
		SoapAttachment first = new SoapAttachment(new DataHandler("payload", "text/plain"), "text/plain", "part-1", "urn:echo", "document", false, "documents");
		SoapAttachment second = new SoapAttachment(new DataHandler("second", "text/plain"), "text/plain", "part-2", "urn:echo", "document", false, "documents");

		SOAPMessage message = new SoapMessageCreator().createSoapAttachment(parameter, Messages.xml("<e:echo xmlns:e=\"urn:echo\"><e:documents/></e:echo>"),
				new SoapAttachment[] { first, second });

		String content_type = message.getMimeHeaders().getHeader("Content-Type")[0];
		String root_id = message.getSOAPPart().getMimeHeader("Content-Id")[0];
		assertTrue(content_type, content_type.startsWith("multipart/related"));
		// The root part must get its own content id, distinct from the attachments' ids.
		assertNotEquals("<part-1>", root_id);
		// The multipart Content-Type must end with a start parameter naming the root part,
		// followed by the action parameter.
		assertTrue(content_type, content_type.endsWith("; start=\"" + root_id + "\"; action=\"urn:echo\""));
		// The To header must be the endpoint address with its query string removed.
		assertEquals("http://localhost/soap/echo", message.getSOAPHeader().getElementsByTagNameNS(WSA, "To").item(0).getTextContent());
		assertTrue(message.getSOAPHeader().getElementsByTagNameNS(WSA, "MessageID").item(0).getTextContent().startsWith("uuid:"));
		assertEquals("http://localhost/reply", message.getSOAPHeader().getElementsByTagNameNS(WSA, "ReplyTo").item(0).getTextContent());
		Element security = (Element) message.getSOAPHeader().getElementsByTagNameNS(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security").item(0);
		// mustUnderstand is read in the SOAP 1.2 envelope namespace, and the security header must
		// hold the token element's text.
		assertEquals("1", security.getAttributeNS("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand"));
		assertEquals("secret", security.getTextContent());
		NodeList includes = message.getSOAPBody().getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
		// Includes appear in attachment order, each referring to its part as cid: plus the content
		// id.
		assertEquals("cid:part-1", ((Element) includes.item(0)).getAttribute("href"));
		assertEquals("cid:part-2", ((Element) includes.item(1)).getAttribute("href"));
		// The include's grandparent is the wrapper, so each include sits in a created element
		// inside documents.
		assertEquals("documents", includes.item(1).getParentNode().getParentNode().getLocalName());
		assertEquals(2, message.countAttachments());
		// Writing the message must put the attachment content into the output.
		assertTrue(Messages.text(message).contains("payload"));
	}

	@Test
	public void soap11WithInlineXop() throws Exception {
		// Uses a null token and an endpoint that is not an http address; the test then expects no
		// To header.
		SoapParameter parameter = new SoapParameter(new SoapSecurityEndpoint("urn:local", "SOAP 1.1 Protocol", (Element) null), "urn:echo");
		// With the flag true the content goes inline, so no attachment part is counted.
		SoapAttachment attachment = new SoapAttachment(new DataHandler("payload", "text/plain"), "text/plain", "part-2", "urn:echo", "document", true);

		SOAPMessage message = new SoapMessageCreator().createSoapAttachment(parameter, Messages.echoBody("hello"), new SoapAttachment[] { attachment });

		assertEquals("urn:echo", message.getMimeHeaders().getHeader("SOAPAction")[0]);
		assertEquals(0, message.countAttachments());
		assertEquals(0, message.getSOAPHeader().getElementsByTagNameNS(WSA, "To").getLength());
		// The document element must hold a fixed encoded text in place of an include.
		assertEquals("cGF5bG9hZA==", message.getSOAPBody().getElementsByTagNameNS("urn:echo", "document").item(0).getTextContent());
	}

	@Test
	public void otherProtocolGivesBareSoap11() throws Exception {
		SOAPMessage message = Messages.echo("http://localhost/x", "HTTP", "urn:echo", "hello");

		// Other protocol names give an empty quoted SOAPAction, a SOAP 1.1 envelope and no
		// addressing Action header.
		assertEquals("\"\"", message.getMimeHeaders().getHeader("SOAPAction")[0]);
		assertEquals(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, message.getSOAPPart().getEnvelope().getNamespaceURI());
		assertEquals(0, message.getSOAPHeader().getElementsByTagNameNS(WSA, "Action").getLength());
	}

	@Test
	public void transactionHeaderIsReadBackByTheServer() throws Exception {
		SoapParameter parameter = new SoapParameter(new SoapSecurityEndpoint("urn:local", "SOAP 1.2 Protocol", (Element) null), "urn:echo", transaction());
		SOAPMessage sent = new SoapMessageCreator().createSoap(parameter, Messages.echoBody("hello"));
		// Parsing the written bytes with the sent MIME headers mirrors what a server receives, so
		// the header is read from a real parse rather than from the built DOM.
		SOAPMessage received = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(sent.getMimeHeaders(),
				new ByteArrayInputStream(Messages.text(sent).getBytes("UTF-8")));

		SoapTransactionParameter read = new EchoService().parseSoapTransactionParameter(received);

		assertEquals("tx-1", read.getTransactionID());
		assertEquals("archive", read.getDestination());
		assertEquals("alice", read.getUser());
		assertEquals("u-7", read.getUserID());
		assertEquals("doctor", read.getUserType());
		assertEquals("Clinic", read.getOrganisation());
		assertEquals("o-3", read.getOrganisationID());
		assertEquals("p-9", read.getPatientData().getID());
		assertEquals(Arrays.asList("id-1", "id-2"), read.getPatientData().getCrossReferencedIdentifiers());
		assertEquals("source-1", read.getPatientData().getIdentifierSource());
		assertEquals("north", read.getAdditionalData("ward").getValue());
		assertNotNull(new EchoService().getRequestMessageID(received));
		// A message without a transaction header must parse to null.
		assertNull(new EchoService().parseSoapTransactionParameter(Messages.echo("urn:local", "SOAP 1.2 Protocol", "urn:echo", "x")));

		// Whitespace text between the elements must not disturb the lookup of the additional
		// entry.
		Element pretty = Messages.xml("<t:transaction xmlns:t=\"spirit:soap:transaction:1.0\" id=\"tx-2\">\n <t:additional>\n  <t:ward>south</t:ward>\n </t:additional>\n</t:transaction>").getDocumentElement();
		assertEquals("south", new SoapTransactionParameter(pretty).getAdditionalData("ward").getValue());
	}

}
