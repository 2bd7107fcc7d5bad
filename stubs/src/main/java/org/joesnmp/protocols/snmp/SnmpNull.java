// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.Null;

/**
 * Stand-in for the SNMP library's SnmpNull, handing on to SNMP4J: the SNMP NULL value, sent as
 * an SNMP4J Null (the value of a GET's var bind).
 */
public class SnmpNull implements SnmpSyntax
{
    final Null m_value = new Null();

    /**
     * The NULL value.
     */
    public SnmpNull()
    {
    }

    /**
     * "Null".
     */
    public String toString()
    {
        return m_value.toString();
    }
}
