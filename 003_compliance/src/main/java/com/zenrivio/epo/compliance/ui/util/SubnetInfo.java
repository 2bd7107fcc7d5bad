package com.zenrivio.epo.compliance.ui.util;

import java.util.ArrayList;

/**
 * A subnet (network address and mask) together with the ePO machines chosen in it, each known
 * by its ePO leaf node id and host name. Used by the sensor deployment wizard to hold the
 * machines a sensor is to be pushed to.
 */
public class SubnetInfo
{
    /**
     * Creates a subnet with no machines.
     *
     * @param netAddr   the network address, e.g. 192.168.1.0
     * @param mask      the subnet mask, e.g. 255.255.255.0
     */
    public SubnetInfo( String netAddr, String mask )
    {
        m_networkAddress = netAddr;
        m_subnetMask = mask;
    }

    /**
     * Adds a machine, unless a machine with that leaf node id is already there.
     *
     * @param leafNodeId    the ePO leaf node id, as text
     * @param hostname      the machine's name
     */
    public void addHost( String leafNodeId, String hostname )
    {
        if ( indexOf( leafNodeId ) == -1 )
        {
            m_hosts.add( new HostInfo( leafNodeId, hostname ) );
        }
    }

    /**
     * Removes the machine with the given leaf node id.
     *
     * @param leafNodeId    the ePO leaf node id, as text
     * @param hostname      the machine's name
     */
    public void removeHost( String leafNodeId, String hostname )
    {
        int idx = indexOf( leafNodeId );
        if ( idx != -1 )
        {
            m_hosts.remove( idx );
        }
    }

    /**
     * Removes all machines; the subnet stays.
     */
    public void clear()
    {
        m_hosts.clear();
    }

    /**
     * @return true if the machine with the given leaf node id is in this subnet's list
     */
    public boolean containsHost( int leafNodeId )
    {
        return indexOf( Integer.toString( leafNodeId ) ) != -1;
    }

    /**
     * @param index 0-based index of the machine
     * @return the machine's name
     */
    public String getHostnameAt( int index )
    {
        return ( (HostInfo)m_hosts.get( index ) ).m_hostName;
    }

    /**
     * @param index 0-based index of the machine
     * @return the machine's ePO leaf node id, as text
     */
    public String getLeafNodeIdAt( int index )
    {
        return ( (HostInfo)m_hosts.get( index ) ).m_leafNodeId;
    }

    /**
     * @return the names of the machines, separated by ", "
     */
    public String getHostnames()
    {
        StringBuffer names = new StringBuffer();
        for ( int i = 0; i < m_hosts.size(); i++ )
        {
            if ( i > 0 )
            {
                names.append( ", " );
            }
            names.append( getHostnameAt( i ) );
        }
        return names.toString();
    }

    public String getNetworkAddress()
    {
        return m_networkAddress;
    }

    public String getSubnetMask()
    {
        return m_subnetMask;
    }

    /**
     * @return the number of machines
     */
    public int size()
    {
        return m_hosts.size();
    }

    private int indexOf( String leafNodeId )
    {
        for ( int i = 0; i < m_hosts.size(); i++ )
        {
            if ( ( (HostInfo)m_hosts.get( i ) ).m_leafNodeId.equals( leafNodeId ) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The network address; EpoHostList sorts and matches subnets on it.
     */
    public String m_networkAddress;

    /**
     * The subnet mask.
     */
    public String m_subnetMask;

    /**
     * The machines, as HostInfo objects.
     */
    private ArrayList m_hosts = new ArrayList();
}
