package com.zenrivio.epo.compliance.util.snmp;

import java.util.HashMap;

/**
 * status is the SNMP error status, -1, 100 or 101. resultsMap is null for 100 and 101.
 */
public interface SnmpResultsListener
{
    /**
     * This method is used by other classes to receive updates as to the
     * status of the query requested or being executed on the remote device.
     * 
     * @param status
     * @param resultsMap
     */
    public void receiveSnmpResults(int status, HashMap resultsMap, Object callBackDataObject);
}
