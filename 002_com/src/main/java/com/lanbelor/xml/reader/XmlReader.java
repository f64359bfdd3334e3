/*
 * Parses a stream into a DOM Document using a new namespace-aware builder factory per call, so
 * elements keep their namespace URIs and local names; parser errors pass through as checked
 * exceptions.
 */
package com.lanbelor.xml.reader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses XML into a namespace-aware DOM document.
 */
public class XmlReader {

	public Document read(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

}
