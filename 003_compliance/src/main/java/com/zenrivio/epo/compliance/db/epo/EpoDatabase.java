/*
 * Static helpers that query an ePo database through plain JDBC: they list distinct subnets, copy
 * new subnets into a Snowcap database, find an agent's leaf node for a host, and list agent
 * packages by repository flags. Every query method prepares its statement from the SQL constants
 * at the bottom or from inline text, and closes it in a finally block. The caller keeps ownership
 * of the Connection and must close it. getAgentInfo runs up to three lookups in a fixed MAC, name,
 * IP order and turns the first hit into an AgentInfo. No state is shared between calls apart from
 * the compiled regex patterns.
 */
package com.zenrivio.epo.compliance.db.epo;

import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.util.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * EpoDatabase provides static methods for accessing useful information from an ePo database.
 */
public class EpoDatabase
{

	/**
	 * Sort choices for getAllSubnets. Only ASCENDING and DESCENDING add an order by clause, so
	 * SORT_NONE or any other value leaves rows in whatever order the database returns them.
	 */
	public static final int SORT_NONE		= 1;
	public static final int SORT_ASCENDING	= 2;
	public static final int SORT_DESCENDING	= 3;

	/**
	 * Looks up by MAC address.
	 */
	public static final int LOOKUP_MAC			= 1;
	/**
	 * Looks up by Host name.
	 */
	public static final int LOOKUP_NAME			= 1 << 1;
	/**
	 * Use Domain info when looking up by Host name.
	 */
	public static final int LOOKUP_USE_DOMAIN	= 1 << 2;
	/**
	 * Looks up by IP address.
	 */
	public static final int LOOKUP_IP			= 1 << 3;

	private static final Pattern m_ipPattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");

	private static final boolean isSubnetValid(String a_subnet, String a_subnetMask)
	{
		if(a_subnet == null || a_subnetMask == null)
			return false;
		if(a_subnet.length() == 0 || a_subnetMask.length() == 0)
			return false;
		if(!m_ipPattern.matcher(a_subnet).matches())
			return false;
		if(!m_ipPattern.matcher(a_subnetMask).matches())
			return false;
		if(a_subnet.equals("0.0.0.0"))
			return false;
		if(a_subnetMask.trim().equals("255.255.255.255"))
			return false;
		return true;
	}
	
	/**
	 * Gets a list of ALL of the distinct subnets in the database. 
	 * @param a_connection	A valid database connection.
	 * @param a_sortOption	Allows sorting the output. Possible values are {@link #SORT_NONE}, {@link #SORT_ASCENDING},
	 * 						and {@link #SORT_DESCENDING}. 
	 * @return A Network array.
	 * @exception SQLException
	 */
	public static final Network[] getAllSubnets(
		Connection a_connection,
		int a_sortOption)
		 throws SQLException	
	{
		PreparedStatement sel_stmt = null;
		ResultSet rs = null;
		Vector<Network> v_nets = new Vector<Network>();
		try
		{
			// distinct applies to the address/mask pair, so one address stored with two different
			// masks yields two Networks.
			String sel = "select distinct SubnetAddress, SubnetMask from ComputerProperties";
			if(a_sortOption == SORT_ASCENDING)
				sel += " order by SubnetAddress asc";
			else if (a_sortOption == SORT_DESCENDING)
				sel += " order by SubnetAddress desc";
			sel_stmt = a_connection.prepareStatement(sel);
			rs = sel_stmt.executeQuery();
			while (rs.next())
			{
				String sub_addr = rs.getString(1);
				String sub_mask = rs.getString(2);
				// Invalid rows are skipped rather than failing the call, so the result can be
				// empty even when the table has rows.
				if(isSubnetValid(sub_addr, sub_mask))
				{
					// Each Network gets an empty first argument; only the address and mask come
					// from the table.
					v_nets.add(new Network("", sub_addr, sub_mask));
				}
			}
		}
		finally
		{
			// Closing the statement also closes its ResultSet under JDBC rules, so rs needs no
			// close of its own.
			if(sel_stmt != null) sel_stmt.close();
		}
		// Vector keeps the query order, so any requested sort carries through into the returned
		// array.
		return (Network[])v_nets.toArray(new Network[0]);
	}

	/**
	 * Gets a list of ALL of the distinct subnets in the database.
	 * This method defaults to unsorted return values.
	 * @see #getAllSubnets(Connection, int)
	 */
	public static final Network[] getAllSubnets(Connection a_connection)
		throws SQLException	
	{
		return getAllSubnets(a_connection, SORT_NONE);
	}

