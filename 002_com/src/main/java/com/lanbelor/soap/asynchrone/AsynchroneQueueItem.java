/*
 * Tracks one outgoing SOAP request inside an AsynchroneRequestResponseQueue, from construction,
 * which stamps the start time, until setResponse or setException marks it finished. Each of those
 * setters then asks the owning queue to check again whether all its items are done. The queue
 * calls matchRequestResponse to pair a response with this request by comparing the request's
 * WS-Addressing MessageID with the response's RelatesTo.
 */
package com.lanbelor.soap.asynchrone;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.NodeList;

public class AsynchroneQueueItem {
	
	private AsynchroneRequestResponseQueue queue = null;
	private SOAPMessage request = null;
	private SOAPMessage response = null;
	private Throwable exception = null;
	private boolean is_item_finished = false;
	
	private long start = 0l;
	
	public AsynchroneQueueItem(SOAPMessage request, AsynchroneRequestResponseQueue queue) {
		this.request = request;
		this.queue = queue;
		this.start = System.currentTimeMillis();
	}
	
	public void setResponse(SOAPMessage response) {
		this.response = response;
		this.is_item_finished = true;
		// With no owning queue the item only records the outcome, and nothing is signalled.
		if (this.queue != null) {
			queue.finishQueue();
		}
	}
	
	public void setException(Throwable exception) {
		this.exception = exception;
		this.is_item_finished = true;
		if (this.queue != null) {
			queue.finishQueue();
		}
	}
	
	/**
	 * A response takes precedence over an exception if both were set; null means the item is still
	 * pending.
	 */
	public Object getResult() {
		if (this.response != null) {
			return response;
		} else if (this.exception != null) {
			return exception;
		}
		
		return null;
	}
	
	public boolean isItemFinished() {
		return this.is_item_finished;
	}
	
	public boolean matchRequestResponse(SOAPMessage response) {
		SOAPHeader request_header = null;
		SOAPHeader response_header = null;
		try {
			request_header = request.getSOAPHeader();
			response_header = response.getSOAPHeader();
		} catch(SOAPException e) {
			e.printStackTrace();
			return false;
		}
		NodeList nl1 = request_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID");
		NodeList nl2 = response_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "RelatesTo");
		// Only the first MessageID and the first RelatesTo are compared; a missing element on
		// either side means no match.
		if ((nl1 != null) && (nl2 != null) && (nl1.getLength() > 0) && (nl2.getLength() > 0)) {
			String message_id = nl1.item(0).getFirstChild().getNodeValue();
			String relates_to = nl2.item(0).getFirstChild().getNodeValue();
			return message_id.equals(relates_to);
		}

		return false;
	}
	
	public String toString() {
		try {
			String to = null;
			String action = null;
			SOAPHeader request_header = request.getSOAPHeader();
			NodeList nl1 = request_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "To");
			NodeList nl2 = request_header.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action");
			if (nl1.getLength() != 0) {
				to = nl1.item(0).getFirstChild().getNodeValue();
			}
			if (nl2.getLength() != 0) {
				action = nl2.item(0).getFirstChild().getNodeValue();
			}
			return action + " to " + to + " " + (this.isItemFinished() ? "finished in " + (System.currentTimeMillis() - this.start) + " milliseconds" : "waiting...");
		} catch (Exception e) {
			return e.getMessage();
		}
	}

}
