/*
 * Maps one row of a computer-properties and leaf-node join into a host object with plain getters
 * and setters. The ResultSet constructor reads 15 columns by position, in exactly the order that
 * QUERY_BASE selects them, so the query constants and that constructor must change together.
 * getByAgentGUID runs QUERY_BY_GUID with one parameter and builds a host from the first row only.
 * A host built from a row never holds null strings because string columns are read through
 * getString, while a host made with the no-arg constructor keeps the field defaults, some of which
 * are null.
 */
package com.zenrivio.epo.common.db.epo;

import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Class that represents a host in the ePO database. */
public class EpoHost 
{
    /**
     * Leaves every field at its declared default: numCpu is 1, the computer strings are empty and
     * the leaf-node strings are null.
     */
    public EpoHost() {}

    /** Create a host from a result set of the following fields:<br>
      *   cp.ParentID, cp.ComputerName, cp.DomainName, cp.IPAddress,
      *   cp.OSType, cp.CPUSpeed, cp.NumOfCPU, cp.TotalPhysicalMemory,
      *   cp.OSPlatform, cp.SubnetAddress, cp.SubnetMask,
      *   ln.LastUpdate, ln.AgentGUID, ln.NodePath, ln.AgentPlatform */
    public EpoHost(ResultSet rs) throws SQLException
    {
	// JDBC column indexes start at 1 and i is advanced after each read, so position 1
	// (cp.ParentID) lands in m_leafNodeID and position 15 (ln.AgentPlatform) lands in
	// m_agentPlatform.
	int i = 1;
	// The join sets cp.ParentID equal to ln.AutoID, so this is the leaf node's id.
	m_leafNodeID = EpoHost.getInt(rs, i++);
	m_hostname = EpoHost.getString(rs, i++);
	m_domainName = EpoHost.getString(rs, i++);
	m_ipAddress = EpoHost.getString(rs, i++);
	m_os = EpoHost.getString(rs, i++);
	// A NULL numeric column reads as 0, so a row without NumOfCPU gives numCpu 0 rather than the
	// field default of 1.
	m_cpuSpeed = EpoHost.getInt(rs, i++);
	m_numCpu = EpoHost.getInt(rs, i++);
	m_memory = EpoHost.getInt(rs, i++);
	m_osPlatform = EpoHost.getString(rs, i++);
	m_subnetAddress = EpoHost.getString(rs, i++);
	m_subnetMask = EpoHost.getString(rs, i++);
	m_lastUpdate = EpoHost.getString(rs, i++);
	m_agentGUID = EpoHost.getString(rs, i++);
	m_nodePath = EpoHost.getString(rs, i++);
	m_agentPlatform = EpoHost.getString(rs, i++);
    }


    /** Get a host by agent GUID, or null if there is none. */
    public static final EpoHost getByAgentGUID(Connection epoDb, String agentGUID) throws SQLException
    {
	PreparedStatement pst = null;

	try
	{
	    pst = epoDb.prepareStatement(QUERY_BY_GUID);

	    pst.setString(1, agentGUID);
	
	    // Closing the statement in the finally block also closes this result set, as JDBC
	    // requires.
	    ResultSet rs = pst.executeQuery();
	
	    // No matching row yields null; if several rows share the GUID, only the first is used.
	    if (! rs.next())
	    {
		return null;
	    }
	
	    // The host is built before the finally block closes the statement, because the row can't
	    // be read after that.
	    return new EpoHost(rs);
	}
	finally
	{
	    DatabaseUtil.close(pst);
	}
    }

    //get/set functions
    public int getLeafNodeID() { return m_leafNodeID; }
    public void setLeafNodeID(int leafNodeID) { m_leafNodeID = leafNodeID; }
    public String getHostname() { return m_hostname; }
    public void setHostname(String hostname) { m_hostname = hostname; }
    public String getIpAddress() { return m_ipAddress; }
    public void setIpAddress(String ipAddress) { m_ipAddress = ipAddress; }
    public String getOs() { return m_os; }
    public void setOs(String os) { m_os = os; }
    public String getOsPlatform() { return m_osPlatform; }
    public void setOsPlatform(String osPlatform) { m_osPlatform = osPlatform; }
    public int getCpuSpeed() { return m_cpuSpeed; }
    public void setCpuSpeed(int cpuSpeed) { m_cpuSpeed = cpuSpeed; }
    public int getNumCpu() { return m_numCpu; }
    public void setNumCpu(int numCpu) { m_numCpu = numCpu; }
    public int getMemory() { return m_memory; }
    public void setMemory(int memory) { m_memory = memory; }
    public String getDomainName() { return m_domainName; }
    public void setDomainName(String domainName) { m_domainName = domainName; }
    public String getLastUpdate() { return m_lastUpdate; }
    public void setLastUpdate(String lastUpdate) { m_lastUpdate = lastUpdate; }
    public String getAgentGUID() { return m_agentGUID; }
    public void setAgentGUID(String agentGUID) { m_agentGUID = agentGUID; }
    public String getSubnetAddress() { return m_subnetAddress; }
    public void setSubnetAddress(String subnetAddress) { m_subnetAddress = subnetAddress; }
    public String getSubnetMask() { return m_subnetMask; }
    public void setSubnetMask(String subnetMask) { m_subnetMask = subnetMask; }
    public String getNodePath() { return m_nodePath; }
    public void setNodePath(String nodePath) { m_nodePath = nodePath; }
    public String getAgentPlatform() { return m_agentPlatform; }
    public void setAgentPlatform(String agentPlatform) { m_agentPlatform = agentPlatform; }


