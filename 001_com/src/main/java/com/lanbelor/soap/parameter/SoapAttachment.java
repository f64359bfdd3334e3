package com.lanbelor.soap.parameter;

import javax.activation.DataHandler;

/**
 * Holds one attachment plus the data needed to place it as an XOP element; only xopParentNS has no
 * setter and is fixed at construction.
 */
public class SoapAttachment{
    
    /**
     * this is a DataHandler, for being able to transfer (up/down loading)
     * huge or binary data.
     */
    private DataHandler attachment = null;
    /**
     * in best use it as "application/octet-stream"
     */
    private String mime_type       = null;

    /**
     * identifies the attachment; in best use it as unique string.
     */
    private String content_id      = null;

    
    /**
     * casual the namespace of the node, the element may be appended to
     */
    private String xop_namespace   = null;
    
    
    /**
     * the real name of the element (without prefix) may be appended to
     */
    private String xop_tagname     = null;
    
    /**
     * whether the attachment is used as XOP (XML-binary Optimized Packaging).
     */
    private boolean is_xop         = true;

    /**
     * casual the parent xmlnode, the XOP-element is appended to
     */
    private String xop_parentnode = null;


    /**
     * NS of the element, the XOP-element is appended to
     */
    private String xopParentNS = null;
    
    /**
     * Plain, non-XOP attachment with no XOP namespace or tag name.
     */
    public SoapAttachment(DataHandler attachment,
			  String mime_type,
			  String content_id)
    {
	this(attachment, mime_type, content_id, null, null, false);
    }


    public SoapAttachment(DataHandler attachment,
			  String mime_type,
			  String content_id,
			  String xop_namespace,
			  String xop_tagname,
			  boolean is_xop)
    {
	this(attachment, mime_type, content_id, xop_namespace, xop_tagname, is_xop, null);
    }
    
    
    /**
     * Uses the XOP namespace as the parent node's namespace as well.
     */
    public SoapAttachment(DataHandler attachment,
			  String mime_type,
			  String content_id,
			  String xop_namespace,
			  String xop_tagname,
			  boolean is_xop,
			  String xop_parentnode)
    {
	this(attachment, mime_type, content_id, xop_namespace, 
	     xop_tagname, is_xop, xop_parentnode, xop_namespace);
    }

    /**
     * All fields except xopParentNS go through setters, so content ID normalization applies here
     * too; the is_xop field default is always overwritten by this argument.
     */
    public SoapAttachment(DataHandler attachment,
			  String mime_type,
			  String content_id,
			  String xop_namespace,
			  String xop_tagname,
			  boolean is_xop,
			  String xop_parentnode,
			  String xopParentNS)
    {
	this.setAttachment(attachment);
	this.setMimeType(mime_type);
	this.setContentID(content_id);
	this.setXopNamespace(xop_namespace);
	this.setXopTagName(xop_tagname);
	this.setXop(is_xop);
	this.setXopParentnode(xop_parentnode);
	this.xopParentNS = xopParentNS;
    }

    public void setAttachment(DataHandler attachment)
    {
	this.attachment = attachment;
    }
    public DataHandler getAttachment()
    {
	return this.attachment;
    }

    public void setMimeType(String mime_type)
    {
	this.mime_type = mime_type;
    }
    public String getMimeType()
    {
	return this.mime_type;
    }

    /**
     * content_id must not be null, since startsWith is called on it. Only missing brackets are
     * added: "part1" and "<part1" both become "<part1>", and "<part1>" is kept as is.
     */
    public void setContentID(String content_id)
    {
	// the content id is always stored enclosed in angle brackets
	if(!content_id.startsWith("<")){
	    content_id = "<" + content_id;
	}
	if(!content_id.endsWith(">")){
	    content_id = content_id + ">";
	}

	this.content_id = content_id;
    }
    public String getContentID()
    {
	return this.content_id;
    }

    public void setXopNamespace(String xop_namespace)
    {
	this.xop_namespace = xop_namespace;
    }
    public String getXopNamespace(){
	return this.xop_namespace;
    }

    public void setXopTagName(String xop_tagname)
    {
	this.xop_tagname = xop_tagname;
    }
    public String getXopTagName()
    {
	return this.xop_tagname;
    }

    public void setXop(boolean is_xop)
    {
	this.is_xop = is_xop;
    }
    public boolean isXop()
    {
	return this.is_xop;
    }

    public void setXopParentnode(String xop_parentnode)
    {
	this.xop_parentnode = xop_parentnode;
    }
    public String getXopParentnode()
    {
	return this.xop_parentnode;
    }
   

    public String getXopParentNS()
    {
	return xopParentNS;
    }

}
