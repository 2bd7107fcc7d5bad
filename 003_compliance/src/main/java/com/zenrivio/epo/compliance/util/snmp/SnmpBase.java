package com.zenrivio.epo.compliance.util.snmp;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joesnmp.protocols.snmp.SnmpHandler;
import org.joesnmp.protocols.snmp.SnmpInt32;
import org.joesnmp.protocols.snmp.SnmpNull;
import org.joesnmp.protocols.snmp.SnmpObjectId;
import org.joesnmp.protocols.snmp.SnmpOctetString;
import org.joesnmp.protocols.snmp.SnmpParameters;
import org.joesnmp.protocols.snmp.SnmpPduPacket;
import org.joesnmp.protocols.snmp.SnmpPduRequest;
import org.joesnmp.protocols.snmp.SnmpPeer;
import org.joesnmp.protocols.snmp.SnmpSession;
import org.joesnmp.protocols.snmp.SnmpSyntax;
import org.joesnmp.protocols.snmp.SnmpVarBind;

/**
 * One request per instance: initGet or initSet builds the peer, OID and PDU, and send() only
 * starts the request. Responses arrive later through the SnmpHandler callbacks and go to every
 * listener with a status: the SNMP error status, -1 when the response carries none, 100 for an
 * internal error, 101 for a timeout.
 */
public class SnmpBase implements SnmpHandler, SnmpResultsDispatcher
{
	// Variables
	private static final Logger m_log = Logger.getLogger(SnmpBase.class);
	
	/**
	 * Replaced on every send; the previous session is not closed here.
	 */
	private SnmpSessionWrapper m_session;
	private SnmpObjectId m_oid;
	private SnmpPduRequest m_pdu;
	private SnmpPeer m_remoteSystem;
	private SnmpParameters m_params;
	
	//Members
	private Set m_statusListeners = new HashSet();
	
    /**
     * Method initGet
     *
     * @param    readCommunity       a   String
     * @param    oid                 a   String
     * @param    remoteDevice        an InetAddress
     *
     */
    public void initGet(String readCommunity, String oid, InetAddress remoteDevice)
    {
        // 160 is the GET PDU type
        init(160, readCommunity, null, oid, remoteDevice);
        
        // Add the OID to the PDU that we are sending to the peer.
        m_pdu.addVarBind(new SnmpVarBind(m_oid));
    }

    /**
     * Method initSet
     *
     * @param    readCommunity       a   String
     * @param    writeCommunity      a   String
     * @param    oid                 a   String
     * @param    val                 an Object
     * @param    remoteDevice        an InetAddress
     *
     */
    public void initSet(String readCommunity, String writeCommunity, String oid, Object val, InetAddress remoteDevice) 
    {
        // Values other than Integer or String, including null, are sent as SNMP null.
        SnmpSyntax valueSyntax = new SnmpNull();
        if (val instanceof Integer) {
            valueSyntax = new SnmpInt32(((Integer) val).intValue());
        } else if (val instanceof String) {
            // getBytes() uses the platform default charset.
            valueSyntax = new SnmpOctetString(((String) val).getBytes());
        }
        
        // 163 is the SET PDU type
        init(163, readCommunity, writeCommunity, oid, remoteDevice);
        
        // Must follow init, which creates m_oid and m_pdu.
        SnmpVarBind bind = new SnmpVarBind(m_oid, valueSyntax);
        m_pdu.addVarBind(bind);
    }

    /**
     * Method init
     *
     * @param    type                an int
     * @param    readCommunity       a   String
     * @param    writeCommunity      a   String
     * @param    oid                 a   String
     * @param    remoteDevice        an InetAddress
     *
     */
    private void init(int type, String readCommunity, String writeCommunity, String oid, InetAddress remoteDevice) 
    {
    	//Configure the peer (remote device)
        m_remoteSystem = new SnmpPeer(remoteDevice);
        m_oid = new SnmpObjectId(oid);
        // The read community is always set. The write community is set only when non-null, so a
        // GET leaves the library default in place.
        m_params = new SnmpParameters(readCommunity);
        if (writeCommunity != null) {
        	m_params.setWriteCommunity(writeCommunity);
        }
        m_remoteSystem.setParameters(m_params);
        // 5000 ms, i.e. 5 seconds before the timeout callback.
        m_remoteSystem.setTimeout(5000);
        
        // Now configure the PDU Object (GET or SET)
        m_pdu = new SnmpPduRequest(type);
        m_pdu.setPeer(m_remoteSystem);
    }

    /**
     * Method send
     *
     * @return    an int
     *
     * @throws    SocketException
     *
     */
    public int send() throws SocketException
    {
        // Every send opens a new session against the same peer and sends the same m_pdu again.
        SnmpSessionWrapper session = new SnmpSessionWrapper(m_remoteSystem);
        m_session = session;
        // Returns the library's send status at once; the response comes later through the
        // callbacks.
        int status = m_session.send(m_pdu, this);
        return status;
    }

