package com.lanbelor.soap.parameter;

import org.w3c.dom.Element;

/**
 * One entry of the transaction's additional element: the child's local name and its text.
 */
public class SoapTransactionAdditionalData
{
    private String name = null;
    private String value = null;

    public SoapTransactionAdditionalData(Element additional_data)
    {
        name = additional_data.getLocalName();
        value = additional_data.getTextContent();
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
