// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import org.snmp4j.smi.OID;

/**
 * Stand-in for the SNMP library's SnmpObjectId, handing on to SNMP4J: an OBJECT IDENTIFIER,
 * held as an SNMP4J OID. Equal OIDs are equal objects, so they can be map keys.
 */
public class SnmpObjectId implements SnmpSyntax
{
    final OID m_value;

    /**
     * The OID written in dotted form, with or without a leading dot.
     */
    public SnmpObjectId(String oid)
    {
        m_value = new OID(oid);
    }

    /**
     * The OID in dotted form, without a leading dot.
     */
    public String toString()
    {
        return m_value.toDottedString();
    }

    /**
     * True for an SnmpObjectId with the same sub-identifiers.
     */
    public boolean equals(Object other)
    {
        return other instanceof SnmpObjectId && m_value.equals(((SnmpObjectId) other).m_value);
    }

    /**
     * Hash of the sub-identifiers.
     */
    public int hashCode()
    {
        return m_value.hashCode();
    }
}