    /** Filter the string for a null value. */
    private static final String getString(ResultSet rs, int index) throws SQLException
    {
	// String columns that are NULL come back as empty strings, so callers never get null from a
	// row-built host.
	String value = rs.getString(index);

	if (value == null)
	    value = "";

	return value;
    }

    /** Read an int column. */
    private static final int getInt(ResultSet rs, int index) throws SQLException
    {
	// ResultSet.getInt returns 0 for SQL NULL.
	int value = rs.getInt(index);

	return value;
    }

    // Class members
    private int m_leafNodeID = 0;
    private String m_hostname = "";
    private String m_domainName = "";
    private String m_ipAddress = "";
    private String m_os = "";
    private String m_osPlatform = "";
    private int m_cpuSpeed = 0;
    private int m_numCpu = 1;
    private int m_memory = 0;
    /**
     * The leaf-node fields default to null, unlike the computer strings above, which default to
     * empty.
     */
    private String m_lastUpdate = null;
    private String m_agentGUID = null;
    private String m_subnetAddress = null;
    private String m_subnetMask = null;
    private String m_nodePath = null;
    private String m_agentPlatform = null;

    /**
     * The select list order is the column order the ResultSet constructor relies on. The inner
     * join drops computers with no matching LeafNode row. The string ends with a space so the
     * suffixes below can be appended directly.
     */
    public static final String QUERY_BASE = "select cp.ParentID, cp.ComputerName, "
	+"cp.DomainName, cp.IPAddress, cp.OSType, cp.CPUSpeed, cp.NumOfCPU, "
	+"cp.TotalPhysicalMemory, cp.OSPlatform, cp.SubnetAddress, cp.SubnetMask, "
	+"ln.LastUpdate, ln.AgentGUID, ln.NodePath, ln.AgentPlatform " 
	+"from ComputerProperties as cp " 
	+"inner join LeafNode as ln on cp.ParentID = ln.AutoID ";

    /**
     * Takes two parameters, product code then minimum version, and only keeps hosts that have a
     * ProductProperties row for them.
     */
    public static final String QUERY_BASE_BY_AGENT_VER = QUERY_BASE 
	+"inner join ProductProperties as pp on pp.ParentID=ln.AutoID "
	+"where pp.ProductCode=? and pp.ProductVersion >= ?";
    

    public static final String QUERY_BY_ID = QUERY_BASE
            +" where cp.ParentID = ?";

    public static final String QUERY_BY_GUID = QUERY_BASE
	+" where ln.AgentGUID = ?";

    public static final String QUERY_BY_SUBNET = QUERY_BASE 
	+" where cp.SubnetAddress = ? and cp.SubnetMask = ?";

    /**
     * Takes four parameters in order: product code, minimum version, subnet address, subnet mask.
     */
    public static final String QUERY_BY_SUBNET_AND_AGENT_VER = 
	QUERY_BASE_BY_AGENT_VER
	+" and cp.SubnetAddress = ? and cp.SubnetMask = ?";
    
    /**
     * A row count goes between PRE and POST. POST selects only ParentID and ComputerName, so its
     * rows can't be fed to the ResultSet constructor, which needs all 15 columns.
     */
    public static final String QUERY_N_BY_SUBNET_PRE = 
	"select top ";
    public static final String QUERY_N_BY_SUBNET_POST = 
	" cp.ParentID, cp.ComputerName " 
	+"from ComputerProperties as cp " 
	+"inner join LeafNode as ln on cp.ParentID = ln.AutoID " 
	+"inner join ProductProperties as pp on pp.ParentID=ln.AutoID ";


}
