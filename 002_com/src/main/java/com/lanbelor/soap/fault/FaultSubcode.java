/*
 * Builds or wraps the Subcode element of a SOAP 1.2 fault. The string constructor creates a
 * separate document whose root is fault:Subcode with an optional fault:Value child, ready for
 * FaultCode.addSubcode to copy in. The element constructor wraps an existing node.
 */
package com.lanbelor.soap.fault;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FaultSubcode extends FaultBase {
	
	private Element xml_fault_node = null;
	
	public FaultSubcode(String value) throws DOMException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
		DocumentBuilder doc_builder = factory.newDocumentBuilder();
		DOMImplementation dom_impl = doc_builder.getDOMImplementation();
		Document subcode_document = dom_impl.createDocument("http://www.w3.org/2003/05/soap-envelope", "fault:Subcode", null);
		xml_fault_node = subcode_document.getDocumentElement();
		
		// A null value leaves the Subcode without a Value child.
		if (value != null) {
			Element value_element = subcode_document.createElementNS("http://www.w3.org/2003/05/soap-envelope", "fault:Value");
			value_element.setTextContent(value);
			xml_fault_node.appendChild(value_element);
		}
	}

	public FaultSubcode(Element xml_fault_node) {
		this.xml_fault_node = xml_fault_node;
	}
	
	public Element getElement() {
		return xml_fault_node;
	}
	
	public String getValue() {
		if (xml_fault_node == null) return null;
		// Returns the text of the first Value descendant in document order, which can come from a
		// nested subcode, or null when there is none.
		return xml_fault_node.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Value").item(0) != null ? xml_fault_node.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Value").item(0).getTextContent() : null;
	}

}
