package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The server and user interface settings, kept as the single row of the Configuration table.
 * The row is created with the schema and is only ever read and updated, never inserted or
 * deleted. Columns are read by name, so their order in the table does not matter here.
 */
public class Configuration extends DatabaseObject
{
    /**
     * Reads the one row; the columns are picked up by name in setValues.
     */
    public static final String SQL_GET = "select * from Configuration";

    /**
     * Writes every setting back. SchemaVersion is left alone: it belongs to the schema, not to
     * the user. There is no where clause because the table holds one row.
     */
    public static final String SQL_UPDATE =
        "update Configuration set PageCount=?, SortColumn1=?, MachineWindow=?, SensorWindow=?, "
        + "MachineListCols=?, SubnetListCols=?, EventsListCols=?, ActionStatusListCols=?, "
        + "MLColsDefault=?, SLColsDefault=?, EmailServer=?, EmailAddress=?, EmailName=?, "
        + "EpoDbLookupMethod=?, DeadAgentPeriod=?, AutoRefreshActivated=?, AutoRefreshPeriod=?, "
        + "EpoImportPeriod=?, LimitSensorsEnabled=?, MaxActiveSensors=?, MaxActiveSensorTime=?, "
        + "GracePeriodEnabled=?, GracePeriod=?, AddnlAgentPorts=?, AllowSiteAdmins=?, "
        + "NumSensorsPerSubnet=?, SensorDeployAuto=?, SensorDeployPref=?, SensorDeployHostOp=?, "
        + "SensorDeployHostValue=?, SensorInstallDir=?, PerformWakeup=?, PushRandomization=?";

    //Lengths of the variable length columns
    public static final int MAX_LEN_LIST_COLS     = 255;
    public static final int MAX_LEN_EMAIL_SERVER  = 255;
    public static final int MAX_LEN_EMAIL_ADDRESS = 255;
    public static final int MAX_LEN_EMAIL_NAME    = 255;
    public static final int MAX_LEN_AGENT_PORTS   = 255;
    public static final int MAX_LEN_DEPLOY_AUTO   = 10;
    public static final int MAX_LEN_DEPLOY_PREF   = 50;
    public static final int MAX_LEN_DEPLOY_HOSTOP = 10;
    public static final int MAX_LEN_DEPLOY_HOSTVAL = 255;
    public static final int MAX_LEN_INSTALL_DIR   = 255;

    private int     m_schemaVersion         = 0;
    private int     m_pageCount             = 15;
    private int     m_sortColumn1           = 0;
    private long    m_machineWindow         = 0;
    private long    m_sensorWindow          = 0;
    private String  m_machineListCols       = "";
    private String  m_subnetListCols        = "";
    private String  m_eventsListCols        = "";
    private String  m_actionStatusListCols  = "";
    private String  m_mlColsDefault         = "";
    private String  m_slColsDefault         = "";
    private String  m_emailServer           = "";
    private String  m_emailAddress          = "";
    private String  m_emailName             = "";
    private int     m_epoDbLookupMethod     = 1;
    private long    m_deadAgentPeriod       = 0;
    private int     m_autoRefreshActivated  = 0;
    private long    m_autoRefreshPeriod     = 0;
    private long    m_epoImportPeriod       = 0;
    private boolean m_limitSensorsEnabled   = false;
    private int     m_maxActiveSensors      = 0;
    private long    m_maxActiveSensorTime   = 0;
    private boolean m_gracePeriodEnabled    = false;
    private long    m_gracePeriod           = 0;
    private String  m_addnlAgentPorts       = "";
    private boolean m_allowSiteAdmins       = false;
    private int     m_numSensorsPerSubnet   = 0;
    private String  m_sensorDeployAuto      = "";
    private String  m_sensorDeployPref      = "";
    private String  m_sensorDeployHostOp    = "";
    private String  m_sensorDeployHostValue = "";
    private String  m_sensorInstallDir      = "";
    private int     m_performWakeup         = 0;
    private int     m_pushRandomization     = 0;

    /**
     * Constructor method
     */
    public Configuration()
    {
    }