	/**
	 * Copies subnets from ePo to Snowcap. 
	 * @param a_connectionSnowcap	Connection to the Snowcap database.
	 * @param a_subnetsEpo			Array of subnets from ePo.
	 * @exception SQLException
	 */
	public static final void copyEpoSubnetsIntoSnowcap(
		Connection a_connectionSnowcap,
		Network [] a_subnetsEpo)
		 throws SQLException	
	{
		String dont_insert_subnets = "(127\\.0\\.0\\.0|255\\.255\\.255\\.255|0\\.0\\.0\\.0)";
		Pattern dont_insert_subnets_pattern = Pattern.compile(dont_insert_subnets);
		for(int i = 0; i < a_subnetsEpo.length; i++)
		{
			// The Snowcap lookup runs first for every entry, including ones the pattern will then
			// skip. Only entries whose getIdFromDatabase result is -1 go on to the address check
			// and the add call.
			if(a_subnetsEpo[i].getIdFromDatabase(a_connectionSnowcap) == -1)
			{
				if(!dont_insert_subnets_pattern.matcher(a_subnetsEpo[i].getNetworkAddress()).matches())
					a_subnetsEpo[i].add(a_connectionSnowcap, false);
			}
		}
	}

	/**
	 * Stores information about an agent from the ePo database.
	 */
	public static class AgentInfo
	{
		/**
		 * Ctor
		 */
		public AgentInfo(
			int	a_nodeIndex, 
			String a_lastComm)
		{
			m_leafNodeIndex = a_nodeIndex;
			m_lastCommunication = a_lastComm;
		}

		/**
		 * Gets the last communication in millis.
		 * The last communication time is stored in ePo as a string with use some kind of weird format.
		 * 14 characters, the year with 4 digits, the month with 2, the day with 2, the hour with 2,
		 * the minute with 2, and the second with 2. So this method will parse that string (using {@link #parseAgentTime(String)})
		 * and return the lastComm as long.
		 * @return The last communication time or 0 if {@link #m_lastCommunication} is not a valid ePo time.
		 * @see #getLastCommunication()
		 */
		public long getLastCommInMillis()
		{
			// Delegates to parseAgentTime, so a null value or one that is not exactly 14
			// characters long gives 0 rather than an exception.
			return parseAgentTime(m_lastCommunication);
		}

		/**
		 * Getter.
		 */
		public String getLastCommunication()
		{
			return m_lastCommunication;
		}

		/**
		 * Getter.
		 */
		public int getLeafNodeIndex()
		{
			return m_leafNodeIndex;
		}

		/**
		 * Setter.
		 */
		public void setLastCommunication(String a_newLastCommunication)
		{
			m_lastCommunication = a_newLastCommunication;
		}

		/**
		 * Creates an AgentInfo from the ResultSet.
		 * @param a_rs A ResultSet containing the results of a search on the ePo database for an agent.
		 * @return An AgentInfo or null if the search failed.
		 * @see #getAgentInfo(Connection, Host)
		 */
		public static final AgentInfo create(final ResultSet a_rs)
			throws SQLException		
		{
			// Only the first row is read and any further matches are ignored; the queries have no
			// order by, so the database decides which matching row comes first. Column 1 must be
			// the leaf node id and column 2 the last-update text, which is the order the
			// SQL_GET_LEAFNODE_ queries select them in.
			if(a_rs != null && a_rs.next())
			{
				return new AgentInfo(a_rs.getInt(1), a_rs.getString(2));
			}
			return null;			
		}

		/*
		 * Members
		 */
		private String m_lastCommunication = ""; 
		/**
		 * The field defaults of an empty string and 0 are always overwritten by the only
		 * constructor.
		 */
		private int m_leafNodeIndex = 0;
	}
	
	/**
	 * Gets an AgentInfo object for a Host.
	 * @param a_connection	Connnection to an ePo database.
	 * @param a_host		A host.
	 * @return An AgentInfo or null.
	 * @see #getAgentInfo(Connection, Host, int)
	 */
	public static final AgentInfo getAgentInfo(
		Connection a_connection,
		Host a_host)
		 throws SQLException	
	{
		// Defaults to a MAC-only lookup, so no name or IP fallback is attempted.
		return getAgentInfo(a_connection, a_host, LOOKUP_MAC);
	}

