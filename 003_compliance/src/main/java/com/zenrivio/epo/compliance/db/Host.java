package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.common.util.IPUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.BitSet;

/**
 * This class provides "table definition" support for the Hosts table in the
 * database. Note that this object must take care of matching the column names to
 * the column number. The COL_ constants give the column numbers and
 * PROPERTY_NAMES gives the matching column and property names.
 *
 */
public class Host extends DatabaseObject
{

    //Keep this list sorted on column number!
    //Column Name               Column Number
    //------------------------- -------------
    public static final int COL_ID                =  1;
    public static final int COL_MAC               =  2;
    public static final int COL_OUI               =  3;
    public static final int COL_NET_ADDR          =  4;
    public static final int COL_NET_PROTO         =  5;
    public static final int COL_NB_NAME           =  6;
    public static final int COL_DNS_NAME          =  7;
    public static final int COL_LAST_DETECT       =  8;
    public static final int COL_NETWORK_ID        =  9;
    public static final int COL_EXCEPTION         = 10;
    public static final int COL_EPO_ID            = 11;
    public static final int COL_COMMENTS          = 12;
    public static final int COL_OS_PLATFORM       = 13;
    public static final int COL_OS_FAMILY         = 14;
    public static final int COL_OS_VERSION        = 15;
    public static final int COL_NB_COMMENTS       = 16;
    public static final int COL_DELETED           = 17;
    public static final int COL_FIRST_DETECT      = 18;
    public static final int COL_USERS             = 19;
    public static final int COL_DOMAIN            = 20;
    public static final int COL_SID               = 21;
    public static final int COL_FIRST_ROGUE       = 22;
    public static final int COL_ROGUE_TYPE        = 23;
    public static final int COL_LAST_AGENT_COM    = 24;
    public static final int COL_IP_ADDRESS_NUM    = 25;
    public static final int COL_FRIENDLY_NAME     = 26;
    public static final int COL_MARK_FOR_ACTION   = 27;
    //Total number of columns in the database
    public static final int NUM_COLUMNS = 27;

    //Property Name             Property Number
    //------------------------- ---------------
    public static final int PROP_ORG_NAME         = NUM_COLUMNS + 1;
    /**
     * These two property numbers follow directly after the columns and index PROPERTY_NAMES as 28
     * and 29.
     */
    public static final int PROP_STATUS           = NUM_COLUMNS + 2;
    //Total number of properties
    public static final int NUM_PROPERTIES        = NUM_COLUMNS + 2;

    //Internationalizing these are a very bad idea, as they are used as column names! ;)

    //Must be > NUM_PROPERTIES
    public static final String PROPERTY_NAMES[] = {
        ""                  ,
        "HostId"            ,
        "MAC"               ,
        "OUI"               ,
        "NetworkAddress"    ,
        "NetworkProtocolID" ,
        "NetbiosName"       ,
        "DnsName"           ,
        "LastDetectTime"    ,
        "NetworkID"         ,
        "Exception"         ,
        "EpoIndex"          ,
        "Comments"          ,
        "OSPlatform"        ,
        "OSFamily"          ,
        "OSVersion"         ,
        "NetbiosComment"    ,
        "Deleted"           ,
        "FirstDetectTime"   ,
        "Users"             ,
        "Domain"            ,
        "Sid"               ,
        "FirstRogueTime"    ,
        "RogueType"         ,
        "LastAgentCom"      ,
        "IpAddressNum"      ,
        "FriendlyName"      ,
        "MarkedForAction"   ,
        "OrgName"           ,
        "HostStatus"        ,
    };

    //Lengths of variable length columns
    public static final int MAX_LEN_MAC           = 12;
    /**
     * These lengths are passed to setParam for the matching string columns on both insert and
     * update.
     */
    public static final int MAX_LEN_NET_ADDR      = 50;
    public static final int MAX_LEN_NB_NAME       = 16;
    public static final int MAX_LEN_DNS_NAME      = 255;
    public static final int MAX_LEN_COMMENTS      = 255;
    public static final int MAX_LEN_OS_PLATFORM   = 25;
    public static final int MAX_LEN_OS_FAMILY     = 128;
    public static final int MAX_LEN_OS_VERSION    = 128;
    public static final int MAX_LEN_NB_COMMENT    = 100;
    public static final int MAX_LEN_USERS         = 128;
    public static final int MAX_LEN_DOMAIN        = 16;
    public static final int MAX_LEN_SID           = 48;
    public static final int MAX_LEN_FRIENDLYNAME  = 255;

    /**
     * These are 12 zeros, matching MAX_LEN_MAC so that the default passes the length check in
     * setMAC.
     */
    public static final String DEFAULT_MAC        = "000000000000";
    /**
     * The default OUI equals the first six characters of DEFAULT_MAC.
     */
    public static final String DEFAULT_OUI        = "000000";

    /**
     * m_id keeps this value until setId, setHostId or setValues assigns a real one.
     */
    public static final int INVALID_ID            = -1;

    private int     m_id                 = INVALID_ID;
    private String  m_MAC                = DEFAULT_MAC;
    private String  m_OUI                = DEFAULT_OUI;
    private String  m_networkAddr        = "";
    private int     m_protocolID         = 1;
    private String  m_netbiosName        = "";
    private String  m_dnsName            = "";
    private Timestamp m_lastDetectTime   = null;
    private Timestamp m_firstDetectTime  = null;
    private Integer m_networkID          = null;
    private boolean m_exception          = false;
    private Integer m_epoIndex           = null;
    private String  m_comments           = "";
    private String  m_orgName            = "";
    private String  m_OSPlatform         = "";
    private String  m_OSFamily           = "";
    private String  m_OSVersion          = "";
    private String  m_netbiosComment     = "";
    private String  m_users              = "";
    private boolean m_deleted            = false;
    private String  m_domain             = "";
    private String  m_sid                = "";
    private Timestamp m_firstRogueTime   = null;
    private int     m_rogueType          = 0;
    private Timestamp m_lastAgentCom     = null;
    private int     m_ipAddressNum       = 0;
    private int     m_markedForAction    = 0;
    /**
     * The status stays at -1 until calculateProperties, setStatus or setHostStatus assigns a
     * value.
     */
    private int     m_status             = -1;

    /**
     * Only the 27 table columns have bits. OrgName and HostStatus are never marked dirty.
     */
    private BitSet m_dirtyBits = new BitSet(NUM_COLUMNS);

    /**
     * Constructor method
     */
    public Host()
    {
        // m_MAC already holds DEFAULT_MAC, so setMAC sees no change here and neither MAC nor OUI
        // is marked.
        this(DEFAULT_MAC, "", "", "");
    }

