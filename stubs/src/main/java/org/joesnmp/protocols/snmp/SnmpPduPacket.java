// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDUv1;

/**
 * Stand-in for the SNMP library's SnmpPduPacket, handing on to SNMP4J: what the PDUs have in
 * common, their list of var binds. SnmpSession sends it as an SNMP4J PDUv1.
 */
public abstract class SnmpPduPacket implements SnmpSyntax
{
    private final List<SnmpVarBind> m_varBinds = new ArrayList<SnmpVarBind>();

    SnmpPduPacket()
    {
    }

    /**
     * Adds a var bind at the end.
     */
    public void addVarBind(SnmpVarBind varBind)
    {
        m_varBinds.add(varBind);
    }

    /**
     * The number of var binds.
     */
    public int getLength()
    {
        return m_varBinds.size();
    }

    /**
     * The var bind at the given index, from 0.
     */
    public SnmpVarBind getVarBindAt(int index)
    {
        return m_varBinds.get(index);
    }

    /**
     * An SNMPv1 PDU holding the var binds; the subclasses set the rest.
     */
    PDUv1 toPdu()
    {
        PDUv1 pdu = new PDUv1();
        for (SnmpVarBind varBind : m_varBinds)
        {
            pdu.add(varBind.toVariableBinding());
        }
        return pdu;
    }
}
