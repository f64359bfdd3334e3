/*
 * Checked exception for SOAP addressing errors; it carries an optional message or cause and no
 * state of its own.
 */
package com.lanbelor.soap.exception;

/**
 * SOAP Addressing Exception
 *
 */
public class SoapAddressingException extends Exception {

	private static final long serialVersionUID = -1759008915585068686L;

	public SoapAddressingException() {
		super();
	}
	
	public SoapAddressingException(String exception) {
		super(exception);
	}
	
	public SoapAddressingException(Exception exception) {
		super(exception);
	}
}
