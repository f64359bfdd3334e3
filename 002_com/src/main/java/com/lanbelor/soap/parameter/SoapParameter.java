/*
 * Bundles the per-call addressing data for a SOAP exchange: the endpoint, action, message ID,
 * relates-to ID, reply-to address and transaction parameter. An optional header Element is set
 * only through its setter. The five shorter constructors all feed the six-argument constructor,
 * each filling the parts it omits with null.
 */
package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

import org.w3c.dom.Element;

public class SoapParameter {

	private SoapEndpoint endpoint = null;
	private String action = null;
	private String message_id = null;
	private String relates_to = null;
	private String reply_to = null;
	private SoapTransactionParameter transaction = null;
	private Element headerInformation = null;


	public SoapParameter(SoapEndpoint endpoint, String action){
		// Only endpoint and action are set; every other field is null.
		this(endpoint, action, null, null, null);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, SoapTransactionParameter transaction){
		this(endpoint, action, null, null, transaction);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, String reply_to){
		this(endpoint, action, reply_to, null, null);
	}

	public SoapParameter(SoapEndpoint endpoint, String action, String reply_to, SoapTransactionParameter transaction){
		this(endpoint, action, reply_to, null, transaction);
	}

	/**
	 * Takes reply_to before message_id, while the six-argument form takes message_id first. For
	 * example, (ep, "act", "r", "m", null) gives replyTo "r" and messageID "m", with relatesTo
	 * null.
	 */
	public SoapParameter(SoapEndpoint endpoint, String action, String reply_to, String message_id, SoapTransactionParameter transaction){
		this(endpoint, action, message_id, null, reply_to, transaction);
	}


	/**
	 * Passes every value through its setter, so subclasses overriding a setter also affect
	 * construction.
	 */
	public SoapParameter(SoapEndpoint endpoint, String action, String message_id, String relates_to, String reply_to, SoapTransactionParameter transaction){
		setEndpoint(endpoint);
		setAction(action);
		setMessageID(message_id);
		setRelatesTo(relates_to);
		setReplyTo(reply_to);
		setSoapTransactionParameter(transaction);
	}


	public void setEndpoint(SoapEndpoint endpoint){
		this.endpoint = endpoint;
	}
	public SoapEndpoint getEndpoint(){
		return endpoint;
	}


	public void setAction(String action){
		this.action = action;
	}
	public String getAction(){
		return action;
	}


	public void setMessageID(String message_id){
		this.message_id = message_id;
	}
	public String getMessageID(){
		return message_id;
	}


	public void setRelatesTo(String relates_to){
		this.relates_to = relates_to;
	}
	public String getRelatesTo(){
		return relates_to;
	}


	public void setReplyTo(String reply_to){
		this.reply_to = reply_to;
	}
	public String getReplyTo(){
		return reply_to;
	}


	public void setSoapTransactionParameter(SoapTransactionParameter transaction){
		this.transaction = transaction;
	}
	public SoapTransactionParameter getSoapTransactionParameter(){
		return transaction;
	}
	
	
	/**
	 * Not set by any constructor, so it stays null until this is called.
	 */
	public void setSoapHeaderInformation(Element headerInformation){
		this.headerInformation = headerInformation;
	}
	public Element getSoapHeaderInformation(){
		return headerInformation;
	}


	/**
	 * Returns the RelatesTo value, which for a response parameter names the request's message ID.
	 */
	public String getRequestMessageID(){
		return getRelatesTo();
	}

}
