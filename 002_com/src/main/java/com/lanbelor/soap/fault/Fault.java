/*
 * Wraps the root element of a SOAP 1.2 fault. The no-argument constructor builds a fresh document
 * whose root is fault:Fault in the envelope namespace, and the other constructors wrap an existing
 * element. The add methods copy each part's element into this document and append it, so the order
 * of calls sets the order of the children. The get methods wrap the first matching descendant, and
 * printFault writes the tree out through XmlSerializer.
 */
package com.lanbelor.soap.fault;

import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Fault extends FaultBase {
	
	private Element root = null;
	/**
	 * Action URI that WS-Addressing defines for fault messages.
	 */
	public static final String FAULT_ACTION = "http://www.w3.org/2005/08/addressing/fault";
	
	public Fault() throws DOMException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
		DocumentBuilder doc_builder = factory.newDocumentBuilder();
		DOMImplementation dom_impl = doc_builder.getDOMImplementation();
		Document fault_document = dom_impl.createDocument("http://www.w3.org/2003/05/soap-envelope", "fault:Fault", null);
		this.root = fault_document.getDocumentElement();
		
		// Declares both prefixes as root attributes, so the serialized root carries them and
		// descendants that use them need no declarations of their own.
		root.setAttribute("xmlns:fault", "http://www.w3.org/2003/05/soap-envelope");
		root.setAttribute("xmlns:addressing", "http://www.w3.org/2005/08/addressing");
	}
	
	public Fault(Document xml_fault) {
		this(xml_fault.getDocumentElement());
	}
	
	public Fault(Element root) {
		// The element is not copied, so add calls change the caller's document.
		this.root = root;
	}
	
	public Element getElement() {
		return root;
	}
	
	public Document getDocument() {
		return root.getOwnerDocument();
	}
	
	public void printFault(OutputStream out) throws IOException {
		new XmlSerializer().serialize(root, out);
	}
	
	public void addCode(FaultCode code) {
		if (code != null) {
			// importNode is needed because the part's element belongs to its own document, and
			// appending it directly would fail with a wrong-document error. The deep copy also
			// means later changes to the part do not reach this fault.
			Node n = root.getOwnerDocument().importNode(code.getElement(), true);
			root.appendChild(n);
		}
	}

	public void addReason(FaultReason reason) {
		if (reason != null) {
			Node n = root.getOwnerDocument().importNode(reason.getElement(), true);
			root.appendChild(n);
		}
	}
	
	public void addNode(FaultNode node) {
		if (node != null) {
			Node n = root.getOwnerDocument().importNode(node.getElement(), true);
			root.appendChild(n);
		}
	}
	
	public void addRole(FaultRole role) {
		if (role != null) {
			Node n = root.getOwnerDocument().importNode(role.getElement(), true);
			root.appendChild(n);
		}
	}

	public void addDetail(FaultDetail detail) {
		if (detail != null) {
			Node n = root.getOwnerDocument().importNode(detail.getElement(), true);
			root.appendChild(n);
		}
	}
	
	public void addProblemAction(FaultProblemAction problem_action) {
		if (problem_action != null) {
			Node n = root.getOwnerDocument().importNode(problem_action.getElement(), true);
			root.appendChild(n);
		}
	}

	public FaultCode getCode() {
		// Searches all descendants. With no Code element, item(0) is null and the returned
		// FaultCode wraps null, so its getValue returns null.
		return new FaultCode((Element)root.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Code").item(0));
	}

	public FaultReason getReason() {
		return new FaultReason((Element)root.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Reason").item(0));
	}
	
	public FaultDetail getDetail() {
		NodeList nl = root.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Detail");
		if ((nl != null) && (nl.getLength() > 0)) {
			return new FaultDetail((Element)nl.item(0));
		}
		// Detail is optional, so its absence gives null rather than a wrapper around null.
		return null;
	}

}
