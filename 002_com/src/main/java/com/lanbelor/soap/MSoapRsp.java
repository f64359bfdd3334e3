/*
 * Bundles the result of one SOAP exchange into a mutable holder: the response message, the HTTP
 * connection that carried it, the server's certificates and the elapsed milliseconds. The one
 * constructor fills all four, and each has a plain getter and setter with no checks, so any may be
 * null or replaced later; with no response, the message is stored as null.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.io.HttpSOAPConnection;

import java.security.cert.Certificate;

import javax.xml.soap.SOAPMessage;

public class MSoapRsp {

    // ##################################################################
    // Properties
    // ##################################################################
    private SOAPMessage        soapMsg                     = null;
    private Certificate[]      connectedServerCerts        = null;
    private HttpSOAPConnection usedHttpSoapConnection      = null;
    /**
     * The -1 default is never seen through the one constructor, which always assigns a duration
     * given by the caller.
     */
    private long               duration                    = -1;

    // ##################################################################
    // Constructor
    // ##################################################################
    public MSoapRsp(SOAPMessage soapMsg, HttpSOAPConnection usedHttpSoapConnection, Certificate[] connectedServerCerts, long duration) {
        super();
        this.connectedServerCerts = connectedServerCerts;
        this.soapMsg = soapMsg;
        this.usedHttpSoapConnection = usedHttpSoapConnection;
        // Arguments are stored as given, with no null checks or copies.
        this.duration = duration;
    }

    // ##################################################################
    // Custom Getters & Setters
    // ##################################################################
    public SOAPMessage getSoapMsg() {
        return soapMsg;
    }

    public void setSoapMsg(SOAPMessage soapMsg) {
        this.soapMsg = soapMsg;
    }

    public HttpSOAPConnection getUsedHttpSoapConnection() {
        return usedHttpSoapConnection;
    }

    public void setUsedHttpSoapConnection(HttpSOAPConnection usedHttpSoapConnection) {
        this.usedHttpSoapConnection = usedHttpSoapConnection;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the stored array itself, so changes to its elements show in this object.
     */
    public Certificate[] getConnectedServerCerts() {
        return connectedServerCerts;
    }

    public void setConnectedServerCerts(Certificate[] connectedServerCerts) {
        this.connectedServerCerts = connectedServerCerts;
    }

}
