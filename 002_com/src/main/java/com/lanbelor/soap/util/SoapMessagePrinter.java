/*
 * Writes a readable dump of a SOAP message to a stream, System.out by default. The dump lists the
 * message's MIME headers, a summary of each attachment, and the formatted XML of the envelope
 * document. A single lazily created instance holds one UTF-8 XmlSerializer, reached through
 * getInstance.
 */
package com.lanbelor.soap.util;

import com.lanbelor.xml.writer.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SoapMessagePrinter {

	private XmlSerializer xml_formater = null;
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile SoapMessagePrinter instance = null;
	
	public static SoapMessagePrinter getInstance(){
		if(instance == null){
			synchronized(SoapMessagePrinter.class){
				if(instance == null){
					instance = new SoapMessagePrinter();
				}
			}
		}
		return instance;
	}
	
	
	private SoapMessagePrinter(){
		xml_formater = new XmlSerializer("UTF-8");
	}
	
	
	public void printMessage(SOAPMessage message, String headerType) throws IOException, SOAPException{
		printMessage(message, headerType, System.out);
	}
	
	public void printMessage(SOAPMessage message, String header_type, OutputStream out) throws IOException, SOAPException{
		if(message != null){
			// getBytes uses the platform default charset for every label line, whereas the XML
			// itself goes through the UTF-8 serializer.
			out.write(("\n\nHeader: " + header_type + "\n").getBytes());
			
			MimeHeaders headers = message.getMimeHeaders();
			printHeaders(headers, out);
			
			if(message.countAttachments() != 0){
				out.write(("\n\nAttachments: " + message.countAttachments()).getBytes());
				
				Iterator<AttachmentPart> it = message.getAttachments();
				while(it.hasNext()){
					AttachmentPart part = it.next();
					out.write(("\tContent-Id: " + part.getContentId() + "\n").getBytes());
					out.write(("\tContent-Type: " + part.getContentType() + "\n").getBytes());
					
					// getMimeHeader returns null when the header is absent. When several values
					// exist, only the first is printed.
					if(part.getMimeHeader("Content-Transfer-Encoding") != null)
						out.write(("\tContent-Transfer-Encoding: " + part.getMimeHeader("Content-Transfer-Encoding")[0] + "\n").getBytes());


					out.write(("\tSize: " + part.getSize() + " bytes\n").getBytes());
				}
			}
			
			
			out.write(("\n\nMessage: " + header_type + "\n").getBytes());
			
			try{
				if(message.getSOAPBody().getOwnerDocument() != null){
					// Serializes the body's owner document, which is the whole envelope including
					// the header, not only the body.
					xml_formater.serialize(message.getSOAPBody().getOwnerDocument(), out);
					out.write("\n\n".getBytes());
				}
			}catch(Exception e){
				// Serialization errors are only logged, so the header and attachment lines already
				// written stay in the output.
				e.printStackTrace();
			}
		}
		else
			out.write((header_type + " SOAPMessage is null!").getBytes());
	}
	
	
	/**
	 * Prints each MIME header as a tab-indented "Name: value" line, in the order the headers are
	 * stored.
	 */
	private void printHeaders(MimeHeaders headers, OutputStream out) throws IOException{
		Iterator<MimeHeader> iter = headers.getAllHeaders();
		while(iter.hasNext()){
			MimeHeader header = iter.next();
			out.write(("\t" + header.getName() + ": " + header.getValue() + "\n").getBytes());
		}
	}
}
