/*
 * A SOAP endpoint, kept as the inherited endpoint value plus a protocol string, with a toString
 * that prints both on two lines.
 */
package com.lanbelor.soap.io;

import org.w3c.dom.Element;

public class SoapEndpoint extends Endpoint{

	private String protocol = null;
	
	public SoapEndpoint(String endpoint, String protocol){
		super(endpoint);
		
		setProtocol(protocol);
	}

	
	public void setProtocol(String protocol){
		this.protocol = protocol;
	}
	public String getProtocol(){
		return protocol;
	}
	
	
	/**
	 * Supplies no tokens here and returns null. SoapSecurityEndpoint overrides this, so callers
	 * can ask any endpoint for tokens without checking its type.
	 */
	public Element[] getSecurityTokens(){
		return null;
	}
	
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("Endpoint: " + getEndpoint() + "\n");
		buffer.append("Protocol: " + getProtocol() + "\n");
		return buffer.toString();
	}
	

}
