/*
 * Test helpers that parse XML text into namespace-aware DOM documents, wrap text in an echo
 * element, build a SOAP request from an endpoint, a protocol name and an action via
 * SoapMessageCreator, and write a message out as a UTF-8 string.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Test helper: XML documents and simple messages built with the library's SoapMessageCreator.
 */
public class Messages {

	public static Document xml(String text) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	public static Document echoBody(String text) throws Exception {
		// The text is inserted unescaped, so any markup characters in it become part of the XML.
		return xml("<e:echo xmlns:e=\"urn:echo\">" + text + "</e:echo>");
	}

	public static SOAPMessage echo(String endpoint, String protocol, String action, String text) throws Exception {
		return new SoapMessageCreator().createSoap(new SoapParameter(new SoapEndpoint(endpoint, protocol), action), echoBody(text));
	}

	public static String text(SOAPMessage message) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return out.toString("UTF-8");
	}

}
