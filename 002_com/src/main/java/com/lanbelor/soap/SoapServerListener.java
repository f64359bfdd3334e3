/*
 * Callback contract for two request cases: no SOAPAction found, given only the request and
 * response, and an unsupported action, which returns a SOAPMessage.
 */
package com.lanbelor.soap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public interface SoapServerListener {
	public abstract void noSOAPActionFound(HttpServletRequest request, HttpServletResponse response);
	public abstract SOAPMessage soapActionNotSupported(HttpServletRequest request, HttpServletResponse response) throws SOAPException;
}
