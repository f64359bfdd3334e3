/*
 * Wraps a WS-Addressing "addressing:ProblemAction" element holding an optional "addressing:Action"
 * child. The element is either built from an action string or wrapped around an existing element,
 * and getAction reads the text back from the first Action descendant.
 */
package com.lanbelor.soap.fault;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WS-Addressing ProblemAction fault detail
 *
 */

public class FaultProblemAction extends FaultBase {
    
    private Element xml_fault_node = null;
    
    /**
     * Each instance creates its own Document with ProblemAction as the root. Passing null leaves
     * the root with no children.
     */
    public FaultProblemAction(String action) throws DOMException, ParserConfigurationException{
        Document ProblemAction=
            DocumentBuilderFactory.
            newInstance().
            newDocumentBuilder().
            getDOMImplementation().
            createDocument(FaultBase.ADDRESSING_NAMESPACE, FaultBase.ADDRESSING_PREFIX+":"+"ProblemAction", null);
        this.xml_fault_node = ProblemAction.getDocumentElement();
        if (action!=null){
            // The element is created by the same Document that owns the root, so it can be
            // appended without an import.
            Element Action = ProblemAction.createElementNS(FaultBase.ADDRESSING_NAMESPACE, FaultBase.ADDRESSING_PREFIX+":"+"Action");
            Action.setTextContent(action);
            xml_fault_node.appendChild(Action);
        }
    }
    
    public FaultProblemAction(Element xml_fault_node){
        this.xml_fault_node = xml_fault_node;
    }
    
    public Element getElement(){
        return this.xml_fault_node;
    }
    
    /**
     * Returns null when no element is held or no Action descendant exists. Otherwise it returns
     * the text of the first Action, matched by namespace and local name, so any prefix is
     * accepted.
     */
    public String getAction(){
        if (xml_fault_node==null)
            return null;
        if (xml_fault_node.
            getElementsByTagNameNS(FaultBase.ADDRESSING_NAMESPACE, "Action").
            item(0)!=null){
            
            return xml_fault_node.
                getElementsByTagNameNS(FaultBase.ADDRESSING_NAMESPACE, "Action").
                item(0).
                getTextContent();
        } else
            return null;
    }
    
}
