package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Vector;

/**
 * Row of the EventLog table: one event (a new rogue machine, a user request, an uncovered
 * subnet...) and the machine, subnet and sensor it came from. IDs 1 to 8 are table columns, 9 to
 * 12 come from the Hosts, Networks and Sensors rows the event refers to (joined by the event list
 * query, or looked up by calculateProperties), and 13 to 15 are computed; each ID is also its
 * index in PROPERTY_NAMES. Rows are filled by column name.
 */
public class EventLog extends DatabaseObject
{
    // column IDs
    public static final int COL_ID                  = 1;
    public static final int COL_CREATE_TIME         = 2;
    public static final int COL_EVENT_TYPE          = 3;
    public static final int COL_HOST_ID             = 4;
    public static final int COL_NETWORK_ID          = 5;
    public static final int COL_SENSOR_ID           = 6;
    public static final int COL_ARCHIVE             = 7;
    public static final int COL_ACTION_COUNT        = 8;
    public static final int NUM_COLUMNS             = COL_ACTION_COUNT;

    public static final int COL_H_FRIENDLY_NAME     = 9;
    public static final int COL_N_NETWORK_ADDRESS   = 10;
    public static final int COL_N_SUBNET_MASK       = 11;
    public static final int COL_S_SENSOR_NAME       = 12;

    public static final int PROP_CREATE_TIME_FORMATTED = 13;
    public static final int PROP_EVENT_TYPE_STRING  = 14;
    public static final int PROP_NETWORK_NAME       = 15;
    public static final int NUM_PROPERTIES          = PROP_NETWORK_NAME;

    /**
     * Indexed by the IDs above; slot 0 is empty because IDs start at 1.
     */
    public static final String [] PROPERTY_NAMES = {
        "", "EventLogId", "CreateTime", "EventType", "SourceHostId", "SourceNetworkId",
        "SourceSensorId", "Archive", "ActionCount", "SourceHostName", "SourceSubnetAddress",
        "SourceSubnetMask", "SensorName", "FormattedCreateTime", "EventTypeString",
        "SourceNetworkName"
        };

    private static final String SQL_INSERT =
        "insert into EventLog (CreateTime, EventType, SourceHostId, SourceNetworkId, "
        + "SourceSensorId, Archive, ActionCount) values (?,?,?,?,?,?,?)";
    private static final String SQL_UPDATE =
        "update EventLog set CreateTime=?, EventType=?, SourceHostId=?, SourceNetworkId=?, "
        + "SourceSensorId=?, Archive=?, ActionCount=? where EventLogId=?";

    private int m_id                    = INVALID_ID;
    private Timestamp m_createTime      = null;
    private int m_eventType             = 0;
    private Integer m_hostId            = null;
    private Integer m_networkId         = null;
    private Integer m_sensorId          = null;
    private boolean m_archive           = false;
    private int m_actionCount           = 0;

    private String m_hostName           = null;
    private String m_networkAddress     = null;
    private String m_subnetMask         = null;
    private String m_sensorName         = null;

    /**
     * Constructor method
     */
    public EventLog()
    {
    }

    /**
     * Creates an event of the given type, stamped with the current time. An id of -1 means the
     * event has no such source.
     *
     * @param eventType     one of the EventTypes values
     * @param hostId        the machine the event is about
     * @param sensorId      the sensor that reported it
     * @param networkId     the subnet it happened on
     */
    public EventLog(int eventType, int hostId, int sensorId, int networkId)
    {
        m_eventType = eventType;
        m_hostId    = toId(hostId);
        m_sensorId  = toId(sensorId);
        m_networkId = toId(networkId);
        m_createTime = new Timestamp(System.currentTimeMillis());
    }

    private static Integer toId(int id)
    {
        return (id == INVALID_ID) ? null : new Integer(id);
    }

    /**
     * Marks the event as dismissed. The row stays in the table with Archive set to 1 until the
     * dismissed events are purged.
     *
     * @param conn
     * @param eventLogId
     * @throws SQLException
     */
    public static final void deleteByID(Connection conn, String eventLogId) throws SQLException
    {
        deleteByID(conn, Integer.parseInt(eventLogId));
    }

    /**
     * @see #deleteByID(Connection, String)
     */
    public static final void deleteByID(Connection conn, int eventLogId) throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement("update EventLog set Archive=1 where EventLogId=?");
            stmt.setInt(1, eventLogId);
            stmt.executeUpdate();
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * @param conn
     * @param eventLogId
     * @return the event with the given id, its properties calculated, or null if there is none
     * @throws SQLException
     */
    public static final EventLog getById(Connection conn, Integer eventLogId) throws SQLException
    {
        EventLog[] events = getByQuery(conn,
            "select * from EventLog where EventLogId=" + eventLogId.intValue(), 1, ALL_ROWS);
        if (events.length == 0)
        {
            return null;
        }
        return events[0];
    }

    /**
     * Runs a query on EventLog (possibly joined with the rows it refers to) and calculates the
     * properties of each event returned.
     *
     * @param conn
     * @param query         the entire query
     * @param start         first row to return, 1-based
     * @param count         number of rows to return, or ALL_ROWS
     * @return the events, or a zero-length array
     * @throws SQLException
     */
    public static final EventLog[] getByQuery(Connection conn, String query, int start, int count)
        throws SQLException
    {
        Vector rows = DatabaseObject.getByQuery(conn, query, EventLog.class, start, count);
        EventLog[] events = (EventLog[])rows.toArray(new EventLog[0]);
        for (int i = 0; i < events.length; i++)
        {
            events[i].calculateProperties(conn);
        }
        return events;
    }

