// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Stand-in for the SNMP library's SnmpPeer, handing on to SNMP4J: the agent or trap receiver a
 * session talks to, made into an SNMPv1 CommunityTarget. Defaults: UDP port 161, read community
 * "public", timeout 1000 ms, no retries.
 */
public class SnmpPeer
{
    private final InetAddress m_peer;
    private int m_port = 161;
    private int m_timeout = 1000;
    private SnmpParameters m_parameters = new SnmpParameters("public");

    /**
     * The peer at the given address.
     */
    public SnmpPeer(InetAddress peer)
    {
        m_peer = peer;
    }

    /**
     * The peer's address.
     */
    public InetAddress getPeer()
    {
        return m_peer;
    }

    /**
     * The peer's UDP port.
     */
    public void setPort(int port)
    {
        m_port = port;
    }

    /**
     * The communities to use.
     */
    public void setParameters(SnmpParameters parameters)
    {
        m_parameters = parameters;
    }

    /**
     * How long to wait for a response, in milliseconds.
     */
    public void setTimeout(int timeout)
    {
        m_timeout = timeout;
    }

    /**
     * The SNMP4J target for this peer, with the write community for a SET and the read community
     * otherwise.
     */
    CommunityTarget<UdpAddress> toTarget(boolean set)
    {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
        target.setAddress(new UdpAddress(m_peer, m_port));
        target.setCommunity(new OctetString(set ? m_parameters.m_writeCommunity
                                                : m_parameters.m_readCommunity));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(m_timeout);
        target.setRetries(0);
        return target;
    }
}
