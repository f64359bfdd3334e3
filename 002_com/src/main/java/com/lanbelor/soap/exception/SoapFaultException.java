/*
 * Checked exception for SOAP faults that can carry a fault code and reason, the fault document and
 * its detail element. Only the code-and-reason constructor sets code and reason; the others leave
 * them null.
 */
package com.lanbelor.soap.exception;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SOAP Fault Exception
 *
 */
public class SoapFaultException extends Exception {
	
	private static final long serialVersionUID = 5908138174608441131L;

	private String code = null;
	private String reason = null;
	
	private Document soap_fault = null;
	private Element detail = null;
	
	public SoapFaultException() {
		super();
	}
	
	public SoapFaultException(String exception) {
		super(exception);
	}
	
	public SoapFaultException(String code, String reason) {
		// For code "Sender" and reason "Bad input" the message reads "[Sender] Bad input".
		super("[" + code + "] " + reason);
		this.code = code;
		this.reason = reason;
	}
	
	public SoapFaultException(Exception exception) {
		super(exception);
	}
	
	public void setSoapDocument(Document soap_fault) {
		this.soap_fault = soap_fault;
	}
	
	public Document getSoapDocument() {
		return this.soap_fault;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getReason() {
		return reason;
	}
	
	public Element getDetail() {
		return detail;
	}
	
	public void setDetail(Element detail) {
		this.detail = detail;
	}

}
