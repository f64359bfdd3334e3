/*
 * Deep-copies a SOAP message by writing it to bytes and parsing those bytes back. The SOAP 1.1 or
 * SOAP 1.2 message factory does the parsing, and the two named helpers simply fix the protocol
 * string.
 */
package com.lanbelor.soap.util;

import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SoapMessageCopy {
	
	public SoapMessageCopy(){}

	
	public SOAPMessage copySoap11Message(SOAPMessage message) throws SOAPException, IOException{
		return copySoap(message, "SOAP 1.1 Protocol");
	}
	
	public SOAPMessage copySoap12Message(SOAPMessage message) throws SOAPException, IOException{
		return copySoap(message, "SOAP 1.2 Protocol");
	}
	
	/**
	 * Any protocol string other than exactly "SOAP 1.1 Protocol" is parsed as SOAP 1.2. The copy
	 * is built from the original's MIME headers, so the serialized bytes must match the content
	 * type those headers declare.
	 */
	public SOAPMessage copySoap(SOAPMessage message, String protocol) throws SOAPException, IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// writeTo serializes the whole message, attachments included.
		message.writeTo(out);
		
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		
		SOAPMessage message_copy = null;
		if(protocol.equals("SOAP 1.1 Protocol"))
			message_copy = new SOAPMessageFactory1_1Impl().createMessage(message.getMimeHeaders(), in);
		else
			message_copy = new SOAPMessageFactory1_2Impl().createMessage(message.getMimeHeaders(), in);
		
		in.close();
		out.close();
		
		return message_copy;
	}
	
}