    /**
     * Reads the configuration row.
     *
     * @param conn          a database connection to use for the operation.
     * @return              the configuration held in the database
     * @throws SQLException if the row cannot be read or the table is empty
     */
    public static final Configuration get(Connection conn)
        throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(SQL_GET);
            if (!rs.next())
            {
                throw new SQLException("The Configuration table holds no row.");
            }
            Configuration config = new Configuration();
            config.setValues(rs);
            return config;
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * @see DatabaseObject#setValues(java.sql.ResultSet)
     */
    public void setValues(ResultSet rs) throws SQLException
    {
        m_schemaVersion         = rs.getInt("SchemaVersion");
        m_pageCount             = rs.getInt("PageCount");
        m_sortColumn1           = rs.getInt("SortColumn1");
        m_machineWindow         = rs.getLong("MachineWindow");
        m_sensorWindow          = rs.getLong("SensorWindow");
        m_machineListCols       = nonNull(rs.getString("MachineListCols"));
        m_subnetListCols        = nonNull(rs.getString("SubnetListCols"));
        m_eventsListCols        = nonNull(rs.getString("EventsListCols"));
        m_actionStatusListCols  = nonNull(rs.getString("ActionStatusListCols"));
        m_mlColsDefault         = nonNull(rs.getString("MLColsDefault"));
        m_slColsDefault         = nonNull(rs.getString("SLColsDefault"));
        m_emailServer           = nonNull(rs.getString("EmailServer"));
        m_emailAddress          = nonNull(rs.getString("EmailAddress"));
        m_emailName             = nonNull(rs.getString("EmailName"));
        m_epoDbLookupMethod     = rs.getInt("EpoDbLookupMethod");
        m_deadAgentPeriod       = rs.getLong("DeadAgentPeriod");
        m_autoRefreshActivated  = rs.getInt("AutoRefreshActivated");
        m_autoRefreshPeriod     = rs.getLong("AutoRefreshPeriod");
        m_epoImportPeriod       = rs.getLong("EpoImportPeriod");
        m_limitSensorsEnabled   = rs.getBoolean("LimitSensorsEnabled");
        m_maxActiveSensors      = rs.getInt("MaxActiveSensors");
        m_maxActiveSensorTime   = rs.getLong("MaxActiveSensorTime");
        m_gracePeriodEnabled    = rs.getBoolean("GracePeriodEnabled");
        m_gracePeriod           = rs.getLong("GracePeriod");
        m_addnlAgentPorts       = nonNull(rs.getString("AddnlAgentPorts"));
        m_allowSiteAdmins       = rs.getBoolean("AllowSiteAdmins");
        m_numSensorsPerSubnet   = rs.getInt("NumSensorsPerSubnet");
        m_sensorDeployAuto      = nonNull(rs.getString("SensorDeployAuto"));
        m_sensorDeployPref      = nonNull(rs.getString("SensorDeployPref"));
        m_sensorDeployHostOp    = nonNull(rs.getString("SensorDeployHostOp"));
        m_sensorDeployHostValue = nonNull(rs.getString("SensorDeployHostValue"));
        m_sensorInstallDir      = nonNull(rs.getString("SensorInstallDir"));
        m_performWakeup         = rs.getInt("PerformWakeup");
        m_pushRandomization     = rs.getInt("PushRandomization");
    }

    /**
     * Text columns may hold NULL; callers split and compare them, so NULL reads as "".
     */
    private static String nonNull(String value)
    {
        return (value == null) ? "" : value;
    }

    /**
     * The row is created with the schema, so there is nothing to insert.
     *
     * @see DatabaseObject#getInsertSql()
     */
    public String getInsertSql()
    {
        return "";
    }

    /**
     * @see DatabaseObject#prepareInsert(java.sql.PreparedStatement)
     */
    public void prepareInsert(PreparedStatement ps) throws SQLException
    {
        throw new UnsupportedOperationException("The Configuration row is never inserted.");
    }

    /**
     * @see DatabaseObject#getUpdateSql()
     */
    public String getUpdateSql()
    {
        return SQL_UPDATE;
    }

