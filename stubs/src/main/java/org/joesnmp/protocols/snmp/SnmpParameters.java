// Stand-in for the SNMP library org.joesnmp, handing on to SNMP4J (README: Stand-ins).
package org.joesnmp.protocols.snmp;

/**
 * Stand-in for the SNMP library's SnmpParameters, handing on to SNMP4J: the communities a peer
 * is spoken to with. SnmpPeer puts them in the SNMP4J CommunityTarget.
 */
public class SnmpParameters
{
    /** Sent with everything but SET. */
    final String m_readCommunity;
    /** Sent with SET; "private" unless set. */
    String m_writeCommunity = "private";

    /**
     * Parameters with the given read community.
     */
    public SnmpParameters(String readCommunity)
    {
        m_readCommunity = readCommunity;
    }

    /**
     * The community sent with SET requests.
     */
    public void setWriteCommunity(String writeCommunity)
    {
        m_writeCommunity = writeCommunity;
    }
}
