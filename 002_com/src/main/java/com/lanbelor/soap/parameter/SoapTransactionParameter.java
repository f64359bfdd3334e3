/*
 * Carries the routing and identity fields of one SOAP transaction: destination, user with id and
 * type, organisation with id, optional patient data and a list of additional data entries. It is
 * filled either from a transaction DOM element, whose direct children are dispatched by node name
 * to small parsers that write the fields, or from plain strings through the second constructor.
 * After element parsing the additional data list is never null, though it may be empty.
 */
package com.lanbelor.soap.parameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapTransactionParameter
{
    private String transaction_id = null;
    private String destination = null;
    private String user = null;
    private String user_id = null;
    private String user_type = null;
    private String organisation = null;
    private String organisation_id = null;
    private SoapTransactionPatientData patient_data = null;
    private List<SoapTransactionAdditionalData> additionalData = null;
    
    /**
     * Child names are matched by substring, so namespace-prefixed names still match, and the first
     * test that hits wins, in the order destination, user, organisation, patientData, additional.
     * Text and comment nodes are named #text and #comment and match no test. A repeated child
     * overwrites the earlier value, except additional blocks, whose entries accumulate. A missing
     * id attribute gives an empty string, per DOM getAttribute.
     */
    public SoapTransactionParameter(Element transaction)
    {
        // get transaction id
        transaction_id = transaction.getAttribute("id");
        // This local list shadows the field and is stored once at the end, so the field is
        // replaced rather than appended to.
        List<SoapTransactionAdditionalData> additionalData = new ArrayList<SoapTransactionAdditionalData>();
        // get children and set variables
        Node child = transaction.getFirstChild();
        while (child!=null)
        {
            if(child.getNodeName().contains("destination")) {
                destination = child.getTextContent();
            }
            else if(child.getNodeName().contains("user")) {
                setUser((Element)child);
            }
            else if(child.getNodeName().contains("organisation")) {
                setOrganisation((Element)child);
            }
            else if(child.getNodeName().contains("patientData")) {
                setPatientData(new SoapTransactionPatientData((Element)child));
            }
            else if(child.getNodeName().contains("additional")) {
                // Only element children count; whitespace text and comments are skipped.
                Node n = child.getFirstChild();
                while(n!=null) {
                    if(n instanceof Element)
                        additionalData.add(new SoapTransactionAdditionalData((Element)n));
                    n = n.getNextSibling();
                }
            }
            child = child.getNextSibling();
        }
        setAdditionalData(additionalData);
    }
    
    /**
     * Reads the namespaced type attribute, then scans direct children. As id is tested before
     * name, a child whose name holds both counts as the id, and a repeated child keeps the last
     * value.
     */
    private void setUser(Element user)
    {
        user_type = user.getAttributeNS("spirit:soap:transaction:1.0", "type");
        Node n = user.getFirstChild();
        while(n!=null)
        {
            if(n.getNodeName().contains("id")) {
                user_id = n.getTextContent();
            }
            else if(n.getNodeName().contains("name")) {
                this.user = n.getTextContent();
            }
            n = n.getNextSibling();
        }
    }
    
    /**
     * Same child scan as setUser, writing organisation id and name, with no type attribute.
     */
    private void setOrganisation(Element organisation)
    {
        Node n = organisation.getFirstChild();
        while(n!=null)
        {
            if(n.getNodeName().contains("id")) {
                organisation_id = n.getTextContent();
            }
            else if(n.getNodeName().contains("name")) {
                this.organisation = n.getTextContent();
            }
            n = n.getNextSibling();
        }
    }
    
    /**
     * Leaves patient data and additional data null, so getAdditionalData(name) returns null until
     * a list is set.
     */
    public SoapTransactionParameter(String transaction_id, String destination, String user, String user_id, String user_type, String organisation, String organisation_id)
    {
        setTransactionID(transaction_id);
        setDestination(destination);
        setUser(user);
        setUserID(user_id);
        setUserType(user_type);
        setOrganisation(organisation);
        setOrganisationID(organisation_id);
    }
    
    public void setTransactionID(String transaction_id) {
        this.transaction_id = transaction_id;
    }
    
    public String getTransactionID() {
        return this.transaction_id;
    }
    
    public void setDestination(String destination) {
        this.destination = destination;
    }
    
    public String getDestination() {
        return this.destination;
    }
    
    public void setUser(String user) {
        this.user = user;
    }
    
    public String getUser() {
        return this.user;
    }
    
    public void setUserID(String user_id) {
        this.user_id = user_id;
    }
    
    public String getUserID() {
        return this.user_id;
    }
    
    public void setUserType(String user_type) {
        this.user_type = user_type;
    }
    
    public String getUserType() {
        return this.user_type;
    }
    
    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }
    
    public String getOrganisation() {
        return this.organisation;
    }    
    
    public void setOrganisationID(String organisation_id) {
        this.organisation_id = organisation_id;
    }
    
    public String getOrganisationID() {
        return this.organisation_id;
    }  
    
    public void setPatientData(SoapTransactionPatientData patient_data) {
        this.patient_data = patient_data;
    }
    
    public SoapTransactionPatientData getPatientData() {
        return this.patient_data;
    }
    
    public void setAdditionalData(List<SoapTransactionAdditionalData> additionalData) {
        this.additionalData = additionalData;
    }
    
    public List<SoapTransactionAdditionalData> getAdditionalData() {
        return this.additionalData;
    }
    
    /**
     * Linear scan by exact name; with duplicate names the first entry in list order is returned.
     */
    public SoapTransactionAdditionalData getAdditionalData(String name)
    {
        if(additionalData==null) return null;
        for(SoapTransactionAdditionalData data : additionalData)
        {
            if(data.getName().equals(name))
                return data;
        }
        return null;
    }
}
