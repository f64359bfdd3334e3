/*
 * Builds and reads the Code element of a SOAP 1.2 fault. A shared static map from prefix to
 * namespace URI serves both directions. When building, the prefix of the value is looked up so it
 * can be declared on the Value element. When reading, getValue learns unknown prefixes by
 * searching the element's subtree. checkFaultNS registers further prefixes, and addSubcode appends
 * copied FaultSubcode elements.
 */
package com.lanbelor.soap.fault;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FaultCode extends FaultBase {
    
    /**
     * Maps a fault code prefix to its namespace URI; "env", "soap" and "fault" all map to the SOAP
     * 1.2 envelope namespace. Synchronized, since several threads may build fault codes and
     * register prefixes at once.
     */
    static Map<String, String> mapNSMapping = Collections.synchronizedMap(new HashMap<String, String>());
    static
    {
	mapNSMapping.put("spirit",  "http://tiani-spirit.com");
	mapNSMapping.put("wsse",    "http://schemas.xmlsoap.org/ws/2002/04/secext");
	mapNSMapping.put("wst",     "http://docs.oasis-open.org/ws-sx/ws-trust/200512");
	mapNSMapping.put("addressing", "http://www.w3.org/2005/08/addressing");
	mapNSMapping.put("env",     "http://www.w3.org/2003/05/soap-envelope");
	mapNSMapping.put("soap",     "http://www.w3.org/2003/05/soap-envelope");
	mapNSMapping.put("fault",   "http://www.w3.org/2003/05/soap-envelope");
    }
    public static void checkFaultNS(String prefixNS, String uri)
    {
	synchronized(mapNSMapping){
	    // The lock makes the get-then-put a single step. The first registration of a prefix wins,
	    // and later URIs for it are ignored.
	    if(mapNSMapping.get(prefixNS) == null) mapNSMapping.put(prefixNS, uri);
	}
    }

    
    /**
     * Element containing the content of this Fault.
     */
    private Element xml_fault_node = null;
    
    
    /**
     * Creates a new FaultCode instance
     * 
     */
    public FaultCode(String value_namespacePrefixed) throws
	DOMException,
	ParserConfigurationException
    {
	DOMImplementation DOM_IMPL =
	    DocumentBuilderFactoryImpl.newInstance().newDocumentBuilder().getDOMImplementation();
	
	Document Code = DOM_IMPL.createDocument("http://www.w3.org/2003/05/soap-envelope", 
						"fault:Code", null);

	this.xml_fault_node = Code.getDocumentElement();
	
	// A null value yields an empty Code element with no Value child.
	if( value_namespacePrefixed != null ){
	    Element Value = Code.createElementNS("http://www.w3.org/2003/05/soap-envelope",
						 "fault:Value");
	    Value.setTextContent(value_namespacePrefixed);

	    this.xml_fault_node.appendChild(Value);
	    
	    int i = value_namespacePrefixed.indexOf(":");
	    // For "wsse:InvalidSecurity" the prefix "wsse" is looked up, and the Value element gets an
	    // xmlns:wsse attribute with its URI. Values without a colon get no declaration.
	    if(i != -1){
		String prefix = value_namespacePrefixed.substring(0, i);
		String ns = mapNSMapping.get(prefix);
		
		// The fault prefix is already bound by the root, so it is skipped. An unknown prefix only
		// prints a warning and leaves the text undeclared.
		if(!"fault".equals(prefix))
		    if(ns == null){
			System.err.println("NO ns declaration found for FAULT prefix :"+prefix);
		    }
		    else{
			Value.setAttribute("xmlns:"+prefix, ns);
		    }
	    }
	    
	}
    }


    public void addSubcode(FaultSubcode subcode)
    {
	if(subcode!=null){
	    // Copies the subcode into this document, since an element from another document cannot be
	    // appended directly.
	    Node n = xml_fault_node.getOwnerDocument().importNode(subcode.getElement(), true);
	    this.xml_fault_node.appendChild(n);
	}
    }
    
    
    /**
     * Creates a new Code instance, based on a given xml element. 
     * 
     * @param xml_fault_node The xml element, which contains the information to represent.
     */
    public FaultCode(Element xml_fault_node){
	this.xml_fault_node = xml_fault_node;
    }
    

    /**
     * Returns the corresponding dom element
     */
    public Element getElement(){
	return this.xml_fault_node;
    }

    /** Returns the value of this FaultCode element.
    */
    
    public String getValue(){
	
	if( xml_fault_node == null ) return null;
	
	NodeList nl = xml_fault_node.getElementsByTagNameNS ("http://www.w3.org/2003/05/soap-envelope", "Value");
	String values = "";
	
	// The search descends into subcodes. A Value "fault:Sender" followed by a subcode Value
	// "wsse:InvalidSecurity" joins to "fault:Sender:wsse:InvalidSecurity".
	for(int i =0;i<nl.getLength();i++)
	    values += (values.length() > 0 ? ":" : "") + 
		nl.item(i).getTextContent();
	
	String code = values;
	
	// 13 is the length of "fault:Sender:" and of the Server and Client forms, so the example above
	// becomes "wsse:InvalidSecurity". The length test keeps a bare prefix from producing an empty
	// string.
	if( (values.startsWith("fault:Server:") || values.startsWith("fault:Client:") || values.startsWith("fault:Sender:") ) 
	    && values.length() > 13 ) 
	    code = values.substring(13);
	
	// 15 is the length of "fault:Receiver:".
	if( values.startsWith("fault:Receiver:") && values.length() > 15 ) 
	    code = values.substring(15);
	
	int i = code.indexOf(":");
	if(i != -1){
	    String ns = code.substring(0, i);
	    // The lookup only registers the prefix as a side effect; the returned code is the same
	    // either way.
	    if(!mapNSMapping.containsKey(ns)){
		findNS(ns, this.xml_fault_node);
	    }
	}
	
	return code;
    }
    /**
     * Searches depth-first over child elements, not the element itself. getAttribute gives an
     * empty string when the declaration is absent, which the length test rejects. A hit is stored
     * and ends the scan at that level.
     */
    private void findNS(String ns, Element xml_fault_node)
    {
	NodeList nl = xml_fault_node.getChildNodes();
	int len = nl.getLength();
	for(int i = 0;i < len;++i){
	    Node n = nl.item(i);
	    if(n instanceof Element){
		String foundNS = ((Element)n).getAttribute("xmlns:"+ns); 
		if(foundNS != null && foundNS.length() != 0){
		    synchronized(mapNSMapping){
			mapNSMapping.put(ns, foundNS);
		    }
		    return;
		}
		findNS(ns, (Element)n);
	    }
	}
    }
    
}