    /**
     * Parameters follow the SET list of SQL_UPDATE.
     *
     * @see DatabaseObject#prepareUpdate(java.sql.PreparedStatement)
     */
    public void prepareUpdate(PreparedStatement ps) throws SQLException
    {
        setParam(ps, 1, m_pageCount);
        setParam(ps, 2, m_sortColumn1);
        setParam(ps, 3, m_machineWindow);
        setParam(ps, 4, m_sensorWindow);
        setParam(ps, 5, m_machineListCols, MAX_LEN_LIST_COLS);
        setParam(ps, 6, m_subnetListCols, MAX_LEN_LIST_COLS);
        setParam(ps, 7, m_eventsListCols, MAX_LEN_LIST_COLS);
        setParam(ps, 8, m_actionStatusListCols, MAX_LEN_LIST_COLS);
        setParam(ps, 9, m_mlColsDefault, MAX_LEN_LIST_COLS);
        setParam(ps, 10, m_slColsDefault, MAX_LEN_LIST_COLS);
        setParam(ps, 11, m_emailServer, MAX_LEN_EMAIL_SERVER);
        setParam(ps, 12, m_emailAddress, MAX_LEN_EMAIL_ADDRESS);
        setParam(ps, 13, m_emailName, MAX_LEN_EMAIL_NAME);
        setParam(ps, 14, m_epoDbLookupMethod);
        setParam(ps, 15, m_deadAgentPeriod);
        setParam(ps, 16, m_autoRefreshActivated);
        setParam(ps, 17, m_autoRefreshPeriod);
        setParam(ps, 18, m_epoImportPeriod);
        setParam(ps, 19, m_limitSensorsEnabled);
        setParam(ps, 20, m_maxActiveSensors);
        setParam(ps, 21, m_maxActiveSensorTime);
        setParam(ps, 22, m_gracePeriodEnabled);
        setParam(ps, 23, m_gracePeriod);
        setParam(ps, 24, m_addnlAgentPorts, MAX_LEN_AGENT_PORTS);
        setParam(ps, 25, m_allowSiteAdmins);
        setParam(ps, 26, m_numSensorsPerSubnet);
        setParam(ps, 27, m_sensorDeployAuto, MAX_LEN_DEPLOY_AUTO);
        setParam(ps, 28, m_sensorDeployPref, MAX_LEN_DEPLOY_PREF);
        setParam(ps, 29, m_sensorDeployHostOp, MAX_LEN_DEPLOY_HOSTOP);
        setParam(ps, 30, m_sensorDeployHostValue, MAX_LEN_DEPLOY_HOSTVAL);
        setParam(ps, 31, m_sensorInstallDir, MAX_LEN_INSTALL_DIR);
        setParam(ps, 32, m_performWakeup);
        setParam(ps, 33, m_pushRandomization);
    }

    /**
     * @see DatabaseObject#setUniqueID(int)
     */
    public void setUniqueID(int id) throws SQLException
    {
        // The single row has no id.
    }

    /**
     * @return the schema version the database was created with
     */
    public int getSchemaVersion()
    {
        return m_schemaVersion;
    }

    /**
     * @return the number of rows shown on a page of the lists
     */
    public int getPageCount()
    {
        return m_pageCount;
    }

    public void setPageCount(int pageCount)
    {
        m_pageCount = pageCount;
    }

    /**
     * @return the column the machine list is sorted by first (9, the network, groups the list
     *         by subnet), or 0 for none
     */
    public int getSortColumn1()
    {
        return m_sortColumn1;
    }

    public void setSortColumn1(int sortColumn1)
    {
        m_sortColumn1 = sortColumn1;
    }

    /**
     * @return how long, in milliseconds, a machine counts as active after it was last detected
     */
    public long getMachineWindow()
    {
        return m_machineWindow;
    }

    public void setMachineWindow(long machineWindow)
    {
        m_machineWindow = machineWindow;
    }

    /**
     * @return how long, in milliseconds, a sensor counts as active after it last reported
     */
    public long getSensorWindow()
    {
        return m_sensorWindow;
    }

    public void setSensorWindow(long sensorWindow)
    {
        m_sensorWindow = sensorWindow;
    }

    /**
     * @return the colon-separated property numbers shown in the machine list
     */
    public String getMachineListCols()
    {
        return m_machineListCols;
    }

