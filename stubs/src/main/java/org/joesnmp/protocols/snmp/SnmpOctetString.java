// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.OctetString;

/**
 * Stand-in for the SNMP library's SnmpOctetString, handing on to SNMP4J: an SNMP OCTET STRING,
 * held as an SNMP4J OctetString.
 */
public class SnmpOctetString implements SnmpSyntax
{
    final OctetString m_value;

    /**
     * An OCTET STRING of the given bytes.
     */
    public SnmpOctetString(byte[] value)
    {
        m_value = new OctetString(value);
    }

    /**
     * The bytes as text, or in hex when they are not printable.
     */
    public String toString()
    {
        return m_value.toString();
    }
}
