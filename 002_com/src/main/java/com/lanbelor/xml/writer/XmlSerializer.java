/*
 * Serialises a DOM node through an identity Transformer with the chosen output encoding, either to
 * a stream or to a string.
 */
package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM document or element as XML in the given encoding, UTF-8 by default.
 */
public class XmlSerializer {

	private String encoding = null;

	public XmlSerializer() {
		this("UTF-8");
	}

	public XmlSerializer(String encoding) {
		this.encoding = encoding;
	}

	public void serialize(Node node, OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.transform(new DOMSource(node), new StreamResult(out));
		} catch (TransformerException e) {
			// Transform errors are wrapped so callers only have to handle IOException.
			throw new IOException(e);
		}
	}

	public String serialize(Node node) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize(node, out);
		// The bytes are decoded with the same encoding the transformer declared and wrote, so the
		// string agrees with its XML declaration.
		return out.toString(encoding);
	}

}
