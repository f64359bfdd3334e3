package com.lanbelor.soap.fault;

/**
 * Common static data for SOAP FAULT
 */
public class FaultBase {

    /* SOAP 1.2 envelope namespace */
    public static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * Prefix for every SOAP element built here; FaultCode.getValue matches codes spelled with this
     * exact prefix.
     */
    public static final String FAULT_PREFIX = "fault";

    /** WS-Addressing namespace */
    public static final String ADDRESSING_NAMESPACE =
        "http://www.w3.org/2005/08/addressing";

    public static final String ADDRESSING_PREFIX = "addressing";

}