	/**
	 * Gets an AgentInfo object from an ePo database based on a host.
	 * Note that you can "or" multiple LOOKUP_X_Y flags together
	 * to indicate how a host should be looked up.
	 * The lookup algorithm works like this:
	 * <ol>
	 * <li> Lookup by MAC is attempted (LOOKUP_MAC)</li>
	 * <li> Lookup by Host name is attempted (LOOKUP_NAME), using domain info if LOOKUP_USE_DOMAIN is set
	 * and the host has a domain</li>
	 * <li> Lookup by IP address is attempted (LOOKUP_IP)</li>
	 * </ol>
	 * Basically, the lookup stops on the the first successful attempt.
	 * If you want to use a specific modifier, like only trying to lookup my MAC, just use the correct
	 * flag ({@link #LOOKUP_MAC} for this example).
	 * <p>
	 * For convenience, there are a number of defined values for flags to handle the most common search
	 * configurations:
	 * <ul>
	 * <li> {@link #LOOKUP_MAC_OR_NAME} Looks up by MAC address or host name not using domain info </li>
	 * <li> {@link #LOOKUP_MAC_OR_NAME_WITH_DOMAIN} Looks up by MAC address or host name using domain info</li>
	 * <li> {@link #LOOKUP_MAC_OR_IP} Looks up by MAC address or IP</li>
	 * </ul>
	 * <p>
	 * @param a_connection	Connection to ePo database.
	 * @param a_host		Host to find AgentInfo for.
	 * @param a_lookupFlags	See documentation for {@link #LOOKUP_MAC} et al.
	 * @return An AgentInfo with valid LeafNodeIndex and LastComm fields. 
	 * 			Note that there is no guarantee that the LastComm field is in any particular format.
	 * @exception SQLException
	 * @see AgentInfo
	 */
	public static final AgentInfo getAgentInfo(
		Connection a_connection,
		Host a_host,
		int a_lookupFlags)
		 throws SQLException	
	{
		// Each lookup stage has its own statement, so the finally block can close whichever stages
		// actually ran.
		PreparedStatement sel_stmt_mac = null;
		PreparedStatement sel_stmt_name = null;
		PreparedStatement sel_stmt_ip = null;
		AgentInfo ai = null;
		try
		{
			// The MAC stage checks only the flag, not whether the host has a MAC, so whenever
			// LOOKUP_MAC is set it always runs first.
			if(shouldLookupMAC(a_lookupFlags, a_host))
			{
				sel_stmt_mac = a_connection.prepareStatement(SQL_GET_LEAFNODE_BY_MAC);
				sel_stmt_mac.setString(1, a_host.getMAC());
				ai = AgentInfo.create(sel_stmt_mac.executeQuery());
			}
			// Each later stage runs only while ai is still null, so the first stage that returns a
			// row decides the result. LOOKUP_USE_DOMAIN only has an effect together with
			// LOOKUP_NAME.
			if(ai == null && shouldLookupName(a_lookupFlags, a_host))
			{
				// Example: flags LOOKUP_MAC_OR_NAME_WITH_DOMAIN (1|2|4 = 7), no MAC hit, NetBIOS
				// name PC01 and domain CORP give a query on ComputerName = PC01 and DomainName =
				// CORP. With an empty domain, the name-only query is used instead.
				if(shouldUseDomain(a_lookupFlags, a_host))
				{
					sel_stmt_name = a_connection.prepareStatement(SQL_GET_LEAFNODE_BY_HOSTNAME_AND_DOMAIN);
					sel_stmt_name.setString(1, getHostname(a_host));
					sel_stmt_name.setString(2, a_host.getDomain());
				}
				else
				{
					sel_stmt_name = a_connection.prepareStatement(SQL_GET_LEAFNODE_BY_HOSTNAME);
					sel_stmt_name.setString(1, getHostname(a_host));
				}
				ai = AgentInfo.create(sel_stmt_name.executeQuery());
			}
			// The IP stage compares cp.IPAddress with the host's network address text for exact
			// equality.
			if(ai == null && shouldLookupIP(a_lookupFlags, a_host))
			{
				sel_stmt_ip = a_connection.prepareStatement(SQL_GET_LEAFNODE_BY_IP);
				sel_stmt_ip.setString(1, a_host.getNetworkAddress());
				ai = AgentInfo.create(sel_stmt_ip.executeQuery());
			}
		}
		finally
		{
			if(sel_stmt_mac != null) sel_stmt_mac.close();
			if(sel_stmt_name != null) sel_stmt_name.close();
			if(sel_stmt_ip != null) sel_stmt_ip.close();
		}
		// Null means no enabled stage found a row, or no stage was enabled at all, as with flags
		// 0.
		return ai;
	}	

