package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A rogue system sensor, stored as a row of the Sensors table. A sensor listens on one subnet
 * (NetworkID) and is known by the MAC address of the network card it listens on. The COL_
 * constants give the column numbers of a "select * from Sensors" and PROPERTY_NAMES the matching
 * property names.
 */
public class Sensor extends DatabaseObject
{
    //Column Name               Column Number
    //------------------------- -------------
    public static final int COL_ID                =  1;
    public static final int COL_NETWORK_ID        =  2;
    public static final int COL_NAME              =  3;
    public static final int COL_LAST_COMM         =  4;
    public static final int COL_MAC               =  5;
    public static final int COL_IP_ADDRESS        =  6;
    public static final int COL_OS_PLATFORM       =  7;
    public static final int COL_OS_FAMILY         =  8;
    public static final int COL_OS_VERSION        =  9;
    public static final int COL_DOMAIN            = 10;
    public static final int COL_SID               = 11;
    public static final int COL_GUID              = 12;
    //Total number of columns in the database
    public static final int NUM_COLUMNS           = 12;

    /**
     * Indexed by the COL_ constants; slot 0 is a filler.
     */
    public static final String PROPERTY_NAMES[] = {
        ""                      ,
        "SensorId"              ,
        "NetworkID"             ,
        "SensorName"            ,
        "LastCommunicationTime" ,
        "MAC"                   ,
        "IpAddress"             ,
        "OSPlatform"            ,
        "OSFamily"              ,
        "OSVersion"             ,
        "Domain"                ,
        "Sid"                   ,
        "GUID"                  ,
    };

    //Lengths of variable length columns
    public static final int MAX_LEN_NAME          = 255;
    public static final int MAX_LEN_MAC           = 12;
    public static final int MAX_LEN_IP_ADDRESS    = 50;
    public static final int MAX_LEN_OS_PLATFORM   = 25;
    public static final int MAX_LEN_OS_FAMILY     = 128;
    public static final int MAX_LEN_OS_VERSION    = 128;
    public static final int MAX_LEN_DOMAIN        = 16;
    public static final int MAX_LEN_SID           = 48;
    public static final int MAX_LEN_GUID          = 40;

    public static final int INVALID_ID            = -1;

    private int       m_id                 = INVALID_ID;
    private int       m_networkID          = INVALID_ID;
    private String    m_sensorName         = "";
    private Timestamp m_lastCommTime       = null;
    private String    m_MAC                = "";
    private String    m_ipAddress          = "";
    private String    m_OSPlatform         = "";
    private String    m_OSFamily           = "";
    private String    m_OSVersion          = "";
    private String    m_domain             = "";
    private String    m_sid                = "";
    private String    m_GUID               = "";

    /**
     * Constructor method
     */
    public Sensor()
    {
    }

    /**
     * Constructor method
     * @param networkId     the id of the Networks row the sensor listens on
     * @param mac           MAC address of the sensor's network card, 12 hex digits
     * @param name          the sensor's machine name
     * @param ip            the sensor's IP address
     * @param osPlatform    operating system platform of the sensor's machine
     * @param osFamily      operating system family
     * @param osVersion     operating system version
     * @param lastComm      the time of the sensor's latest message
     * @param domain        the domain of the sensor's machine
     * @param sid           the security id of the sensor's machine
     * @param guid          the ePO agent GUID of the sensor's machine
     */
    public Sensor( int networkId, String mac, String name, String ip,
                   String osPlatform, String osFamily, String osVersion,
                   Timestamp lastComm, String domain, String sid, String guid )
    {
        m_networkID     = networkId;
        m_MAC           = mac;
        m_sensorName    = name;
        m_ipAddress     = ip;
        m_OSPlatform    = osPlatform;
        m_OSFamily      = osFamily;
        m_OSVersion     = osVersion;
        m_lastCommTime  = lastComm;
        m_domain        = domain;
        m_sid           = sid;
        m_GUID          = guid;
    }

