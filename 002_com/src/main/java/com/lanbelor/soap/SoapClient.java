package com.lanbelor.soap;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.soap.exception.SoapFaultException;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.fault.FaultReason;
import com.lanbelor.soap.io.HttpSOAPConnection;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SoapClient extends SoapMessageCreator {

	/**
	 * Overwritten by every request, so getDuration reports only the most recent call. It is 0
	 * before any request.
	 */
	private long duration = 0;
	/**
	 * Both timeouts come from the system configuration when the client is built, and the setters
	 * override them for this instance only. A non-numeric configured value makes Integer.parseInt
	 * throw a NumberFormatException during construction.
	 */
	private int connectTimeout = Integer.parseInt(SSysCfgImpl.instance().getSoapConnectionTimeout());
	private int readTimeout = Integer.parseInt(SSysCfgImpl.instance().getSoapReadTimeout());

	// debug printing of soap messages
	private SoapMessagePrinter message_printer = SoapMessagePrinter.getInstance();
	private OutputStream out = null;

	private String service = null;

	public SoapClient() {
		super();
	}

	public SoapClient(String in_service) {
		super();
		// With a null argument, service stays null and is still passed to every
		// HttpSOAPConnection.
		this.service = in_service;
	}

	public SoapMessagePrinter getSoapMessagePrinter() {
		return message_printer;
	}

	public void setLogOutputStream(OutputStream out) {
		// A null argument is ignored, so once a stream is set, logging cannot be switched off
		// through this setter.
		if (out != null) {
			this.out = out;
		}
	}

	public OutputStream getLogOutputStream() {
		return out;
	}

	/**
	 * Returns the duration of a SOAP request, from the time when the request is made, to the time that the response is
	 * received
	 * 
	 * @return the duration in milliseconds
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * <pre>
	 * Sets the connection timeout for the SOAP client
	 * It is the timeout in milliseconds for the connection to be established.
	 * </pre>
	 * 
	 * @param p_in_connectTimeout The timeout duration in milliseconds.
	 */
	public void setConnectionTimeout(int p_in_connectTimeout) {
		connectTimeout = p_in_connectTimeout;
	}

	/**
	 * <pre>
	 * Sets the timeout in milliseconds for what occurs AFTER the connection is established and the client is waiting for the server's response
	 * It is the timeout in milliseconds for the socket to block on read from the connected remote host, attempting to read a response.
	 * i.e. This timeout assumes that the connection has already been correctly established.
	 * </pre>
	 * 
	 * @param p_in_readTimeout The timeout duration in milliseconds.
	 */
	public void setReadTimeout(int p_in_readTimeout) {
		readTimeout = p_in_readTimeout;
	}

	public SOAPMessage request(SOAPMessage req, String endpoint) throws SOAPException, SSLException,MalformedURLException, SoapFaultException {
		return request(req, new URL(endpoint));
	}

	public SOAPMessage request(SOAPMessage req, URL endpoint) throws SOAPException, SSLException, SoapFaultException {
		return request(req, endpoint, null);
	}

	public SOAPMessage request(SOAPMessage req, String endpoint, String session) throws SOAPException, SSLException, MalformedURLException, SoapFaultException {
		return request(req, new URL(endpoint), session);
	}

	public SOAPMessage request(SOAPMessage req, URL endpoint, String session) throws SOAPException, SSLException, SoapFaultException {
		return request(req, endpoint, session, null);
	}

	public SOAPMessage request(SOAPMessage req, String endpoint, String session, String authorization) throws SOAPException, SSLException, MalformedURLException, SoapFaultException {
		return request(req, new URL(endpoint), session, authorization);
	}

	/**
	 * send a soap request, with optional session and authorization information
	 */
	public SOAPMessage request(SOAPMessage inout_soap_request, URL endpoint, String session, String authorization) throws SOAPException, SSLException, SoapFaultException {
		// Only the message is returned, and the duration stays available through getDuration.
		return mRequest(inout_soap_request, endpoint, session, authorization).getSoapMsg();
	}

	/**
	 * Returns an MSoapRsp (Spirit Soap Response) Object. This object is a POJO (Plain Old Java Object) that wraps-up a tool-friendly representation of the format of a
	 * successful SOAP response, plus other miscellaneous information that may be used (i.e. like a certificate etc)
	 * 
	 * In the "request(...)" method, the Spirit SOAP Response Object is extracted, and the actual SOAP response is returned only.
	 * 
	 * In this method, you will also get the Spirit SOAP Response Object, which has a property for the SOAP response.
	 */
	public MSoapRsp mRequest(SOAPMessage inout_soap_request, URL endpoint, String session, String authorization) throws SOAPException, SSLException, SoapFaultException {

		SOAPMessage response;
		long start = System.currentTimeMillis();

		try {
			printSOAPMessage(inout_soap_request, endpoint, "CLIENT REQUEST");

			// get http post connection
			start = System.currentTimeMillis();
			HttpSOAPConnection conn = new HttpSOAPConnection(service);
			conn.setConnectionTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			// - Send SOAP Request, and receive SOAP Response
			response = conn.call(inout_soap_request, endpoint, session, authorization);

			conn.close();
			duration = System.currentTimeMillis() - start;

			// With no response there is no fault check, and request() returns null to its caller.
			if (response == null) {
				// Server certificates are read from the connection after close() has run.
				return new MSoapRsp(null, conn, conn.getConnectedServerCerts(), duration);
			}

			try {
				response.getSOAPBody();
			} catch (Exception exp) {
			}

			printSOAPMessage(response, endpoint, "CLIENT RESPONSE");

			parseForSoapFault(response.getSOAPBody().getOwnerDocument());
			return new MSoapRsp(response, conn, conn.getConnectedServerCerts(), duration);

		} catch (SOAPException e) {
			// Duration is recorded for a failed call as well, before the SOAPException propagates.
			duration = System.currentTimeMillis() - start;
			throw e;
		}
	}

	private void printSOAPMessage(SOAPMessage soap, URL endpoint, String header) throws SOAPException {
		printSOAPMessage(soap, endpoint.toString(), header);
	}

	private void printSOAPMessage(SOAPMessage soap, String endpoint, String header) throws SOAPException {

		if (this.out != null) {

			try {
				// The endpoint line comes before each logged message and is encoded with the
				// platform default charset.
				this.out.write(("URL = " + endpoint + "\n").getBytes());

				this.message_printer.printMessage(soap, header, this.out);

			} catch (IOException e) {
				// Logging errors are printed and not rethrown, so the request still proceeds.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Checks the SOAP message for a fault and throws it as a SoapFaultException
	 * 
	 * @param soap_doc the SOAP document to check
	 * @throws SoapFaultException
	 */
	private void parseForSoapFault(Document soap_doc) throws SoapFaultException {
		// Parse for SOAP Fault
		NodeList fault_nodelist = soap_doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Fault");
		// Only the SOAP 1.2 envelope namespace is matched, so a Fault element in any other
		// namespace is not turned into an exception here.
		if (fault_nodelist != null && fault_nodelist.getLength() != 0) {
			// Fault Node(s) exist(s)
			Fault fault = new Fault(soap_doc);

			FaultReason fr = fault.getReason();

			String faultcode_value = null;
			String faultreason_value = null;

			// A missing code or reason is replaced with a placeholder string, so the exception
			// always carries both values.
			if (fault.getCode() != null) {
				faultcode_value = fault.getCode().getValue();
			} else {
				faultcode_value = "UnknownFaultCode";
			}

			if (fr != null) {
				faultreason_value = fr.getValue();
			} else {
				faultreason_value = "UnknownFaultReason";
			}

			SoapFaultException sfe = new SoapFaultException(faultcode_value, faultreason_value);
			sfe.setSoapDocument(soap_doc);
			// A failure while logging the fault document is printed and swallowed, so the
			// SoapFaultException is still thrown.
			try {
				if (this.getLogOutputStream() != null) {
					XmlSerializer sl = new XmlSerializer();
					sl.serialize(soap_doc, this.getLogOutputStream());
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			throw sfe;
		}

	}

}
