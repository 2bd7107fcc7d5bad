package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.common.util.IPUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A network, stored as a row of the Networks table.
 */
public class Network extends DatabaseObject
{
  // db constants
  public static final int COL_ID = 1;
  /**
   * These are 1-based JDBC column positions in a select * from Networks. setValues reads by
   * position, so these must follow the table's column order.
   */
  public static final int COL_NETWORK_NAME = 2;
  public static final int COL_SUBNET = 3;
  public static final int COL_NET_ADDR = 4;
  public static final int COL_COVERED = 5;
  public static final int COL_ADDRESS_NUM = 6;
  public static final int NUM_COLUMNS = 6;
  /**
   * Calculated properties continue the numbering after the db columns. Positions 7 and 8 are also
   * read from result sets that carry two extra columns.
   */
  public static final int PROP_NUM_SENSORS = 7;
  public static final int PROP_LAST_COMM = 8;
  public static final int PROP_STATUS = 9;
  public static final int PROP_ADDRESS_AND_MASK = 10;
  public static final int NUM_PROPERTIES = 10;
  /**
   * Indexed by the COL_ and PROP_ constants. Slot 0 is a filler, so PROPERTY_NAMES[COL_ID] is
   * "NetworkId". Eleven entries cover indices 0 through NUM_PROPERTIES.
   */
  public static final String[] PROPERTY_NAMES = { "", "NetworkId",
      "NetworkName", "SubnetMask", "NetworkAddress", "Covered",
      "NetworkAddressNum", "NumSensorsCalculated", "LastComTimeCalculated",
      "NetworkStatus", "AddressAndMask" };

  // default field size constraints
  public static final int MAX_LEN_NAME = 255;
  public static final int MAX_LEN_SUBNET = 25;
  public static final int MAX_LEN_NET_ADDR = 25;

  // the value to use to indicate that this network has not yet been inserted
  // into the db
  public static final int INVALID_ID = -1;

  // Default constructor - create an invalid Network
  public Network()
  {
    this("", "", "");
  }// default ctor - create an invalid Network

  /**
   * Creates a Network object using the specified values
   *
   * @param netName name of the network
   * @param netAddr address of the network
   * @param subnet mask of the network
   */
  public Network(String netName, String netAddr, String subnet)
  {
    // Marks the object as not yet in the db until setUniqueID is called.
    m_id = INVALID_ID;
    m_networkName = netName;
    // Goes through the setter so m_addressNum is derived from the address. Assigning the field
    // directly would leave it at 0.
    setNetworkAddress(netAddr);
    m_subnetMask = subnet;
  }// ctor

  /**
   * Returns a human-friendly representation of the Network object
   *
   * @return String representation of the Network object
   */
  public String toString()
  {
    StringBuffer data = new StringBuffer();
    String cr = System.getProperty("line.separator");
    data.append(Resource.getString("network_subnet")).append(m_subnetMask).append(cr);
    data.append(Resource.getString("network_netaddr")).append(m_networkAddress).append(cr);
    return data.toString();
  }// toString()

  /**
   * Returns an array of Networks that match the specified query. The query
   * should be a select against the Networks table, i.e.: "select * from Networks
   * where NetworkName = '192.168.0.0'"
   *
   * @param con the database connection to use
   * @param query the query used to find the requested Networks
   * @return an array of Networks matching the query
   * @exception SQLException if an error occurs talking to the DB
   */
  public static final Network[] getByQuery(Connection con, String query) throws SQLException
  {
    return getByQuery(con, query, 1, -1);
  }// getByQuery()

  /**
   * Returns an array of Networks that match the specified query. The query
   * should be a select against the Networks table, i.e.: "select * from Networks
   * where NetworkName = '192.168.0.0'"
   *
   * @param con the database connection to use
   * @param query the query used to find the requested Networks
   * @param offset offset in to the query to start at
   * @param count number of records to retrieve from the offset
   * @return an array of Networks matching the query
   * @exception SQLException if an error occurs talking to the DB
   */
  public static final Network[] getByQuery(Connection con, String query, int offset, int count) throws SQLException
  {
    return ((Network[]) DatabaseObject.getByQuery(con, query, Network.class, offset, count).toArray(new Network[0]));
  }// getByQuery()

