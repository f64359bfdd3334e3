/*
 * Groups the requests sent for one initial SOAP request so a caller can block until all of them
 * have answered or a timeout runs out. putRequest creates items bound to this queue. Responses
 * arrive through putResponse or the item setters, and each of these calls finishQueue. Once every
 * item is finished, finishQueue signals the condition that waitForResult awaits. The optional
 * HttpServletRequest only prefixes log lines with its URL.
 */
package com.lanbelor.soap.asynchrone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

public class AsynchroneRequestResponseQueue extends ArrayList<AsynchroneQueueItem> {

	private static final long serialVersionUID = -8272405989650889369L;
	
	private HttpServletRequest http_request = null;
	private SOAPMessage initial_request = null;
	private long timeout = 0l;

	private Lock lock = null;
	private Condition condition = null;
	
	private static final Logger sysLog = Logger.getLogger(AsynchroneRequestResponseQueue.class);
	
	public AsynchroneRequestResponseQueue(SOAPMessage initial_request, long timeout) {
		this(null, initial_request, timeout);
	}
	
	public AsynchroneRequestResponseQueue(HttpServletRequest http_request, SOAPMessage initial_request, long timeout) {
		this.http_request = http_request;
		this.initial_request = initial_request;
		// Zero or negative timeouts fall back to 30000 ms, so a timeout of -1 waits at most 30
		// seconds.
		if (timeout <= 0l)
			this.timeout = 30000l;
		else
			this.timeout = timeout;
		this.lock = new ReentrantLock();
		this.condition = lock.newCondition();
	}

	/**
	 * Returns at once when every item is already finished; otherwise waits at most timeout ms
	 * under the lock. Returns on signal, timeout or interrupt without saying which, so callers
	 * learn the outcome from the items.
	 */
	public void waitForResult(){
		lock.lock();
		try {
			long start = System.currentTimeMillis();
			// The check runs while holding the lock, and finishQueue must take the same lock to
			// signal. A completion between the check and await is therefore not lost, because the
			// signaller blocks until await releases the lock.
			if (!isQueueFinished()) condition.await(timeout, TimeUnit.MILLISECONDS);
			sysLog.info("Queue released in " + (System.currentTimeMillis() - start) + " milliseconds");
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	public HttpServletRequest getHttpServletRequest() {
		return this.http_request;
	}
		
	public SOAPMessage getInitialRequest() {
		return this.initial_request;
	}
	
	public AsynchroneQueueItem putRequest(SOAPMessage request) {
		AsynchroneQueueItem item = new AsynchroneQueueItem(request, this);
		add(item);
		return item;
	}
	
	public boolean containsRequestForResponse(SOAPMessage response) {
		Iterator<AsynchroneQueueItem> i = iterator();
		AsynchroneQueueItem item = null;
		while (i.hasNext()) {
			item = i.next();
			if (item.matchRequestResponse(response)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void putResponse(SOAPMessage response) {
		Iterator<AsynchroneQueueItem> i = iterator();
		AsynchroneQueueItem item = null;
		while (i.hasNext()) {
			item = i.next();
			// Every matching item receives the response, not only the first.
			if (item.matchRequestResponse(response)) {
				item.setResponse(response);
			}
		}
		// Checks again even when no item matched; a repeated signal with nobody waiting has no
		// effect.
		finishQueue();
	}
	
	private boolean isQueueFinished() {
		boolean is_queue_finished = true;
		Iterator<AsynchroneQueueItem> i = iterator();
		AsynchroneQueueItem item = null;
		while (i.hasNext()) {
			item = i.next();
			// One unfinished item makes the result false, and an empty queue counts as finished.
			// Each call also logs the state of every item.
			is_queue_finished &= item.isItemFinished();
			HttpServletRequest http_request = getHttpServletRequest();
			sysLog.info((http_request != null ? http_request.getRequestURL().toString() : "") + " " + item);
		}
		
		return is_queue_finished;
	}
	
	public synchronized void finishQueue() {
		if (isQueueFinished()) {
			lock.lock(); condition.signalAll(); lock.unlock();
		}
	}
}
