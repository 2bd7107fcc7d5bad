// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;

/**
 * Stand-in for the SNMP library's SnmpPduTrap, handing on to SNMP4J: an SNMPv1 trap, sent as an
 * SNMP4J PDUv1 of type V1TRAP.
 */
public class SnmpPduTrap extends SnmpPduPacket
{
    private String m_enterprise = "0.0";
    private SnmpIPAddress m_agentAddress;
    private int m_generic;
    private int m_specific;
    private long m_timeStamp;

    /**
     * An empty trap.
     */
    public SnmpPduTrap()
    {
    }

    /**
     * The enterprise OID in dotted form.
     */
    public void setEnterprise(String enterprise)
    {
        m_enterprise = enterprise;
    }

    /**
     * The address of the agent that raises the trap.
     */
    public void setAgentAddress(SnmpIPAddress agentAddress)
    {
        m_agentAddress = agentAddress;
    }

    /**
     * The generic trap type (6: enterprise specific).
     */
    public void setGeneric(int generic)
    {
        m_generic = generic;
    }

    /**
     * The enterprise specific trap code.
     */
    public void setSpecific(int specific)
    {
        m_specific = specific;
    }

    /**
     * The time stamp. SNMP time ticks are 32 bits wide: the low 32 bits are sent.
     */
    public void setTimeStamp(long timeStamp)
    {
        m_timeStamp = timeStamp;
    }

    PDUv1 toPdu()
    {
        PDUv1 pdu = super.toPdu();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(m_enterprise));
        if (m_agentAddress != null)
        {
            pdu.setAgentAddress(m_agentAddress.m_value);
        }
        pdu.setGenericTrap(m_generic);
        pdu.setSpecificTrap(m_specific);
        pdu.setTimestamp(m_timeStamp & 0xFFFFFFFFL);
        return pdu;
    }
}