  /**
   * Returns the specified Network
   *
   * @param con the database connection to use
   * @param networkId the db row id to retrieve
   * @return the requested Network, or null if no matching records
   * @exception SQLException if > 1 records match, or an error occurs talking to the DB
   */
  public static final Network getByID(Connection con, int networkId) throws SQLException
  {
    // networkId is an int, so the concatenated literal holds only digits and an optional minus
    // sign.
    Network[] networks = getByQuery(con, ("select * from Networks where NetworkID = '" + networkId + "'"));
    if (networks.length == 0)
    {
      return null;
    }// if
    // Several rows for one id are reported as an error instead of picking one.
    if (networks.length > 1)
    {
      throw new SQLException("Internal error: getNetworkByID() returned >1 row!");
    }// if
    return networks[0];
  }// getByID()

  /**
   * Returns the Network with the given network address and subnet mask
   *
   * @param con the database connection to use
   * @param netAddr the network address to use (not null)
   * @param subnet the subnet mask to use (not null)
   * @return the requested Network, or null if no matching records
   * @exception SQLException if > 1 records match, or an error occurs talking to the DB
   */
  public static final Network getBySubnetInfo(Connection con, String netAddr, String subnet) throws SQLException
  {
    // Both values go through quoteSql. A null argument is concatenated as the text null and so
    // matches only rows holding that text.
    Network[] networks = getByQuery(con, ("select * from Networks where NetworkAddress = '" + quoteSql(netAddr) + "' and SubnetMask='"+quoteSql(subnet)+"'"));
    if (networks.length == 0)
    {
      return null;
    }
    if (networks.length > 1)
    {
      throw new SQLException("Internal error: getBySubnetInfo() returned >1 row!");
    }
    return networks[0];
  }// getBySubnetInfo()