	/**
	 * Gets the agents of a product family whose repository flags contain all of the given flags.
	 * @param a_connection		Connection to ePo database.
	 * @param a_productFamily	Product family, e.g. {@link #EPO_AGENT_FAMILY}.
	 * @param a_repoFlags		Required EPO_DAL_SOFTWARE_REPOFLAG_X flags.
	 * @param a_locale			Locale used for the displayed names.
	 * @return A map from the formatted agent selection text to the package directory.
	 * @exception Exception
	 */
	public static final HashMap getAgentList(
		Connection a_connection,
		String a_productFamily,
		int a_repoFlags,
		String a_locale)
		 throws Exception
	{
		HashMap agents = new HashMap();
		PreparedStatement sel_stmt = null;
		try
		{
			sel_stmt = a_connection.prepareStatement(SQL_GET_AGENTS);
			sel_stmt.setString(1, a_productFamily);
			ResultSet rs = sel_stmt.executeQuery();
			if(rs != null)
			{
				while(rs.next())
				{
					// The row's RepoFlag must contain every requested bit. With a_repoFlags =
					// DEPLOY|PUSHABLE = 0x44, a row flagged 0x47 passes (0x47 & 0x44 = 0x44), but
					// a row flagged 0x05 fails (0x05 & 0x44 = 0x04). A value of 0 admits every
					// row.
					if((rs.getInt(1) & a_repoFlags) == a_repoFlags)
					{
						// The display name is the localized SoftwareName followed by the product
						// version. Together with the OS type it fills the
						// pushagent_agent_selection resource pattern, and the result becomes the
						// map key.
						String name = Resource.getDataString(rs.getString(2), a_locale) + " " + rs.getString(3);
						String os_type = rs.getString(4);
						// Rows that format to the same text overwrite each other, so only the last
						// such row's package directory is kept.
						agents.put(Resource.formatString("pushagent_agent_selection", new Object[]{name, os_type}, a_locale),
							rs.getString(5));
					}
				}
				return agents;
			}
		}
		catch(SQLException e)
		{
			// The SQL error is printed and then rethrown unchanged, so callers still receive the
			// SQLException.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(sel_stmt != null) sel_stmt.close();
		}
		return agents;
	}


	/*
	 * Some helper functions for the getAgentInfo function.
	 */
	private static final String getHostname(Host a_host)
	{
		// The NetBIOS name wins. Otherwise the DNS name is cut at its first dot, e.g.
		// pc01.corp.local becomes pc01. The result is null when both are empty, which makes
		// shouldLookupName false so the name stage is skipped.
		if(a_host.getNetbiosName().length() > 0)
		{
			return a_host.getNetbiosName();
		}
		else if(a_host.getDnsName().length() > 0)
		{
			String dns_name = a_host.getDnsName();
			int dot_pos = dns_name.indexOf('.');
			if(dot_pos == -1)
				return dns_name;
			return dns_name.substring(0, dot_pos);
		}
		return null;
	}

	private static final boolean shouldLookupMAC(int a_flags, Host a_host)
	{
		return ((a_flags & LOOKUP_MAC) != 0);
	}

	private static final boolean shouldLookupName(int a_flags, Host a_host)
	{
		return ((a_flags & LOOKUP_NAME) != 0) && getHostname(a_host) != null; 
	}

	private static final boolean shouldUseDomain(int a_flags, Host a_host)
	{
		// A host with an empty domain gets the name-only query even when LOOKUP_USE_DOMAIN is set.
		return ((a_flags & LOOKUP_USE_DOMAIN) != 0) && a_host.getDomain().length() > 0;
	}

	private static final boolean shouldLookupIP(int a_flags, Host a_host)
	{
		// An empty network address skips the IP stage whatever the flags say.
		return ((a_flags & LOOKUP_IP) != 0) && a_host.getNetworkAddress().length() > 0;
	}

	/**
	 * Requires the 8-4-4-4-12 grouping of hex digits separated by hyphens, in either case; braces
	 * or missing hyphens make the match fail.
	 */
	private static Pattern m_guidPattern = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

	/**
	 * Determines whether or not a GUID string is the correct format.
	 * The format is a standard GUID or UUID format.
	 * Ex: 9ac6a9d0-64da-4455-868f-3547658b3da2
	 * @param a_agentGUID	A GUID String.
	 * @return true if the GUID is valid, false otherwise.
	 */
	public static final boolean isValidAgentGUID(String a_agentGUID)
	{
		return m_guidPattern.matcher(a_agentGUID).matches();
	}

