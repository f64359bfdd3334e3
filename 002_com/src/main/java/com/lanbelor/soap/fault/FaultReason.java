/*
 * Wraps a SOAP 1.2 "fault:Reason" element holding an optional "fault:Text" child. The element is
 * either built from language and text strings or wrapped around an existing element, and getValue
 * reads back the first Text.
 */
package com.lanbelor.soap.fault;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SOAP 1.2 fault Reason
 *
 */
public class FaultReason extends FaultBase {
    
    private Element xml_fault_node = null;
    
    /**
     * A null text gives an empty Reason with no Text child, and any lang given is then ignored.
     */
    public FaultReason(String lang, String text) throws DOMException, ParserConfigurationException{
        Document Reason=
            DocumentBuilderFactory.
            newInstance().
            newDocumentBuilder().
            getDOMImplementation().
            createDocument(FaultBase.SOAP_NAMESPACE, FaultBase.FAULT_PREFIX+":"+"Reason", null);
        this.xml_fault_node = Reason.getDocumentElement();
        if (text!=null){
            Element Text = Reason.createElementNS(FaultBase.SOAP_NAMESPACE, FaultBase.FAULT_PREFIX+":"+"Text");
            if (lang!=null) {
                // setAttribute uses the qualified name "xml:lang" as a plain name, with no
                // namespace URI attached.
                Text.setAttribute("xml:lang", lang);
            }
            Text.setTextContent(text);
            xml_fault_node.appendChild(Text);
        }
    }
    
    public FaultReason(Element xml_fault_node){
        this.xml_fault_node = xml_fault_node;
    }
    
    public Element getElement(){
        return this.xml_fault_node;
    }

    /**
     * Only the first Text descendant is read, so any further Text elements in other languages are
     * ignored. Returns null when no element is held or no Text exists.
     */
    public String getValue(){
        if (xml_fault_node==null)
            return null;
        if (xml_fault_node.
            getElementsByTagNameNS(FaultBase.SOAP_NAMESPACE, "Text").
            item(0)!=null){
            
            return xml_fault_node.
                getElementsByTagNameNS(FaultBase.SOAP_NAMESPACE, "Text").
                item(0).
                getTextContent();
        } else
            return null;
    }

}