    /**
     * Constructor method
     * @param mac
     * @param networkAddr
     * @param netbiosName
     * @param dnsName
     */
    public Host( String mac, String networkAddr, String netbiosName,
                 String dnsName )
    {
        setMAC(mac);
        setNetworkAddress(networkAddr);
        setNetbiosName(netbiosName);
        setDnsName(dnsName);

        // The setters above mark every changed column. Clearing afterwards makes a new object
        // start with nothing pending for update.
        initDirtyBits();
    }

    /**
     * Copy constructor method
     * @param host
     */
    public Host(Host host)
    {
        // Fields are copied directly, so no dirty bits are set. m_status is not copied and stays
        // at -1 in the copy.
        m_id                = host.m_id;
        m_MAC               = host.m_MAC;
        m_OUI               = host.m_OUI;
        m_networkAddr       = host.m_networkAddr;
        m_protocolID        = host.m_protocolID;
        m_netbiosName       = host.m_netbiosName;
        m_dnsName           = host.m_dnsName;
        m_lastDetectTime    = host.m_lastDetectTime;
        m_networkID         = host.m_networkID;
        m_exception         = host.m_exception;
        m_epoIndex          = host.m_epoIndex;
        m_comments          = host.m_comments;
        m_orgName           = host.m_orgName;
        m_OSPlatform        = host.m_OSPlatform;
        m_OSFamily          = host.m_OSFamily;
        m_OSVersion         = host.m_OSVersion;
        m_netbiosComment    = host.m_netbiosComment;
        m_deleted           = host.m_deleted;
        m_firstDetectTime   = host.m_firstDetectTime;
        m_users             = host.m_users;
        m_domain            = host.m_domain;
        m_sid               = host.m_sid;
        m_firstRogueTime    = host.m_firstRogueTime;
        m_rogueType         = host.m_rogueType;
        m_lastAgentCom      = host.m_lastAgentCom;
        m_ipAddressNum      = host.m_ipAddressNum;
        m_markedForAction   = host.m_markedForAction;

        initDirtyBits();
    }

    /**
     * Constructor method
     * @param rs
     * @throws SQLException
     */
    public Host(ResultSet rs) throws SQLException
    {
        // Loading from a row and then clearing leaves the object matching the database, with
        // nothing pending.
        setValues(rs);

        initDirtyBits();
    }

    /**
     * Clears all dirty bits.
     */
    private void initDirtyBits()
    {
        m_dirtyBits.clear();
    }

    /**
     * Lookup Org name from OUIs table
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     */
    public void lookupOrgName(java.sql.Connection conn) throws SQLException
    {
        java.sql.PreparedStatement ps = null;

        try
        {
            // m_orgName changes only when a matching OUI row exists. Otherwise it keeps its
            // previous value.
            ps = conn.prepareStatement("select OrgName from OUIs where OUI=?");

            ps.setString(1, m_OUI);

            java.sql.ResultSet rs = ps.executeQuery();
            if(rs.next())
            {
                m_orgName = rs.getString(1);
            }
        }
        finally
        {
            // Closing the statement also closes the result set it produced.
            if( ps != null )
                ps.close();
        }
    }

    /**
     * Returns an instantiated Host object for the given ID. If
     * no rows are found with the given ID, then this method will return null.
     *
     * @param id            - The database ID of the object requested
     * @param conn          a database connection to use for the operation.
     * @return              A Host object represnting the given ID in
     *                      the database, or null if the ID is not found.
     * @throws SQLException
     */
    public final static Host getByID( java.sql.Connection conn,
                                      int id )
        throws SQLException
    {
        Host[] hosts = getByQuery( conn,
            "select * from Hosts where HostID = '" + id + "'" );

        if (hosts.length == 0)
        {
            return null;
        }
        else if (hosts.length > 1)
        {
            // When one id matches several rows, this throws rather than picking one of them.
            throw new SQLException("Host.getHostByID() returned more than one host. More than one object in the database has the same ID.  Please contact Examplesoft Customer Support for assistance resolving this situation.");
        }

        Host h = hosts[0];

        // The id passed in overwrites whatever setValues read from the first column.
        h.setId( id );

        return h;
    }

    /**
     * Returns an instantiated Host object for the given ID, joined with the
     * OUIs table. If no rows are found with the given ID, then this method
     * will return null.
     *
     * @param id            - The database ID of the object requested.
     * @param joinOui       - not used; the OUIs table is always joined
     * @param conn          a database connection to use for the operation.
     * @return              A Host object represnting the given ID in
     *                      the database, or null if the ID is not found.
     * @throws SQLException
     */
    public final static Host getByID( java.sql.Connection conn, int id, boolean joinOui )
        throws SQLException
    {
        final StringBuffer sql = new StringBuffer(
            "select * from Hosts as H " +
            "left join OUIs as O on H.OUI = O.OUI " +
            "where HostID = '" );
        sql.append(id).append("'");
        Host[] hosts = getByQuery( conn, sql.toString() );

        if (hosts.length == 0)
        {
            return null;
        }
        else if (hosts.length > 1)
        {
            throw new SQLException("Host.getHostByID() returned more than one host. More than one object in the database has the same ID.  Please contact Examplesoft Customer Support for assistance resolving this situation.");
        }

        Host h = hosts[0];

        //Set the ID explicitly, since the joined query may not leave it correct
        h.setId( id );

        return h;
    }

    /**
     * Returns instantiated objects for all rows in the database that match
     * this MAC.
     *
     * @param mac      - The MAC address of the objects requested.
     * @param conn     a database connection to use for the operation.
     * @param joinOui  join the OUIs table when returning values
     * @return         An array of instantiated objects representing the MAC
     *                 in the database, or a zero-length array if the ID is
     *                 not found.
     * @throws SQLException
     */
    public final static Host[] getByMAC( java.sql.Connection conn,
                                         String mac, boolean joinOui )
        throws SQLException
    {
        final StringBuffer sql;
        // Only the joined form returns the extra OUIs columns that setValues reads for the org
        // name.
        if (joinOui)
        {
            sql = new StringBuffer(
                "select * from Hosts as H " +
                "left join OUIs as O on H.OUI = O.OUI " +
                "where MAC = '" );
        }
        else
        {
            sql = new StringBuffer(
                "select * from Hosts " +
                "where MAC = '" );
        }
        // Single quotes are doubled to keep the value inside the literal. For example, ab'c
        // becomes ab''c. A null MAC is appended by StringBuffer as the text null.
        sql.append(escapeQuotes(mac)).append("'");

        return  getByQuery( conn, sql.toString() );
    }

