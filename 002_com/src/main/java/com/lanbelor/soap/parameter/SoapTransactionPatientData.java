/*
 * Holds a patient id, a list of cross-referenced identifiers and one identifier source, read
 * either from a patient data DOM element or given directly.
 */
package com.lanbelor.soap.parameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoapTransactionPatientData 
{ 
    private String id = null;
    private List<String> crossReferencedIdentifiers = null;
    private String identifierSource = null;
    
    /**
     * A missing id attribute yields an empty string per DOM getAttribute, not null.
     */
    public SoapTransactionPatientData(Element patient_data)
    {
        // get id
        id = patient_data.getAttribute("id");
        // getElementsByTagNameNS searches all descendants, not just direct children, and returns
        // matches in document order, so nested patientIdentifier elements are collected too.
        NodeList patientIdentifier = patient_data.getElementsByTagNameNS("spirit:soap:transaction:1.0","patientIdentifier");
        crossReferencedIdentifiers = new ArrayList<String>();
        int length = patientIdentifier.getLength();
        for(int i=0;i<length;i++)
            crossReferencedIdentifiers.add(patientIdentifier.item(i).getTextContent());
        NodeList identifierSource = patient_data.getElementsByTagNameNS("spirit:soap:transaction:1.0","identifierSource");
        // Zero or several identifierSource elements leave the source null rather than picking one.
        if(identifierSource!=null && identifierSource.getLength()==1) {
            // only one allowed, so simply take first entry
            this.identifierSource = identifierSource.item(0).getTextContent();
        }
    }
    
    public SoapTransactionPatientData(String id)
    {
        // Delegates with a null identifier list and null source, whereas the element constructor
        // always builds a list.
        this(id,null,null);
    }
    
    public SoapTransactionPatientData(String id, List<String> crossReferencedIdentifiers, String identifierSource)
    {
        setID(id);
        setCrossReferencedIdentifiers(crossReferencedIdentifiers);
        setIdentifierSource(identifierSource);
    }
    
    public void setID(String id) {
        this.id = id;
    }
    
    public String getID() {
        return this.id;
    }
    
    public void setCrossReferencedIdentifiers(List<String> crossReferencedIdentifiers) {
        this.crossReferencedIdentifiers = crossReferencedIdentifiers;
    }
    
    public List<String> getCrossReferencedIdentifiers() {
        return this.crossReferencedIdentifiers;
    }
    
    public void setIdentifierSource(String identifierSource) {
        this.identifierSource = identifierSource;
    }
    
    public String getIdentifierSource() {
        return this.identifierSource;
    }
}
