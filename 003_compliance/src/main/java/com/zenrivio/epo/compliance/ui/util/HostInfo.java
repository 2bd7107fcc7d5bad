/*
 * Pairs a leaf node ID with a host name, both stored by the two-argument constructor in
 * package-visible fields.
 */
package com.zenrivio.epo.compliance.ui.util;

public class HostInfo
{
    private HostInfo()
    {
    }

    public HostInfo (String LeafNodeID, String HostName)
    {
        m_leafNodeId = LeafNodeID;
        m_hostName = HostName;
    }

    String m_leafNodeId;
    String m_hostName;
}
