/*
 * Builds SAAJ SOAP messages from a SoapParameter, a body Document and optional attachments. The
 * endpoint's protocol string picks one of three builders: SOAP 1.1, SOAP 1.2, or a minimal SOAP
 * 1.1 message that adds only the transaction header and the body. The SOAP 1.1 and 1.2 builders
 * append header children in a fixed order: addressing, security tokens, the transaction block,
 * and, for 1.2 only, a caller-supplied element. They then import the body document and link the
 * attachments. After that they run the optional callback, save the message and rewrite
 * Content-Type with start and action parameters. The callback field is the only instance state.
 */
package com.lanbelor.soap;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.parameter.SoapTransactionAdditionalData;
import com.lanbelor.soap.parameter.SoapTransactionParameter;
import com.lanbelor.soap.parameter.SoapTransactionPatientData;
import com.lanbelor.soap.util.UUIDFactory;
import com.sun.xml.messaging.saaj.packaging.mime.util.BASE64EncoderStream;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapMessageCreator {

  /**
   * Called just before saveChanges by the SOAP 1.1 and 1.2 builders only; null means no hook.
   */
  private SoapMsgCreatorCallBack soapMessageCreatorCallback = null;

  public SoapMessageCreator() {

  }

  public SoapMessageCreator(SoapMsgCreatorCallBack soapMessageCreatorCallback) {
    setSoapMsgCreatorCallBack(soapMessageCreatorCallback);
  }

  /**
   * Passes null attachments, so no attachment parts are added and no start ID is produced.
   */
  public SOAPMessage createSoap(SoapParameter soap_parameter, Document document) throws SOAPException {
    return createSoapAttachment(soap_parameter, document, null);
  }

  public void setSoapMsgCreatorCallBack(SoapMsgCreatorCallBack soapMessageCreatorCallback) {
    this.soapMessageCreatorCallback = soapMessageCreatorCallback;
  }

  public SoapMsgCreatorCallBack getSoapMsgCreatorCallBack() {
    return this.soapMessageCreatorCallback;
  }

  /**
   * The protocol string must equal one of the two literals exactly, case included; a null or any
   * other value falls through to the minimal builder.
   */
  public SOAPMessage createSoapAttachment(SoapParameter soap_parameter, Document document, SoapAttachment[] attachments) throws SOAPException {
    if (soap_parameter.getEndpoint().getProtocol() != null) {
      if (soap_parameter.getEndpoint().getProtocol().equals("SOAP 1.1 Protocol")) {
        return this.createSoap11(soap_parameter,document,attachments);
      }
      if (soap_parameter.getEndpoint().getProtocol().equals("SOAP 1.2 Protocol")) {
        return this.createSoap12(soap_parameter,document,attachments);
      }
    }
    return this.createSoap(soap_parameter,document,attachments);
  }

  /**
   * Minimal variant: no addressing or security header, no callback and no saveChanges call; the
   * start ID that addAttachment returns is ignored here.
   */
  private SOAPMessage createSoap(SoapParameter soap_parameter, Document document, SoapAttachment[] attachments) throws SOAPException {
    MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
    SOAPMessage message = messageFactory.createMessage();

    MimeHeaders mh = message.getMimeHeaders();
    // The value is two quote characters, which marks an empty SOAP action.
    mh.setHeader("SOAPAction", "\"\"");
    message = this.addTransactionInformation(message, soap_parameter);
    SOAPBodyElement soap_body = this.addMetadata(message, document);
    if (attachments != null) {
      this.addAttachment(message, soap_body, attachments);
    }
    return message;
  }

  private SOAPMessage createSoap11(SoapParameter soap_parameter, Document document, SoapAttachment[] attachments) throws SOAPException {
    MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
    SOAPMessage message = messageFactory.createMessage();
    // Any non-null array, even an empty one, adds this Content-Type before the message is built.
    if (attachments != null) {
      message.getMimeHeaders().addHeader("Content-Type", "application/xop+xml");
    }

    MimeHeaders mh = message.getMimeHeaders();
    // In SOAP 1.1 the action travels in this header; the 1.2 builder sends it as a Content-Type
    // parameter instead.
    mh.setHeader("SOAPAction", soap_parameter.getAction());

    // Each step appends to the same header, so this call order fixes the order of the header
    // children.
    message = this.addAddressing(message, soap_parameter);
    message = this.addSecurityTokens(message, soap_parameter);
    message = this.addTransactionInformation(message, soap_parameter);
    SOAPBodyElement soap_body = this.addMetadata(message, document);
    String start = null;
    if (attachments != null) {
      start = this.addAttachment(message, soap_body, attachments);
    }
    // The callback sees the full envelope and attachments, so anything it changes is part of the
    // saved message.
    if (soapMessageCreatorCallback != null) {
      this.soapMessageCreatorCallback.beforeSaveChanges(message);
    }
    message.saveChanges();
    mh = message.getMimeHeaders();
    // Reads the first Content-Type value after saving and lowercases the multipart type, e.g.
    // "Multipart/Related; type=x" becomes "multipart/related; type=x".
    String content = mh.getHeader("Content-Type")[0].replace("Multipart/Related", "multipart/related");

    // With start "abc" the header becomes the lowercased value followed by ; start="<abc>".
    // Without a start ID the header is left as saveChanges set it.
    if (start != null) {
      mh.setHeader("Content-Type", content + "; start=\"<" + start + ">\"");
    }
    return message;
  }

  private SOAPMessage createSoap12(SoapParameter soap_parameter, Document document, SoapAttachment[] attachments) throws SOAPException {
    MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
    SOAPMessage message = messageFactory.createMessage();
    if (attachments != null) {
      message.getMimeHeaders().addHeader("Content-Type", "application/xop+xml");
    }

    MimeHeaders mh = message.getMimeHeaders();
    // SOAP 1.2 sends an empty SOAPAction; the real action is added to Content-Type below.
    mh.setHeader("SOAPAction", "\"\"");
    message = this.addAddressing(message, soap_parameter);
    message = this.addSecurityTokens(message, soap_parameter);
    message = this.addTransactionInformation(message, soap_parameter);
    // The extra caller-supplied header element is added only on this SOAP 1.2 path.
    message = this.addHeaderInformation(message, soap_parameter);
    SOAPBodyElement soap_body = this.addMetadata(message, document);
    String start = null;
    if (attachments != null) {
      start = this.addAttachment(message, soap_body, attachments);
    }
    if (soapMessageCreatorCallback != null) {
      this.soapMessageCreatorCallback.beforeSaveChanges(message);
    }
    message.saveChanges();
    mh = message.getMimeHeaders();
    String content = mh.getHeader("Content-Type")[0].replace("Multipart/Related", "multipart/related");

    // With action "urn:a" and no start, the result is content; action="urn:a". With start "s", it
    // is content; start="<s>"; action="urn:a".
    if (start == null) {
      mh.setHeader("Content-Type", content + "; action=\"" + soap_parameter.getAction() + "\"");
    } else {
      mh.setHeader("Content-Type", content + "; start=\"<" + start + ">\"; action=\"" + soap_parameter.getAction() + "\"");
    }

    return message;
  }

  /**
   * Returns a fresh UUID for the root part when an attachment is sent as a MIME reference or the
   * array is empty, or otherwise null. Attachments lacking an XOP namespace or tag are only added
   * as MIME parts and never set start.
   */
  private String addAttachment(SOAPMessage message, SOAPBodyElement soap_body, SoapAttachment[] attachments) throws SOAPException {
    String start = null;
    for (int i = 0; i < attachments.length; i++) {
      if ((attachments[i].getXopNamespace() != null) && (attachments[i].getXopTagName() != null)) {
        // The reference element is created in the envelope's own document so it can be appended
        // into the body.
        Document metadata = message.getSOAPPart().getEnvelope().getBody().getOwnerDocument();
        // The prefix is always nsA, whatever namespace the attachment gives.
        Element attachment_reference = metadata.createElementNS(attachments[i].getXopNamespace(), "nsA:" + attachments[i].getXopTagName());
        // A missing content ID gets a fresh UUID stored back on the attachment, and the reference
        // gets no id attribute. A given ID has its angle brackets stripped for the attribute, e.g.
        // "<a1@x>" gives id "a1@x".
        if (attachments[i].getContentID() == null) {
          attachments[i].setContentID(UUIDFactory.getInstance().newUUID().toString());
        } else {
          String content_id = attachments[i].getContentID().replaceAll("<", "").replaceAll(">", "");
          attachment_reference.setAttribute("id", content_id);
        }
        // Inline mode puts the whole payload as base64 text in the reference element and creates
        // no MIME part.
        if (attachments[i].isXop()) {
          String base64_document;
          {
            ByteArrayOutputStream out;
            // Reads the whole stream into memory in 64 KiB chunks; try-with-resources closes the
            // stream even when reading fails.
            try (InputStream in = attachments[i].getAttachment().getInputStream()) {
              out = new ByteArrayOutputStream();
              byte[] buffer = new byte[65536];
              int bytes = 0;

              while ((bytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
              }
            } catch (IOException e) {
              e.printStackTrace();
              // An I/O failure ends the whole build as a SOAPException that carries only the
              // original message text.
              throw new SOAPException(e.getMessage());
            }
            base64_document = new String(BASE64EncoderStream.encode(out.toByteArray()));
          }
          attachment_reference.setTextContent(base64_document);
        } else {
          // Start names the root SOAP part, so it gets its own ID, apart from the attachments'.
          if (start == null) {
            start = UUIDFactory.getInstance().newUUID().toString();
          }
          // Reference mode adds the payload as a MIME part and points to it with an XOP Include
          // child.
          this.addAttachment(message, attachments[i]);
          Element Include = metadata.createElementNS("http://www.w3.org/2004/08/xop/include", "nsI:Include");
          // A content ID of "<doc1>" yields href "cid:doc1"; a generated UUID is used as it is.
          String content_id = attachments[i].getContentID().replaceAll("<", "").replaceAll(">", "");
          Include.setAttribute("href", "cid:" + content_id);
          attachment_reference.appendChild(Include);
        }
        // In XCF mode the reference goes under the parent of each ExternalIdentifier that has this
        // scheme and a value found inside the content ID. Because appendChild moves an existing
        // node, several matches leave it under the last one.
        if (attachments[i].isXCF()) {
          NodeList externalIdentifiers = soap_body.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExternalIdentifier");
          for (int y = 0; y < externalIdentifiers.getLength(); y++) {
            Element externalIdentifier = (Element) externalIdentifiers.item(y);
            if (externalIdentifier.getAttribute("identificationScheme").equals("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")) {
              // This is a substring test, so value "123" matches content ID "<123@host>".
              if (attachments[i].getContentID().contains(externalIdentifier.getAttribute("value"))) {
                externalIdentifier.getParentNode().appendChild(attachment_reference);
              }
            }
          }
        } else {
          // The attachment index picks among the matching parents: the i-th attachment goes under
          // the i-th match, or under the last match when there are fewer.
          if (attachments[i].getXopParentnode() != null) {
            NodeList nl = soap_body.getElementsByTagNameNS(attachments[i].getXopParentNS(), attachments[i].getXopParentnode());
            // With i = 2 and two matches, Math.min picks item(1), the last match.
            Element n = (Element) nl.item(Math.min(i, nl.getLength() - 1));
            n.appendChild(attachment_reference);
          } else {
            // With no parent name, the reference becomes a direct child of the body element.
            soap_body.appendChild(attachment_reference);
          }
        }
      } else {
        // Attachments without both an XOP namespace and a tag name are only added as MIME parts,
        // with nothing referencing them in the body.
        this.addAttachment(message, attachments[i]);
      }
    }
    // An empty array still yields a start ID, so the root part gets a Content-Id.
    if (attachments.length == 0) {
      start = UUIDFactory.getInstance().newUUID().toString();
    }

    if (start != null) {
      // This Content-Id on the root SOAP part must match the start parameter that the callers
      // write into Content-Type.
      message.getSOAPPart().addMimeHeader("Content-Id", "<" + start + ">");
      message.getSOAPPart().addMimeHeader("Content-Transfer-Encoding", "binary");
    }

    return start;
  }

  /**
   * Adds one MIME part using the attachment's content type and its content ID as stored, with no
   * brackets added, and binary transfer encoding.
   */
  private void addAttachment(SOAPMessage message, SoapAttachment attachment) {
    AttachmentPart part = message.createAttachmentPart(attachment.getAttachment());
    part.setContentType(attachment.getMimeType());
    part.setContentId(attachment.getContentID());
    part.setMimeHeader("Content-Transfer-Encoding", "binary");
    message.addAttachmentPart(part);
  }

  /**
   * Returns the same message it was given; the reassignments in the builders keep the same object.
   */
  private SOAPMessage addAddressing(SOAPMessage message, SoapParameter soap_parameter) throws SOAPException {
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPHeader soapHeader = envelope.getHeader();
    this.addAddressingToSoapHeader(soapHeader, soap_parameter);
    return message;
  }

  private SOAPMessage addSecurityTokens(SOAPMessage message, SoapParameter soap_parameter) throws SOAPException {
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPHeader soapHeader = envelope.getHeader();
    this.addSecurityTokensToSoapHeader(soapHeader, soap_parameter);
    return message;
  }

  private SOAPMessage addTransactionInformation(SOAPMessage message, SoapParameter soap_parameter) throws SOAPException {
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPHeader soapHeader = envelope.getHeader();
    this.addTransactionParameterToSoapHeader(soapHeader, soap_parameter.getSoapTransactionParameter());
    return message;
  }

  /**
   * The caller's element is deep-imported into the envelope's document and appended last in the
   * header; null leaves the header unchanged.
   */
  private SOAPMessage addHeaderInformation(SOAPMessage message, SoapParameter soap_parameter) throws SOAPException {
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPHeader soapHeader = envelope.getHeader();
    Element headerInformation = soap_parameter.getSoapHeaderInformation();
    if (headerInformation == null) {
      return message;
    }
    Node headerInformationImported = soapHeader.getOwnerDocument().importNode(headerInformation, true);
    soapHeader.appendChild(headerInformationImported);
    return message;
  }

  /**
   * The returned element, built from the document's root, is where addAttachment searches for
   * parent elements and appends references.
   */
  private SOAPBodyElement addMetadata(SOAPMessage message, Document document) throws SOAPException {
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPBody soapBody = envelope.getBody();
    return soapBody.addDocument(document);
  }

  private void addAddressingToSoapHeader(SOAPHeader soapHeader, SoapParameter soap_parameter) throws SOAPException {
    soapHeader.addNamespaceDeclaration("addressing", "http://www.w3.org/2005/08/addressing");

    String destination = soap_parameter.getEndpoint().getEndpoint();

    if (destination.toLowerCase().startsWith("http")) {
      SOAPElement To = soapHeader.addChildElement("To", "addressing");
      destination = destination.replace("?wsdl", "").replace("?localwsdl", "");
      To.addTextNode(destination);
      // mustUnderstand uses the SOAP 1.2 envelope namespace in both the 1.1 and 1.2 messages.
      To.addAttribute(new QName("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand", "env"), "1");
    }

    SOAPElement Action = soapHeader.addChildElement("Action", "addressing");
    Action.addTextNode(soap_parameter.getAction());
    Action.addAttribute(new QName("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand", "env"), "1");

    SOAPElement MessageID = soapHeader.addChildElement("MessageID", "addressing");
    // A missing message ID becomes "uuid:" followed by a fresh UUID in upper case.
    if (soap_parameter.getMessageID() != null) {
      MessageID.addTextNode(soap_parameter.getMessageID());
    } else {
      MessageID.addTextNode("uuid:" + UUIDFactory.getInstance().newUUID().toString().toUpperCase());
    }

    // RelatesTo and ReplyTo are exclusive. ReplyTo falls back to the anonymous address when the
    // reply address is null or empty.
    if (soap_parameter.getRelatesTo() != null) {
      SOAPElement RelatesTo = soapHeader.addChildElement("RelatesTo", "addressing");
      RelatesTo.addTextNode(soap_parameter.getRelatesTo());
    } else {
      SOAPElement ReplyTo = soapHeader.addChildElement("ReplyTo", "addressing");
      if ((soap_parameter.getReplyTo() != null) && (soap_parameter.getReplyTo().length() != 0)) {
        ReplyTo.addChildElement("Address", "addressing").addTextNode(soap_parameter.getReplyTo());
      } else {
        ReplyTo.addChildElement("Address", "addressing").addTextNode("http://www.w3.org/2005/08/addressing/anonymous");
      }
    }
  }

  private void addSecurityTokensToSoapHeader(SOAPHeader soapHeader, SoapParameter soap_parameter) throws SOAPException {
    // A null or empty token array adds no security content at all.
    if ((soap_parameter.getEndpoint().getSecurityTokens() == null) || (soap_parameter.getEndpoint().getSecurityTokens().length == 0)) {
      return;
    }

    // Tokens are wrapped in wsse:Security by default. A SoapSecurityEndpoint can turn this off,
    // and then each token becomes a direct header child.
    boolean addWssElem = true;
    if (soap_parameter.getEndpoint() instanceof SoapSecurityEndpoint) {
      addWssElem = ((SoapSecurityEndpoint)soap_parameter.getEndpoint()).isAddWsseElement();
    }

    if (addWssElem) {
      Element Security = soapHeader.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "wsse:Security");
      // The mustUnderstand attribute depends on the configuration flag useWSSEMustUnderstand, read
      // with "true" as the second argument.
      if (SSysCfgImpl.instance().getPropBool("useWSSEMustUnderstand", "true")) {
        Security.setAttributeNS("http://www.w3.org/2003/05/soap-envelope", "env:mustUnderstand", "1");
      }
      soapHeader.appendChild(Security);
      for (int i = 0; i < soap_parameter.getEndpoint().getSecurityTokens().length; i++) {
        // Each token is deep-imported, so the endpoint's own nodes stay in their original
        // documents.
        Node imported_node = Security.getOwnerDocument().importNode(soap_parameter.getEndpoint().getSecurityTokens()[i], true);
        Security.appendChild(imported_node);
      }

    }
    else {
      for (int i = 0; i < soap_parameter.getEndpoint().getSecurityTokens().length; i++) {
        Node imported_node = soapHeader.getOwnerDocument().importNode(soap_parameter.getEndpoint().getSecurityTokens()[i], true);
        soapHeader.appendChild(imported_node);
      }

    }

  }

  private void addTransactionParameterToSoapHeader(SOAPHeader soapHeader, SoapTransactionParameter transaction_parameter) throws SOAPException {
    // Without transaction data neither the spirit namespace nor the transaction block is added.
    if (transaction_parameter == null) {
      return;
    }

    soapHeader.addNamespaceDeclaration("spirit", "spirit:soap:transaction:1.0");

    SOAPElement transaction = soapHeader.addChildElement("transaction", "spirit");
    transaction.setAttribute("id", transaction_parameter.getTransactionID());

    // Local host address and name are looked up at build time. If the lookup fails, the trace is
    // printed, the host element is left without children, and the build goes on.
    SOAPElement host = transaction.addChildElement("host", "spirit");
    try {
      host.addChildElement("ip", "spirit").addTextNode(InetAddress.getLocalHost().getHostAddress());
      host.addChildElement("name", "spirit").addTextNode(InetAddress.getLocalHost().getHostName());
    } catch (UnknownHostException e1) {
      e1.printStackTrace();
    }

    transaction.addChildElement("destination", "spirit").addTextNode(transaction_parameter.getDestination());

    // A user element appears when either the user ID or the name is set; its type attribute is
    // always written from getUserType.
    if ((transaction_parameter.getUser() != null) || (transaction_parameter.getUserID() != null)) {
      SOAPElement user = transaction.addChildElement("user", "spirit");
      user.setAttributeNS("spirit:soap:transaction:1.0", "spirit:type", transaction_parameter.getUserType());
      if (transaction_parameter.getUserID() != null) {
        user.addChildElement("id", "spirit").addTextNode(transaction_parameter.getUserID());
      }
      if (transaction_parameter.getUser() != null) {
        user.addChildElement("name", "spirit").addTextNode(transaction_parameter.getUser());
      }
    }

    if ((transaction_parameter.getOrganisation() != null) || (transaction_parameter.getOrganisationID() != null)) {
      SOAPElement organisation = transaction.addChildElement("organisation", "spirit");
      if (transaction_parameter.getOrganisationID() != null) {
        organisation.addChildElement("id", "spirit").addTextNode(transaction_parameter.getOrganisationID());
      }
      if (transaction_parameter.getOrganisation() != null) {
        organisation.addChildElement("name", "spirit").addTextNode(transaction_parameter.getOrganisation());
      }
    }

    // One Calendar instant feeds every field, so the date, time and zone values agree. Formats are
    // year.month.day, 24-hour time, an offset such as "+0100", and short and long zone names.
    Calendar calendar = GregorianCalendar.getInstance();
    SOAPElement timestamp = transaction.addChildElement("timestamp", "spirit");
    timestamp.addChildElement("date", "spirit").addTextNode(new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime()));
    timestamp.addChildElement("time", "spirit").addTextNode(new SimpleDateFormat("HH:mm:ss").format(calendar.getTime()));

    SOAPElement timezone = timestamp.addChildElement("timezone", "spirit");
    timezone.addChildElement("offset", "spirit").addTextNode(new SimpleDateFormat("Z").format(calendar.getTime()));
    timezone.addChildElement("code", "spirit").addTextNode(new SimpleDateFormat("z").format(calendar.getTime()));
    timezone.addChildElement("name", "spirit").addTextNode(new SimpleDateFormat("zzzz").format(calendar.getTime()));

    SoapTransactionPatientData transactionPatientData = transaction_parameter.getPatientData();
    if (transactionPatientData != null) {
      SOAPElement patientData = transaction.addChildElement("patientData", "spirit");
      // The id attribute is always set; identifiers are written in list order, and a null list
      // adds none.
      patientData.setAttribute("id", transactionPatientData.getID());

      List<String> crossReferencedIdentifiers = transactionPatientData.getCrossReferencedIdentifiers();
      if (crossReferencedIdentifiers != null) {
        for (String crossReferencedIdentifier : crossReferencedIdentifiers) {
          patientData.addChildElement("patientIdentifier", "spirit").addTextNode(crossReferencedIdentifier);
        }
      }
      if (transactionPatientData.getIdentifierSource() != null) {
        patientData.addChildElement("identifierSource", "spirit").addTextNode(transactionPatientData.getIdentifierSource());
      }
    }

    List<SoapTransactionAdditionalData> additionalDatas = transaction_parameter.getAdditionalData();
    // Each item's name becomes an element local name under the spirit prefix, so names must be
    // valid XML names.
    if (additionalDatas != null && additionalDatas.size() != 0) {
      SOAPElement additional = transaction.addChildElement("additional", "spirit");
      for (SoapTransactionAdditionalData additionalData : additionalDatas) {
        SOAPElement name = additional.addChildElement(additionalData.getName(), "spirit");
        name.addTextNode(additionalData.getValue());
      }
    }
  }
}
