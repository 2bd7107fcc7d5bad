// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the SNMP library's SnmpPduRequest, handing on to SNMP4J: a GET or SET request, and
 * the response to one with its error status.
 */
public class SnmpPduRequest extends SnmpPduPacket
{
    /** The PDU type: 160 GET, 161 GET-NEXT, 162 RESPONSE, 163 SET (the BER tags 0xA0-0xA3). */
    final int m_command;
    /** The peer to send to instead of the session's, or null. */
    SnmpPeer m_peer;
    private int m_errorStatus;

    /**
     * An empty request of the given PDU type (160 GET, 163 SET).
     */
    public SnmpPduRequest(int command)
    {
        m_command = command;
    }

    /**
     * The response SNMP4J received, with its var binds.
     */
    SnmpPduRequest(PDU response)
    {
        this(response.getType() & 0xFF);
        m_errorStatus = response.getErrorStatus();
        for (VariableBinding binding : response.getVariableBindings())
        {
            addVarBind(SnmpVarBind.fromVariableBinding(binding));
        }
    }

    /**
     * Sends this request to the given peer rather than to the session's.
     */
    public void setPeer(SnmpPeer peer)
    {
        m_peer = peer;
    }

    /**
     * The SNMP error status of a response: 0 for none.
     */
    public int getErrorStatus()
    {
        return m_errorStatus;
    }

    PDUv1 toPdu()
    {
        PDUv1 pdu = super.toPdu();
        // SNMP4J keeps the type codes as signed bytes (GET is -96).
        pdu.setType((byte) m_command);
        return pdu;
    }
}
