/*
 * JUnit base class that gives database tests two connections and a known starting state. setUp
 * takes the main connection from DatabaseTestSetup, then looks up a getEpoConnection method by
 * reflection to get a separate host-database connection, falling back to the main one when that
 * method is absent, and finally empties the host tables. tearDown closes both connections.
 * Subclasses call createEpoTestData to insert a fixed tree of branch nodes, five leaf nodes with
 * matching computer rows and three software rows, and call addEpoSubnet to add a single computer
 * row. Identity insert is switched on only around inserts that give explicit AutoIDs, and is
 * switched off again in finally blocks.
 */
package com.zenrivio.epo.common.db.epo;

import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.TestCase;

/** base test class for ePO database. */
public class EpoTestBase extends TestCase
{
    /** Create a test with the given name. */
    public EpoTestBase(String name)
    {
	// The name is handed to TestCase, which uses it to pick the test method to run.
	super(name);
    }

    /** Reset the test data in the DB.  Just deletes the contents of tables that exist. */
    public void clearTestData() throws SQLException
    {
	// All deletes go through m_epoDb. Both connections are then committed; when m_epoDb fell back
	// to m_mainDb, the same connection is simply committed twice.
	DatabaseUtil.executeUpdate(m_epoDb, "delete from UserTable");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from LeafNode");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from ComputerProperties");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from TaskSettings");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from Task");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from BranchNode");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from ProductProperties");
	DatabaseUtil.executeUpdate(m_epoDb, "delete from Software");
	m_mainDb.commit();
	m_epoDb.commit();
    }

    /** Execute arbitrary sql code. */
    private void executeArbitrarySQL(Connection db, String sql) throws SQLException
    {
	Statement stmt = null;
	try
	{
	    stmt = db.createStatement();
	    // execute accepts any SQL text, including SET statements that are neither queries nor
	    // updates.
	    stmt.execute(sql);
	}
	finally
	{
	    DatabaseUtil.close(stmt);
	}
    }

    /** Set the leaf node ID insert flag. This flag determines whether 
     * records can be inserted into the DB with predefined AutoIDs. */
    public void setLeafNodeIDInsert(boolean value) throws SQLException
    {
	// The identity-insert setting belongs to the session, so it only affects inserts made through
	// m_epoDb.
	final String s = "SET IDENTITY_INSERT LeafNode ";

	if (value)
	    executeArbitrarySQL(m_epoDb, s + "ON");
	else
	    executeArbitrarySQL(m_epoDb, s + "OFF");
    }

    /** Set the branch node ID insert flag. This flag determines whether
     * records can be inserted into the DB with predefined AutoIDs. */
    public void setBranchNodeIDInsert(boolean value) throws SQLException
    {
	// The server allows identity insert on only one table per session at a time. createEpoTestData
	// therefore turns this flag off before it turns the LeafNode flag on.
	final String s = "SET IDENTITY_INSERT BranchNode ";

	if (value)
	    executeArbitrarySQL(m_epoDb, s + "ON");
	else
	    executeArbitrarySQL(m_epoDb, s + "OFF");
    }

    /** Standard setup for dbtest. */
    public void setUp() throws Exception 
    {
	DatabaseTestSetup setup = DatabaseTestSetup.instance();	

	// instance() is called a second time here, but the connection comes from the same shared setup
	// object as above.
	m_mainDb = DatabaseTestSetup.instance().getConnection();
	final String METHOD = "getEpoConnection";
	Method meth;
	try
	{
	    // This function may not exist if the delegator is not used.
	    meth = setup.getClass().getMethod(METHOD, (Class[])null);
	    // getMethod with a null parameter list finds only a public no-argument method. Reflection
	    // failures other than NoSuchMethodException, such as InvocationTargetException, propagate
	    // out of setUp.
	    m_epoDb = (Connection)meth.invoke(setup, (Object[])null);
	}
	catch (NoSuchMethodException e)
	{
	    // The delegator is not used so use the main db
	    m_epoDb = m_mainDb;
	}

	// JUnit does not run tearDown when setUp throws, so both connections are closed here before
	// the failure is rethrown.
	try
	{
	    clearTestData();
	}
	catch (Exception e)
	{
	    DatabaseUtil.close(m_epoDb);
	    DatabaseUtil.close(m_mainDb);
	    throw e;
	}
    }

    /** Standard tearDown for dbtest. */
    public void tearDown() throws Exception
    {
	// The isClosed checks matter when both fields hold the same connection: the first close shuts
	// it and the second check then skips it.
	if (! m_epoDb.isClosed())
	    m_epoDb.close();

	if (! m_mainDb.isClosed())
	    m_mainDb.close();
    }

    /**
     * These values become the AgentGUIDs of leaf nodes 4 and 5, so tests can look those hosts up
     * by a known GUID.
     */
    public static String SHALEYDEV_GUID = "C491AD26-62F0-4218-85A7-0C66CC005D80";
    public static String ANOTHER_GUID = "C491AD26-62F0-4218-85A7-0C66CC005D81";

    // Insert some test data into the DB.
    protected void createEpoTestData(final Connection db)
        throws SQLException
    {
        // Builds a chain of branch nodes: 1 is the root, 2 sits under 1, 3 and 4 under 2, then 5
        // under 3, 6 under 5, 7 under 6 and 8 under 7. Each of nodes 2 to 8 also gets one
        // Lost&Found child, with AutoIDs 9 to 15.
        setBranchNodeIDInsert(true);
        try
        {
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(1, 'GlobalRoot', 7, 0)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(2, 'Directory', 4, 1)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(3, 'TestSite1', 6, 2)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(4, 'TestSite2', 6, 2)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(5, 'TestGroup1', 3, 3)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(6, 'TestGroup2', 3, 5)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(7, 'TestGroup3', 3, 6)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(8, 'TestGroup4', 3, 7)");

            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(9, 'Lost&Found', 5, 2)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(15, 'Lost&Found', 5, 3)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(10, 'Lost&Found', 5, 4)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(11, 'Lost&Found', 5, 5)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(12, 'Lost&Found', 5, 6)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(13, 'Lost&Found', 5, 7)");
            DatabaseUtil.executeUpdate(db, "insert into BranchNode (AutoID, NodeName, Type, ParentID) values(14, 'Lost&Found', 5, 8)");
        }
        finally
        {
            // Running this in finally means the flag is cleared even if an insert fails, so the
            // LeafNode flag can be set next.
            setBranchNodeIDInsert(false);
        }

        setLeafNodeIDInsert(true);


        try
        {
            // Leaf nodes 1 to 3 get server-generated GUIDs from newid(), so only nodes 4 and 5,
            // both placed under branch 8, have GUIDs that tests can predict.
            DatabaseUtil.executeUpdate(db, "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) values (1,1,'20030916090850',newid())");
            DatabaseUtil.executeUpdate(db, "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) values (2,1,'20030916090850',newid())");
            DatabaseUtil.executeUpdate(db, "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) values (3,0,'20030916090850',newid())");
            DatabaseUtil.executeUpdate(db, "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID, NodePath, AgentPlatform) values (4,8,'20030916090850','" + SHALEYDEV_GUID + "', '1/2/3/4/5', 'WNTS:5:0:3')");
            DatabaseUtil.executeUpdate(db, "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID, NodePath, AgentPlatform) values (5,8,'20030916090850','" + ANOTHER_GUID + "', '1/2/5', 'WNTW:5:0:3')");
        }
        finally
        {
            setLeafNodeIDInsert(false);
        }


        DatabaseUtil.executeUpdate(db, "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) values (1, '00b0d0f964de', 'astro', 'beaeng', '10.0.0.1')");
        DatabaseUtil.executeUpdate(db, "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) values (2, '00065bbd1549', 'brewer', '', '10.0.0.2')");
        DatabaseUtil.executeUpdate(db, "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) values (3, '00065bbd1409', 'padre', 'beaeng', '10.0.0.3')");
        DatabaseUtil.executeUpdate(db, "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress, OSPlatform,OSType, CPUSpeed, NumOfCPU, TotalPhysicalMemory, SubnetAddress, SubnetMask) values (4, '112233aabbcc', 'astro', 'workgroup', '192.168.1.100', 'Server', 'Windows', 500, 2, 128, '172.16.32.0', '255.255.255.0')");
        DatabaseUtil.executeUpdate(db, "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress, OSPlatform) values (5, '112233aabbcc', 'wtest', 'workgroup', '192.168.1.100', 'Workstation')");


        // The first two software rows differ only in InstallGUID and OSType.
        DatabaseUtil.executeUpdate(db, "insert into [Software] (ProductCode, SoftwareName, PackageName,PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) values('EPOAGENT3000', 'ePO Agent', '', 'Current\\EPOAGENT3000\\Install\\0409','EPOAGENT3000\\Product.cfg', '{1EA9745B-A14F-4B91-82AB-3770DE39C62D}', '3.5.0', 'EPO','0409', 'WNTS|WNTW|WIN95|WIN98|WINME|WXPW|WXPS|WXPHE|W2KS|W2KW', 'Products', 'Windows','111')");
        DatabaseUtil.executeUpdate(db, "insert into [Software] (ProductCode, SoftwareName, PackageName,PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) values('EPOAGENT3000', 'ePO Agent', '', 'Current\\EPOAGENT3000\\Install\\0409','EPOAGENT3000\\Product.cfg', '{1EA9745B-A14F-4B91-82AC-3770DE39C62D}', '3.5.0', 'EPO','0409', 'WNTS|WNTW|WIN95|WIN98|WINME|WXPW|WXPS|WXPHE|W2KS|W2KW', 'Products', 'Linux','111')");
        DatabaseUtil.executeUpdate(db, "insert into [Software] (ProductCode, SoftwareName, PackageName,PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) values('SNOWCAP_1000', 'Snowcap Sensor', '', '','SNOWCAP_1000\\Product.cfg', '{86EBA7D0-02CB-490F-8F7E-79FA95798A8F}', '1.0.0', 'SECURE','0409', 'WNTW:4:0:6|WNTS|W2KW|W2KS|W2KAS|W2KDC|WXPW|WXPS|WXPHE', 'Products', 'Windows','35')");
        // One commit covers every insert above.
        db.commit();
    }

    /** Add a machine with the given subnet address and mask to the database. */
    protected void addEpoSubnet(String subnetAddress, String subnetMask)
        throws SQLException
    {
        // Quotes in the values are doubled so they stay inside the SQL literal.
        String subnetAddressSQL = null;
        {
            // Single quotes are doubled so the value stays one SQL literal, for example a'b
            // becomes 'a''b'. A null value becomes the SQL keyword null instead of a quoted
            // string.
            if (subnetAddress != null)
                subnetAddressSQL = "'" + subnetAddress.replaceAll("'", "''") + "'";
            else
                subnetAddressSQL = "null";

        }

        String subnetMaskSQL = null;
        {
            if (subnetMask != null)
                subnetMaskSQL = "'" + subnetMask.replaceAll("'", "''") + "'";
            else
                subnetMaskSQL = "null";
        }

        // Every call inserts a row with ParentID 5353. No LeafNode with that AutoID is created
        // here, so QUERY_BASE's inner join returns this row only if a test adds one.
        DatabaseUtil.executeUpdate(m_epoDb, "insert into ComputerProperties (ParentID, SubnetAddress, SubnetMask) values (5353, " + subnetAddressSQL + ", " + subnetMaskSQL + ")");
        m_epoDb.commit();
    }

    /**
     * This may be the same object as m_mainDb when DatabaseTestSetup has no getEpoConnection
     * method.
     */
    protected Connection m_epoDb = null;
    protected Connection m_mainDb = null;
}