	/**
	 * Parses an ePo agent time in the format YYYYMMDDHHMMSS.
	 * @param a_dateTime	A string, hopefully of the format YYYYMMDDHHMMSS.
	 * @return The date in milliseconds or 0 if a_dateTime is null or invalid.
	 */
	public static final long parseAgentTime(String a_dateTime)
	{
		if(a_dateTime == null)
			return 0;
		// Only the length is checked before parsing; the fixed-width slices are then read by
		// position as year, month, day, hour, minute and second.
		if(a_dateTime.length() != 14)
		{
			return 0;
		}
		else
		{
			// Calendar.getInstance starts from the current time in the default time zone, so the
			// fields are read as local time and the result depends on the JVM's zone setting.
			Calendar cal = Calendar.getInstance();
			int year = Integer.parseInt(a_dateTime.substring(0, 4));
			int month = Integer.parseInt(a_dateTime.substring(4, 6));
			int day = Integer.parseInt(a_dateTime.substring(6, 8));
			int hour = Integer.parseInt(a_dateTime.substring(8, 10));
			int minute = Integer.parseInt(a_dateTime.substring(10, 12));
			int second = Integer.parseInt(a_dateTime.substring(12, 14));
			cal.set(Calendar.YEAR, year);
			// Calendar months are zero-based, so 01 in the text becomes 0 (January).
			cal.set(Calendar.MONTH, month - 1);
			// Calendar is lenient by default, so an out-of-range value such as day 32 rolls into
			// the next month instead of throwing.
			cal.set(Calendar.DATE, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			// Clearing the milliseconds keeps the current time's millisecond value out of the
			// result, which is therefore always a whole second.
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();							
		}
	}


	/*
	 * Public playing fields.
	 */
	public static final String SQL_GET_LEAFNODE_PREFIX = "select ln.AutoID, ln.LastUpdate from ComputerProperties as cp inner join LeafNode as ln on cp.ParentID = ln.AutoID ";
	public static final String SQL_GET_LEAFNODE_SUFFIX = " and ln.ParentID != 0"; // this test assures that we are not retrieving the line for the parent epo node of this agent
	/**
	 * Each lookup query is prefix, where clause and suffix joined together. The prefix ends with a
	 * space and the suffix starts with one so the pieces form valid SQL, and every query selects
	 * AutoID then LastUpdate, the order AgentInfo.create reads them in.
	 */
	public static final String SQL_GET_LEAFNODE_BY_MAC = SQL_GET_LEAFNODE_PREFIX + "where cp.NetAddress = ?" + SQL_GET_LEAFNODE_SUFFIX;
	public static final String SQL_GET_LEAFNODE_BY_HOSTNAME = SQL_GET_LEAFNODE_PREFIX + "where cp.ComputerName = ?" + SQL_GET_LEAFNODE_SUFFIX;
	public static final String SQL_GET_LEAFNODE_BY_HOSTNAME_AND_DOMAIN = SQL_GET_LEAFNODE_PREFIX + "where cp.ComputerName = ? and cp.DomainName = ?" + SQL_GET_LEAFNODE_SUFFIX;
	public static final String SQL_GET_LEAFNODE_BY_IP = SQL_GET_LEAFNODE_PREFIX + "where cp.IPAddress = ?" + SQL_GET_LEAFNODE_SUFFIX;
	public static final String SQL_GET_AGENT_GUID = "select AgentGUID from LeafNode where AutoID=?";
	public static final String SQL_GET_PASSWORD = "select Password from UserTable where UserName=?";
	/**
	 * getAgentList reads these columns by position: flags, name, version, OS type, package
	 * directory.
	 */
	public static final String SQL_GET_AGENTS = "select RepoFlag, SoftwareName, ProductVersion, OSType, PackDir from Software where ProductFamily=?";
	/**
	 * Ready-made flag combinations for getAgentInfo, with the values 3, 7 and 9.
	 */
	public static final int LOOKUP_MAC_OR_NAME = LOOKUP_MAC | LOOKUP_NAME;
	public static final int LOOKUP_MAC_OR_NAME_WITH_DOMAIN = LOOKUP_MAC | LOOKUP_NAME | LOOKUP_USE_DOMAIN;
	public static final int LOOKUP_MAC_OR_IP = LOOKUP_MAC | LOOKUP_IP;
	/**
	 * Single-bit repository flags that can be ORed together to form the required set passed to
	 * getAgentList.
	 */
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_REPORT = 0x01;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_MANAGE = 0x02;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_DEPLOY = 0x04;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_PROTECTED = 0x08;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_HIDDEN = 0x10;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_UI = 0x20;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_PUSHABLE = 0x40;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_UNINSTALLABLE = 0x80;
	public static final int EPO_DAL_SOFTWARE_REPOFLAG_NAP_IS_REMOVEABLE = 0x100;
	/**
	 * Product family values matched against Software.ProductFamily in getAgentList.
	 */
	public static final String EPO_AGENT_FAMILY = "EPO";
	public static final String SNOWCAP_SENSOR_FAMILY = "SECURE";
}