    /**
     * Method send
     *
     * @return    an int
     *
     * @throws    SocketException
     *
     */
    public int send(Object callBackDataObject) throws SocketException
    {
        m_session = new SnmpSessionWrapper(m_remoteSystem);
        // Must be attached before sending so the callbacks can read it back; send() without an
        // argument leaves it null.
        m_session.setCallBackDataObject(callBackDataObject);
        return m_session.send(m_pdu, this);
    }

    /**
     * Method received; collects the returned OIDs and values and dispatches
     * them to the listeners.
     *
     */
    public void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket rsp) 
    {
        SnmpVarBind varBind;
        // Stays -1 when rsp is not an SnmpPduRequest, which keeps it apart from 0, the SNMP
        // success status.
        int errorStatus = -1;

        HashMap resultsMap = new HashMap();
        
        Object callBackDataObject = null;

           // Just some simple debugging messages in order to make sure that we are receiving
           // the correct pdu types.
           if (m_log.isDebugEnabled()) {
               m_log.debug("Received a response from the peer.");
               m_log.debug("Remote System: " + session.getPeer().getPeer());
               m_log.debug("The command sent: " + command);
               m_log.debug("The number of PDUs returned: " + rsp.getLength());
           }

           // Enumerate the pdus vector returned, and extract the OID and the
           // value associated with that OID.
           for (int i = 0; i < rsp.getLength(); i++) {
               varBind = rsp.getVarBindAt(i);
               // Keys are SnmpObjectId. If an OID repeats in a response, the last value wins.
               resultsMap.put(varBind.getName(), varBind.getValue());

					if (m_log.isDebugEnabled()) {
						m_log.debug("The returned OID: " + varBind.getName());
						m_log.debug("The value returned: " + varBind.getValue());
					}
        	}

        // Only request PDUs carry an error status.
        if (rsp instanceof SnmpPduRequest) {
            SnmpPduRequest pdu = (SnmpPduRequest) rsp;
            errorStatus = pdu.getErrorStatus();
        }

        // Sessions not created by this class give null callback data.
        if (session instanceof SnmpSessionWrapper) {
        	callBackDataObject = ((SnmpSessionWrapper) session).getCallBackDataObject();
        }
        
        if (m_log.isDebugEnabled()) {
        	m_log.debug("SNMP Error status=" + errorStatus);
        	if (errorStatus == 0) {
        		m_log.debug("SNMP Command completed successfully!");
        	} else {
        		m_log.debug("SNMP Command failed with error!");
        	}
        }
        
        // Need to dispatch the results from the query.
        dispatchStatus(errorStatus, resultsMap, callBackDataObject);
        
        // Close the session for good measure.
		session.close();
    }

    /**
     * Method snmpInternalError
     *
     * @param    session             a   SnmpSession
     * @param    err                 an int
     * @param    reason              a   SnmpSyntax
     *
     */
    public void snmpInternalError(SnmpSession session, int err, SnmpSyntax reason) 
    {
        // Expects an SnmpSessionWrapper, as send() always creates; any other session type throws
        // ClassCastException here.
        Object callBackDataObject = ((SnmpSessionWrapper) session).getCallBackDataObject();
        // 100 is the internal error status
        dispatchStatus(100, null, callBackDataObject);
        m_log.debug("Received an SNMP internal error.");
        session.close();
    }

    /**
     * Method snmpTimeoutError
     *
     * @param    session             a   SnmpSession
     * @param    reason              a   SnmpSyntax
     *
     */
    public void snmpTimeoutError(SnmpSession session, SnmpSyntax reason) 
    {
        Object callBackDataObject = ((SnmpSessionWrapper) session).getCallBackDataObject();
        // 101 is the timeout status
        dispatchStatus(101, null, callBackDataObject);
        m_log.debug("Received an SNMP timeout error.");
        session.close();
    }
    
    /**
     * This method is used by subscribers in order to receive the results from 
     * a query to the remote system requested.
     * 
     * @param listener
     */
    public void addSnmpResultsListener(SnmpResultsListener listener) 
    {
    	// Backed by a HashSet, so adding a listener twice registers it once, and notification
    	// order is unspecified.
    	m_statusListeners.add(listener);
    }

    /**
     * Remove the listener from the list
     * 
     * @param listener
     */
    public void removeSnmpResultsListener(SnmpResultsListener listener) {
        m_statusListeners.remove(listener);
    }
    
    /**
     * Dispatch the status to the interested listeners.
     * 
     * @param status
     * @param resultsMap
     */
    private void dispatchStatus(int status, HashMap resultsMap, Object callBackDataObject)
    {
        SnmpResultsListener listener;
    	// Adding or removing listeners from inside receiveSnmpResults makes this iterator throw
    	// ConcurrentModificationException.
    	Iterator it = m_statusListeners.iterator();
    	while (it.hasNext()) {
    		listener = (SnmpResultsListener) it.next();
    		// resultsMap is null for internal errors (100) and timeouts (101).
    		listener.receiveSnmpResults(status, resultsMap, callBackDataObject);
    	}
    }
}
