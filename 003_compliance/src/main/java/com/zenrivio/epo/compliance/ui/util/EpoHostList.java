package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps track of valid subnets for a system.
 */
public class EpoHostList
{
	/**
	 * Adds a subnet in sorted order, or returns the existing entry
	 * if the same subnet is already in the list.
	 */
	public SubnetInfo addSubnet( String pattern, String netMask )
		throws InvalidParameterException
	{

		if ( !isValid( pattern, netMask ) )
		{
			throw new InvalidParameterException( "Null or length zero parameter passed in." );
		}

		boolean inserted = false;
		SubnetInfo temp = new SubnetInfo( pattern, netMask );
		int subIDX = 0;

		if ( m_subnets.size() < 1 )
		{
			m_subnets.add( temp );
			inserted = true;
		}

		Iterator iter = m_subnets.iterator();

		// The loop stops as soon as inserted is set, before hasNext() runs again. So the iterator
		// is never used after the list changes.
		while ( !inserted && iter.hasNext() )
        {
			SubnetInfo inList = ( SubnetInfo )iter.next();

			int comp = pattern.compareTo( inList.m_networkAddress );
			if ( comp < 0 )
			{
				m_subnets.add( subIDX, temp );
				inserted = true;
			}

			if ( comp == 0 )
			{
				comp = netMask.compareTo( inList.m_subnetMask );
				if ( comp < 0 )
				{
					m_subnets.add( subIDX, temp );
					inserted = true;
				}

				if ( comp == 0 )
				{
					// For a duplicate, the stored instance is returned in place of the new one, so
					// hosts added through it join the existing entry.
					temp = (SubnetInfo)m_subnets.get( subIDX );
					inserted = true;
				}
			}

			++subIDX;
		}

		// No larger entry was found; subIDX now equals the list size, so this appends at the end.
		if ( !inserted ) m_subnets.add( subIDX, temp );

		return temp;
	}

	/**
	 * Adds a SubnetInfo to the list.
	 *
	 * @param si 	The SubnetInfo object to add.
	 */
	public void append( SubnetInfo si )
	{
		// Adds without sorting or duplicate checks, unlike addSubnet.
		m_subnets.add( si );
	}

	/**
	 * Retrieves a SubnetInfo object along with any hosts that it may have.
	 *
	 * @param index 	0 based index of the SubnetInfo to retrieve.
	 * @see SubnetInfo
	 * @return A SubnetInfo object.
	 */
	public SubnetInfo getAt( int index )
	{
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException.
		return (SubnetInfo)m_subnets.get( index );
	}

	/**
	 * Used to gather the number of subnet objects contained in this HostList.
	 * Only the number of subnets NOT total number of hosts.
	 *
	 * @return The size of this list.
	 */
	public int size()
	{
		return m_subnets.size();
	}

	/**
	 * Used to clear all hosts and subnets from this list.
	 */
	public void clear()
	{
		m_subnets.clear();
	}

	/**
	 * Determines if an EpoHostList is empty.
	 *
	 * @return true if the size of this list is 0, false otherwise.
	 */
	public boolean isEmpty()
	{
		return ( 0 == size() );
	}

	/**
	 * Adds a host to the list, under its subnet.
	 *
	 * @param name 	Host name.
	 * @param addr 	Host address.
	 * @param pattern 	Host network/subnet.
	 * @param netMask 	Subnet mask of host network.
	 */
	public void addHost( String name, String addr, String pattern, String netMask )
		throws InvalidParameterException
	{

		if ( !isValid( name, addr, pattern, netMask ) )
		{
			throw new InvalidParameterException( "Null or length zero parameter passed in." );
		}

		addSubnet( pattern, netMask ).addHost( name, addr );
	}

	/**
	 * Adds the subnets from a request to this list.
	 *
	 * @param request		The HttpServletRequest containing the subnet data.
	 *
	 * @throws InvalidParameterException If null parameters are used.
	 */
	public void addToStore( HttpServletRequest request )
		throws InvalidParameterException
	{
		// If requested, the list is cleared once before the first subnet is read.
		boolean clearList = m_clearOnRead;

		Enumeration paramNames = request.getParameterNames();
		while ( paramNames.hasMoreElements() )
		{
			String param = (String)paramNames.nextElement();

			if ( 0 == param.indexOf( "patternSub" ) )
			{
				if ( clearList )
				{
					clearList = false;
					m_subnets.clear();
				}
				addSubnet(
					param.substring( "patternSub".length() ),
					request.getParameter( param )
				);
			}
		}
	}

