/*
 * Holds one endpoint URL string; both the constructor and the setter reject null or
 * whitespace-only values, so a built instance never holds either.
 */
package com.lanbelor.soap.io;

public class Endpoint
{
    private String endpoint = null;
    
    public Endpoint(String endpoint)
    {
        setEndpoint(endpoint);
    }
    
    public void setEndpoint(String endpoint)
    {
        if(endpoint==null || endpoint.trim().length()==0) {
            throw new IllegalArgumentException("Endpoint URL is null or empty!");
        }
        this.endpoint = endpoint;
    }
    
    public String getEndpoint()
    {
        return endpoint;
    }
}
