package com.zenrivio.epo.compliance.util.snmp;

/**
 * Implemented by SnmpBase. Listeners hear about every response, timeout and internal error.
 */
public interface SnmpResultsDispatcher
{
    /**
     * This method is used by subscribers to register for updates on the
     * basic status results from a GET/SET request.
     * 
     * @param listener
     */
    public void addSnmpResultsListener(SnmpResultsListener listener);
    
    /**
     * Remove the listener from the list
     * 
     * @param listener
     */
    public void removeSnmpResultsListener(SnmpResultsListener listener);
}
