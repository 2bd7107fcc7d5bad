/*
 * Builds EpoHost objects and subnet host lists from the ePo ComputerProperties and LeafNode tables
 * joined on ParentID = AutoID, and maps a leaf node index to its agent GUID. Each method prepares
 * or creates one statement on the caller's Connection, reads the rows and closes the statement in
 * a finally block. The connection stays open and remains owned by the caller.
 */
package com.zenrivio.epo.compliance.db.epo;

import com.zenrivio.epo.common.db.epo.EpoHost;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Static methods for building EpoHost arrays.
 */
public class EpoHostUtil
{
	/**
	 * Gets a single EpoHost, or null if not found.
	 * @param a_connection
	 * @param a_hostId
	 * @exception SQLException
	 */
	public static final EpoHost getByLeafNodeID(
		Connection a_connection, int a_hostId)
		 throws SQLException	
	{
		PreparedStatement sel_stmt = null;
		try
		{
			// getBySubnet builds the identical column list and join, and both hand the row to
			// EpoHost, so the two select texts are kept in step.
			String select = "select cp.ParentID, cp.ComputerName, cp.DomainName, cp.IPAddress, ";
			select += "cp.OSType, cp.CPUSpeed, cp.NumOfCPU, cp.TotalPhysicalMemory, ";
			select += "cp.OSPlatform, cp.SubnetAddress, cp.SubnetMask, ";
			select += "ln.LastUpdate, ln.AgentGUID, ln.NodePath, ln.AgentPlatform ";
			select += "from ComputerProperties as cp inner join LeafNode as ln on cp.ParentID = ln.AutoID ";
			select += " where cp.ParentID = ?";
			sel_stmt = a_connection.prepareStatement(select);
			sel_stmt.setInt(1, a_hostId);
			ResultSet rs = sel_stmt.executeQuery();
			// Only the first matching row is used; null is returned when cp.ParentID matches
			// nothing.
			if(rs.next())
				return new EpoHost(rs);
		}
		finally
		{			
			if(sel_stmt != null) sel_stmt.close();
		}
		return null;
	}

	/**
	 * Gets EpoHosts by subnet info. Uses prepared statements, but still expensive,
	 * so use only when you really want a simple query like no sorting,
	 * no where clauses, etc. Except in the case of wanting a list of all the hosts
	 * in a particular subnet.
	 * @param a_connection Valid database connection.
	 * @param a_subnet Subnet address.
	 * @param a_mask Subnet mask.
	 * @return An array of EpoHosts in the given subnet.
	 */
	public static final EpoHost [] getBySubnet(
		Connection a_connection,
		String a_subnet,
		String a_mask)
		 throws SQLException	
	{
		PreparedStatement sel_stmt = null;
		try
		{
			String select = "select cp.ParentID, cp.ComputerName, cp.DomainName, cp.IPAddress, ";
			select += "cp.OSType, cp.CPUSpeed, cp.NumOfCPU, cp.TotalPhysicalMemory, ";
			select += "cp.OSPlatform, cp.SubnetAddress, cp.SubnetMask, ";
			select += "ln.LastUpdate, ln.AgentGUID, ln.NodePath, ln.AgentPlatform ";
			select += "from ComputerProperties as cp inner join LeafNode as ln on cp.ParentID = ln.AutoID ";
			// Subnet and mask are compared as exact strings, so both must be given exactly as
			// stored.
			select += " where cp.SubnetAddress = ? and cp.SubnetMask = ?";
			sel_stmt = a_connection.prepareStatement(select);
			sel_stmt.setString(1, a_subnet);
			sel_stmt.setString(2, a_mask);
			ResultSet rs = sel_stmt.executeQuery();
			Vector<EpoHost> v_hosts = new Vector<EpoHost>();
			// All matching rows are collected, so no hits gives an empty array, never null.
			while(rs.next())
			{
				v_hosts.add(new EpoHost(rs));
			}
			// Convert vector to array and return to caller...
			return (EpoHost[])v_hosts.toArray(new EpoHost[0]);
		}
		finally
		{			
			if(sel_stmt != null) sel_stmt.close();
		}
	}


	/**
	 * Gets EpoHost ids and names by subnet info. Note that this method
	 * will convert Host IDs to Strings.
	 * @param a_connection Valid database connection.
	 * @param a_subnet Subnet address.
	 * @param a_mask Subnet mask.
	 * @return A SubnetInfo holding the ids and names of the hosts in the given subnet.
	 */
	public static final SubnetInfo getHostIdsBySubnetWithPref(
		Connection a_connection,
		String a_subnet,
		String a_mask,
		int a_rowCount,
		String a_subselectPrefStr,
		String a_subselectStr)
		 throws SQLException	
	{
		StringBuffer select = new StringBuffer(1024);
		select.append("select top ");
		// The row count goes straight into the top clause, e.g. 50 gives select top 50, which caps
		// how many hosts are returned.
		select.append(a_rowCount);
		select.append(" cp.ParentID, cp.ComputerName from ComputerProperties as cp");
		select.append(" inner join LeafNode as ln on cp.ParentID = ln.AutoID ");
		select.append(" where cp.SubnetAddress = ? and cp.SubnetMask = ? ");

		// The two optional fragments are appended verbatim after the where clause, preference text
		// first. The clause already ends with a space, and either fragment may be null to leave it
		// out.
		if(a_subselectPrefStr != null)
			select.append(a_subselectPrefStr);

		if(a_subselectStr != null)
			select.append(a_subselectStr);

		PreparedStatement sel_stmt = null;

		try
		{
			sel_stmt = a_connection.prepareStatement(select.toString());
			sel_stmt.setString(1, a_subnet);
			sel_stmt.setString(2, a_mask);
			ResultSet rs = sel_stmt.executeQuery();
			SubnetInfo subInfo = new SubnetInfo(a_subnet, a_mask);
			while(rs.next())
			{
				// ParentID is read with getString, which is how the integer host ids become
				// Strings.
				subInfo.addHost(rs.getString(1), rs.getString(2));
			}
			return subInfo;
		}
		finally
		{
			if(sel_stmt != null)
				sel_stmt.close();
		}
	}

	/**
	 * Gets an agent GUID from an Agent LeafNode index value.
	 * Use this function to take the Agent index values stored in an {@link EpoHost}
	 * and convert it to the unique, global Agent GUID.
	 * @param a_connection	Connection to ePo database.
	 * @param a_leafNodeIndex	Agent LeafNodeIndex.
	 * @return A valid GUID or null if the lookup failed.
	 * @exception SQLException
	 */
	public static final String getAgentGUID(
		Connection a_connection,
		int a_leafNodeIndex)
		 throws SQLException	
	{
		String result = null;
		Statement stmt = null;
		try
		{
			stmt = a_connection.createStatement();
		 	// The int index is concatenated into the query text, giving for example where
		 	// AutoID=42, and the first row's AgentGUID becomes the result.
		 	ResultSet rs = stmt.executeQuery("select AgentGUID from LeafNode where AutoID=" + a_leafNodeIndex);
		 	if(rs.next())
		 	{
		 		result = rs.getString(1);
		 	}
		}
		finally
		{
			// The statement is closed even when the query throws, and result stays null if no row
			// matched.
			DatabaseUtil.close(stmt);
		}
		return result;
	 }
}
