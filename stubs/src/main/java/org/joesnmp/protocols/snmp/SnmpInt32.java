// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.Integer32;

/**
 * Stand-in for the SNMP library's SnmpInt32, handing on to SNMP4J: an SNMP INTEGER, held as an
 * SNMP4J Integer32.
 */
public class SnmpInt32 implements SnmpSyntax
{
    final Integer32 m_value;

    /**
     * An INTEGER of the given value.
     */
    public SnmpInt32(int value)
    {
        m_value = new Integer32(value);
    }

    /**
     * The value in decimal.
     */
    public String toString()
    {
        return m_value.toString();
    }
}
