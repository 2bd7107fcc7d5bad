// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import java.net.InetAddress;

import org.snmp4j.smi.IpAddress;

/**
 * Stand-in for the SNMP library's SnmpIPAddress, handing on to SNMP4J: an SNMP IpAddress, held
 * as an SNMP4J IpAddress.
 */
public class SnmpIPAddress implements SnmpSyntax
{
    final IpAddress m_value;

    /**
     * The IpAddress of the given host.
     */
    public SnmpIPAddress(InetAddress address)
    {
        m_value = new IpAddress(address);
    }

    /**
     * The address in dotted form.
     */
    public String toString()
    {
        return m_value.toString();
    }
}