    /**
     * Returns the sensor with the given id, or null if there is none.
     *
     * @param conn          a database connection to use for the operation.
     * @param id            the database id of the sensor
     * @throws SQLException
     */
    public final static Sensor getByID( Connection conn, Integer id )
        throws SQLException
    {
        Sensor[] sensors = getByQuery( conn,
            "select * from Sensors where SensorID = " + id.intValue() );

        if (sensors.length == 0)
        {
            return null;
        }
        return sensors[0];
    }

    /**
     * Returns the sensors that listen on the given network.
     *
     * @param conn          a database connection to use for the operation.
     * @param networkId     the database id of the network
     * @return              the sensors, or a zero-length array
     * @throws SQLException
     */
    public final static Sensor[] getByNetworkID( Connection conn, int networkId )
        throws SQLException
    {
        return getByQuery( conn,
            "select * from Sensors where NetworkID = " + networkId + " order by SensorName" );
    }

    /**
     * Returns the sensors that a "select * from Sensors ..." query yields.
     *
     * @param conn          a database connection to use for the operation.
     * @param sql           the entire query
     * @throws SQLException
     */
    public final static Sensor[] getByQuery( Connection conn, String sql )
        throws SQLException
    {
        return (Sensor[])DatabaseObject.getByQuery( conn, sql, Sensor.class )
            .toArray( new Sensor[0] );
    }