	/**
	 * Removes selected SubnetInfo objects from this list.
	 *
	 * @param request		The HttpServletRequest containing selected subnets
	 * indicating which of the subnets from the request to remove from the list.
	 *
	 * @throws InvalidParameterException If a subnet parameter is null or empty.
	 */
	public void removeFromStore( HttpServletRequest request )
		throws InvalidParameterException
	{
		Enumeration paramNames = request.getParameterNames();

		while ( paramNames.hasMoreElements() )
		{
			String param = (String)paramNames.nextElement();

			if ( 0 == param.indexOf( "patternSub" ) )
			{
				// Returns the stored entry when it is present. Otherwise a new entry is inserted
				// and then removed at once, so the list ends without that subnet either way.
				SubnetInfo si = addSubnet(
					param.substring( "patternSub".length() ),
					request.getParameter( param )
				);
				m_subnets.remove( si );
			}
		}
	}

	/**
	 * Used to move back in the results to the user's current position.
	 *
	 * @param index		The index of the first object on the current page of a table.
	 * @param pageLen	The defined page length of the table.
	 */
	public void updateIndex( int index, int pageLen )
	{
		int delta = m_index;
		// pageLen must be positive; zero throws ArithmeticException. With m_index 21 and pageLen
		// 10, subnetPages is 3. Index 35 sets m_index to 31, index 15 sets it to 1, and index 25
		// leaves it unchanged.
		int subnetPages = ( ( delta + pageLen - 1 ) / pageLen );
		if ( index > ( subnetPages * pageLen ) )
		{
			m_index = ( index / pageLen * pageLen ) + 1;
		}
		if ( index > 0 && index <= ( ( subnetPages - 1 ) * pageLen ) )
		{
			if ( index / pageLen > 1 )
            {
				m_index = ( ( ( index / pageLen ) - 1 ) * pageLen ) + 1;
            }
			else
            {
				m_index= 1;
            }
		}
	}

    /**
     * Retrieves the current index
     * @return The current index.
     */
    public int getIndex()
    {
        return m_index;
    }

    /**
     * Sets the current index.
     * @param idx The index to set.
     */
    public void setIndex( int idx )
    {
        m_index = idx;
    }

    /**
     * Clears hosts from store.
     */
    public void clearHosts()
    {
    	SubnetInfo temp = null;
    	Iterator subIter = m_subnets.iterator();

    	while (subIter.hasNext())
    	{
    		temp =(SubnetInfo)subIter.next();
    		// Subnets stay in the list; only clear() is called on each one.
    		temp.clear();
    	}
    }
    /**
     * Determines if the EpoHostList already contains a specific subnet.
     *
     * @param pattern 		The network address.
     * @param subnetMask 	The subnet mask.
     * @return True if the specific subnet is already in the list
     * and false if it is not.
     */
    public boolean containsSubnet( String pattern, String subnetMask )
    {
    	boolean contains = false;

    	SubnetInfo temp = null;
    	Iterator subIter = m_subnets.iterator();

    	while( !contains && subIter.hasNext() )
    	{
    		temp =(SubnetInfo)subIter.next();
    		// Exact string match on both parts. A null subnetMask always gives false, and a null
    		// pattern throws NullPointerException once the list is non-empty.
    		if (temp.m_networkAddress.compareTo(pattern) == 0 &&
    				subnetMask != null && subnetMask.equals(temp.m_subnetMask))
    		{
    			contains = true;
    		}
    	}

    	return contains;
    }

    private boolean isValid( String pattern, String mask )
    {
    	// The fixed non-empty name and address mean only pattern and mask are actually checked.
    	return isValid( "A", "B", pattern, mask );
    }

    private boolean isValid( String name, String address, String pattern, String mask )
    {
		if ( name != null
			 && address != null
			 && pattern != null
			 && mask != null
		)
		{
			if ( name.length() >= 1
				 && address.length() >= 1
				 && pattern.length() >= 1
				 && mask.length() >= 1
			)
			{
				return true;
			}
		}

		return false;
    }

    /**
     * Used to clear the cache of hosts from the form param context before reading for the first time
     */
    private boolean m_clearOnRead = false;

    /**
     * Defines the current page within the table.
     */
	private int m_index = 1;
	/**
	 * List that contains all SubnetInfo objects for this EpoHostList.
	 */
	private ArrayList m_subnets = new ArrayList();

}
