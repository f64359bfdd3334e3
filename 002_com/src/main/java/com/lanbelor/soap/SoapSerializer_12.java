/*
 * Writes a SOAPMessage to a byte array, file or stream, and reads it back. Each record has two
 * parts, first the MIME headers as XML Properties and then the message bytes from writeTo. Before
 * each part comes a 10-byte ASCII length padded with zero bytes. Writing can first clone the
 * message or give it a new WS-Addressing MessageID. Reading tries SOAP 1.2 and then SOAP 1.1. Both
 * directions pass through mySaveChanges, which keeps the old Content-Type parameters when
 * saveChanges creates a new MIME boundary.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.util.UUID;
import com.lanbelor.soap.util.UUIDFactory;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoapSerializer_12 {
	private static final Logger log = Logger.getLogger(SoapSerializer_12.class);
	/**
	 * Width of each length field. The largest int, 2147483647, has exactly 10 digits, so the zero
	 * padding written after the digits is never a negative count.
	 */
	private static final int lenIdentLen = 10;

	public byte[] serialize(SOAPMessage soap) throws SOAPException, IOException {
		return serialize(soap, false, false);
	}

	public void serialize(SOAPMessage soap, File f) throws SOAPException, IOException {
		serialize(soap, f, false, false);
	}

	/**
	 * Buffers the whole record in memory and returns it; the flags mean the same as in the stream
	 * overload.
	 */
	public byte[] serialize(SOAPMessage soap, boolean cloneBeforeSerialze, boolean setNewMessageID) throws SOAPException,
			IOException {
		if (log.isDebugEnabled())
			log.debug("serialize - SOAPMessage to byte[] cloneBeforeSerialze :" + cloneBeforeSerialze + ", setNewMessageID :"
					+ setNewMessageID);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize(out, soap, cloneBeforeSerialze, setNewMessageID);
		return out.toByteArray();
	}

	/**
	 * The file is created or truncated, and it is closed here even when writing fails partway.
	 */
	public void serialize(SOAPMessage soap, File f, boolean cloneBeforeSerialze, boolean setNewMessageID) throws SOAPException,
			IOException {
		if (log.isDebugEnabled())
			log.debug("serialize - SOAPMessage to file :" + f.getAbsolutePath() + ", cloneBeforeSerialze :" + cloneBeforeSerialze
					+ ", setNewMessageID :" + setNewMessageID);
		FileOutputStream out = new FileOutputStream(f);
		try {
			serialize(out, soap, cloneBeforeSerialze, setNewMessageID);
		} finally {
			out.close();
		}
	}

	/**
	 * The caller owns out, which is not closed here. Without cloning, the given message itself is
	 * changed: its MessageID may be replaced and its changes are saved.
	 */
	public void serialize(OutputStream out, SOAPMessage soap, boolean cloneBeforeSerialze, boolean setNewMessageID)
			throws SOAPException, IOException {
		boolean debug = log.isDebugEnabled();
		// Cloning leaves the caller's message untouched, because the new MessageID and saveChanges
		// are applied only to the copy.
		if (cloneBeforeSerialze)
			soap = cloneSoapMessage(soap, setNewMessageID);
		else {
			if (setNewMessageID)
				setNewMsgId(soap);
			mySaveChanges(soap);
		}
		MimeHeaders mHeaders = soap.getMimeHeaders();
		Iterator<MimeHeader> it = mHeaders.getAllHeaders();
		Properties props = new Properties();
		while (it.hasNext()) {
			MimeHeader mh = it.next();
			if (debug)
				log.debug("serialize - add MimeHeader to props - " + mh.getName() + "=" + mh.getValue());
			// Properties holds one value per name, so a repeated MIME header keeps only its last
			// value in the record.
			props.put(mh.getName(), mh.getValue());
		}
		ByteArrayOutputStream outH = new ByteArrayOutputStream();
		props.storeToXML(outH, "serialized by devuser SoapSerializer_12", "UTF-8");
		byte[] headers = outH.toByteArray();
		// The digits are the decimal length, for example 523 header bytes give "523", followed by
		// 7 zero bytes to fill the 10-byte field.
		byte[] len = (headers.length + "").getBytes();
		if (debug)
			log.debug("serialize - write MimeHeader len :" + headers.length);
		out.write(len);
		out.write(new byte[lenIdentLen - len.length]);
		if (debug)
			log.debug("serialize - write MimeHeader bytes");
		out.write(headers);
		if (log.isTraceEnabled()) {
			Iterator<AttachmentPart> itA = soap.getAttachments();
			while (itA.hasNext()) {
				AttachmentPart attachPart = itA.next();
				log.trace("serialize - print AttachmentPart info - type :" + attachPart.getContentType() + ", ID :"
						+ attachPart.getContentId() + ", location :" + attachPart.getContentLocation());
			}
		}
		// The message is fully buffered first so that its exact byte length can be written before
		// the data.
		ByteArrayOutputStream outD = new ByteArrayOutputStream();
		soap.writeTo(outD);
		byte[] data = outD.toByteArray();
		len = (data.length + "").getBytes();
		if (debug)
			log.debug("serialize - write SoapData len :" + data.length);
		out.write(len);
		out.write(new byte[lenIdentLen - len.length]);
		if (debug)
			log.debug("serialize - write SoapData bytes");
		out.write(data);
	}

	public SOAPMessage deserialize(File fin) throws SOAPException, IOException {
		if (log.isDebugEnabled())
			log.debug("deserialize - SOAPMessage from file " + fin.getAbsolutePath());
		FileInputStream in = new FileInputStream(fin);
		try {
			return deserialize(in);
		} finally {
			in.close();
		}
	}

	public SOAPMessage deserialize(byte[] in) throws SOAPException, IOException {
		log.debug("deserialize - SOAPMessage from byte[]");
		return deserialize(new ByteArrayInputStream(in));
	}

	/**
	 * Reads the two length-prefixed parts in the order serialize writes them. A count that cannot
	 * be parsed raises NumberFormatException, and a stream that ends early raises IOException.
	 */
	public SOAPMessage deserialize(InputStream in) throws SOAPException, IOException {
		boolean debug = log.isDebugEnabled();

		byte[] hLen = new byte[lenIdentLen];
		// readNBytes reads until the buffer is full or the stream ends, so a stream that returns
		// fewer bytes per call is still read whole. A shorter count means the stream ended.
		int done = in.readNBytes(hLen, 0, lenIdentLen);
		if (done < lenIdentLen)
			throw new IOException("unalbe to deserialize SOAPMessage, unable to read length buffer of of mimeHeader of '"
					+ lenIdentLen + "' bytes length - read done :" + done);
		// trim() removes the zero-byte padding, since it strips every char at or below a space, so
		// "523" plus 7 NULs parses as 523.
		int len = Integer.parseInt(new String(hLen).trim());
		if (debug)
			log.debug("deserialize - MimeHeader len is :" + len);
		byte[] mimeHeadersBuffer = new byte[len];
		done = in.readNBytes(mimeHeadersBuffer, 0, len);
		if (done < len)
			throw new IOException("unalbe to deserialize SOAPMessage, unable to read mimeHeaders of '" + len
					+ "' bytes length - read done :" + done);
		ByteArrayInputStream inH = new ByteArrayInputStream(mimeHeadersBuffer);
		Properties props = new Properties();
		props.loadFromXML(inH);

		MimeHeaders headers = new MimeHeaders();
		Enumeration it = props.keys();
		while (it.hasMoreElements()) {
			String name = (String) it.nextElement();
			// Appending "" turns the Properties value into a String. Headers come back in the
			// hashtable's key order, not the order they were written in.
			String val = props.get(name) + "";
			if (debug)
				log.debug("deserialize - add MimeHeader - " + name + "=" + val);
			headers.addHeader(name, val);
		}

		hLen = new byte[lenIdentLen];
		done = in.readNBytes(hLen, 0, lenIdentLen);
		if (done < lenIdentLen)
			throw new IOException("unalbe to deserialize SOAPMessage, unable to read length buffer of of SoapData of '"
					+ lenIdentLen + "' bytes length - read done :" + done);
		len = Integer.parseInt(new String(hLen).trim());
		if (log.isDebugEnabled())
			log.debug("deserialize - SoapData len is :" + len + ", start to read SoapMessage from input");
		byte[] data = new byte[len];
		done = in.readNBytes(data, 0, len);
		if (done < len)
			throw new IOException("unalbe to deserialize SOAPMessage, unable to read SoapData of '" + len
					+ "' bytes length - read done :" + done);
		if (debug)
			log.debug("deserialize - call MessageFactory createMessage");
		SOAPMessage soap = null;
		try {
			// try SOAP 1.2 first, fall back to SOAP 1.1
			MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
			soap = messageFactory.createMessage(headers, new ByteArrayInputStream(data));
		} catch (Exception e) {
			log.warn("deserialize - SoapData with 1.2 failed with error :" + e.getMessage() + " - try with 1.1");
			// The 1.1 attempt gets its own stream over the same buffered bytes, so the failed 1.2
			// parse does not consume its input. A 1.1 failure propagates to the caller.
			MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
			soap = messageFactory.createMessage(headers, new ByteArrayInputStream(data));
		}
		// Restores the record's own Content-Type parameters in case the boundary must be
		// regenerated.
		mySaveChanges(soap);
		return soap;
	}

	/**
	 * Builds a new message of the same SOAP version by deep-importing every header and body child
	 * node and copying each attachment with its content headers. It then saves changes and
	 * rewrites Content-Type, adding start and action parameters.
	 */
	public SOAPMessage cloneSoapMessage(SOAPMessage messageOld, boolean setNewMsgId) throws SOAPException {
		if (messageOld == null)
			throw new SOAPException("cloneSoapMessage - message is NULL");
		boolean debug = log.isDebugEnabled();
		MessageFactory messageFactory = null;
		// The SOAP 1.1 envelope namespace contains this URI, so a match selects the 1.1 factory
		// and anything else selects 1.2.
		if (messageOld.getSOAPHeader().getNamespaceURI().indexOf("http://schemas.xmlsoap.org/soap/envelope") != -1)
			messageFactory = new SOAPMessageFactory1_1Impl();
		else
			messageFactory = new SOAPMessageFactory1_2Impl();
		SOAPMessage message = messageFactory.createMessage();

		// The start UUID exists only when there are attachments. It becomes the SOAP part's
		// Content-Id and the start parameter of the multipart Content-Type.
		boolean hasAttachs = messageOld.countAttachments() > 0;
		UUID start = null;
		if (hasAttachs) {
			message.getMimeHeaders().addHeader("Content-Type", "application/xop+xml");
			start = UUIDFactory.getInstance().newUUID();
			if (debug)
				log.debug("cloneSoapMessage - addHeader Content-Type application/xop+xml, start is :" + start);
		}
		MimeHeaders mh = message.getMimeHeaders();
		mh.setHeader("SOAPAction", "\"\"");
		Element newHeader = message.getSOAPHeader();
		NodeList nl = messageOld.getSOAPHeader().getChildNodes();
		int len = nl.getLength();
		if (debug)
			log.debug("cloneSoapMessage - addHeader childs.size :" + len);
		for (int i = 0; i < len; i++)
			newHeader.appendChild(newHeader.getOwnerDocument().importNode(nl.item(i), true));

		Element newBody = message.getSOAPBody();
		nl = messageOld.getSOAPBody().getChildNodes();
		len = nl.getLength();
		if (debug)
			log.debug("cloneSoapMessage - addBody childs.size :" + len);
		for (int i = 0; i < len; i++)
			newBody.appendChild(newBody.getOwnerDocument().importNode(nl.item(i), true));

		Iterator<AttachmentPart> it = messageOld.getAttachments();
		while (it.hasNext()) {
			AttachmentPart attachPart = it.next();
			// The new part reuses the old part's DataHandler, so both messages read attachment
			// data from the same source.
			AttachmentPart part = message.createAttachmentPart(attachPart.getDataHandler());
			if (debug)
				log.debug("cloneSoapMessage - AttachmentPart - type :" + attachPart.getContentType() + ", ID :"
						+ attachPart.getContentId() + ", location :" + attachPart.getContentLocation());
			part.setContentType(attachPart.getContentType());
			part.setContentId(attachPart.getContentId());
			part.setContentLocation(attachPart.getContentLocation());
			part.setMimeHeader("Content-Transfer-Encoding", "binary");
			message.addAttachmentPart(part);
		}

		/*
		 * SOAPPart msgF - SOAPPart Content-Id Headers - MIME-Version:1.0 -
		 * SOAPAction:"" - Content-ID:<5cc736f8-5b03-4183-956b-ce057e35ccf7>
		 * Content-ID:<5cc736f8-5b03-4183-956b-ce057e35ccf7> - Content-Type:text
		 * /xml; charset=UTF-8
		 * Content-ID:<5cc736f8-5b03-4183-956b-ce057e35ccf7> -
		 * Content-Length:7965 Content-ID:<5cc736f8-5b03-4183-956b-ce057e35ccf7>
		 * - Content-Id:<5cc736f8-5b03-4183-956b-ce057e35ccf7>
		 * Content-ID:<5cc736f8-5b03-4183-956b-ce057e35ccf7> -
		 * Content-Transfer-Encoding:7bit
		 */
		if (start != null) {
			message.getSOAPPart().addMimeHeader("Content-Id", "<" + start + ">");
			message.getSOAPPart().addMimeHeader("Content-Transfer-Encoding", "binary");
		}
		if (setNewMsgId)
			setNewMsgId(message);
		if (log.isTraceEnabled())
			log.trace("cloneSoapMessage - message.saveChanges");
		// saveChanges fixes the final Content-Type, including any multipart boundary, so it must
		// run before that header is read and extended below.
		message.saveChanges();
		mh = message.getMimeHeaders();
		// Reads the first Content-Type value; "Multipart/Related" is lower-cased to
		// "multipart/related".
		String content = mh.getHeader("Content-Type")[0].replace("Multipart/Related", "multipart/related");
		// A header without a WS-Addressing Action gives no action parameter.
		String action = getElemString(messageOld.getSOAPHeader(), "http://www.w3.org/2005/08/addressing", "Action");
		action = action == null ? "" : "; action=\"" + action + "\"";
		// Example: "multipart/related; boundary=X" with start U and action urn:a becomes
		// "multipart/related; boundary=X; start=\"<U>\"; action=\"urn:a\"".
		if (start == null)
			mh.setHeader(
					"Content-Type",
					content
							+ action);
		else
			mh.setHeader(
					"Content-Type",
					content
							+ "; start=\"<"
							+ start
							+ ">\""
							+ action);
		return message;
	}

	/**
	 * The value is "uuid:" followed by a fresh UUID. It overwrites the text of the first
	 * addressing MessageID anywhere in the header, or, when there is none, a new one is appended
	 * with an "addressing" prefix declared on the header.
	 */
	private void setNewMsgId(SOAPMessage message) throws DOMException, SOAPException {
		String msgID = UUIDFactory.getInstance().newUUID().toString();
		NodeList nl = message.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID");
		if (log.isDebugEnabled())
			log.debug("set new MessageID :" + msgID);
		if (nl == null || nl.getLength() <= 0) {
			message.getSOAPHeader().addNamespaceDeclaration("addressing", "http://www.w3.org/2005/08/addressing");
			SOAPElement MessageID = message.getSOAPHeader().addChildElement("MessageID", "addressing");
			MessageID.addTextNode("uuid:" + msgID);
		} else
			nl.item(0).setTextContent("uuid:" + msgID);
	}

	/**
	 * Returns the text of the first matching descendant, or null when none exists.
	 */
	private String getElemString(Element elem, String ns, String tag) {
		NodeList nl = elem.getElementsByTagNameNS(ns, tag);
		if (nl != null && nl.getLength() > 0)
			return nl.item(0).getTextContent();
		return null;
	}

	/**
	 * Runs saveChanges but keeps every old Content-Type parameter in its old order, swapping in
	 * only the new boundary. Without a boundary, nothing is saved or changed. A message that has no
	 * Content-Type yet is saved first, so that it gets one.
	 */
	private void mySaveChanges(SOAPMessage soap) throws SOAPException {
		/*
		 * MimeHeaders before.. Content-Type=multipart/related;
		 * type="application/xop+xml";
		 * boundary="----=_Part_5_7263530.1338206470484"; start-info="text/xml";
		 * start="<root.message@cxf.apache.org>"; charset="UTF-8"
		 */
		if (soap.getMimeHeaders().getHeader("Content-Type") == null)
			soap.saveChanges();
		String oldCt = soap.getMimeHeaders().getHeader("Content-Type")[0];
		boolean debug = log.isDebugEnabled();
		if (debug)
			log.debug("mySaveChanges - old Content-Type :" + oldCt);
		// The old parameters are split before saveChanges runs, because saveChanges may replace
		// the Content-Type they come from.
		String[] oldContentTypes = oldCt.split(";");
		if (oldCt.indexOf("boundary=") == -1) {
			if (debug)
				log.debug("mySaveChanges - oldBoundary == null - do not save changes");
			return;
		}
		if (debug)
			log.debug("mySaveChanges - saveChanges");
		/*
		 * saveChanges may create a new boundary and lose parts of the old
		 * Content-Type, so rebuild the old Content-Type and only replace its
		 * boundary with the new one
		 */
		soap.saveChanges();
		MimeHeaders headers = soap.getMimeHeaders();
		String newCt = headers.getHeader("Content-Type")[0];
		String[] newContentTypes = newCt.split(";");
		String newBoundary = getHeaderVal(newContentTypes, "boundary=");
		if (debug)
			log.debug("mySaveChanges - newBoundary is :" + newBoundary + ", Content-Type to change :" + newCt);
		// rebuild the old Content-Type with the new boundary
		String newBuildCT = "";
		// Parameters are trimmed and joined with ";" and no space. For example,
		// "multipart/related; type=\"a\"; boundary=\"old\"" becomes
		// "multipart/related;type=\"a\";boundary=\"new\"".
		for (int i = 0; i < oldContentTypes.length; i++) {
			String one = oldContentTypes[i].trim();
			// getHeaderVal returns the whole trimmed "boundary=..." token, so it replaces the old
			// token as is.
			if (one.startsWith("boundary="))
				newBuildCT += (newBoundary + ";");
			else
				newBuildCT += (one + ";");
		}
		// Drops the trailing ";" left by the last parameter.
		if (newBuildCT.length() > 0)
			newBuildCT = newBuildCT.substring(0, newBuildCT.length() - 1);
		if (debug)
			log.debug("mySaveChanges - remove old Content-Type and set new :" + newBuildCT);
		headers.removeHeader("Content-Type");
		headers.setHeader("Content-Type", newBuildCT);
	}

	/**
	 * Returns the first trimmed token that begins with find, or null when none does.
	 */
	private String getHeaderVal(String[] header, String find) {
		for (int i = 0; i < header.length; i++)
			if (header[i].trim().startsWith(find))
				return header[i].trim();
		return null;
	}

	/**
	 * Ignores its arguments. It deserializes one fixed record file and prints the resulting
	 * message as text.
	 */
	public static void main(String[] args) throws Exception {
		args = new String[] { "/Users/devuser/Downloads/jej2.xml" };
		File f = new File(args[0]);
		if (!f.exists())
			throw new Exception("file does not exists :" + f.getAbsolutePath());
		SOAPMessage soap = new SoapSerializer_12().deserialize(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		soap.writeTo(out);
		System.out.println("SOAPMessage :" + f.getAbsolutePath() + "\n\n" + new String(out.toByteArray()));
	}
}