    /**
     * @see DatabaseObject#getInsertSql()
     */
    public String getInsertSql()
    {
        // SensorID gets no placeholder; the 11 values follow the columns after it.
        return "insert into Sensors values (?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * @see DatabaseObject#prepareInsert(java.sql.PreparedStatement)
     */
    public void prepareInsert( PreparedStatement ps )
        throws SQLException
    {
        setParam(ps, 1, m_networkID);
        setParam(ps, 2, m_sensorName, MAX_LEN_NAME);
        setParam(ps, 3, m_lastCommTime);
        setParam(ps, 4, m_MAC, MAX_LEN_MAC);
        setParam(ps, 5, m_ipAddress, MAX_LEN_IP_ADDRESS);
        setParam(ps, 6, m_OSPlatform, MAX_LEN_OS_PLATFORM);
        setParam(ps, 7, m_OSFamily, MAX_LEN_OS_FAMILY);
        setParam(ps, 8, m_OSVersion, MAX_LEN_OS_VERSION);
        setParam(ps, 9, m_domain, MAX_LEN_DOMAIN);
        setParam(ps, 10, m_sid, MAX_LEN_SID);
        setParam(ps, 11, m_GUID, MAX_LEN_GUID);
    }

    /**
     * @see DatabaseObject#getUpdateSql()
     */
    public String getUpdateSql()
    {
        return "update Sensors set NetworkID=?, SensorName=?, LastCommunicationTime=?, MAC=?, "
            + "IPAddress=?, OSPlatform=?, OSFamily=?, OSVersion=?, Domain=?, Sid=?, GUID=? "
            + "where SensorID=?";
    }

    /**
     * @see DatabaseObject#prepareUpdate(java.sql.PreparedStatement)
     */
    public void prepareUpdate( PreparedStatement ps )
        throws SQLException
    {
        prepareInsert(ps);
        setParam(ps, 12, m_id);
    }

    /**
     * @see DatabaseObject#getUniqueQuerySql()
     */
    public String getUniqueQuerySql()
    {
        // A sensor is known by the MAC address it listens on.
        return "select * from Sensors where MAC = ?";
    }

    /**
     * @see DatabaseObject#getUniqueIdSql()
     */
    public String getUniqueIdSql()
    {
        return "select SensorID from Sensors where MAC = ?";
    }

    /**
     * @see DatabaseObject#prepareUniqueQuery(PreparedStatement)
     */
    public void prepareUniqueQuery( PreparedStatement ps )
        throws SQLException
    {
        ps.setString(1, m_MAC);
    }

    /**
     * @see DatabaseObject#setUniqueID(int)
     */
    public void setUniqueID( int uniqueID ) throws SQLException
    {
        setId(uniqueID);
    }

    /**
     * @see DatabaseObject#setValues(java.sql.ResultSet)
     */
    public void setValues( ResultSet rs ) throws SQLException
    {
        m_id            = rs.getInt(COL_ID);
        m_networkID     = rs.getInt(COL_NETWORK_ID);
        m_sensorName    = rs.getString(COL_NAME);
        m_lastCommTime  = rs.getTimestamp(COL_LAST_COMM);
        m_MAC           = rs.getString(COL_MAC);
        m_ipAddress     = rs.getString(COL_IP_ADDRESS);
        m_OSPlatform    = rs.getString(COL_OS_PLATFORM);
        m_OSFamily      = rs.getString(COL_OS_FAMILY);
        m_OSVersion     = rs.getString(COL_OS_VERSION);
        m_domain        = rs.getString(COL_DOMAIN);
        m_sid           = rs.getString(COL_SID);
        m_GUID          = rs.getString(COL_GUID);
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
        return NUM_COLUMNS;
    }

    /**
     * @see DatabaseObject#getPropertyName(int)
     */
    public String getPropertyName( int propNum )
    {
        return PROPERTY_NAMES[propNum];
    }

    /**
     * Returns a formatted string representation of the sensor to be used in logging.
     */
    public String toString()
    {
        return "Sensor " + m_sensorName + " (MAC " + m_MAC + ", IP " + m_ipAddress
            + ", GUID " + m_GUID + ", network " + m_networkID + ")";
    }

    public int getId()
    {
        return m_id;
    }

    public void setId( int id )
    {
        m_id = id;
    }

    /**
     * This reads the same field as getId.
     */
    public int getSensorId()
    {
        return m_id;
    }

    public int getNetworkID()
    {
        return m_networkID;
    }

    public void setNetworkID( int networkID )
    {
        m_networkID = networkID;
    }

    public String getSensorName()
    {
        return m_sensorName;
    }

    public void setSensorName( String sensorName )
    {
        m_sensorName = sensorName;
    }

    /**
     * @return the time of the sensor's latest message
     */
    public Timestamp getLastCommunicationTime()
    {
        return m_lastCommTime;
    }

    public void setLastCommunicationTime( Timestamp lastCommTime )
    {
        m_lastCommTime = lastCommTime;
    }

    public String getMAC()
    {
        return m_MAC;
    }

    public void setMAC( String mac )
    {
        m_MAC = mac;
    }

    public String getIpAddress()
    {
        return m_ipAddress;
    }

    public void setIpAddress( String ipAddress )
    {
        m_ipAddress = ipAddress;
    }

    public String getOSPlatform()
    {
        return m_OSPlatform;
    }

    public void setOSPlatform( String OSPlatform )
    {
        m_OSPlatform = OSPlatform;
    }

    public String getOSFamily()
    {
        return m_OSFamily;
    }

    public void setOSFamily( String OSFamily )
    {
        m_OSFamily = OSFamily;
    }

    public String getOSVersion()
    {
        return m_OSVersion;
    }

    public void setOSVersion( String OSVersion )
    {
        m_OSVersion = OSVersion;
    }

    public String getDomain()
    {
        return m_domain;
    }

    public void setDomain( String domain )
    {
        m_domain = domain;
    }

    /**
     * @return the SID (Security ID) of the sensor's machine
     */
    public String getSid()
    {
        return m_sid;
    }

    public void setSid( String sid )
    {
        m_sid = sid;
    }

    /**
     * @return the ePO agent GUID of the sensor's machine
     */
    public String getGUID()
    {
        return m_GUID;
    }

    public void setGUID( String guid )
    {
        m_GUID = guid;
    }
}
