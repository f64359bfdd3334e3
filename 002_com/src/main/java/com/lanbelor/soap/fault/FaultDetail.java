/*
 * Wraps a SOAP 1.2 "fault:Detail" DOM element. It is either built fresh from optional strings or
 * wrapped around an existing element. The string constructor builds a Fault from whichever of
 * code, reason, node and role are non-null, then copies that Fault's element into the Detail
 * document. Each getter finds the first matching descendant in the SOAP namespace and wraps it in
 * the matching fault class.
 */
package com.lanbelor.soap.fault;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.2 fault Detail
 *
 */
public class FaultDetail extends FaultBase{
    
    /**
     * Null only when the element constructor is given null; each getter then returns null instead
     * of searching.
     */
    private Element xml_fault_node = null;
    
    
    public FaultDetail(String code, String reason, String node, String role) throws DOMException, ParserConfigurationException{
        Document Detail=
            DocumentBuilderFactory.
            newInstance().
            newDocumentBuilder().
            getDOMImplementation().
                 createDocument(FaultBase.SOAP_NAMESPACE, FaultBase.FAULT_PREFIX+":"+"Detail", null);
        this.xml_fault_node = Detail.getDocumentElement();
        Fault fault = new Fault();
        if (code!=null){
            fault.addCode(new FaultCode(code));
        }
        if (reason!=null){
            // The language is passed as null, so FaultReason writes its Text child with no
            // xml:lang attribute.
            fault.addReason(new FaultReason(null, reason));
        }
        if (node!=null){
            fault.addNode(new FaultNode(node));
        }
        if (role!=null){
            fault.addRole(new FaultRole(role));
        }
        // The Fault element belongs to another Document, and appending it directly would raise a
        // DOM wrong-document error. importNode with deep=true copies it and its whole subtree into
        // this document first.
        Node f = xml_fault_node.getOwnerDocument().importNode(fault.getElement(), true);
        xml_fault_node.appendChild(f);
        
    }
    
    public FaultDetail(Element xml_fault_node){
        this.xml_fault_node = xml_fault_node;
    }
    
    public Element getElement(){
        return this.xml_fault_node;
    }
    
    public FaultCode       getCode(){
        if (xml_fault_node==null)
            return null;
        // getElementsByTagNameNS searches all descendants by local name. item(0) is null when
        // there is no match, and that null is passed on to the wrapper's constructor.
        return new FaultCode((Element)xml_fault_node.
            getElementsByTagNameNS(SOAP_NAMESPACE,"Code").item(0));
    }
    
    public FaultReason     getReason(){
        if (xml_fault_node==null)
            return null;
        return new FaultReason((Element)xml_fault_node.
            getElementsByTagNameNS(SOAP_NAMESPACE,"Reason").item(0));
    }
    
    public FaultNode       getNode(){
        if (xml_fault_node==null)
            return null;
        return new FaultNode((Element)xml_fault_node.
            getElementsByTagNameNS(SOAP_NAMESPACE,"Node").item(0));
    }
    
    public FaultRole       getRole(){
        if (xml_fault_node==null)
            return null;
        return new FaultRole((Element)xml_fault_node.
            getElementsByTagNameNS(SOAP_NAMESPACE,"Role").item(0));
    }
    
}
