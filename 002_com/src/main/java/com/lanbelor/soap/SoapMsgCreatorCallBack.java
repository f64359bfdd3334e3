/*
 * Hook that lets callers edit the finished message before it is saved.
 */
package com.lanbelor.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public interface SoapMsgCreatorCallBack {
  public void beforeSaveChanges(SOAPMessage message) throws SOAPException;
}
