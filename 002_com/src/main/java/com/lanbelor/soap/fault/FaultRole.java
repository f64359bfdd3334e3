/*
 * Wraps a SOAP 1.2 "fault:Role" element whose text content is the role value, built from a string
 * or wrapped around an existing element.
 */
package com.lanbelor.soap.fault;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SOAP 1.2 fault Role
 *
 */
public class FaultRole extends FaultBase {

    private Element xml_fault_node = null;

    public FaultRole(String role) throws DOMException, ParserConfigurationException{
        Document Role=
            DocumentBuilderFactory.
            newInstance().
            newDocumentBuilder().
            getDOMImplementation().
                 createDocument(FaultBase.SOAP_NAMESPACE, FaultBase.FAULT_PREFIX+":"+"Role", null);
        this.xml_fault_node = Role.getDocumentElement();
        // Under DOM rules a null role removes all children and adds no text, leaving the element
        // empty.
        xml_fault_node.setTextContent(role);
    }
    public FaultRole(Element xml_fault_node){
        this.xml_fault_node = xml_fault_node;
    }
    public Element getElement(){
        return this.xml_fault_node;
    }
    /**
     * Returns the role text, joined from all descendant text nodes.
     */
    public String getNode(){
        return this.xml_fault_node.getTextContent();
    }
}
