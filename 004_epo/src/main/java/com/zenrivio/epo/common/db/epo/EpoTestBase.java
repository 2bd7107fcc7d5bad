/*
 * Base class for JUnit tests that run against an EPO database. setUp opens a main connection and,
 * when the setup object offers getEpoConnection, a separate EPO connection; otherwise both fields
 * hold the same connection. It then empties the test tables. Subclasses seed a fixed node tree
 * with createEpoTestData or add subnet rows with addEpoSubnet. tearDown closes both connections,
 * so every helper here needs setUp to have run first.
 */
package com.zenrivio.epo.common.db.epo;

import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.TestCase;

public class EpoTestBase extends TestCase {

  public EpoTestBase(String nameIn) {
    super(nameIn);
  }
  
  /**
   * Deletes every row from seven tables on the EPO connection, with BranchNode last, then commits
   * both connections. When the two fields hold one connection, the second commit has nothing left
   * to commit.
   */
  public void clearTestData()
    throws SQLException {
    DatabaseUtil.executeUpdate(m_epoDb, "delete from UserTable");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from LeafNode");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from ComputerProperties");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from Software");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from TaskSettings");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from Task");
    DatabaseUtil.executeUpdate(m_epoDb, "delete from BranchNode");
    m_mainDb.commit();
    m_epoDb.commit();
  }
  
  /**
   * The statement is closed in the finally block even when execute throws, so a failed SET does
   * not leave it open.
   */
  private void executeArbitrarySQL(Connection conIn, String sqlIn) 
    throws SQLException {
    Statement st = null;
    try {
      st = conIn.createStatement();
      st.execute(sqlIn);
    } finally {
      DatabaseUtil.close(st);
    }  
  }
  
  /**
   * SET IDENTITY_INSERT is SQL Server syntax that lets explicit values go into an identity column,
   * and SQL Server allows it ON for only one table per session. So callers must switch one table
   * OFF before switching another ON. It always acts on m_epoDb, so explicit AutoID inserts work
   * only when they run on that same connection.
   */
  public void setLeafNodeIDInsert(boolean enableIn) 
    throws SQLException {
    String sql = "SET IDENTITY_INSERT LeafNode ";
    if (enableIn) {
      executeArbitrarySQL(m_epoDb, sql + "ON");
    } else {
      executeArbitrarySQL(m_epoDb, sql + "OFF");
    }
  }
  
  public void setBranchNodeIDInsert(boolean enableIn) 
    throws SQLException {
    String sql = "SET IDENTITY_INSERT BranchNode ";
    if (enableIn) {
      executeArbitrarySQL(m_epoDb, sql + "ON");
    } else {
      executeArbitrarySQL(m_epoDb, sql + "OFF");
    }
  }
  
  /**
   * Databases are cleared before each test, not after, so rows from a failed test stay available
   * for inspection until the next setUp.
   */
  public void setUp() throws Exception {
    //grab a connection to the database
    DatabaseTestSetup dbSetup = DatabaseTestSetup.instance();
    m_mainDb = DatabaseTestSetup.instance().getConnection();
    try {
      // A null parameter-type array means a method with no arguments. Setup classes without
      // getEpoConnection go to the fallback below.
      Method m = dbSetup.getClass().getMethod("getEpoConnection", null);
      m_epoDb = (Connection) m.invoke(dbSetup, null);
    } catch (NoSuchMethodException e) {
      // Fallback: both fields now refer to one connection, and every EPO table is reached through
      // the main database.
      m_epoDb = m_mainDb;
    }
    try {
      //now clear out the test data from previous test runs
      clearTestData();
    } catch (Exception e) {
      //an exception occured, close the databases and
      //propagate the exception upstream
      DatabaseUtil.close(m_epoDb);
      DatabaseUtil.close(m_mainDb);
      throw e;
    }
  }

  /**
   * The isClosed checks stop a second close when both fields hold the same connection. After
   * m_epoDb closes, m_mainDb already reports closed.
   */
  public void tearDown() throws Exception {
    if (!m_epoDb.isClosed()) {
      m_epoDb.close();
    }
    if (!m_mainDb.isClosed()) {
      m_mainDb.close();
    }
  }
  
  /**
   * Fixed AgentGUIDs for leaf nodes 4 and 5, so tests can look those agents up. The two differ
   * only in the last digit.
   */
  public static String SHALEYDEV_GUID = "C491AD26-62F0-4218-85A7-0C66CC005D80"; 
  public static String ANOTHER_GUID = "C491AD26-62F0-4218-85A7-0C66CC005D81"; 

  /**
   * Builds this tree: 1 GlobalRoot (parent 0), then 2 Directory, then sites 3 and 4. Groups chain
   * 5 to 6 to 7 to 8 under site 3. Each node from 2 to 8 gets its own Lost&Found child (AutoIDs 9
   * to 15). Five leaf nodes and their properties follow, plus three Software rows, all committed
   * together at the end.
   */
  protected void createEpoTestData(Connection epoDbIn) throws SQLException {
    String sql;

    //enable manual identity inserts
    setBranchNodeIDInsert(true);
    // The finally block switches identity insert off even when an insert fails, so the LeafNode
    // switch below can be turned on.
    try {

      //create some branch nodes
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(1, 'GlobalRoot', 7, 0)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);    
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(2, 'Directory', 4, 1)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);    
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(3, 'TestSite1', 6, 2)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);   
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(4, 'TestSite2', 6, 2)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);  
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(5, 'TestGroup1', 3, 3)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(6, 'TestGroup2', 3, 5)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(7, 'TestGroup3', 3, 6)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(8, 'TestGroup4', 3, 7)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(9, 'Lost&Found', 5, 2)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      // AutoID 15 is inserted out of order: it is the Lost&Found for site 3, while 10 belongs to
      // site 4.
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(15, 'Lost&Found', 5, 3)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(10, 'Lost&Found', 5, 4)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(11, 'Lost&Found', 5, 5)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(12, 'Lost&Found', 5, 6)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(13, 'Lost&Found', 5, 7)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into BranchNode (AutoID, NodeName, Type, ParentID) " +
            "values(14, 'Lost&Found', 5, 8)";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
    } finally {
      //disable manual identity inserts
      setBranchNodeIDInsert(false);
    }
    
    //enable manual identity inserts
    setLeafNodeIDInsert(true);
    // BranchNode identity insert is already OFF here, as SQL Server requires before enabling it on
    // LeafNode.
    try {
      //add some leaf nodes
      sql = "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) " +
            "values (1,1,'20030916090850',newid())";
      DatabaseUtil.executeUpdate(epoDbIn, sql);
  
      sql = "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) " +
            "values (2,1,'20030916090850',newid())";
      DatabaseUtil.executeUpdate(epoDbIn, sql);

      sql = "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID) " +
            "values (3,0,'20030916090850',newid())";
      DatabaseUtil.executeUpdate(epoDbIn, sql);

      // Leaves 4 and 5 both hang under TestGroup4 (branch 8) but carry different NodePath and
      // AgentPlatform values.
      sql = "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID, NodePath, AgentPlatform) " +
            "values (4,8,'20030916090850','" + SHALEYDEV_GUID + "', '1/2/3/4/5', 'WNTS:5:0:3')";
      DatabaseUtil.executeUpdate(epoDbIn, sql);

      sql = "insert into [LeafNode] (AutoID,ParentID,LastUpdate,AgentGUID, NodePath, AgentPlatform) " +
            "values (5,8,'20030916090850','" + ANOTHER_GUID + "', '1/2/5', 'WNTW:5:0:3')";
      DatabaseUtil.executeUpdate(epoDbIn, sql);

    } finally {
      //disable manual identity inserts
      setLeafNodeIDInsert(false);
    }

    // ParentID values 1 to 5 match the AutoIDs of the five leaf nodes, one property row each.
    sql = "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) " +
          "values (1, '00b0d0f964de', 'astro', 'beaeng', '10.0.0.1')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    sql = "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) " +
          "values (2, '00065bbd1549', 'brewer', '', '10.0.0.2')";
    // Empty DomainName, unlike the other rows.
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    sql = "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress) " +
          "values (3, '00065bbd1409', 'padre', 'beaeng', '10.0.0.3')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    // Only this row fills the hardware and subnet columns. Row 5 below shares its NetAddress and
    // IPAddress, and row 1 shares its ComputerName.
    sql = "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress, OSPlatform,OSType, CPUSpeed, NumOfCPU, TotalPhysicalMemory, SubnetAddress, SubnetMask) " +
          "values (4, '112233aabbcc', 'astro', 'workgroup', '192.168.1.100', 'Server', 'Windows', 500, 2, 128, '172.16.32.0', '255.255.255.0')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    sql = "insert into [ComputerProperties] (ParentID, NetAddress, ComputerName, DomainName, IPAddress, OSPlatform) " +
          "values (5, '112233aabbcc', 'wtest', 'workgroup', '192.168.1.100', 'Workstation')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);
    
    // In Java source a doubled backslash becomes one backslash, so PackDir is stored as
    // Current\EPOAGENT3000\Install\0409.
    sql = "insert into [Software] (ProductCode, SoftwareName, PackageName," +
          "PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, " +
          "Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) " +
          "values('EPOAGENT3000', 'ePO Agent', '', 'Current\\EPOAGENT3000\\Install\\0409'," +
          "'EPOAGENT3000\\Product.cfg', '{1EA9745B-A14F-4B91-82AB-3770DE39C62D}', " +
          "'3.5.0', 'EPO','0409', 'WNTS|WNTW|WIN95|WIN98|WINME|" +
          "WXPW|WXPS|WXPHE|W2KS|W2KW', 'Products', 'Windows','111')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    // Same product code as the previous row. Only one InstallGUID character and OSType (Linux)
    // differ.
    sql = "insert into [Software] (ProductCode, SoftwareName, PackageName," +
          "PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, " +
          "Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) " +
          "values('EPOAGENT3000', 'ePO Agent', '', 'Current\\EPOAGENT3000\\Install\\0409'," +
          "'EPOAGENT3000\\Product.cfg', '{1EA9745B-A14F-4B91-82AC-3770DE39C62D}', " +
          "'3.5.0', 'EPO','0409', 'WNTS|WNTW|WIN95|WIN98|WINME|" +
          "WXPW|WXPS|WXPHE|W2KS|W2KW', 'Products', 'Linux','111')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);

    sql = "insert into [Software] (ProductCode, SoftwareName, PackageName," +
          "PackDir, ProductCfgPath, InstallGUID, ProductVersion, ProductFamily, " +
          "Language, PlatformsSupported, RepositoryType, OSType, RepoFlag) " +
          "values('SNOWCAP_1000', 'Snowcap Sensor', '', '','SNOWCAP_1000\\Product.cfg', " +
          "'{86EBA7D0-02CB-490F-8F7E-79FA95798A8F}', " +
          "'1.0.0', 'SECURE','0409', 'WNTW:4:0:6|WNTS|W2KW|W2KS|W2KAS|W2KDC|WXPW|WXPS|WXPHE', " +
          "'Products', 'Windows','35')";
    DatabaseUtil.executeUpdate(epoDbIn, sql);
        
    // This single commit on the passed connection covers every insert above.
    epoDbIn.commit();
  }
  
  protected void addEpoSubnet(String addrIn, String maskIn) throws SQLException {
    
    String addr = addrIn;
    if (addrIn == null) {
      addr = "null";
    } else {
      addr = "'" + addr + "'";
    }
    String mask = maskIn;
    if (maskIn == null) {
      mask = "null";
    } else {
      mask = "'" + mask + "'";
    }
    String sql = "insert into ComputerProperties (ParentID, SubnetAddress, SubnetMask) values (5353, " +
      addr + ", " + mask + ")";
    DatabaseUtil.executeUpdate(m_epoDb, sql);
    //commit the insert
    m_epoDb.commit();
    
    
  }
  
  /**
   * Set by setUp. This may be the same object as m_mainDb.
   */
  protected Connection m_epoDb = null;
  protected Connection m_mainDb = null;  
}
