/*
 * Wraps a SOAP 1.2 "fault:Node" element whose text content is the node value, built from a string
 * or wrapped around an existing element.
 */
package com.lanbelor.soap.fault;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SOAP 1.2 fault Node
 *
 */
public class FaultNode extends FaultBase {

    private Element xml_fault_node = null;

    public FaultNode(String node) throws DOMException, ParserConfigurationException{
        Document Node=
            DocumentBuilderFactory.
            newInstance().
            newDocumentBuilder().
            getDOMImplementation().
                 createDocument(FaultBase.SOAP_NAMESPACE, FaultBase.FAULT_PREFIX+":"+"Node", null);
        this.xml_fault_node = Node.getDocumentElement();
        // Under DOM rules a null value removes all children and adds no text, leaving an empty
        // element.
        xml_fault_node.setTextContent(node);
    }
    public FaultNode(Element xml_fault_node){
        this.xml_fault_node = xml_fault_node;
    }
    public Element getElement(){
        return this.xml_fault_node;
    }
    /**
     * getTextContent joins the text of all descendants.
     */
    public String getNode(){
        return this.xml_fault_node.getTextContent();
    }
}
