/*
 * Holds one SOAP attachment with its data handler, MIME type and content ID. It also holds the XOP
 * settings: namespace, tag name, parent node and parent namespace, and whether the attachment is
 * XOP at all. Each shorter constructor fills defaults and forwards to the next longer one, ending
 * in the eight-argument constructor that sets every field. The XCF flag is never set by a
 * constructor and changes only through its setter.
 */
package com.lanbelor.soap.parameter;

import javax.activation.DataHandler;

public class SoapAttachment {
	
	private DataHandler attachment = null;
	private String mime_type = null;
	private String content_id = null;
	private String xop_namespace = null;
	private String xop_tagname = null;
	/**
	 * Every constructor overwrites this, so the true default never survives construction.
	 */
	private boolean is_xop = true;
	private String xop_parentnode = null;
	private String xopParentNS = null;
	private boolean isXCF = false;
	
	
	/**
	 * Builds a plain non-XOP attachment: namespace and tag name are null and is_xop is false.
	 */
	public SoapAttachment(DataHandler attachment, String mime_type, String content_id){
		this(attachment, mime_type, content_id, null, null, false);
	}
	
	public SoapAttachment(DataHandler attachment, String mime_type, String content_id, String xop_namespace, String xop_tagname, boolean is_xop){
		this(attachment, mime_type, content_id, xop_namespace, xop_tagname, is_xop, null);
	}
	
	
	/**
	 * Reuses xop_namespace as the parent namespace. For example, namespace "urn:a" with parent
	 * node "p" gives getXopParentNS() "urn:a".
	 */
	public SoapAttachment(DataHandler attachment, String mime_type, String content_id, String xop_namespace,
						  String xop_tagname, boolean is_xop, String xop_parentnode){
		this(attachment, mime_type, content_id, xop_namespace, xop_tagname, is_xop, xop_parentnode, xop_namespace);
	}
	
	
	public SoapAttachment(DataHandler attachment, String mime_type, String content_id, String xop_namespace,
						  String xop_tagname, boolean is_xop, String xop_parentnode, String xopParentNS){
		setAttachment(attachment);
		setMimeType(mime_type);
		setContentID(content_id);
		setXopNamespace(xop_namespace);
		setXopTagName(xop_tagname);
		setXop(is_xop);
		setXopParentnode(xop_parentnode);
		// Assigned directly because there is no setter, so the parent namespace is fixed once the
		// object is built.
		this.xopParentNS = xopParentNS;
	}
	
	
	public void setAttachment(DataHandler attachment){
		this.attachment = attachment;
	}
	public DataHandler getAttachment(){
		return attachment;
	}
	
	
	public void setMimeType(String mime_type){
		this.mime_type = mime_type;
	}
	public String getMimeType(){
		return mime_type;
	}
	
	
	public void setContentID(String content_id){
		this.content_id = content_id;
	}
	public String getContentID(){
		return content_id;
	}
	
	
	public void setXopNamespace(String xop_namespace){
		this.xop_namespace = xop_namespace;
	}
	public String getXopNamespace(){
		return xop_namespace;
	}
	
	
	public void setXopTagName(String xop_tagname){
		this.xop_tagname = xop_tagname;
	}
	public String getXopTagName(){
		return xop_tagname;
	}
	
	
	
	public void setXop(boolean is_xop){
		this.is_xop = is_xop;
	}
	public boolean isXop(){
		return is_xop;
	}
	
	
	public void setXopParentnode(String xop_parentnode){
		this.xop_parentnode = xop_parentnode;
	}
	public String getXopParentnode(){
		return xop_parentnode;
	}
	
	
	public String getXopParentNS() {
		return xopParentNS;
	}

	public void setIsXCF(boolean isXCF) {
		this.isXCF = isXCF;
	}
	
	public boolean isXCF() {
		return isXCF;
	}
}