    public void setMachineListCols(String machineListCols)
    {
        m_machineListCols = machineListCols;
    }

    /**
     * @return the colon-separated property numbers shown in the subnet list
     */
    public String getSubnetListCols()
    {
        return m_subnetListCols;
    }

    public void setSubnetListCols(String subnetListCols)
    {
        m_subnetListCols = subnetListCols;
    }

    /**
     * @return the colon-separated property numbers shown in the events list
     */
    public String getEventsListCols()
    {
        return m_eventsListCols;
    }

    public void setEventsListCols(String eventsListCols)
    {
        m_eventsListCols = eventsListCols;
    }

    /**
     * @return the colon-separated property numbers shown in the action status list
     */
    public String getActionStatusListCols()
    {
        return m_actionStatusListCols;
    }

    public void setActionStatusListCols(String actionStatusListCols)
    {
        m_actionStatusListCols = actionStatusListCols;
    }

    /**
     * @return the machine list columns to fall back on when the stored ones are invalid
     */
    public String getMLColsDefault()
    {
        return m_mlColsDefault;
    }

    public void setMLColsDefault(String mlColsDefault)
    {
        m_mlColsDefault = mlColsDefault;
    }

    /**
     * @return the subnet list columns to fall back on when the stored ones are invalid
     */
    public String getSLColsDefault()
    {
        return m_slColsDefault;
    }

    public void setSLColsDefault(String slColsDefault)
    {
        m_slColsDefault = slColsDefault;
    }

    /**
     * @return the SMTP server that e-mail is sent through
     */
    public String getEmailServer()
    {
        return m_emailServer;
    }

    public void setEmailServer(String emailServer)
    {
        m_emailServer = emailServer;
    }

    /**
     * @return the sender address of the e-mail this server sends
     */
    public String getEmailAddress()
    {
        return m_emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        m_emailAddress = emailAddress;
    }

    /**
     * @return the sender name of the e-mail this server sends
     */
    public String getEmailName()
    {
        return m_emailName;
    }

    public void setEmailName(String emailName)
    {
        m_emailName = emailName;
    }

    /**
     * @return how machines are looked up in the ePO database: 1 = MAC, 3 = MAC and name,
     *         7 = MAC and name with domain
     */
    public int getEpoDbLookupMethod()
    {
        return m_epoDbLookupMethod;
    }

    public void setEpoDbLookupMethod(int epoDbLookupMethod)
    {
        m_epoDbLookupMethod = epoDbLookupMethod;
    }

    /**
     * @return how long, in milliseconds, an agent may stay silent before it counts as inactive;
     *         0 turns the check off
     */
    public long getDeadAgentPeriod()
    {
        return m_deadAgentPeriod;
    }

    public void setDeadAgentPeriod(long deadAgentPeriod)
    {
        m_deadAgentPeriod = deadAgentPeriod;
    }

    /**
     * @return 1 when the lists refresh themselves, 0 otherwise
     */
    public int getAutoRefreshActivated()
    {
        return m_autoRefreshActivated;
    }

    public void setAutoRefreshActivated(int autoRefreshActivated)
    {
        m_autoRefreshActivated = autoRefreshActivated;
    }

    /**
     * @return the refresh period of the lists, in seconds
     */
    public long getAutoRefreshPeriod()
    {
        return m_autoRefreshPeriod;
    }

    public void setAutoRefreshPeriod(long autoRefreshPeriod)
    {
        m_autoRefreshPeriod = autoRefreshPeriod;
    }

    /**
     * @return how often, in milliseconds, the subnets are imported from the ePO database
     */
    public long getEpoImportPeriod()
    {
        return m_epoImportPeriod;
    }

    public void setEpoImportPeriod(long epoImportPeriod)
    {
        m_epoImportPeriod = epoImportPeriod;
    }

    /**
     * @return true when the number of active sensors per subnet is limited
     */
    public boolean isLimitSensorsEnabled()
    {
        return m_limitSensorsEnabled;
    }

    public void setLimitSensorsEnabled(boolean limitSensorsEnabled)
    {
        m_limitSensorsEnabled = limitSensorsEnabled;
    }

    /**
     * @return the number of sensors allowed to be active in one subnet
     */
    public int getMaxActiveSensors()
    {
        return m_maxActiveSensors;
    }

