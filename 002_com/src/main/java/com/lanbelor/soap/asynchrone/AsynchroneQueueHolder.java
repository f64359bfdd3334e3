/*
 * Keeps one process-wide list of request/response queues and hands each incoming SOAP response to
 * the queues that hold its request. getInstance creates the list lazily under a class lock.
 * putResponseToQueue asks every queue in turn and does not stop at the first match.
 */
package com.lanbelor.soap.asynchrone;

import java.util.ArrayList;

import javax.xml.soap.SOAPMessage;

public class AsynchroneQueueHolder extends ArrayList<AsynchroneRequestResponseQueue> {
	
	private static final long serialVersionUID = -6403858258071803661L;
	
	private static AsynchroneQueueHolder instance = null;
	
	public static AsynchroneQueueHolder getInstance() {
		if (instance == null) {
			synchronized(AsynchroneQueueHolder.class) {
				if (instance == null) {
					try {
						instance = new AsynchroneQueueHolder();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}
	
	public void putResponseToQueue(SOAPMessage response) {
		AsynchroneRequestResponseQueue queue = null;
		for (int i = 0; i < size(); i++) {
			queue = get(i);
			if (queue.containsRequestForResponse(response)) {
				queue.putResponse(response);
			}
		}
	}

}