    /**
     * Doubles single quotes so the value can be used inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value)
    {
        // Null passes through unchanged.
        if (value == null)
        {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each quote is written twice: once here and once by the append below.
            if (c == '\'')
            {
                escaped.append('\'');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * Returns instantiated objects for all rows in the database that match
     * this MAC.
     *
     * @param mac           - The MAC address of the objects requested.
     * @param conn          a database connection to use for the operation.
     * @return              An array of instantiated objects representing the MAC
     *                      in the database, or a zero-length array if the ID is
     *                      not found.
     * @throws SQLException
     */
    public final static Host[] getByMAC( java.sql.Connection conn,
                                         String mac )
        throws SQLException
    {
        return getByMAC(conn, mac, false);
    }

    /**
     * Returns instantiated objects for all rows in the database that match
     * the given query. This method assumes that you provide the entire SQL-string.
     *
     * @param sql           - The query to execute
     * @param conn          a database connection to use for the operation.
     * @return              An array of objects representing all rows returned by
     *                      the query. A zero-length array is returned if no rows
     *                      match.
     * @throws SQLException
     */
    public final static Host[] getByQuery( java.sql.Connection conn, String sql )
        throws SQLException
    {
        return getByQuery( conn, sql, 1, -1 );
    }

    /**
     * Returns instantiated objects for all rows in the database that match
     * the given query. This method assumes that you provide the entire SQL-string.
     *
     * @param sql           - The query to execute
     * @param begin         - First object to return. If the number of objects isn't known,
     *                        use "1" to specify the beginning of the resultset.
     * @param end           - Last object to return. If the number of objects isn't known,
     *                        use "-1" to specify the end of the resultset.
     * @param conn          a database connection to use for the operation.
     * @return              An array of objects representing all rows returned by
     *                      the query. A zero-length array is returned if no rows
     *                      match.
     * @throws SQLException
     */
    public final static Host[] getByQuery( java.sql.Connection conn, String sql, int begin, int end )
        throws SQLException
    {
        // begin and end are handed straight to the superclass. Per the Javadoc, 1 and -1 mean the
        // whole result.
        final java.util.List list =
          DatabaseObject.getByQuery(conn, sql, Host.class, begin, end);

        // Passing a zero-length Host array makes toArray return a Host[], and an empty list gives
        // an empty array.
        return (Host[])list.toArray(new Host[0]);
    }

