/*
 * Tests fault handling. The first test builds a fault with code, subcode, reason, node, role,
 * detail and problem action, prints it, and parses it back through XmlReader. The second test
 * checks that FaultCode declares a namespace on its value element only for a prefix that has a
 * registered namespace.
 */
package com.lanbelor.soap.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.w3c.dom.Element;

public class FaultTest {

	@Test
	public void printedFaultReadsBack() throws Exception {
		Fault fault = new Fault();
		FaultCode code = new FaultCode("fault:Sender");
		code.addSubcode(new FaultSubcode("spirit:InvalidRequest"));
		fault.addCode(code);
		fault.addReason(new FaultReason("en-US", "Request rejected"));
		fault.addNode(new FaultNode("http://localhost/node"));
		fault.addRole(new FaultRole("http://localhost/role"));
		fault.addDetail(new FaultDetail("fault:Receiver", "Inner reason", null, null));
		fault.addProblemAction(new FaultProblemAction("urn:echo"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		fault.printFault(out);
		Fault read = new Fault(new XmlReader().read(new ByteArrayInputStream(out.toByteArray())));

		// The code's value is expected to be the subcode's value, not the top-level fault:Sender.
		assertEquals("spirit:InvalidRequest", read.getCode().getValue());
		assertEquals("Request rejected", read.getReason().getValue());
		assertEquals("Inner reason", read.getDetail().getReason().getValue());
		assertEquals("fault:Receiver", read.getDetail().getCode().getValue());
		// The problem action is checked only in the printed text, not through the parsed Fault.
		assertTrue(out.toString("UTF-8").contains("urn:echo"));
	}

	@Test
	public void prefixedValueDeclaresItsNamespace() throws Exception {
		FaultCode.checkFaultNS("mine", "urn:mine");
		FaultCode.checkFaultNS("addressing", "urn:not-replaced");

		// The namespace declaration is expected on the value element, which is the first child of
		// the code element.
		Element mine = (Element) new FaultCode("mine:Code").getElement().getFirstChild();
		Element addressing = (Element) new FaultCode("addressing:Code").getElement().getFirstChild();
		Element unknown = (Element) new FaultCode("nobody:Code").getElement().getFirstChild();

		assertEquals("urn:mine", mine.getAttribute("xmlns:mine"));
		assertEquals("http://www.w3.org/2005/08/addressing", addressing.getAttribute("xmlns:addressing"));
		// A prefix that was never registered gets no xmlns declaration.
		assertFalse(unknown.hasAttribute("xmlns:nobody"));
	}

}