    /**
     * Formats an event time the way the lists show it, in the server's default language.
     *
     * @param time the time; null gives ""
     */
    public static final String formatTimestamp(Timestamp time)
    {
        return StringUtil.formatDateTime(time, DateFormat.MEDIUM, DateFormat.LONG,
            Server.getDefaultLocale());
    }

    /**
     * Counts the event's actions that are not dismissed and looks up the names of the machine,
     * subnet and sensor the event refers to.
     *
     * @param conn
     * @throws SQLException
     */
    public void calculateProperties(Connection conn) throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(
                "select count(*) from ActionStatus where EventLogId=? and Archive=0");
            stmt.setInt(1, m_id);
            ResultSet rs = stmt.executeQuery();
            m_actionCount = rs.next() ? rs.getInt(1) : 0;
            stmt.close();
            stmt = null;

            m_hostName = null;
            if (m_hostId != null)
            {
                stmt = conn.prepareStatement("select FriendlyName from Hosts where HostID=?");
                stmt.setInt(1, m_hostId.intValue());
                rs = stmt.executeQuery();
                if (rs.next())
                {
                    m_hostName = rs.getString(1);
                }
                stmt.close();
                stmt = null;
            }

            m_networkAddress = null;
            m_subnetMask = null;
            if (m_networkId != null)
            {
                stmt = conn.prepareStatement(
                    "select NetworkAddress, SubnetMask from Networks where NetworkID=?");
                stmt.setInt(1, m_networkId.intValue());
                rs = stmt.executeQuery();
                if (rs.next())
                {
                    m_networkAddress = rs.getString(1);
                    m_subnetMask = rs.getString(2);
                }
                stmt.close();
                stmt = null;
            }

            m_sensorName = null;
            if (m_sensorId != null)
            {
                stmt = conn.prepareStatement("select SensorName from Sensors where SensorID=?");
                stmt.setInt(1, m_sensorId.intValue());
                rs = stmt.executeQuery();
                if (rs.next())
                {
                    m_sensorName = rs.getString(1);
                }
            }
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
    }

    public String getInsertSql()
    {
        return SQL_INSERT;
    }

    public String getUpdateSql()
    {
        return SQL_UPDATE;
    }

    /**
     * Parameter order matches both SQL_INSERT and the SET list of SQL_UPDATE.
     */
    public void prepareInsert(PreparedStatement stmt) throws SQLException
    {
        setParam(stmt, 1, m_createTime);
        setParam(stmt, 2, m_eventType);
        setParam(stmt, 3, m_hostId);
        setParam(stmt, 4, m_networkId);
        setParam(stmt, 5, m_sensorId);
        setParam(stmt, 6, m_archive);
        setParam(stmt, 7, m_actionCount);
    }

    public void prepareUpdate(PreparedStatement stmt) throws SQLException
    {
        prepareInsert(stmt);
        setParam(stmt, 8, m_id);
    }

    public void setUniqueID(int uniqueId) throws SQLException
    {
        setId(uniqueId);
    }

    public int getNumColumns()
    {
        return NUM_COLUMNS;
    }

    public int getNumProperties()
    {
        return NUM_PROPERTIES;
    }

    public String getPropertyName(int propertyID)
    {
        return PROPERTY_NAMES[propertyID];
    }

    // setters/getters
    public int getId() { return m_id; }
    public void setId(int id) { m_id = id; }
    public int getEventLogId() { return m_id; }
    public void setEventLogId(int id) { m_id = id; }

    public Timestamp getCreateTime() { return m_createTime; }
    public void setCreateTime(Timestamp createTime) { m_createTime = createTime; }
    public String getFormattedCreateTime() { return formatTimestamp(m_createTime); }

    /**
     * @return one of the EventTypes values
     */
    public int getEventType() { return m_eventType; }
    public void setEventType(int eventType) { m_eventType = eventType; }
    public String getEventTypeString() { return EventTypes.asString(m_eventType, null); }

    /**
     * @return the id of the machine the event is about, or null
     */
    public Integer getHostId() { return m_hostId; }
    public Integer getSourceHostId() { return m_hostId; }
    public void setSourceHostId(Integer hostId) { m_hostId = hostId; }

    /**
     * @return the id of the subnet the event happened on, or null
     */
    public Integer getNetworkId() { return m_networkId; }
    public Integer getSourceNetworkId() { return m_networkId; }
    public void setSourceNetworkId(Integer networkId) { m_networkId = networkId; }

    /**
     * @return the id of the sensor that reported the event, or null
     */
    public Integer getSensorId() { return m_sensorId; }
    public Integer getSourceSensorId() { return m_sensorId; }
    public void setSourceSensorId(Integer sensorId) { m_sensorId = sensorId; }

    /**
     * @return true when the event has been dismissed
     */
    public boolean getArchive() { return m_archive; }
    public void setArchive(boolean archive) { m_archive = archive; }

    /**
     * @return the number of actions of this event that are not dismissed
     */
    public int getActionCount() { return m_actionCount; }
    public void setActionCount(int actionCount) { m_actionCount = actionCount; }

    public String getSourceHostName() { return m_hostName; }
    public void setSourceHostName(String name) { m_hostName = name; }
    public String getSourceSubnetAddress() { return m_networkAddress; }
    public void setSourceSubnetAddress(String address) { m_networkAddress = address; }
    public String getSourceSubnetMask() { return m_subnetMask; }
    public void setSourceSubnetMask(String mask) { m_subnetMask = mask; }
    public String getSensorName() { return m_sensorName; }
    public void setSensorName(String name) { m_sensorName = name; }

    /**
     * @return the subnet address followed by the short form of its mask, or null unless both
     *         are known
     */
    public String getSourceNetworkName()
    {
        if ((null != m_networkAddress) && (null != m_subnetMask))
        {
            return m_networkAddress + StringUtil.getShortNetmask(m_subnetMask);
        }
        return null;
    }
}
