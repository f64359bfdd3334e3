package com.lanbelor.soap.fault;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Code part of a fault: a fault:Code element holding an optional Value and any appended Subcodes.
 */
public class FaultCode extends FaultBase {
	
	private Element xml_fault_node = null;
	
	/**
	 * Builds a standalone Code document. A null value leaves the Code with no Value child.
	 */
	public FaultCode(String value) throws DOMException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
		DocumentBuilder doc_builder;
		doc_builder = factory.newDocumentBuilder();
		DOMImplementation dom_impl = doc_builder.getDOMImplementation();
		Document code_document = dom_impl.createDocument("http://www.w3.org/2003/05/soap-envelope", "fault:Code", null);
		xml_fault_node = code_document.getDocumentElement();
		
		if (value != null) {
			Element value_element = code_document.createElementNS("http://www.w3.org/2003/05/soap-envelope", "fault:Value");
			value_element.setTextContent(value);
			xml_fault_node.appendChild(value_element);
		}
	}
	
	/**
	 * The subcode is deep-copied into this document with importNode; null is ignored.
	 */
	public void addSubcode(FaultSubcode subcode) {
		if (subcode != null) {
			Node n = xml_fault_node.getOwnerDocument().importNode(subcode.getElement(), true);
			xml_fault_node.appendChild(n);
		}
	}

	public FaultCode(Element xml_fault_node) {
		this.xml_fault_node = xml_fault_node;
	}
	
	public Element getElement() {
		return xml_fault_node;
	}
	
	/**
	 * Returns the first Value anywhere below Code in document order. If the Code was built with a
	 * null value, this is the first Subcode's Value. Null when there is no element or no Value.
	 */
	public String getValue() {
		if (xml_fault_node == null) return null;
		return (xml_fault_node.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Value").item(0)) != null ? xml_fault_node.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Value").item(0).getTextContent() : null;
	}

}
