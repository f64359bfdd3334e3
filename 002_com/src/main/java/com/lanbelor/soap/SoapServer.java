package com.lanbelor.soap;

import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.fault.FaultCode;
import com.lanbelor.soap.fault.FaultProblemAction;
import com.lanbelor.soap.fault.FaultReason;
import com.lanbelor.soap.fault.FaultSubcode;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.parameter.SoapTransactionParameter;
import com.lanbelor.soap.util.SoapMessagePrinter;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The web service http servlet implementation class
 */
public abstract class SoapServer
        extends HttpServlet {

    private static final long serialVersionUID = -1207265486478959943L;
    /**
     * Creates a new SOAP 1.1 message from the request and is used to create the response
     */
    private MessageFactory            soap_11_factory = null;
    /**
     * Creates a new SOAP 1.2 message from the request and is used to create the response
     */
    private MessageFactory            soap_12_factory = null;
    /**
     * The class creating SOAP messages
     */
    private SoapMessageCreator        soap_creator    = null;

    private long timestamp = 0;

    /**
     * Log4j instance
     */
    private static final Logger sysLog = Logger.getLogger( SoapServer.class );

    /**
     * The WSDL targetNamespace
     *
     * @return The WSDL targetNamespace attribute
     */
    protected abstract String getTargetNamespace();

    /**
     * The port and related context path mapping
     *
     * @return A map containing the port and the corresponding context path
     */
    protected abstract HashMap<String,String> getPortContextPathMap();

    /**
     * A map containing the supported request action as key and response action as value.
     *
     * @return A map with request action as key and response action as value
     */
    protected abstract HashMap<String, String> getRequestResponseActionMap();

    /**
     * The WSDL top level directory in the default file system
     *
     * @return The file system path capable to locate the WSDL file and XSD files
     */
    protected abstract String getWsdlPath();
    /**
     * The WSDL name
     *
     * @return The WSDL file name
     */
    protected abstract String getWsdlName();

    /**
     * HTTP request using these parameter are not treated as WSDL or XSD get request
     *
     * @return An array of WSDL specific request parameters that should not be treated as WSDL or XSD get request
     */
    protected abstract String[] getWsdlHttpRequestExcludeParameter();

    /**
     * This method is called in case non of the SOAP request action could be found. The
     * soap action is unknown to the server.
     *
     * @param http_request   The HTTP client request
     * @param http_response  The HTTP server response
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    protected abstract void httpRequest( HttpServletRequest http_request, HttpServletResponse http_response )
      throws IOException;

    /**
     * This method is called in case a soap 1.1 request could be execut successfully
     *
     * @param request_message   The soap request message
     * @param http_request      The HTTP client request
     * @param soap_action       The SOAP action
     *
     * @return  The soap respopnse message or a soap fault if an error occurred
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    protected abstract SOAPMessage soap11Request( SOAPMessage request_message, HttpServletRequest http_request,
                                                  String soap_action )
      throws IOException;

    /**
     * This method is called in case a soap 1.2 request could be execut successfully
     *
     * @param request_message   The soap request message
     * @param http_request      The HTTP client request
     * @param soap_action       The SOAP action
     *
     * @return  The soap respopnse message or a soap fault if an error occurred
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    protected abstract SOAPMessage soap12Request( SOAPMessage request_message, HttpServletRequest http_request,
                                                  String soap_action )
        throws IOException;

    /**
     * Called on a new thread after the client has been answered with 202 Accepted. reply_to is the
     * WS-Addressing ReplyTo address and is never anonymous, none or empty. The request is a
     * wrapper whose connection and path data were copied before the thread started.
     */
    protected abstract void soap11RequestAsynchrone( SOAPMessage request_message, HttpServletRequest http_request,
            String soap_action, String reply_to );

    protected abstract void soap12RequestAsynchrone( SOAPMessage request_message, HttpServletRequest http_request,
            String soap_action, String reply_to );

    /**
     * Called instead of the three-argument form only when useExtendedRequestMethod is true. This
     * default always throws IOException, which doPost reports as ServletException.
     */
    protected SOAPMessage soap11Request( SOAPMessage request_message, HttpServletRequest http_request,  HttpServletResponse http_response,
            String soap_action )
                    throws IOException {
        throw new IOException("NOT impl");
    }

    protected SOAPMessage soap12Request( SOAPMessage request_message, HttpServletRequest http_request,  HttpServletResponse http_response,
            String soap_action )
                    throws IOException {
        throw new IOException("NOT impl");
    }

    /**
     * Invoked by the servlet engine before putting this servlet into service
     *
     * @param config    The servlet configuration
     *
     * @throws ServletException if the servlet cannot be initialized
     */
    @Override
    public void init( ServletConfig config )
        throws ServletException {
        super.init( config );
        // This is a JVM-wide system property, so it applies to every SAAJ user in the process, not
        // only this servlet.
        System.setProperty("saaj.mime.optimization", "false");
    }

    /**
     * Constructs a new SoapServer instance. The {@link #init(ServletConfig)} method must be called
     * before any SOAP request can be handled.
     */
    public SoapServer() {
        this.soap_creator = new SoapMessageCreator();
    }

    /**
     * With the no-argument constructor this stays false and listener stays null.
     */
    boolean useExtendedRequestMethod  = false;
    public SoapServerListener listener = null;

    /**
     * Constructs a new SoapServer instance. The {@link #init(ServletConfig)} method must be called
     * before any SOAP request can be handled.
     */
    public SoapServer( boolean useExtendedRequestMethod,   SoapServerListener listener ) {
        this.useExtendedRequestMethod =  useExtendedRequestMethod;
        this.listener = listener;
        this.soap_creator = new SoapMessageCreator();
    }


    /**
     * Returns the SoapMessageCreator instance
     *
     * @return The SoapMessageCreator instance
     */
    protected SoapMessageCreator getSoapMessageCreator() {
        return this.soap_creator;
    }

    /**
     * The HTTP servlet request GET method
     *
     * @param http_request   The HTTP client request
     * @param http_response  The HTTP server response
     *
     * @throws ServletException If the HTTP request cannot be handled
     * @throws IOException If an I/O error occurred during processing data
     */
    public void doGet( HttpServletRequest http_request, HttpServletResponse http_response )
      throws ServletException, IOException {
        sysLog.debug( "HTTP GET request" );
        // GET is handled exactly like POST. A GET carrying SOAP headers is processed as a SOAP
        // request, and a plain GET reaches executeHttp.
        doPost( http_request, http_response );
    }

    /**
     * The HTTP servlet request POST method
     *
     * @param http_request   The HTTP client request
     * @param http_response  The HTTP server response
     *
     * @throws ServletException If the HTTP request cannot be handled
     * @throws IOException If an I/O error occurred during processing data
     */
    public void doPost( HttpServletRequest http_request, HttpServletResponse http_response )
      throws ServletException, IOException {

        // All elapsed times in later log lines of this request are measured from here.
        timestamp = System.currentTimeMillis();
        sysLog.debug( "*****     HTTP POST request     *****" );
        Enumeration<String> http_header  = http_request.getHeaderNames();
        MimeHeaders         mime_headers = new MimeHeaders();
        String hostname = null;

        try {
            // The reverse lookup serves only the log line and may wait on DNS. On failure hostname
            // stays null and only the address is logged.
            InetAddress addr = InetAddress.getByName(http_request.getRemoteHost());
            hostname = addr.getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        if ( hostname != null ) {
            sysLog.debug( http_request.getScheme() + " request from:  " + hostname + "  " + http_request.getRemoteHost() + ":" + http_request.getRemotePort() );
        } else {
            sysLog.debug( http_request.getScheme() + " request from:  " + http_request.getRemoteHost() + ":" + http_request.getRemotePort() );
        }

        sysLog.debug( "Target: " + http_request.getContextPath() + http_request.getServletPath() );
        sysLog.debug( "Header:" );

        while ( http_header.hasMoreElements() ) {
            String name  = http_header.nextElement();
            // getHeader returns only the first value of a repeated header, so each header name
            // contributes one value.
            String value = http_request.getHeader( name );
            sysLog.debug( name + ": " + value );
            mime_headers.addHeader( name, value );
        }

        // MimeHeaders lookups ignore case, so these lowercase names also match headers sent as
        // SOAPAction or Content-Type.
        String[] soapaction   = mime_headers.getHeader( "soapaction" );
        String[] content_type = mime_headers.getHeader( "content-type" );

        sysLog.info("SoapServer preprocess took: " + (System.currentTimeMillis( ) - timestamp) + ".ms, call execute \n" );
        // Any Content-Type value containing soap+xml selects SOAP 1.2, even when a SOAPAction
        // header is also present. Otherwise a SOAPAction header selects SOAP 1.1.
        if ( content_type != null && isSoap12( content_type ) ) {
            try {
                executeSoap12( http_request, http_response, content_type );
            } catch ( Exception e ) {
                e.printStackTrace( );
                sysLog.fatal( e, e );
                throw new ServletException( e );
            }
        } else {
            // A missing SOAPAction header, or one whose first value is exactly two double quotes
            // (an empty quoted action), means a plain HTTP request such as a WSDL or XSD download.
            // The listener is only notified; executeHttp still runs afterwards.
            if ( soapaction == null || soapaction[0].equals( "\"\"" ) ) {
                if(listener != null){
                    listener.noSOAPActionFound(http_request, http_response);
                }
                executeHttp( http_request, http_response );
            } else {
                try {
                    executeSoap11( http_request, http_response, soapaction );
                } catch ( Exception e ) {
                    e.printStackTrace( );
                    sysLog.fatal( e, e );
                    throw new ServletException( e );
                }
            }
        }
    }

    /**
     * Case-insensitive; for example, application/soap+xml;charset=utf-8 matches in any of the
     * values.
     */
    private boolean isSoap12( String[] content ) {
        for ( int i = 0; i < content.length; i++ ) {
            if ( content[i].toLowerCase( ).contains( "soap+xml" ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ReplyTo address when the request is to be answered asynchronously, or null for a
     * synchronous reply. Only the first ReplyTo in the SOAP header and its first Address count.
     * The anonymous and none addresses and empty text all mean synchronous. A DOMException is
     * logged and also treated as synchronous.
     */
    protected String isAsynchrone( SOAPMessage request, HttpServletRequest http_request, HttpServletResponse http_response,
            String soapAction ) throws SOAPException {
        NodeList list = null;
        try {
            if ( request.getSOAPHeader() == null ) {
                return null;
            }
            if ( request.getSOAPHeader().getElementsByTagNameNS( "http://www.w3.org/2005/08/addressing", "ReplyTo") == null
                    || request.getSOAPHeader().getElementsByTagNameNS( "http://www.w3.org/2005/08/addressing", "ReplyTo").getLength() == 0) {
                return null;
            }
            list = request.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "ReplyTo");
        } catch (DOMException e) {
            sysLog.error(e,e);
        }
        if (list == null || list.getLength() == 0 ) {
            return null;
        }
        list = ((Element)list.item( 0 )).getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Address");
        if (list.getLength( )== 0) {
            return null;
        }
        // An empty Address element has no text child
        if (list.item( 0 ).getFirstChild() == null) {
            return null;
        }
        if (list.item( 0 ).getFirstChild().getNodeValue().equals("http://www.w3.org/2005/08/addressing/anonymous")) {
            return null;
        }
        if (list.item( 0 ).getFirstChild().getNodeValue().equals("http://www.w3.org/2005/08/addressing/none")) {
            return null;
        }
        if (list.item( 0 ).getFirstChild().getNodeValue().equals("")) {
            return null;
        }
        return list.item( 0 ).getFirstChild().getNodeValue();

    }

    /**
     * The HTTP servlet SOAP  request.
     *
     * @param http_request   The HTTP client request
     * @param http_response  The HTTP server response
     * @param action_content      The SOAP action name
     *
     * @throws IOException If an I/O error occurred during processing data
     * @throws SOAPException If the SOAP message cannot be executed
     * @throws ParserConfigurationException If the XML document creation failed
     */
    private void executeSoap11( HttpServletRequest http_request, HttpServletResponse http_response,
                                String[] action_content )
        throws DOMException, SOAPException, ParserConfigurationException, IOException {

        SOAPMessage response_message = null;
        // The action comes from the SOAPAction header alone, so an unsupported action is answered
        // without reading the request body.
        String      request_action   = getSupportedSoap( action_content );

        // Execute request and send response
        if ( request_action == null ) {
            sysLog.info( getSoapAction(action_content) + " unsupported action!" );
            logSupportedAction();
            // When a listener is set, its message replaces the built-in ActionNotSupported fault,
            // and no Content-Type is added here.
            if(listener != null){
                response_message = listener.soapActionNotSupported(http_request, http_response);
            } else {
                SoapSecurityEndpoint endpoint  = new SoapSecurityEndpoint( http_request.getRemoteAddr( ),
                                                                           "SOAP 1.1 Protocol", (Element)null );
                SoapParameter        soap_parameter = new SoapParameter( endpoint,
                                                                         "http://www.w3.org/2005/08/addressing/fault",
                                                                         null, null, null, null );
                response_message = soap_creator.createSoap( soap_parameter,
                                                            ceateNotSupportedActionFault( getSoapAction(action_content) ).getDocument() );
                // The fault Content-Type names the WS-Addressing fault action instead of a
                // response action.
                http_response.addHeader( "Content-Type", "text/xml;action=\"" +
                                                         "http://www.w3.org/2005/08/addressing/fault" +
                                                         "\";charset=utf-8" );
            }
        } else {
            sysLog.info( "execute soap1.1 " + request_action);
            SOAPMessage request_message = createSoap11Request( http_request );
            // A non-null ReplyTo address switches to asynchronous handling: the handler runs on a
            // new thread and the client gets 202 Accepted.
            String reply_to = isAsynchrone(request_message, http_request, http_response, request_action);
            if (reply_to != null ) {
                sysLog.info("asynchrone request");
                // Wrapped on the request thread, while the original request is still valid; a
                // servlet request is only valid within the service call.
                final HttpServletRequest hr = new MyHttpServletRequestWrapper( http_request );
                Thread  t = new Thread() {
                    public void run() {
                        soap11RequestAsynchrone(request_message ,hr, request_action ,reply_to);
                    }
                };
                t.start();
                // Send accepted
                http_response.sendError(HttpServletResponse.SC_ACCEPTED, "Accepted");
                http_response.getOutputStream().close();
                return;
            }
            // useExtendedRequestMethod selects the overload that also receives the HTTP response.
            // Its default implementation throws IOException, so a subclass enabling it must
            // override that overload.
            if ( this.useExtendedRequestMethod ) {
                sysLog.info("SoapServer call soap11RequestEXT callback  after: " + (System.currentTimeMillis( ) - timestamp) + ".ms, start to call soap12Request callback \n" );
                response_message = soap11Request( request_message, http_request, http_response, request_action );
            } else {
                sysLog.info("SoapServer call soap11Request callback  after: " + (System.currentTimeMillis( ) - timestamp) + ".ms, start to call soap12Request callback \n" );
                response_message = soap11Request( request_message, http_request, request_action );
            }
            // A null response message closes the stream with an empty body; no Content-Type is
            // added here.
            if ( response_message == null ) {
                http_response.getOutputStream().close();
                return;
            }
            logResponse( response_message );

            String content_type = getContentType( response_message );
            // An empty string means the response message carries no Content-Type. The default
            // header then names the response action mapped to the request action.
            if ( content_type.equals( "" ) ) {
                http_response.addHeader( "Content-Type", "text/xml;action=\"" +
                        this.getRequestResponseActionMap().get( request_action ) +
                        "\";charset=utf-8" );
            } else {
                http_response.addHeader( "Content-Type", content_type );
            }
        }
        response( http_response, response_message );
    }

    /**
     * The HTTP servlet SOAP  request.
     *
     * @param http_request   The HTTP client request
     * @param http_response  The HTTP server response
     * @param action_content      The SOAP action name
     *
     * @throws IOException If an I/O error occurred during processing data
     * @throws SOAPException If the SOAP message cannot be executed
     * @throws ParserConfigurationException If the XML document creation failed
     */
    protected void executeSoap12( HttpServletRequest http_request, HttpServletResponse http_response,
                                  String[] action_content )
            throws IOException, SOAPException, DOMException, ParserConfigurationException {

        SOAPMessage response_message = null;
        String      soap_action      = null;
        // Unlike SOAP 1.1, the message is parsed before the action is resolved, because the action
        // may have to come from the wsa:Action header.
        SOAPMessage request_message  = createSoap12Request( http_request );
        String      request_action   = getSupportedSoap( action_content );

        if ( request_action == null ) {
            SOAPHeader wsa = request_message.getSOAPHeader();
            if ( wsa != null ) {
                Document    document = wsa.getOwnerDocument( );
                // The search runs over the owner document, so an Action element anywhere in the
                // envelope counts; the first in document order wins. A request without a SOAP
                // header leaves soap_action null.
                NodeList   Action = document.getElementsByTagNameNS( "http://www.w3.org/2005/08/addressing", "Action" );
                soap_action = null;
                if ( Action.getLength( ) != 0 ) {
                    soap_action = Action.item( 0 ).getTextContent();
                }
                request_action = getSupportedSoap( soap_action );
            }
        }

        // Execute request and send response
        if ( request_action == null ) {
            sysLog.error( ">" + soap_action + "< unsupported action!" );
            logSupportedAction();
            SoapSecurityEndpoint endpoint  = new SoapSecurityEndpoint( http_request.getRemoteAddr( ),
                    "SOAP 1.2 Protocol", (Element)null );
            SoapParameter        soap_parameter = new SoapParameter( endpoint,
                    "http://www.w3.org/2005/08/addressing/fault",
                    null, null, null, null );
            response_message = soap_creator.createSoap( soap_parameter,
                    ceateNotSupportedActionFault( soap_action ).getDocument() );
            http_response.addHeader( "Content-Type", "application/soap+xml;action=\"" +
                    "http://www.w3.org/2005/08/addressing/fault" +
                    "\";charset=utf-8" );
        } else {
            sysLog.info( "execute soap1.2 " + request_action );
            String reply_to = isAsynchrone(request_message, http_request, http_response, request_action);
            if (reply_to != null ) {
                sysLog.info("asynchrone request");
                final HttpServletRequest hr = new MyHttpServletRequestWrapper( http_request );
                final String ra = request_action;
                Thread  t = new Thread() {
                    public void run() {
                        soap12RequestAsynchrone(request_message ,hr, ra ,reply_to);
                    }
                };
                t.start();
                // Send accepted
                http_response.sendError(HttpServletResponse.SC_ACCEPTED, "Accepted");
                http_response.getOutputStream().close();
                return;
            }
            sysLog.info("synchrone request");
            if ( this.useExtendedRequestMethod ) {
                sysLog.info("SoapServer call soap12RequestEXT callback  after: " + (System.currentTimeMillis( ) - timestamp) + ".ms, start to call soap12Request callback \n" );
                response_message = soap12Request( request_message, http_request, http_response, request_action );
            } else {
                sysLog.info("SoapServer call soap12Request callback  after: " + (System.currentTimeMillis( ) - timestamp) + ".ms, start to call soap12Request callback \n" );
                response_message = soap12Request( request_message, http_request, request_action );
            }
            sysLog.info("SoapServer soap12Request callback finshed after: " + (System.currentTimeMillis( ) - timestamp) + ".ms\n");
            if ( response_message == null ) {
                http_response.getOutputStream().close();
                return;
            }
            logResponse( response_message );
            sysLog.info("SoapServer soap12Request logResponse after: " + (System.currentTimeMillis( ) - timestamp) + ".ms\n");

            String content_type = getContentType( response_message );
            if ( content_type.equals( "" ) ) {
                http_response.addHeader( "Content-Type", "application/soap+xml;action=\"" +
                        this.getRequestResponseActionMap().get( request_action ) +
                        "\";charset=utf-8" );
            } else {
                http_response.addHeader( "Content-Type", content_type );
            }
        }
        sysLog.info("SoapServer start to process response after: " + (System.currentTimeMillis( ) - timestamp) + ".ms\n");
        response( http_response, response_message );
        sysLog.info("SoapServer process response finshed after: " + (System.currentTimeMillis( ) - timestamp) + ".ms\n");
    }

    private void logSupportedAction() {
        Iterator<String> supported = this.getRequestResponseActionMap().keySet().iterator( );
        sysLog.info( "supported actions are:" );
        while ( supported.hasNext() ) {
            sysLog.info( supported.next( ) );
        }
    }

    /**
     * getSoapAction never returns null, so a null result here means the extracted action is not a
     * supported key.
     */
    private String getSupportedSoap( String[] content ) {
        String soap_action = getSoapAction( content );

        // Find action
        return getSupportedSoap( soap_action );
    }

    /**
     * Exact, case-sensitive match against the request-action keys. Returns the map's own key, or
     * null for a null or unknown action.
     */
    private String getSupportedSoap( String soap_action ) {
        if ( soap_action == null ) {
            return null;
        }

        Iterator<String> request_action = this.getRequestResponseActionMap().keySet().iterator( );
        while ( request_action.hasNext() ) {
            String action = request_action.next( );
            if ( soap_action.equals( action ) ) {
                return action;
            }
        }
        return null;
    }

    /**
     * Search for a SOAP action in the HTTP header values.
     * If nothing is found, all header values are returned joined by " - ".
     * @param content  The HTTP header values
     * @return The SOAP action or the joined header values
     */
    private String getSoapAction( String[] content ) {

        for (int i=0;i<content.length;i++) {
            if ( content[i].toLowerCase( ).contains( "action=" ) ) {
                // Worked example: `application/soap+xml;action="urn:Get";charset=utf-8` is cut to
                // `action="urn:Get";charset=utf-8`. Everything up to the first quote is then
                // dropped, leaving `urn:Get";charset=utf-8`, and the text is cut at the next quote
                // to give `urn:Get`. The value after action= must be in double quotes; if no quote
                // follows, the last substring throws StringIndexOutOfBoundsException.
                String action = content[i].substring( content[i].toLowerCase( ).indexOf( "action=" ), content[i].length( ) );
                action = action.substring( action.indexOf( "\"" )+1, action.length( ) );
                action = action.substring( 0, action.indexOf( "\"" ) );
                return action;
            } else {
                // Values without action=, such as a quoted SOAP 1.1 SOAPAction like "urn:Get", are
                // matched by containment against the supported request actions. The longest key
                // found wins, so an action that is a substring of another cannot shadow it.
                String found = null;
                Iterator<String> request_action = this.getRequestResponseActionMap().keySet().iterator( );
                while ( request_action.hasNext() ) {
                    String action = request_action.next( );
                    if ( content[i].contains(action) && ( found == null || action.length() > found.length() ) ) {
                        found = action;
                    }
                }
                if ( found != null ) {
                    return found;
                }
            }
        }
        // This fallback never returns null: values {"a", "b"} give "a - b". The caller matches by
        // equality against the supported actions, so this text normally resolves to no action and
        // only shows up in log lines and the fault reason.
        StringBuffer buffer = new StringBuffer();
        for ( int i = 0; i < content.length; i++ ) {
            buffer.append( content[i] );
            if ( i+1 < content.length ) {
                buffer.append( " - " );
            }
        }
        return buffer.toString( );
    }

    /**
     * Create a WS addressing action not supported fault
     *
     * @param unsupported_action    The unsupported action
     *
     * @return  The SOAP fault instance
     *
     * @throws ParserConfigurationException If the XML document creation failed
     * @throws DOMException If an error occured during the XML DOM operation
     */
    private Fault ceateNotSupportedActionFault( String unsupported_action )
        throws DOMException, ParserConfigurationException {

        Fault            fault  = new Fault( );

        FaultCode        code   = new FaultCode( "fault:Sender" );
        FaultSubcode     subcode = new FaultSubcode( "addressing:ActionNotSupported" );
        code.addSubcode( subcode );

        fault.addCode( code );

        // The reason embeds the action text, e.g. "The [urn:Get] cannot be processed at the
        // receiver"; a null action appears as [null].
        FaultReason      reason = new FaultReason( "en-US", "The [" + unsupported_action +
                                                            "] cannot be processed at the receiver" );
        fault.addReason( reason );

        FaultProblemAction problem_action = new FaultProblemAction( unsupported_action );
        fault.addProblemAction( problem_action );

        return fault;
    }

    /**
     * Create a SOAP 1.1 message from the HTTP request
     *
     * @param http_request  The HTTP client request
     *
     * @return  The soap message created from the client HTTP request
     *
     * @throws IOException If an I/O error occurred during processing data
     * @throws SOAPException If the SOAP message cannot be executed
     */
    private SOAPMessage createSoap11Request( HttpServletRequest http_request )
        throws IOException, SOAPException {
        // Created on first use and reused by later requests.
        if ( this.soap_11_factory == null ) {
            this.soap_11_factory = new SOAPMessageFactory1_1Impl();
        }

        SOAPMessage request_message = this.soap_11_factory.createMessage( getMimeHeader(http_request),
                                                                          http_request.getInputStream() );
        logRequest( request_message );
        return request_message;
    }

    /**
     * Create a SOAP 1.2 message from the HTTP request
     *
     * @param http_request  The HTTP client request
     *
     * @return  The soap message created from the client HTTP request
     *
     * @throws IOException If an I/O error occurred during processing data
     * @throws SOAPException If the SOAP message cannot be executed
     */
    private SOAPMessage createSoap12Request( HttpServletRequest http_request )
        throws IOException, SOAPException {
        if ( this.soap_12_factory == null ) {
            this.soap_12_factory = new SOAPMessageFactory1_2Impl();
        }

        SOAPMessage request_message = this.soap_12_factory.createMessage(getMimeHeader(http_request),
                                                                         http_request.getInputStream());
        System.out.println("April 3 Robin trying to build a new document, getting the SOAP body");
        // saveChanges and serializing the whole owner document read the entire envelope now, so
        // malformed XML fails here rather than inside the handler. The serialized output is
        // discarded. Any Throwable, including errors, becomes IOException("XML is not valid"),
        // which doPost wraps in ServletException.
        try {
            request_message.saveChanges();
            XmlSerializer ser = new XmlSerializer();
            ser.serialize(request_message.getSOAPBody().getOwnerDocument());
        } catch (Throwable e ) {
            System.out.println("April 3 Robin throwing an IO Exception");
            e.printStackTrace();
            throw new IOException("XML is not valid");
        }

        logRequest( request_message );

        return request_message;
    }

    protected SoapTransactionParameter parseSoapTransactionParameter( SOAPMessage message)
            throws SOAPException {
        SOAPHeader header = message.getSOAPHeader();
        // Expects a message with a SOAP header. Only the first transaction element is used, and
        // null is returned when there is none.
        NodeList transaction = header.getElementsByTagNameNS("spirit:soap:transaction:1.0", "transaction");
        if (transaction != null && transaction.getLength() != 0) {
           return new SoapTransactionParameter((Element)transaction.item(0));
        }
        return null;
    }

    /**
     * Create the mime headers from the client HTTP header
     *
     * @param http_request  The HTTP client request
     *
     * @return  The Mime headers object
     */
    private MimeHeaders getMimeHeader( HttpServletRequest http_request ) {
        // Only the first value of each header name is copied.
        Enumeration<String> http_header  = http_request.getHeaderNames();
        MimeHeaders         mime_headers = new MimeHeaders( );

        while ( http_header.hasMoreElements() ) {
          String name  = http_header.nextElement();
          String value = http_request.getHeader( name );
          mime_headers.addHeader( name, value );
        }
        return mime_headers;
    }

    /**
     * Returnn the response SOAP message content type
     *
     * @param response_message  The response SOAP message
     *
     * @return  The content type
     */
    private String getContentType( SOAPMessage response_message ) {
        // Several values are joined with ';', e.g. {"text/xml", "charset=utf-8"} gives
        // "text/xml;charset=utf-8"; no header, as on a message not saved yet, gives "".
        String[] headers     = response_message.getMimeHeaders().getHeader( "Content-Type" );
        String   header      = "";
        if ( headers == null ) {
            return header;
        }
        for ( int i = 0; i < headers.length; i++ ) {
            header += headers[i];
            if ( i < headers.length - 1 ) {
                header += ";";
            }
        }
        return header;
    }

    /**
     * Send response message
     *
     * @param http_response     The HTTP response
     * @param response_message  The SOAP response message
     *
     * @throws SOAPException If the SOAP message cannot be executed
     * @throws IOException If an I/O error occurred during processing data
     */
    private void response( HttpServletResponse http_response, SOAPMessage response_message )
            throws SOAPException, IOException {
        try {
            // The stream is closed even when writeTo fails, and the exception still propagates to
            // the caller.
            response_message.writeTo( http_response.getOutputStream( ) );
        } finally {
            sysLog.info("response after " + (System.currentTimeMillis( ) - timestamp) + " milliseconds" );
            http_response.getOutputStream( ).close();
        }
    }

    /**
     * Serialize the request message for logging purpose
     *
     * @param request_message   The SOAP request message used for logging purpose
     */
    private void logRequest( SOAPMessage request_message ) {
        logSoapMessage( request_message, "SERVER REQUEST" );
    }

    /**
     * Serialize the response message for logging purpose
     *
     * @param response_message  The SOAP response message used for logging purpose
     */
    private void logResponse( SOAPMessage response_message ) {
        logSoapMessage( response_message, "SERVER RESPONSE" );
    }

    /**
     * Serialize the response message for logging purpose
     *
     * @param soap_message  The SOAP message used for logging purpose
     * @param header_type   The SOAP message type used for logging purpose
     */
    private void logSoapMessage( SOAPMessage soap_message, String header_type ) {
        // Serialization happens only when debug logging is on. Print failures are swallowed so
        // logging never fails a request. new String uses the platform default charset.
        if ( sysLog.isDebugEnabled() ) {
            try {
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                SoapMessagePrinter.getInstance().printMessage( soap_message, header_type, log );
                sysLog.debug( new String( log.toByteArray() ) );
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            catch( SOAPException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The HTTP request handling
     *
     * @param http_request  HTTP request
     * @param http_response HTTP response
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    protected void executeHttp( HttpServletRequest http_request, HttpServletResponse http_response )
      throws IOException {

        sysLog.info( "execute http" );
        Map<?,?>  parameter = http_request.getParameterMap();

        // Routing order: no parameters gives the service list, and any excluded parameter sends
        // the request to httpRequest. Otherwise a wsdl parameter gives the WSDL, even alongside
        // other parameters, and a single other parameter is taken as an XSD file name.
        if ( parameter.size() == 0 ) {
            getWebServicesPage( http_request, http_response );
            return;
        }

        // Exclude specific webservices parameter
        boolean   request_contains_parameter = false;
        String[]  exclude_parameter          = getWsdlHttpRequestExcludeParameter();

        // A null exclude list is treated as empty.
        if ( exclude_parameter == null ) {
            exclude_parameter = new String[0];
        }
        for ( int i = 0; i < exclude_parameter.length; i++ ) {
            if ( parameter.containsKey( exclude_parameter[i] ) ) {
                request_contains_parameter = true;
            }
        }

        if ( !request_contains_parameter && parameter.containsKey( "wsdl" ) ) {
            sysLog.debug( "get WSDL" );
            getWSDL( http_request, http_response );
            return;
        }
        if ( !request_contains_parameter && parameter.size() == 1 ) {
            sysLog.debug( "get XSD" );
            // For a URL ending in ?Types.xsd the parameter name is Types.xsd and its value is
            // empty, so the name is the file.
            String schema = (String)parameter.keySet().iterator().next();
            getXSD( http_request, http_response, schema );
            return;
        }
        httpRequest( http_request, http_response );
    }

    /**
     * Write the dynamically created page containing the web services list
     *
     * @param http_request  HTTP request
     * @param http_response HTTP response
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    private void getWebServicesPage( HttpServletRequest http_request, HttpServletResponse http_response )
      throws IOException {

        http_response.getOutputStream().write( createWebServicesPage( http_request ) );
    }

    /**
     * Create a dynamically created page containing the web services list
     *
     * @param http_request  HTTP request
     *
     * @return The created HTML web service page
     */
    public byte[] createWebServicesPage(HttpServletRequest http_request) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getHeader());
        buffer.append(getContext(http_request));
        buffer.append(getFooter());
        // The page bytes use the platform default charset.
        return buffer.toString().getBytes();
    }

    /**
     * The HTML page header
     */
    private String getHeader() {
        return "<html><head><title>Web Services</title></head><body><h1>Web Services</h1>" +
               "<table width='100%' border='1'>" +
               "<tr><td>Endpoint</td><td>Information</td></tr>";
    }

    /**
     * The HTML page footer
     */
    private String getFooter() {
        return "</table></body></html>";
    }

    /**
     * The WSDL end point definition
     *
     * @param http_request  The HTTP request
     *
     * @return  The HTML formated P service list
     */
    private String getContext( HttpServletRequest http_request ) {
        String web_service = "";
        try {
            String                  url_base         = http_request.getScheme() + "://" +
                                                       http_request.getLocalName( ) + ":" +
                                                       http_request.getLocalPort( );
            HashMap<String,String>  port_context_map = this.getPortContextPathMap();

            sysLog.debug( "get Context " + getWsdlPath() + getWsdlName() );
            InputStream in   = getInputStream( getWsdlPath() + getWsdlName() );
            if ( in == null ) {
              return "No WSDL context found!";
            }
            Document    wsdl = new XmlReader().read( in );

            Element  root     = wsdl.getDocumentElement();
            NodeList services = root.getElementsByTagNameNS( "http://schemas.xmlsoap.org/wsdl/", "service" );
            for ( int i = 0; i < services.getLength(); i++ ) {
              String   service = ((Element)services.item(i)).getAttribute( "name" );
              NodeList ports   = ((Element)services.item(i)).getElementsByTagNameNS( "http://schemas.xmlsoap.org/wsdl/", "port" );
              for ( int x = 0; x < ports.getLength(); x++ ) {
                  Node port         = ports.item(x);
                  String port_name  = ((Element)port).getAttribute( "name" );
                  String context_path = port_context_map.get( port_name );
                  String location = url_base + context_path;

                  web_service += "<tr><td><table border=\"0\"><tr><td>Service Name:</td><td>{" + getTargetNamespace() + "}" +
                                 service + "</td></tr>" +
                                 "<tr><td>Port Name:</td><td>{" + getTargetNamespace() + "}" +
                                 port_name + "</td></tr></table></td>" +
                                 "<td><table border=\"0\"><tr><td>Address:</td><td>" + location + "</td></tr>" +
                                 "<tr><td>WSDL:</td><td><a href=\"" + location + "?wsdl\">" + location + "?wsdl</a></td></tr>" +
                                 "<tr><td>Implementation class:</td><td>" + this + "</td></tr>" +
                                 "</table></td></tr>";
                }
            }
        }
        catch( Exception e ) {
            // Any failure is logged and the rows built so far are returned, so the page may list
            // only some ports.
            sysLog.error( e, e );
        }
        return web_service;
    }

    /**
     * Write the WSDL file to HTTP response
     *
     * @param http_request  HTTP request
     * @param http_response HTTP response
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    private void getWSDL( HttpServletRequest http_request, HttpServletResponse http_response )
      throws IOException {
        OutputStream out = http_response.getOutputStream();

        sysLog.debug( "get WSDL " + getWsdlPath() + getWsdlName() );
        InputStream in = getInputStream( getWsdlPath() + getWsdlName() );
        // A missing WSDL yields an HTML notice in the body instead of an error status.
        if ( in == null ) {
            http_response.getOutputStream().write( ("<html><head><title>Web Services</title></head>" +
                                                    "<body><h1>Web Services</h1>No WSDL definition found!</body></html>").getBytes() );
        } else {
            urlMapping( http_request, in, out );
        }
    }

    /**
     * Write the XSD file to HTTP response. The XSD file name is part of the HTTP get method.
     * Example:
     *          <code>http://hostname:port/context_path/servlet_path?file_name</code>
     *
     * @param http_request  HTTP request
     * @param http_response HTTP response
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    private void getXSD( HttpServletRequest http_request, HttpServletResponse http_response, String schema )
      throws IOException {
        OutputStream out = http_response.getOutputStream();

        sysLog.debug( "get XSD " + getWsdlPath() + schema );
        // The name comes straight from the query string, so it is checked against leaving the WSDL
        // directory first. A rejected name gets the same page as a missing file.
        InputStream in = isWithinWsdlPath( schema ) ? getInputStream( getWsdlPath() + schema ) : null;
        if ( in == null ) {
            http_response.getOutputStream().write( ("<html><head><title>Web Services</title></head>" +
                                                    "<body><h1>Web Services</h1>No XDS definition found!</body></html>").getBytes() );
        } else {
            urlMapping( http_request, in, out );
        }
    }

    /**
     * Checks that a file name, resolved against the WSDL directory, does not leave that directory
     *
     * @param name  The file name relative to the WSDL directory
     *
     * @return true if the name stays within the WSDL directory
     */
    private static boolean isWithinWsdlPath( String name ) {
        int depth = 0;
        // Both slash and backslash separate segments, and empty and "." segments are skipped.
        // Depth counts the directories entered. For example, "a/../b.xsd" goes 1, 0, 1 and passes,
        // while "../b.xsd" or "a/../../b.xsd" drops below zero and is rejected at once.
        for ( String segment : name.split( "[/\\\\]" ) ) {
            if ( segment.equals( ".." ) ) {
                depth--;
                if ( depth < 0 ) {
                    return false;
                }
            } else if ( segment.length() > 0 && !segment.equals( "." ) ) {
                depth++;
            }
        }
        return true;
    }

    /**
     * Write WDSL and XSD file to HTTP response. The WDSL port location is manipulated to point to the
     * actual server instance used.
     *
     * @param in    The WDSL input stream
     * @param out   The WDSL output strean
     *
     * @throws IOException If an I/O error occurred during processing data
     */
    private void urlMapping( HttpServletRequest http_request, InputStream in, OutputStream out )
      throws IOException {

        Document wsdl = null;
        try {
            wsdl= new XmlReader().read( in );
            processUrlMapping( http_request, wsdl );

        }
        catch ( Exception e ) {
            sysLog.error( e, e );
        }
        // If parsing succeeded but mapping failed, the partly mapped document is still written. If
        // parsing failed, the response body stays empty.
        if ( wsdl != null ) {
            new XmlSerializer().serialize( wsdl, out );
        }
    }

    /**
     * The WSDL and XSD document is processed the contained port location is manipulated to
     * point to the actual server instance used.
     *
     * @param http_request  HTTP request
     * @param xml           The xml document
     *
     * @throws IOException  If  an I/O error occurred during processing data
     */
    private void processUrlMapping( HttpServletRequest http_request, Document xml )
    throws IOException {
        String                  url_base         = http_request.getScheme() + "://" +
                                                   http_request.getLocalName( ) + ":" +
                                                   http_request.getLocalPort( );
        String                  url              = http_request.getRequestURL().toString();

        Element  root     = xml.getDocumentElement();

        // Map xsd imports locations
        NodeList imports = root.getElementsByTagNameNS( "http://www.w3.org/2001/XMLSchema", "import" );
        mapSchema( url, imports );

        // Map xsd includes locations
        NodeList include = root.getElementsByTagNameNS( "http://www.w3.org/2001/XMLSchema", "include" );
        mapSchema( url, include );

        HashMap<String,String>  port_context_map = this.getPortContextPathMap();
        NodeList ports             = root.getElementsByTagNameNS( "http://schemas.xmlsoap.org/wsdl/", "port" );
        for ( int i = 0; i < ports.getLength(); i++ ) {
            Node    port         = ports.item(i);
            String context_path = port_context_map.get( ((Element)port).getAttribute( "name" ) );
            if ( context_path != null ) {
                // The address element is the first element under the port named address, in any
                // namespace. Ports missing from the map keep their location.
                Node address = ((Element)port).getElementsByTagNameNS( "*", "address" ).item( 0 );
                ((Element)address).setAttribute( "location", url_base + context_path );
            }
        }
    }

    /**
    * Map the import and include locations in the WSDL to allow access within the same HTTP context.
    * All XSD locations are mapped from:
    *               <tt>SchemaNameServices.xsd</tt>
    * to
    *               <tt>http://HOST:PORT/SOAP%20CONTEXT/SOAP%20SERVLET?SchemaNameServices.xsd</tt>
    *
    * @param url          The target SOAP servlet URL
    * @param imports      The imported locations
    */
   private void mapSchema( String url, NodeList imports ) {

       for ( int i = 0; i < imports.getLength(); i++ ) {
           String schemaLocation = ((Element)imports.item( i )).getAttribute( "schemaLocation" );

           // Absolute locations starting with http are left unchanged. So are values not ending in
           // xsd, which includes a missing attribute read as an empty string.
           if ( !schemaLocation.startsWith( "http" ) && schemaLocation.endsWith( "xsd" ) ) {
               ((Element)imports.item( i )).setAttribute( "schemaLocation", url + "?" + schemaLocation );
           }
       }
   }


    /**
     * The input stream to the WSDL file
     * @param path  The file path relative to the WEB-INF directory
     *
     * @return The WSDL input stream
     */
    public InputStream getInputStream( String path )  {
      InputStream in;
      try {
          URL url = null;
          // Resources are looked up under WEB-INF. For example, getWsdlPath() "wsdl/" plus
          // "Service.wsdl" gives /WEB-INF/wsdl/Service.wsdl. The parts are concatenated directly,
          // so getWsdlPath() needs a trailing separator. Returns null when the resource is missing
          // or cannot be opened.
          url = getServletContext().getResource("/WEB-INF/" + path);
          sysLog.debug("URL " + url);
          if ( url == null ) {
              return null;
          }
          in = url.openStream();
      }
      catch ( Exception e ) {
        e.printStackTrace( );
        in = null;
      }
      return in;
    }

	/**
	 * Returns value of MessageID tag
	 * @param request_message  The SOAP request message
	 * @return The MessageID value or null if there is none
	 * @throws SOAPException If the SOAP header cannot be read
	 */
	protected String getRequestMessageID(SOAPMessage request_message) throws SOAPException {
	        if (request_message.getSOAPHeader() == null) {
	                return null;
	        }
	        // Only the first MessageID in the header is read; null when the header or the element
	        // is absent.
	        NodeList nl = request_message.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "MessageID");
	        if (nl == null || nl.getLength() <= 0) {
	                return null;
	        }
	        return nl.item(0).getFirstChild().getNodeValue();
	}

	/**
	 * Request wrapper that copies connection, path, cookie and session data at construction.
	 * Asynchronous handlers can then read them after the original request's service call has
	 * ended. Methods not overridden here, such as getHeader, getParameter and getInputStream,
	 * still delegate to the original request.
	 */
	class MyHttpServletRequestWrapper extends HttpServletRequestWrapper {

        private String RemoteAddr = null;
        private String RemoteHost = null;
        private int RemotePort = 0;
        private String RemoteUser = null;

        private String LocalAddr = null;
        private String LocalName = null;
        private int LocalPort = 0;

        private int ContentLength = 0;
        private String ContentType = null;
        private String ContextPath = null;
        private Cookie[] Cookies = null;

        private String RequestURI = null;
        private StringBuffer RequestURL = null;
        private String Scheme = null;
        private String ServerName = null;
        private int ServerPort = 0;
        private String ServletPath = null;
        private HttpSession Session = null;

        public MyHttpServletRequestWrapper( HttpServletRequest request ) {
            super( request );
            this.RemoteAddr = super.getRemoteAddr( );
            this.RemoteHost = super.getRemoteHost();
            this.RemotePort = super.getRemotePort( );
            this.RemoteUser = super.getRemoteUser();

            this.LocalAddr = super.getLocalAddr();
            this.LocalName = super.getLocalName();
            this.LocalPort = super.getLocalPort( );
            this.ContentLength = super.getContentLength( );
            this.ContentType = super.getContentType();

            this.ContextPath = super.getContextPath();

            this.Cookies = super.getCookies();

            this.RequestURI = super.getRequestURI( );

            this.RequestURL = super.getRequestURL();
            this.Scheme = super.getScheme( );

            this.ServerName = super.getServerName( );
            this.ServerPort = super.getServerPort( );
            this.ServletPath = super.getServletPath();
            // getSession() creates a session when none exists, so building this wrapper always
            // leaves the request with a session.
            this.Session = super.getSession();
        }

        @Override
        public String getRemoteAddr() {
            return this.RemoteAddr;
        }

        @Override
        public String getRemoteHost() {
            return this.RemoteHost;
        }

        @Override
        public int getRemotePort() {
            return this.RemotePort;
        }

        @Override
        public String getRemoteUser() {
            return this.RemoteUser;
        }

        @Override
        public String getLocalAddr() {
            return this.LocalAddr;
        }

        @Override
        public String getLocalName() {
            return this.LocalName;
        }

        @Override
        public int getLocalPort() {
            return this.LocalPort;
        }

        @Override
        public int getContentLength() {
            return this.ContentLength;
        }

        @Override
        public String getContentType() {
            return this.ContentType;
        }

        @Override
        public String getContextPath() {
            return this.ContextPath;
        }

        @Override
        public Cookie[] getCookies() {
            return this.Cookies;
        }

        @Override
        public String getRequestURI() {
            return this.RequestURI;
        }

        /**
         * Returns the same StringBuffer on every call, so a caller that appends to it changes what
         * later calls return.
         */
        @Override
        public StringBuffer getRequestURL() {
            return this.RequestURL;
        }

        @Override
        public String getScheme() {
            return this.Scheme;
        }

        @Override
        public String getServerName() {
            return this.ServerName;
        }

        @Override
        public int getServerPort() {
            return this.ServerPort;
        }

        @Override
        public String getServletPath() {
            return this.ServletPath;
        }

        @Override
        public HttpSession getSession() {
            return this.Session;
        }
	}
}