    public void setMaxActiveSensors(int maxActiveSensors)
    {
        m_maxActiveSensors = maxActiveSensors;
    }

    /**
     * @return how long, in milliseconds, a sensor stays active before another one takes over
     */
    public long getMaxActiveSensorTime()
    {
        return m_maxActiveSensorTime;
    }

    public void setMaxActiveSensorTime(long maxActiveSensorTime)
    {
        m_maxActiveSensorTime = maxActiveSensorTime;
    }

    /**
     * @return true when newly detected rogue machines get a grace period
     */
    public boolean isGracePeriodEnabled()
    {
        return m_gracePeriodEnabled;
    }

    public void setGracePeriodEnabled(boolean gracePeriodEnabled)
    {
        m_gracePeriodEnabled = gracePeriodEnabled;
    }

    /**
     * @return the grace period, in milliseconds, before a new machine without an agent counts
     *         as rogue
     */
    public long getGracePeriod()
    {
        return m_gracePeriod;
    }

    public void setGracePeriod(long gracePeriod)
    {
        m_gracePeriod = gracePeriod;
    }

    /**
     * @return the colon-separated agent ports to try besides the ePO agent port
     */
    public String getAddnlAgentPorts()
    {
        return m_addnlAgentPorts;
    }

    public void setAddnlAgentPorts(String addnlAgentPorts)
    {
        m_addnlAgentPorts = addnlAgentPorts;
    }

    /**
     * @return true when site administrators may change the data
     */
    public boolean getAllowSiteAdmins()
    {
        return m_allowSiteAdmins;
    }

    public void setAllowSiteAdmins(boolean allowSiteAdmins)
    {
        m_allowSiteAdmins = allowSiteAdmins;
    }

    /**
     * @return the number of sensors the deployment wizard picks per subnet
     */
    public int getNumSensorsPerSubnet()
    {
        return m_numSensorsPerSubnet;
    }

    public void setNumSensorsPerSubnet(int numSensorsPerSubnet)
    {
        m_numSensorsPerSubnet = numSensorsPerSubnet;
    }

    /**
     * @return "true" when the deployment wizard picks the hosts itself
     */
    public String getSensorDeployAuto()
    {
        return m_sensorDeployAuto;
    }

    public void setSensorDeployAuto(String sensorDeployAuto)
    {
        m_sensorDeployAuto = sensorDeployAuto;
    }

    /**
     * @return the deployment wizard's host selection criteria
     */
    public String getSensorDeployPref()
    {
        return m_sensorDeployPref;
    }

    public void setSensorDeployPref(String sensorDeployPref)
    {
        m_sensorDeployPref = sensorDeployPref;
    }

    /**
     * @return the deployment wizard's host name operation, as a decimal number
     */
    public String getSensorDeployHostOp()
    {
        return m_sensorDeployHostOp;
    }

    public void setSensorDeployHostOp(String sensorDeployHostOp)
    {
        m_sensorDeployHostOp = sensorDeployHostOp;
    }

    /**
     * @return the deployment wizard's host name value
     */
    public String getSensorDeployHostValue()
    {
        return m_sensorDeployHostValue;
    }

    public void setSensorDeployHostValue(String sensorDeployHostValue)
    {
        m_sensorDeployHostValue = sensorDeployHostValue;
    }

    /**
     * @return the folder sensors are installed in on the target machines
     */
    public String getSensorInstallDir()
    {
        return m_sensorInstallDir;
    }

    public void setSensorInstallDir(String sensorInstallDir)
    {
        m_sensorInstallDir = sensorInstallDir;
    }

    /**
     * @return 1 when agents are woken up after a sensor deployment, 0 otherwise
     */
    public int getPerformWakeup()
    {
        return m_performWakeup;
    }

    public void setPerformWakeup(int performWakeup)
    {
        m_performWakeup = performWakeup;
    }

    /**
     * @return the randomization, in minutes, of the sensor push
     */
    public int getPushRandomization()
    {
        return m_pushRandomization;
    }

    public void setPushRandomization(int pushRandomization)
    {
        m_pushRandomization = pushRandomization;
    }
}
