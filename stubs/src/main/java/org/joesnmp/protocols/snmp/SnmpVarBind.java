// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Stand-in for the SNMP library's SnmpVarBind, handing on to SNMP4J: an OID and its value, sent
 * as an SNMP4J VariableBinding.
 */
public class SnmpVarBind
{
    private final SnmpObjectId m_name;
    private final SnmpSyntax m_value;

    /**
     * The OID with an SNMP NULL value, as a GET asks for it.
     */
    public SnmpVarBind(SnmpObjectId name)
    {
        this(name, new SnmpNull());
    }

    /**
     * The OID with the given value.
     */
    public SnmpVarBind(SnmpObjectId name, SnmpSyntax value)
    {
        m_name = name;
        m_value = value;
    }

    /**
     * The OID written in dotted form with the given value.
     */
    public SnmpVarBind(String name, SnmpSyntax value)
    {
        this(new SnmpObjectId(name), value);
    }

    /**
     * The OID.
     */
    public SnmpObjectId getName()
    {
        return m_name;
    }

    /**
     * The value.
     */
    public SnmpSyntax getValue()
    {
        return m_value;
    }

    /**
     * This var bind as SNMP4J sends it.
     */
    VariableBinding toVariableBinding()
    {
        Variable value;
        if (m_value instanceof SnmpInt32)
        {
            value = ((SnmpInt32) m_value).m_value;
        }
        else if (m_value instanceof SnmpOctetString)
        {
            value = ((SnmpOctetString) m_value).m_value;
        }
        else if (m_value instanceof SnmpIPAddress)
        {
            value = ((SnmpIPAddress) m_value).m_value;
        }
        else if (m_value instanceof SnmpObjectId)
        {
            value = ((SnmpObjectId) m_value).m_value;
        }
        else
        {
            // SnmpNull, and anything else, goes as NULL.
            value = new Null();
        }
        return new VariableBinding(m_name.m_value, value);
    }

    /**
     * A var bind received from SNMP4J. Values of a kind that has no class here (counters, gauges,
     * time ticks, noSuchObject and the like) come back as SnmpOctetString of their text.
     */
    static SnmpVarBind fromVariableBinding(VariableBinding binding)
    {
        Variable variable = binding.getVariable();
        SnmpSyntax value;
        if (variable instanceof Integer32)
        {
            value = new SnmpInt32(variable.toInt());
        }
        else if (variable instanceof OctetString)
        {
            value = new SnmpOctetString(((OctetString) variable).getValue());
        }
        else if (variable instanceof IpAddress)
        {
            value = new SnmpIPAddress(((IpAddress) variable).getInetAddress());
        }
        else if (variable instanceof OID)
        {
            value = new SnmpObjectId(((OID) variable).toDottedString());
        }
        else if (variable instanceof Null && !variable.isException())
        {
            value = new SnmpNull();
        }
        else
        {
            value = new SnmpOctetString(variable.toString().getBytes());
        }
        return new SnmpVarBind(binding.getOid().toDottedString(), value);
    }
}
