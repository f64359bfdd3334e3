/*
 * Tests the asynchronous request/response queue: each request put into it gets its own item, and a
 * reply whose addressing RelatesTo carries a request's MessageID finishes that item. The first
 * test gives one item a reply and the other an exception, then expects waitForResult to return
 * well before the 20-second timeout. The second test sends no reply and expects the wait to last
 * about as long as the 300 ms timeout.
 */
package com.lanbelor.soap.asynchrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanbelor.soap.Messages;
import com.lanbelor.soap.util.SoapManipulation;

import javax.xml.soap.SOAPMessage;

import org.junit.Test;

public class AsynchroneRequestResponseQueueTest {

	private static SOAPMessage request() throws Exception {
		return Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echo", "x");
	}

	private static SOAPMessage replyTo(SOAPMessage request) throws Exception {
		SOAPMessage reply = Messages.echo("http://localhost/echo", "SOAP 1.2 Protocol", "urn:echoResponse", "x");
		// The RelatesTo header, carrying the request's MessageID, is what ties this reply to its
		// request in the queue.
		reply.getSOAPHeader().addChildElement("RelatesTo", "addressing").addTextNode(new SoapManipulation().getMessageID(request));
		return reply;
	}

	@Test
	public void repliesFinishTheirItemsAndReleaseTheWait() throws Exception {
		SOAPMessage first = request();
		SOAPMessage second = request();
		AsynchroneRequestResponseQueue queue = new AsynchroneRequestResponseQueue(first, 20000);
		AsynchroneQueueItem item1 = queue.putRequest(first);
		AsynchroneQueueItem item2 = queue.putRequest(second);
		SOAPMessage reply = replyTo(first);
		Exception failure = new Exception("no answer");

		// A reply to a request that was never queued must not match any item.
		assertFalse(queue.containsRequestForResponse(replyTo(request())));
		queue.putResponse(reply);
		assertTrue(item1.isItemFinished());
		assertFalse(item2.isItemFinished());
		assertNull(item2.getResult());
		item2.setException(failure);

		long start = System.currentTimeMillis();
		queue.waitForResult();

		// This bound is far below the 20000 ms timeout, so passing shows the wait ended on results
		// rather than by timing out.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertSame(reply, item1.getResult());
		assertSame(failure, item2.getResult());
	}

	@Test
	public void waitEndsAfterTheTimeoutWhenNoReplyComes() throws Exception {
		AsynchroneRequestResponseQueue queue = new AsynchroneRequestResponseQueue(request(), 300);
		AsynchroneQueueItem item = queue.putRequest(request());

		long start = System.currentTimeMillis();
		queue.waitForResult();

		// The check uses 250 rather than 300 to allow for timer granularity.
		assertTrue(System.currentTimeMillis() - start >= 250);
		assertFalse(item.isItemFinished());
		// An item that was never answered stays in the queue after the timeout.
		assertEquals(1, queue.size());
	}

}