  /**
   * Doubles single quotes so the value can be placed inside a quoted SQL literal
   *
   * @param value the value to escape, may be null
   * @return the escaped value, or null if value is null
   */
  private static String quoteSql(String value)
  {
    if (value == null)
    {
      return null;
    }// if
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      // Each quote is written twice, e.g. a'b becomes a''b, so it stays inside the SQL literal.
      if (c == '\'')
      {
        buf.append('\'');
      }// if
      buf.append(c);
    }// for
    return buf.toString();
  }// quoteSql()

  /**
   * Convenience method - update only the Covered status of the given Network.
   * Requires that the Network id is known.
   *
   * @param con the database connection to use
   * @param networkId the db row id to set the covered status for
   * @param status the new covered status to set in the db
   * @return the number of rows updated
   * @exception SQLException if an error occurs talking to the DB
   */
  public static final int updateCoveredStatus(Connection con, int networkId, boolean status) throws SQLException
  {
    PreparedStatement pstmt = null;
    int rowsUpd = 0;
    try
    {
      pstmt = con.prepareStatement("update Networks set Covered=? where NetworkID=?");
      // update only the m_covered field
      pstmt.setBoolean(1, status);
      pstmt.setInt(2, networkId);
      // Returns 0 when no row has that id. Nothing is thrown for a missing network.
      rowsUpd = pstmt.executeUpdate();
    }// try
    finally
    {
      // Closing in finally releases the statement even when executeUpdate throws.
      if (pstmt != null)
      {
        pstmt.close();
      }// if
    }// finally {}
    return rowsUpd;
  }// updateCoveredStatus()

  /**
   * Returns the SQL used to insert this object into the db
   *
   * @return insert SQL string
   */
  public String getInsertSql()
  {
    // There is no column list, so values bind by position. prepareInsert's order (name, mask,
    // address, covered, address number) must follow the table's column order after NetworkID.
    return "insert into Networks values (?,?,?,?,?)";
  }// getInsertSql()

  /**
   * Returns the SQL update used to update an existing Network record
   *
   * @return the update SQL
   */
  public String getUpdateSql()
  {
    // Placeholders 1 to 5 follow the insert order so prepareUpdate can reuse prepareInsert.
    // NetworkID is placeholder 6.
    return "update Networks set NetworkName=?, SubnetMask=?, " + "NetworkAddress=?, Covered=?, NetworkAddressNum=? where NetworkID=? ";
  }// getUpdateSql()

  /**
   * Places values from the Network into the PreparedStatement for an insert
   *
   * @param pstmt the statement to populate
   * @exception SQLException if an error occurs talking to the DB
   */
  public void prepareInsert(PreparedStatement pstmt) throws SQLException
  {
    setParam(pstmt, 1, m_networkName, MAX_LEN_NAME);
    setParam(pstmt, 2, m_subnetMask, MAX_LEN_SUBNET);
    setParam(pstmt, 3, m_networkAddress, MAX_LEN_NET_ADDR);
    setParam(pstmt, 4, m_covered);
    setParam(pstmt, 5, m_addressNum);
  }// prepareInsert()

  /**
   * Places values from the Network into the PreparedStatement for an update
   *
   * @param pstmt the statement to populate
   * @exception SQLException if an error occurs talking to the DB
   */
  public void prepareUpdate(PreparedStatement pstmt) throws SQLException
  {
    prepareInsert(pstmt);
    // Must come after prepareInsert, which fills placeholders 1 to 5.
    setParam(pstmt, 6, m_id);
  }// prepareUpdate()

  /**
   * Returns the SQL query string used to perform a unique query
   *
   * @return the unique query SQL
   */
  public String getUniqueQuerySql()
  {
    // A network is identified by address plus mask, the same pair getBySubnetInfo looks up.
    return "select * from Networks where (NetworkAddress = ? and SubnetMask = ?)";
  }// getUniqueQuerySql()

  /**
   * Returns the SQL query string used to perform a unique-id query
   *
   * @return the unique-id query SQL
   */
  public String getUniqueIdSql()
  {
    return "select NetworkID from Networks where (NetworkAddress = ? and SubnetMask = ?)";
  }// getUniqueIdSql()

  /**
   * Prepares a unique query statement, using the appropriate DataObject
   * properties to fill in the prepared statement
   *
   * @param pstmt the statement to populate
   * @exception SQLException if an error occurs talking to the DB
   */
  public void prepareUniqueQuery(PreparedStatement pstmt) throws SQLException
  {
    // The order matches the placeholders in getUniqueQuerySql and getUniqueIdSql: address first,
    // then mask.
    pstmt.setString(1, getNetworkAddress());
    pstmt.setString(2, getSubnetMask());
  }// prepareUniqueQuery()

  /**
   * Sets the Network's id
   *
   * @param id the uniqueId value set on a successful insert
   */
  public void setUniqueID(int id) throws SQLException
  {
    // Called with the id assigned on insert, replacing INVALID_ID.
    setId(id);
  }// setUniqueID()

  /**
   * Reads values from the IN ResultSet, and sets them into the current Network
   *
   * @param rs the ResultSet from which to extract column values
   * @exception SQLException if an error occurs talking to the DB
   */
  public void setValues(ResultSet rs) throws SQLException
  {
    m_id = rs.getInt(COL_ID);
    m_networkName = rs.getString(COL_NETWORK_NAME);
    m_subnetMask = rs.getString(COL_SUBNET);
    m_networkAddress = rs.getString(COL_NET_ADDR);
    m_covered = rs.getBoolean(COL_COVERED);
    m_addressNum = rs.getInt(COL_ADDRESS_NUM);
    // Exactly eight columns means the query appended the sensor count and last check-in time at
    // positions 7 and 8. Any other count resets them to 0 and null, which calculateProperties
    // treats as uncovered unless a sensor is marked for deployment.
    if (rs.getMetaData().getColumnCount() == 8)
    {
      m_numSensorsCalculated = rs.getInt(PROP_NUM_SENSORS);
      m_lastComTimeCalculated = rs.getTimestamp(PROP_LAST_COMM);
    }// if
    else
    {
      m_numSensorsCalculated = 0;
      m_lastComTimeCalculated = null;
    }// else
  }// setValues()

  /**
   * Returns the number of columns of data in a Network
   *
   * @return the number of db columns representing this object
   */
  public int getNumColumns()
  {
    return (NUM_COLUMNS);
  }// getNumColumns()

  /**
   * Returns the number of properties in a Network
   *
   * @return the number of properties on the object
   */
  public int getNumProperties()
  {
    return (NUM_PROPERTIES);
  }// getNumProperties()

  /**
   * Retrieves the name of the specified property
   *
   * @param propId the property to retrieve a name for
   * @return the name of the property
   */
  public String getPropertyName(int propId)
  {
    // propId must be 0 to NUM_PROPERTIES. Other values throw ArrayIndexOutOfBoundsException.
    return (PROPERTY_NAMES[propId]);
  }// getPropertyName()

  // default value of the field that is calculated in calculateProperties()
  private int m_status = NetworkStatus.UNKNOWN;

  // fields which are loaded from the db, not calculated
  private int m_id;
  private String m_networkName;
  private String m_subnetMask;
  private String m_networkAddress;
  /**
   * New networks start as covered until set otherwise or loaded from the db.
   */
  private boolean m_covered = true;
  private int m_addressNum;
  private int m_numSensorsCalculated = 0;
  private Timestamp m_lastComTimeCalculated = null;

  /**
   * use the passed-in parameters to calculate the status of this network.
   *
   * @param now the current time
   * @param maxCheckinSecs the max age of a check-in that we'll accept
   * @param markedForDeployment true if a sensor is marked for deployment, false otherwise
   */
  public final void calculateProperties(long now, long maxCheckinSecs,
      boolean markedForDeployment)
  {
    // set calculated values
    if (markedForDeployment)
    {
      // if we have any sensor that is marked for deployment, then this
      // NW needs deployment
      m_status = NetworkStatus.MARKED_FOR_DEPLOYMENT;
    }// if
    else if ((m_numSensorsCalculated < 1) || (m_lastComTimeCalculated == null)
        || ((m_lastComTimeCalculated.getTime() + maxCheckinSecs) < now))
    {
      // if we received no recent enough check-in
      m_status = NetworkStatus.UNCOVERED;
    }// else if
    else
    {
      // otherwise, these sensors are OK
      m_status = NetworkStatus.COVERED;
    }// else
  }// calculateProperties()

  // get/set methods backed by database columns

  public int getId()
  {
    return m_id;
  }

  public void setId(int id)
  {
    m_id = id;
  }

  public int getNetworkId()
  {
    return m_id;
  }

  public void setNetworkId(int networkId)
  {
    m_id = networkId;
  }

  public String getNetworkName()
  {
    return m_networkName;
  }

  public void setNetworkName(String networkName)
  {
    m_networkName = networkName;
  }

  public String getSubnetMask()
  {
    return m_subnetMask;
  }

  public void setSubnetMask(String subnetMask)
  {
    m_subnetMask = subnetMask;
  }

  public String getNetworkAddress()
  {
    return m_networkAddress;
  }

  public void setNetworkAddress(String netAddress)
  {
    // Also recomputes m_addressNum, which is stored in the NetworkAddressNum column.
    m_networkAddress = netAddress;
    setNetworkAddressNum(netAddress);
  }

  public String getSubnetAddress()
  {
    return m_networkAddress;
  }

  public void setSubnetAddress(String netAddress)
  {
    // Sets the same field as setNetworkAddress but leaves m_addressNum unchanged.
    m_networkAddress = netAddress;
  }

  public int getNumSensorsCalculated()
  {
    return m_numSensorsCalculated;
  }

  public void setNumSensorsCalculated(int numSensorsCalculated)
  {
    m_numSensorsCalculated = numSensorsCalculated;
  }

  public Timestamp getLastComTimeCalculated()
  {
    return m_lastComTimeCalculated;
  }

  public void setLastComTimeCalculated(Timestamp lastComTimeCalculated)
  {
    m_lastComTimeCalculated = lastComTimeCalculated;
  }

  public int getStatus()
  {
    return m_status;
  }

  public void setStatus(int status)
  {
    m_status = status;
  }

  public int getNetworkStatus()
  {
    return m_status;
  }

  public void setNetworkStatus(int status)
  {
    m_status = status;
  }

  /**
   * Returns the networkaddress and shortened subnetmask concatenated together
   *
   * @return concatenated networkaddress and shortened subnetmask
   */
  public String getAddressAndMask()
  {
    // A null address is appended as the text null.
    return (m_networkAddress + StringUtil.getShortNetmask(m_subnetMask));
  }// getAddressAndMask()

  /**
   * Returns the covered status of the network
   *
   * @return boolean representing the covered status of the network
   */
  public boolean getCovered()
  {
    return m_covered;
  }// getCovered()

  /**
   * Sets the covered status of the network
   *
   * @param coveredStatus new covered status for the network
   */
  public void setCovered(boolean coveredStatus)
  {
    m_covered = coveredStatus;
  }// setCovered()

  /**
   * Returns the dotted-quad notation of Network address, as an
   * Integer-equivalent value for comparative purposes
   *
   * @return IP network address as an integer
   */
  public int getNetworkAddressNum()
  {
    return m_addressNum;
  }// getNetworkAddressNum()

  /**
   * Sets the integer form of the network address, or 0 if it cannot be parsed
   *
   * @param addr the network address to convert
   */
  private void setNetworkAddressNum(String addr)
  {
    try
    {
      // An address IPUtil rejects stores 0 instead of throwing, so construction and
      // setNetworkAddress do not fail on a malformed address.
      m_addressNum = IPUtil.convert(addr);
    }// try
    catch (IPFormatException e)
    {
      m_addressNum = 0;
    }// catch
  }// setNetworkAddressNum()
}
