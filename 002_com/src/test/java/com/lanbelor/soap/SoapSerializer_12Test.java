/*
 * Round-trips SOAP 1.2 messages through SoapSerializer_12, once via a byte array and once via a
 * file, and checks that the body text, the action in Content-Type and the attachment content
 * survive. Further tests cover a clone that gets a new message ID, an unsaved message read back
 * through small reads, and a truncated stream that must fail.
 */
package com.lanbelor.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.util.SoapManipulation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

public class SoapSerializer_12Test {

	private static SOAPMessage withAttachment() throws Exception {
		SoapParameter parameter = new SoapParameter(new SoapEndpoint("http://localhost/echo", "SOAP 1.2 Protocol"), "urn:echo");
		SoapAttachment attachment = new SoapAttachment(new DataHandler("payload", "text/plain"), "text/plain", "part-1");
		return new SoapMessageCreator().createSoapAttachment(parameter, Messages.echoBody("kept"), new SoapAttachment[] { attachment });
	}

	/**
	 * Checks the three things a round trip must keep: the body text, the action parameter and the
	 * attachment content.
	 */
	private static void assertSame(SOAPMessage message) throws Exception {
		assertEquals("kept", message.getSOAPBody().getTextContent());
		assertTrue(message.getMimeHeaders().getHeader("Content-Type")[0].contains("action=\"urn:echo\""));
		assertEquals("payload", ((AttachmentPart) message.getAttachments().next()).getContent());
	}

	@Test
	public void bytesAndFileRoundTrips() throws Exception {
		SoapSerializer_12 serializer = new SoapSerializer_12();
		File file = File.createTempFile("soap", ".ser");
		file.deleteOnExit();

		serializer.serialize(withAttachment(), file);

		// A new message is built for each serialization, so the file path and the byte path start
		// from equal but separate inputs.
		assertSame(serializer.deserialize(serializer.serialize(withAttachment())));
		assertSame(serializer.deserialize(file));
	}

	@Test
	public void cloneGetsNewMessageIdAndLeavesTheOriginal() throws Exception {
		SoapSerializer_12 serializer = new SoapSerializer_12();
		SOAPMessage original = withAttachment();
		String id = new SoapManipulation().getMessageID(original);

		SOAPMessage read = serializer.deserialize(serializer.serialize(original, true, true));

		// The test requires the original's ID to stay unchanged while the clone gets a different
		// one.
		assertEquals(id, new SoapManipulation().getMessageID(original));
		assertNotEquals(id, new SoapManipulation().getMessageID(read));
		assertSame(read);
	}

	@Test
	public void unsavedMessageIsReadBackInSmallReads() throws Exception {
		SOAPMessage unsaved = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		unsaved.getSOAPBody().addChildElement("echo", "e", "urn:echo").addTextNode("unsaved");
		// The message is serialized without ever having been saved.
		byte[] bytes = new SoapSerializer_12().serialize(unsaved);

		// The wrapper returns at most 100 bytes per read, so deserialize must keep reading until
		// the whole input is in.
		SOAPMessage read = new SoapSerializer_12().deserialize(new FilterInputStream(new ByteArrayInputStream(bytes)) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 100));
			}
		});

		assertEquals("unsaved", read.getSOAPBody().getTextContent());
	}

	@Test
	public void shortStreamFails() throws Exception {
		byte[] bytes = new SoapSerializer_12().serialize(withAttachment());
		try {
			// Dropping the last five bytes must give an IOException whose message mentions
			// SoapData.
			new SoapSerializer_12().deserialize(Arrays.copyOf(bytes, bytes.length - 5));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("SoapData"));
		}
	}

}
