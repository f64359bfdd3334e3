/*
 * Adds WS-Security tokens and an addWsseElement flag to a SoapEndpoint. The tokens are held as a
 * DOM Element array. Either constructor stores the endpoint and protocol through the parent first,
 * then sets the tokens.
 */
package com.lanbelor.soap.io;

import org.w3c.dom.Element;

public class SoapSecurityEndpoint extends SoapEndpoint{

	/**
	 * Starts true and changes only through setAddWsseElement.
	 */
	private boolean addWsseElement = true;
	
	private Element[] security_tokens = null;
	
	public SoapSecurityEndpoint(String endpoint, String protocol, Element security_token){
		// A null token becomes a null array rather than a one-element array holding null, so
		// getSecurityTokens returns null in that case.
		this(endpoint, protocol, (security_token != null) ? new Element[] {security_token} : null);
	}
	
	public SoapSecurityEndpoint(String endpoint, String protocol, Element[] security_tokens){
		super(endpoint, protocol);
		
		setSecurityTokens(security_tokens);
	}

	
	public void setSecurityTokens(Element[] security_tokens){
		this.security_tokens = security_tokens;
	}
	public Element[] getSecurityTokens(){
		return security_tokens;
	}

	public boolean isAddWsseElement() {
		return addWsseElement;
	}

	public void setAddWsseElement(boolean addWsseElement) {
		this.addWsseElement = addWsseElement;
	}

	
	public String toString(){
		String s = super.toString();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(s);
		// String concatenation with an array appends the array's default Object string form, not
		// the token elements.
		buffer.append("SecurityToken: " + getSecurityTokens() + "\n");
		
		return buffer.toString();
	}
	
	

}
