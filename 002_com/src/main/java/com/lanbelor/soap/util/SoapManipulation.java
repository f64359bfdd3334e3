/*
 * Checks whether a SOAP response answers a given request using WS-Addressing headers.
 * matchRequestResponse compares the request's MessageID with the response's RelatesTo.
 * getMessageID extracts the request value and is also usable on its own.
 */
package com.lanbelor.soap.util;

import com.lanbelor.soap.exception.SoapAddressingException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapManipulation {

	public boolean matchRequestResponse(SOAPMessage request, SOAPMessage response)
										throws SOAPException, SoapAddressingException{
		
		SOAPHeader request_header, response_header;
		request_header = request.getSOAPHeader();
		response_header = response.getSOAPHeader();
		
		try{
			// Both messages are printed to standard output first. Any printing failure is only
			// logged, so matching still proceeds.
			SoapMessagePrinter.getInstance().printMessage(request, "REQUEST");
			SoapMessagePrinter.getInstance().printMessage(response, "RESPONSE");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// A message without a SOAP header yields a null list here, which the checks below treat as
		// a missing element.
		NodeList nl1 = request_header == null ? null : request_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID");
		NodeList nl2 = response_header == null ? null : response_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "RelatesTo");
			
		// Each side throws SoapAddressingException when its SOAP header or header element is absent.
		if(nl1 == null || nl1.getLength() == 0)
			throw new SoapAddressingException("MessageID is missing in SoapRequest");
	
		if(nl2 == null || nl2.getLength() == 0)
			throw new SoapAddressingException("RelatesTo is missing in SoapResponse");
	
		// An empty MessageID throws as a missing one does; an empty RelatesTo matches nothing.
		String message_id = getMessageID(request);
		// Reads the text of the first RelatesTo only. Any later RelatesTo elements are ignored.
		String relates_to = nl2.item(0).getTextContent();
	
		// Exact, case-sensitive comparison with no trimming. For example, "uuid:1" and " uuid:1"
		// do not match.
		return message_id.equals(relates_to);
	}
	
	
	
	
	/**
	 * Reads only the first MessageID in the addressing namespace and returns its first child's
	 * node value. For example, <MessageID>uuid:1</MessageID> yields "uuid:1". A child that is an
	 * element has a null node value and throws as missing.
	 */
	public String getMessageID(SOAPMessage msg) throws SoapAddressingException, SOAPException{

		String errStr = "MessageID is missing in SoapRequest";
		
		SOAPHeader request_header = msg.getSOAPHeader();
		NodeList nl1 = request_header == null ? null : request_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID");
		
		if(nl1 == null){
			throw new SoapAddressingException(errStr);
		}
		
		Node tempNode = nl1.item(0);
		if(tempNode == null){
			throw new SoapAddressingException(errStr);
		}
		
		Node tempChild = tempNode.getFirstChild();
		if(tempChild == null){
			throw new SoapAddressingException(errStr);
		}
		
		String value = tempChild.getNodeValue();		
		if(value == null){
			throw new SoapAddressingException(errStr);
		}
			
		return value;
	}

	
}