    /**
     * Updates only the exception status of the given host.
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     */
    public final static void setExceptionStatus( java.sql.Connection conn,
                                                 int hostId, boolean exception )
        throws SQLException
    {

        java.sql.PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement("update Hosts set Exception=? where HostID=?");

            ps.setBoolean(1, exception);
            ps.setInt(2, hostId);

            // Zero rows, meaning an unknown id, also counts as a failure here. The exception is
            // thrown after executeUpdate has already run.
            int rows = ps.executeUpdate();

            //There should only be one row for this host ID
            if (rows != 1)
            {
                throw new SQLException(
                    Resource.formatString(
                        "host_template_setexceptionstatus_no_rows_changed", rows));
            }
        }
        finally
        {
            if( ps != null )
                ps.close();
        }
    }

    /**
     * Updates only the marked for action status of the given host.
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     */
    public final static void setMarkedForActionStatus( java.sql.Connection conn,
                                                       int hostId, boolean markedForAction )
        throws SQLException
    {

        java.sql.PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement("update Hosts set MarkedForAction=? where HostID=?");

            ps.setBoolean(1, markedForAction);
            ps.setInt(2, hostId);

            // Zero rows, meaning an unknown id, also throws.
            int rows = ps.executeUpdate();

            //There should only be one row for this host ID
            if (rows != 1)
            {
                throw new SQLException(
                    Resource.formatString(
                        "host_template_setexceptionstatus_no_rows_changed", rows));
            }
        }
        finally
        {
            if( ps != null )
                ps.close();
        }
    }

    /**
     * Changes deleted status of a host row, marking computers as
     * being deleted without actually deleting the row from the database.
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     */
    public final static void setDeletedStatus( java.sql.Connection conn,
                                               int hostId, boolean deleted )
        throws SQLException
    {

        java.sql.PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement("update Hosts set Deleted=? where HostID=?");

            ps.setBoolean(1, deleted);
            ps.setInt(2, hostId);

            // Zero rows, meaning an unknown id, also throws.
            int rows = ps.executeUpdate();

            //There should only be one row for this host ID
            if (rows != 1)
            {
                throw new SQLException(
                    Resource.formatString(
                        "host_template_setdeletedstatus_no_rows_changed", rows));
            }
        }
        finally
        {
            if( ps != null )
                ps.close();
        }
    }

    /**
     * Removes a host from the database
     *
     * @param conn          a database connection to use for the operation.
     * @param id            the database id of the endpoint.
     * @throws SQLException
     */
    public final static void deleteFromDatabase(java.sql.Connection conn, int id)
        throws SQLException
    {
        DatabaseUtil.executeUpdate(conn, "delete from Hosts where HostID=" + id);
    }

    /**
     * @see DatabaseObject#getInsertSql()
     */
    public String getInsertSql()
    {
        // HostID gets no placeholder. The 26 values line up, in order, with columns COL_MAC
        // through COL_MARK_FOR_ACTION as bound in prepareInsert.
        return "insert into Hosts values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * @see DatabaseObject#getUpdateSql()
     */
    public String getUpdateSql()
    {
        StringBuffer sql = null;
        // The method returns null when no column is dirty.
        if (m_dirtyBits.cardinality() > 0)
        {
            sql = new StringBuffer("update Hosts set ");

            boolean first = true;
            // Set bits are walked in ascending order, so the SET list follows column order.
            // prepareUpdate walks the same bits in the same order to bind values, and the two
            // loops must stay in step or values land on the wrong columns.
            for (int i = m_dirtyBits.nextSetBit(0); i >= 0; i = m_dirtyBits.nextSetBit(i+1))
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sql.append(", ");
                }
                // Bit i stands for column i+1. PROPERTY_NAMES keeps an empty entry at index 0 so
                // that column numbers can index it directly.
                sql.append( PROPERTY_NAMES[ i + 1 ] ).append("=?");
            }
            sql.append(" where HostID=?");
        }

        if (sql != null)
        {
            return sql.toString();
        }
        else
        {
            return null;
        }

    }

    /**
    * @see DatabaseObject#prepareInsert(java.sql.PreparedStatement)
    */
    public void prepareInsert(java.sql.PreparedStatement ps)
        throws SQLException
    {
        // Insert parameter n binds column n+1. String columns pass their MAX_LEN_ value along to
        // setParam.
        setParam(ps, 1, m_MAC, MAX_LEN_MAC);
        setParam(ps, 2, m_OUI);
        setParam(ps, 3, m_networkAddr, MAX_LEN_NET_ADDR);
        setParam(ps, 4, m_protocolID);
        setParam(ps, 5, m_netbiosName, MAX_LEN_NB_NAME);
        setParam(ps, 6, m_dnsName, MAX_LEN_DNS_NAME);
        setParam(ps, 7, m_lastDetectTime);
        setParam(ps, 8, m_networkID);
        setParam(ps, 9, m_exception);
        setParam(ps, 10, m_epoIndex);
        setParam(ps, 11, m_comments, MAX_LEN_COMMENTS);
        setParam(ps, 12, m_OSPlatform, MAX_LEN_OS_PLATFORM);
        setParam(ps, 13, m_OSFamily, MAX_LEN_OS_FAMILY);
        setParam(ps, 14, m_OSVersion, MAX_LEN_OS_VERSION);
        setParam(ps, 15, m_netbiosComment, MAX_LEN_NB_COMMENT);
        setParam(ps, 16, m_deleted);
        setParam(ps, 17, m_firstDetectTime);
        setParam(ps, 18, m_users, MAX_LEN_USERS);
        setParam(ps, 19, m_domain, MAX_LEN_DOMAIN);
        setParam(ps, 20, m_sid, MAX_LEN_SID);
        setParam(ps, 21, m_firstRogueTime);
        setParam(ps, 22, m_rogueType);
        setParam(ps, 23, m_lastAgentCom);
        setParam(ps, 24, m_ipAddressNum);
        // The friendly name is computed at bind time from the name, address and MAC fields rather
        // than stored in a field.
        setParam(ps, 25, getFriendlyName(), MAX_LEN_FRIENDLYNAME);
        setParam(ps, 26, m_markedForAction);
    }

    /**
     * @see DatabaseObject#prepareUpdate(java.sql.PreparedStatement)
     */
    public void prepareUpdate(java.sql.PreparedStatement ps)
        throws SQLException
    {
        if (m_dirtyBits.cardinality() > 0)
        {
            int idx = 1;
            // This uses the same ascending walk as getUpdateSql, and idx counts placeholders in
            // that order. For example, with MAC and DNS name dirty the SQL is "update Hosts set
            // MAC=?, DnsName=? where HostID=?". MAC binds at 1, DnsName at 2 and the id at 3.
            for (int i = m_dirtyBits.nextSetBit(0); i >= 0; i = m_dirtyBits.nextSetBit(i+1))
            {
                // The switch works on column numbers, not bit indexes. idx advances for every set
                // bit whether or not a case matched, so each column that can be marked dirty needs
                // its own case here.
                switch (i + 1) {
                    case COL_ID:
                        setParam(ps, idx, getHostId());
                        break;
                    case COL_MAC:
                        setParam(ps, idx, getMAC(), MAX_LEN_MAC);
                        break;
                    case COL_OUI:
                        setParam(ps, idx, getOUI());
                        break;
                    case COL_NET_ADDR:
                        setParam(ps, idx, getNetworkAddress(), MAX_LEN_NET_ADDR);
                        break;
                    case COL_NET_PROTO:
                        setParam(ps, idx, getNetworkProtocolID());
                        break;
                    case COL_NB_NAME:
                        setParam(ps, idx, getNetbiosName(), MAX_LEN_NB_NAME);
                        break;
                    case COL_DNS_NAME:
                        setParam(ps, idx, getDnsName(), MAX_LEN_DNS_NAME);
                        break;
                    case COL_LAST_DETECT:
                        setParam(ps, idx, getLastDetectTime());
                        break;
                    case COL_NETWORK_ID:
                        setParam(ps, idx, getNetworkID());
                        break;
                    case COL_EXCEPTION:
                        setParam(ps, idx, getException());
                        break;
                    case COL_EPO_ID:
                        setParam(ps, idx, getEpoIndex());
                        break;
                    case COL_COMMENTS:
                        setParam(ps, idx, getComments(), MAX_LEN_COMMENTS);
                        break;
                    case COL_OS_PLATFORM:
                        setParam(ps, idx, getOSPlatform(), MAX_LEN_OS_PLATFORM);
                        break;
                    case COL_OS_FAMILY:
                        setParam(ps, idx, getOSFamily(), MAX_LEN_OS_FAMILY);
                        break;
                    case COL_OS_VERSION:
                        setParam(ps, idx, getOSVersion(), MAX_LEN_OS_VERSION);
                        break;
                    case COL_NB_COMMENTS:
                        setParam(ps, idx, getNetbiosComment(), MAX_LEN_NB_COMMENT);
                        break;
                    case COL_DELETED:
                        setParam(ps, idx, getDeleted());
                        break;
                    case COL_FIRST_DETECT:
                        setParam(ps, idx, getFirstDetectTime());
                        break;
                    case COL_USERS:
                        setParam(ps, idx, getUsers(), MAX_LEN_USERS);
                        break;
                    case COL_DOMAIN:
                        setParam(ps, idx, getDomain(), MAX_LEN_DOMAIN);
                        break;
                    case COL_SID:
                        setParam(ps, idx, getSid(), MAX_LEN_SID);
                        break;
                    case COL_FIRST_ROGUE:
                        setParam(ps, idx, getFirstRogueTime());
                        break;
                    case COL_ROGUE_TYPE:
                        setParam(ps, idx, getRogueType());
                        break;
                    case COL_LAST_AGENT_COM:
                        setParam(ps, idx, getLastAgentCom());
                        break;
                    case COL_IP_ADDRESS_NUM:
                        setParam(ps, idx, getIpAddressNum());
                        break;
                    case COL_FRIENDLY_NAME:
                        setParam(ps, idx, getFriendlyName(), MAX_LEN_FRIENDLYNAME);
                        break;
                    case COL_MARK_FOR_ACTION:
                        setParam(ps, idx, getMarkedForAction());
                        break;
                }
                idx++;
            }

            //Set the WHERE clause
            setParam(ps, idx, m_id);
        }

    }

    /**
     * Add this object to the database and clear the dirty bits.
     *
     * @param conn          a database connection to use for the operation.
     * @param checkExisting If true, then make sure that a similar object
     *                      does not already exist.
     * @throws SQLException
     * @see DatabaseObject#add(Connection, boolean)
     */
    public void add( java.sql.Connection conn, boolean checkExisting )
        throws SQLException
    {
        // Bits are cleared after the insert so that a later update does not resend values that
        // were just inserted.
        super.add(conn, checkExisting);

        initDirtyBits();
    }

    /**
     * This method will forcefully update all the values in this table
     * regardless of the dirty status
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     */
    public void forceUpdateAllColumns(java.sql.Connection conn)
        throws SQLException
    {
        m_dirtyBits.clear();
        // flip(1, NUM_COLUMNS) sets bits 1 to 26 and leaves bit 0 clear. HostID therefore stays
        // out of the SET list and is only used in the WHERE clause.
        m_dirtyBits.flip(1, NUM_COLUMNS); // columns 2 through NUM_COLUMNS
        update(conn);
    }

    /**
     * Update the values for this object to the database
     *
     * @param conn          a database connection to use for the operation.
     * @throws SQLException
     * @see DatabaseObject#update(Connection)
     */
    public void update(java.sql.Connection conn)
        throws SQLException
    {
        // A clean object issues no statement at all. getUpdateSql would return null in that case.
        if ( m_dirtyBits.cardinality() > 0 )
        {
            super.update(conn);

            // Bits are cleared only after super.update returns. If it throws, the bits remain and
            // a retry sends the same columns again.
            initDirtyBits();
        }
    }

    /**
     * @see DatabaseObject#getUniqueQuerySql()
     */
    public String getUniqueQuerySql()
    {
        // Hosts are matched by MAC for the existence check in add.
        return "select * from Hosts where MAC = ?";
    }

     /**
      * @see DatabaseObject#getUniqueIdSql()
      */
    public String getUniqueIdSql()
    {
        return "select HostID from Hosts where MAC = ?";
    }

    /**
     * @see DatabaseObject#prepareUniqueQuery(PreparedStatement)
     */
    public void prepareUniqueQuery(java.sql.PreparedStatement ps)
        throws SQLException
    {
        // This binds the one placeholder that getUniqueQuerySql and getUniqueIdSql contain.
        ps.setString(1, getMAC());
    }

    /**
     * @see DatabaseObject#setUniqueID(int)
     */
    public void setUniqueID(int uniqueID) throws SQLException
    {
        setId(uniqueID);
    }

    /**
     * @see DatabaseObject#setValues(java.sql.ResultSet)
     */
    public void setValues( ResultSet rs ) throws SQLException
    {
        // Positions follow the COL_ constants. Column 26 (FriendlyName) is not read back, because
        // getFriendlyName derives it from the other fields.
        m_id                = rs.getInt(1);
        m_MAC               = rs.getString(2);
        m_OUI               = rs.getString(3);
        m_networkAddr       = rs.getString(4);
        m_protocolID        = rs.getInt(5);
        m_netbiosName       = rs.getString(6);
        m_dnsName           = rs.getString(7);
        m_lastDetectTime    = rs.getTimestamp(8);
        // The NetworkID and EpoIndex columns go through getInt so that they fill the Integer
        // fields rather than the int ones.
        m_networkID         = getInt(rs, 9);
        m_exception         = rs.getBoolean(10);
        m_epoIndex          = getInt(rs, 11);
        m_comments          = rs.getString(12);
        m_OSPlatform        = rs.getString(13);
        m_OSFamily          = rs.getString(14);
        m_OSVersion         = rs.getString(15);
        m_netbiosComment    = rs.getString(16);
        m_deleted           = rs.getBoolean(17);
        m_firstDetectTime   = rs.getTimestamp(18);
        m_users             = rs.getString(19);
        m_domain            = rs.getString(20);
        m_sid               = rs.getString(21);
        m_firstRogueTime    = rs.getTimestamp(22);
        m_rogueType         = rs.getInt(23);
        m_lastAgentCom      = rs.getTimestamp(24);
        m_ipAddressNum      = rs.getInt(25);
        // Fields are assigned directly, so loading a row never sets dirty bits.
        m_markedForAction   = rs.getInt(27);

        // A result with exactly NUM_PROPERTIES (29) columns is taken to be the Hosts/OUIs join,
        // and OrgName is read from position PROP_ORG_NAME (28). A result of any other width leaves
        // the org name empty.
        if(rs.getMetaData().getColumnCount() == NUM_PROPERTIES)
        {
            m_orgName = rs.getString(PROP_ORG_NAME);
            // With a left join, a host whose OUI has no match yields SQL NULL here. It is turned
            // into "" so that callers see the same value as in the unjoined case.
            if(m_orgName == null)
            {
                m_orgName = "";
            }
        }
        else
        {
            m_orgName = "";
        }
    }

    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getNumColumns()
     */
    public int getNumColumns()
    {
        return NUM_COLUMNS;
    }

    /**
     * @see com.zenrivio.epo.core.db.base.DatabaseObject#getNumProperties()
     */
    public int getNumProperties()
    {
        return NUM_PROPERTIES;
    }

    /**
     * @see DatabaseObject#getPropertyName(int)
     */
    public String getPropertyName(int propNum)
    {
        // propNum must be between 0 and NUM_PROPERTIES. Index 0 is the empty placeholder.
        return PROPERTY_NAMES[propNum];
    }

    /**
     * Calculate all synthetic properties based on information
     * from the most recent network scanner poll.
     *
     * @param lastPollTime      - TICKS of the last poll that was done.
     * @param expireTimeInTicks - TICKS before hosts with a properties time
     *                            stamp older than this time are considered expired.
     *
     */
    public final void calculateProperties( long lastPollTime,
                                           long expireTimeInTicks )
    {


        // Status codes work as follows. 0 means an exception host. 2 means a rogue seen within the
        // window. 3 means a non-rogue seen within the window. 1 means never detected or detected
        // too long ago. Timestamp.getTime() is in milliseconds, so both arguments must be in
        // milliseconds too. For example, with a last detect of 1000, an expiry of 500 and a poll
        // at 1400, 1500 >= 1400 gives 2 or 3. A poll at 1600 gives 1.
        if( isException() )
        {
            m_status = 0;
        }
        else if( m_lastDetectTime != null &&
          (m_lastDetectTime.getTime() + expireTimeInTicks) >= lastPollTime )
        {
            // Exception hosts were already handled above, so at this point this reduces to a
            // non-zero rogue type.
            if( isRogue() )
                m_status = 2;

            else
                m_status = 3;
        }
        else
        {
            m_status = 1;
        }
    }

    /**
     * Indicates whether a host has a rogue type set and is not
     * an exception.
     *
     * @return True if the rogue type is non-zero and the host is not an
     *         exception; false otherwise.
     */
    public final boolean isRogue()
    {
        return (m_rogueType != 0
          && !isException());
    }

    /**
     * Indicates whether or not this host is excluded.
     * @return true if this host is excluded, false otherwise
     */
    public final boolean isException()
    {
        return m_exception;
    }

    /**
     * Indicates whether a host is in the rogue grace period.
     * @return True if host is in grace period; false otherwise.
     */
    public final boolean inRogueGracePeriod()
    {
        // Type 4 is also non-zero, so a host in the grace period still counts as rogue in isRogue.
        return
          ( m_rogueType == 4 );
    }

    /**
     * Checks to see if the MAC address of this host object is the default
     * MAC address.
     *
     * @return true if MAC address is the default MAC address.  False
     * otherwise.
     */
    public boolean isMacDefault()
    {
        return DEFAULT_MAC.equals(getMAC());
    }

    /**
     * Helper method for property sets that sets a dirty bit
     * for the property if it has changed. If a property is
     * not set as dirty, then it will not be updated if some
     * other data value on the same object changes.
     *
     * @param propNum The property number of the property being
     * checked.
     * @param oldVal The current value of the property.
     * @param newVal The new value of the property.
     * @return true of the property has been marked as dirty, false
     *         otherwise.
     */
    private boolean isDifferent(int propNum, Object oldVal, Object newVal)
    {
        boolean dirty = false;
        // The comparison is null-aware. Null to null is not a change, and null to a value and a
        // value to null both are. Timestamp equality includes nanoseconds.
        if ((newVal == null && oldVal != null)
             || (newVal != null && !newVal.equals(oldVal)) ) {
            dirty = true;
            setDirtyProperty(propNum);
        }
        return dirty;
    }

    /**
     * Helper method for property sets that sets a dirty bit
     * for the property if it has changed. If a property is
     * not set as dirty, then it will not be updated if some
     * other data value on the same object changes.
     *
     * @param propNum The property number of the property being
     * checked.
     * @param oldVal The current value of the property.
     * @param newVal The new value of the property.
     * @return true of the property has been marked as dirty, false
     *         otherwise.
     */
    private boolean isDifferent(int propNum, int oldVal, int newVal)
    {
        boolean dirty = false;
        if (newVal != oldVal) {
            dirty = true;
            setDirtyProperty(propNum);
        }
        return dirty;
    }

    /**
     * Helper method for property sets that sets a dirty bit
     * for the property if it has changed. If a property is
     * not set as dirty, then it will not be updated if some
     * other data value on the same object changes.
     *
     * @param propNum The property number of the property being
     * checked.
     * @param oldVal The current value of the property.
     * @param newVal The new value of the property.
     * @return true of the property has been marked as dirty, false
     *         otherwise.
     */
    private boolean isDifferent(int propNum, boolean oldVal, boolean newVal)
    {
        boolean dirty = false;
        if (newVal != oldVal) {
            dirty = true;
            setDirtyProperty(propNum);
        }
        return dirty;
    }

    public int getId()
    {
        return m_id;
    }

    /**
     * Assigning the id sets no dirty bit. The id only ever appears in the WHERE clause.
     */
    public void setId(int id)
    {
        m_id = id;
    }

    /**
     * This reads the same field as getId.
     */
    public int getHostId()
    {
        return m_id;
    }

    public void setHostId(int id) {
        m_id = id;
    }

    public String getMAC() {
        return m_MAC;
    }

    /**
     * Sets MAC for this host and stores the OUI for this host, as specified
     * by the OUI field of the passed-in mac parameter. Verifies that mac is
     * 12 characters in length and throws an IllegalArgumentException if it
     * is not.
     * @param mac The MAC address for the host
     */
    public void setMAC(String mac) {
        // The MAC is checked and stored only when it differs from the current value. Re-setting
        // the same MAC skips both the length check and the OUI update.
        if (isDifferent(COL_MAC, m_MAC, mac)) {
            //Verify OK MAC length before storing
            if (mac.length() != MAX_LEN_MAC)
            {
                throw new IllegalArgumentException(
                      Resource.formatString("host_template_wrong_mac_length", mac));
            }
            m_MAC = mac;
            setDirtyProperty(COL_FRIENDLY_NAME);

            // The OUI is the first six characters of the MAC. For example, "A1B2C3D4E5F6" gives
            // "A1B2C3". The length check just above guarantees that the substring fits.
            String oui = m_MAC.substring(0, 6);

            // The OUI bit is set only when the prefix actually changes, so a new MAC with the same
            // vendor prefix leaves OUI clean.
            if (isDifferent(COL_OUI, m_OUI, oui)) {
                m_OUI = oui;
            }
        }
    }

    public String getOUI() {
        return m_OUI;
    }

    public String getNetworkAddress() {
        return m_networkAddr;
    }

    public void setNetworkAddress(String networkAddress) {
        if (isDifferent(COL_NET_ADDR, m_networkAddr, networkAddress)) {
            m_networkAddr = networkAddress;
            // setIpAddressNum writes the field without marking it. The IpAddressNum bit is
            // therefore set explicitly on every address change, even when the numeric value comes
            // out the same.
            setIpAddressNum(networkAddress);
            setDirtyProperty(COL_IP_ADDRESS_NUM);
            setDirtyProperty(COL_FRIENDLY_NAME);
        }
    }

    /**
     * @return  The IP address of this host object. This is an alias for
     *          getNetworkAddress()
     */
    public String getIpAddress()
    {
        return getNetworkAddress();
    }

    /**
     * Sets the IP Address value for this host. This is an alias for
     * setNetworkAddress().
     *
     * @param ipAddress The value to set the host's IP address to.
     */
    public void setIpAddress(String ipAddress)
    {
        setNetworkAddress(ipAddress);
    }

    //Alias for getProtocolID()
    public int getNetworkProtocolID() {
        return getProtocolID();
    }

    public int getProtocolID() {
        return m_protocolID;
    }

    public void setProtocolID(int protocolID) {
        if (isDifferent(COL_NET_PROTO, m_protocolID, protocolID)) {
            m_protocolID = protocolID;
        }
    }

    public String getNetbiosName() {
        return m_netbiosName;
    }

    public void setNetbiosName(String netbiosName) {
        if (isDifferent(COL_NB_NAME, m_netbiosName, netbiosName)) {
            m_netbiosName = netbiosName;
            setDirtyProperty(COL_FRIENDLY_NAME);
        }
    }

    public String getDnsName() {
        return m_dnsName;
    }

    public void setDnsName(String dnsName) {
        if (isDifferent(COL_DNS_NAME, m_dnsName, dnsName)) {
            m_dnsName = dnsName;
            setDirtyProperty(COL_FRIENDLY_NAME);
        }
    }

    public Timestamp getLastDetectTime() {
        return m_lastDetectTime;
    }

    public void setLastDetectTime(Timestamp lastDetectTime) {
        if (isDifferent(COL_LAST_DETECT, m_lastDetectTime, lastDetectTime)) {
            m_lastDetectTime = lastDetectTime;
        }

        //
        // Only if we do not have a previous detect time will we change the
        // first detect time.
        //
        if ( m_firstDetectTime == null )
        {
            // Passing null here when the first detect time is already null marks nothing.
            setFirstDetectTime(lastDetectTime);
        }
    }

    public Integer getNetworkID() {
        return m_networkID;
    }

    public void setNetworkID(Integer networkID) {
        if (isDifferent(COL_NETWORK_ID, m_networkID, networkID)) {
            m_networkID = networkID;
        }
    }

    public boolean getException() {
        return m_exception;
    }

    public void setException(boolean exception) {
        if (isDifferent(COL_EXCEPTION, m_exception, exception)) {
            m_exception = exception;
        }
    }

    public Integer getEpoIndex() {
        return m_epoIndex;
    }

    public void setEpoIndex(Integer epoIndex) {
        if (isDifferent(COL_EPO_ID, m_epoIndex, epoIndex)) {
            m_epoIndex = epoIndex;
        }
    }

    public String getComments() {
        return m_comments;
    }

    public void setComments(String comments) {
        if (isDifferent(COL_COMMENTS, m_comments, comments)) {
            m_comments = comments;
        }
    }

    public String getOrgName() {
        return m_orgName;
    }

    public void setOrgName(String orgName) {
        // Not a Host property in database.  Do not need to set dirty bits.
        m_orgName = orgName;
    }

    /**
     * Retrieves the value for the OSPlatform field of this host.
     *
     * @return The value of the OSPlatform field for this host
     */
    public String getOSPlatform()
    {
        return m_OSPlatform;
    }

    /**
     * Set the value for the OSPlatform field of this host.
     *
     * @param OSPlatform The value to set the OSPlatform field of this host
     *                   to.
     */
    public void setOSPlatform(String OSPlatform)
    {
        if (isDifferent(COL_OS_PLATFORM, m_OSPlatform, OSPlatform))
        {
            m_OSPlatform = OSPlatform;
        }
    }

    /**
     * Retrieves the value for the OSFamily field of this host.
     *
     * @return The value of the OSFamily field for this host.
     */
    public String getOSFamily()
    {
        return m_OSFamily;
    }

    /**
     * Set the value for the OSFamily field of this host.
     *
     * @param OSFamily The value to set the OSFamily field of this host to.
     */
    public void setOSFamily(String OSFamily)
    {
        if (isDifferent(COL_OS_FAMILY, m_OSFamily, OSFamily))
        {
            m_OSFamily = OSFamily;
        }
    }

    /**
     * Retrieves the value for the OSVersion field of this host.
     *
     * @return The value for the OSVersion field of this host.
     */
    public String getOSVersion()
    {
        return m_OSVersion;
    }

    /**
     * Set the value for the OSVersion field of this host.
     *
     * @param OSVersion The value to set the OSVersion field of this host to.
     */
    public void setOSVersion(String OSVersion)
    {
        if (isDifferent(COL_OS_VERSION, m_OSVersion, OSVersion))
        {
            m_OSVersion = OSVersion;
        }
    }

    public String getNetbiosComment() {
        return m_netbiosComment;
    }

    public void setNetbiosComment(String netbiosComment) {
        if (isDifferent(COL_NB_COMMENTS, m_netbiosComment, netbiosComment)) {
            m_netbiosComment = netbiosComment;
        }
    }

    public boolean getDeleted() {
        return m_deleted;
    }

    public boolean isDeleted() {
        return m_deleted;
    }

    public void setDeleted(boolean deleted) {
        if (isDifferent(COL_DELETED, m_deleted, deleted)) {
            m_deleted = deleted;
        }
    }

    public Timestamp getFirstDetectTime() {
        return m_firstDetectTime;
    }

    public void setFirstDetectTime(Timestamp firstDetectTime) {
        if (isDifferent(COL_FIRST_DETECT, m_firstDetectTime, firstDetectTime)) {
            m_firstDetectTime = firstDetectTime;
        }
    }

    public String getUsers() {
        return m_users;
    }

    public void setUsers(String users) {
        if (isDifferent(COL_USERS, m_users, users)) {
            m_users = users;
        }
    }

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(String domain) {
        if (isDifferent(COL_DOMAIN, m_domain, domain)) {
            m_domain = domain;
        }
    }


    /**
     * Get the SID (Security ID) of this host object.
     * @return The SID (Security ID)
     */
    public String getSid()
    {
        return m_sid;
    }


    /**
     * Set the SID (Security ID) of this host object.
     *
     * @param sid The SID (Security ID) of this host object.
     */
    public void setSid(String sid)
    {
        if (isDifferent(COL_SID, m_sid, sid))
        {
            m_sid = sid;
        }
    }


    /**
     * Gets the first rogue time stamp of this host object.
     * @return The first rogue time stamp, or null if none has been set.
     */
    public Timestamp getFirstRogueTime()
    {
        return m_firstRogueTime;
    }


    /**
     * Set the first rogue time stamp for this host object.
     *
     * @param firstRogueTime The first rogue time stamp of this host object.
     */
    public void setFirstRogueTime(Timestamp firstRogueTime)
    {
        if (isDifferent(COL_FIRST_ROGUE, m_firstRogueTime, firstRogueTime))
        {
            m_firstRogueTime = firstRogueTime;
        }
    }


    /**
     * Gets the type of the rogue that this host is.
     * @return The type of the rogue that this host is. 0 means not a rogue
     *         and 4 means the host is in the grace period.
     */
    public int getRogueType()
    {
        return m_rogueType;
    }


    /**
     * Sets the type of the rogue that this host is.
     *
     * @param type The type of the rogue that this host is.
     */
    public void setRogueType(int type)
    {
        if (isDifferent(COL_ROGUE_TYPE, m_rogueType, type))
        {
            m_rogueType = type;
        }
    }

    public String getFriendlyName() {
        // The fallback order is NetBIOS name, then DNS name, then network address, then formatted
        // MAC. Empty strings are skipped. For example, with no NetBIOS name and DNS
        // "host.example", the result is "host.example".
        if(m_netbiosName.length() > 0)
        {
            return m_netbiosName;
        }
        else if(m_dnsName.length() > 0)
        {
            return m_dnsName;
        }
        else if(m_networkAddr.length() > 0)
        {
            return m_networkAddr;
        }
        else
        {
            return StringUtil.formatMAC(m_MAC);
        }
    }

    /**
     * @return ipAddress as an integer
     */
    public int getIpAddressNum()
    {
        return m_ipAddressNum;
    }


    /**
     * Stores the given IP address as an integer, or 0 if it cannot be
     * converted.
     *
     * @param ipAddr
     */
    private void setIpAddressNum(String ipAddr)
    {
        try
        {
            // An address that IPUtil cannot convert is stored as 0 rather than raising an error.
            m_ipAddressNum = IPUtil.convert(ipAddr);
        }
        catch (IPFormatException ipfe)
        {
            m_ipAddressNum = 0;
        }
    }


    /**
     * Given a user account name, this method will add the name the the
     * list of known user names for this host.
     *
     * @param username
     */
    public void addUser(String username) {
        // The field is written directly, so the Users column is not marked dirty. A caller that
        // needs the change saved must also call setDirtyProperty(COL_USERS). For example, "" plus
        // "user1" gives "user1", and adding "user2" then gives "user1, user2".
        if (m_users.length() == 0) {
            m_users = username;
        } else {
            m_users = m_users + ", " + username;
        }
    }

    /**
     * Set the Operating System Information for this host.
     * @param platform The OS platform for this host.
     * @param family The OS family for this host.
     * @param version The OS version for this host.
     */
    public void setOSInfo( String platform, String family, String version )
    {
        setOSPlatform(platform);
        setOSFamily(family);
        setOSVersion(version);
    }

    /**
     * This method sets the MAC field without performing error checking
     * and resets the OUI to the default. It does not set any dirty bits.
     *
     * WARNING: Do not call this function unless you absolutley need to!
     *
     *
     * @param mac
     */
    public void setMacNoErrorChecking(String mac) {
        // Nothing is marked dirty here. The OUI is reset to DEFAULT_OUI rather than derived from
        // the new MAC.
        m_MAC = mac;
        m_OUI = DEFAULT_OUI;
    }

    /**
     * Returns a formatted string representation of the host
     * to be used in logging.
     *
     * @return A formatted string containing the host MAC address,
     *      IP address, DNS name and NetBIOS name.
     */
    public String toString()
    {
        return toString(null);
    }

    /**
     * Returns a formatted string representation of the host
     * to be used in logging.
     *
     * @param locale The locale to use for the name of MAC, IP, DNS and NetBIOS
     *   field names
     * @return A formatted string containing the host MAC address,
     *      IP address, DNS name and NetBIOS name.
     */
    public String toString(String locale)
    {
        StringBuffer data = new StringBuffer();

        // The platform line separator is used, so the output differs between operating systems.
        String newline = System.getProperty( "line.separator" );

        data.append( Resource.getString("host_mac", locale) ).append( m_MAC ).append(newline);
        data.append( Resource.getString("host_ip", locale) ).append(  m_networkAddr ).append(newline);
        data.append( Resource.getString("host_dns", locale) ).append(  m_dnsName ).append(newline);
        data.append( Resource.getString("host_nbname", locale) ).append(  m_netbiosName ).append(newline);

        return data.toString();
    }

    /**
     * Creates the clone copy of this Host object
     *
     * @returns cloned copy of this object.
     */
    public Object clone() throws java.lang.CloneNotSupportedException
    {
        // The clone comes from the copy constructor. It therefore starts with no dirty bits and a
        // status of -1.
        return new Host(this);
    }

     /**
     * Returns the time that the agent last talked to this host.
     * This will be null if the agent has never talked to this host.
     * @return Time that the agent last talked to this host.
     */
    public Timestamp getLastAgentCom()
    {
        return m_lastAgentCom;
    }


    /**
     * Sets the time that the agent last talked to this host.
     * @param lastAgentCom time of latest communication from the agent.
     */
    public void setLastAgentCom(Timestamp lastAgentCom)
    {
        if (isDifferent(COL_LAST_AGENT_COM, m_lastAgentCom, lastAgentCom))
        {
            m_lastAgentCom = lastAgentCom;
        }
    }

    /**
     * Returns the status value for this host. This method
     * uses the member variable instead of the calculated
     * status, so it should not be used to calculate a status.
     * Rather, it should be used to retrieve the old status
     * value prior to calculating the status.
     *
     * @return The value of the status for this host
     */
    public int getStatus()
    {
        return m_status;
    }


    /**
     * Sets the status value for this host.
     *
     * @param status The value of the status to set for this host.
     */
    public void setStatus(int status)
    {
        // Status is not a table column, so no dirty bit is set.
        m_status = status;
    }


    /**
     * Accessor for the HostStatus property. Returns the same value as
     * getStatus().
     *
     * @return int representing the host status.
     */
    public int getHostStatus()
{
        return m_status;
}

    /**
     * Sets the status property representing the state the this host is
     * currently in (refer to Host.calculateProperties method for more
     * details). Does not set the dirty bit.
     *
     * @param status The status to set to this host.
     */
    public void setHostStatus(int status)
{
        // This is the same field that setStatus writes.
        m_status = status;
}

    /**
     * Gets the value of the markedForAction field of this host.
     *
     * @return The markedForAction field. General values are 0 (not marked) and 1 (marked).
     */
    public int getMarkedForAction()
    {
        return m_markedForAction;
    }

    /**
     * Determines whether the marked for action status of this host is set.
     *
     * @return True if the marked for action status of this host is set;
     *         false if the marked for action status of this host is not set.
     */
    public boolean isMarkedForAction()
    {
        // Only exactly 1 counts as marked. Any other non-zero value returns false.
        return m_markedForAction == 1;
    }


    /**
     * Sets the value of the markedForAction field for this host.
     *
     * @param status The value to set the marked for action status field of this
     *               host to.
     */
    public void setMarkedForAction(int status)
    {
        if (isDifferent(COL_MARK_FOR_ACTION, m_markedForAction, status))
        {
            m_markedForAction = status;
        }
    }


    /**
     * Sets the specified columnNum to be "dirty", meaning it will be updated on
     * the next call to update(). Normally, the setXXX() methods do a good job
     * of doing this work for you. However, there may be cases where you have to
     * update a value that is not actually on the object and therefore is not
     * picked up by one of the setXXX() methods.
     *
     * @param columnNum
     */
    public void setDirtyProperty(int columnNum)
    {
        // Dirty bits are zero-based, so column N is bit N-1. For example, COL_MAC (2) sets bit 1,
        // and getUpdateSql turns bit 1 back into PROPERTY_NAMES[2], "MAC". Callers pass column
        // numbers, never bit indexes.
        m_dirtyBits.set(columnNum - 1);
    }

}
