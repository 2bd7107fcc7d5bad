package com.zenrivio.epo.core.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Maps the single row of the ServerInfo table. Insert and update bind fields by parameter
 * position, so the column lists in getInsertSql and getUpdateSql must stay in step with
 * prepareInsert.
 */
public class ServerInfo extends DatabaseObject {

    private static final Logger m_log = Logger.getLogger(ServerInfo.class);

    public static final String TABLE_NAME = "ServerInfo";
    /**
     * Column positions in the full table row, starting at 1 with the AutoId column. These are not
     * the parameter indexes used by prepareInsert, which start at ConfigName and leave out AutoId
     * and TheHiddenTimestamp.
     */
    public static final int COL_ID = 1;
    public static final int COL_CONFIG_NAME = 2;
    public static final int COL_DNS_NAME = 3;
    public static final int COL_COMPUTER_NAME = 4;
    public static final int COL_MAX_CON = 5;
    public static final int COL_MAX_SOFT_INST = 6;
    public static final int COL_LAST_KNOWN_TCPIP = 7;
    public static final int COL_CONSOLE_PORT = 8;
    public static final int COL_AGENT_PORT = 9;
    public static final int COL_EVENT_LOG_SIZE = 10;
    public static final int COL_EVENT_RESIZE = 11;
    public static final int COL_SOFTWARE_URL_ROOT = 12;
    public static final int COL_DATA_URL_ROOT = 13;
    public static final int COL_INFO_URL_ROOT = 14;
    public static final int COL_SERVER_HTTP_PORT = 15;
    public static final int COL_EPO_VERSION = 16;
    public static final int COL_TIMESTAMP = 17;
    public static final int COL_HIDDEN_TIMESTAMP = 18;
    public static final int COL_AGENT_BCAST_PORT = 19;
    public static final int COL_SHOW_FLAGS = 20;
    public static final int COL_EDITION_CODE = 21;
    public static final int COL_EDITION_NAME = 22;
    public static final int COL_CATALOG_VER = 23;
    public static final int COL_ENABLE_ONE_HOUR = 24;
    public static final int COL_SITE_LIST_VER = 25;
    public static final int COL_EXP_UNINST_AGENT = 26;
    public static final int COL_GLOBAL_UPD_RAND = 27;
    public static final int COL_TIME_ZONE = 28;
    public static final int COL_RMD_HTTP_PORT = 29;
    public static final int COL_RMD_SEC_HTTP_PORT = 30;
    public static final int COL_ENABLE_RMD_SECURE = 31;
    public static final int COL_ENABLE_MAC_NAME = 32;
    public static final int COL_SELECT_UG_LIST = 33;
    public static final int COL_SENSOR_HTTP_PORT = 34;
    /**
     * Equals the highest COL_ value, so it must be raised whenever a column constant is added at
     * the end.
     */
    public static final int NUM_COLS = 34;

    /**
     * Length limits handed to setParam with each string column. MAX_LEN_NAME is shared by the DNS,
     * computer and edition names, and MAX_LEN_VERSION by the ePO, catalog and site list versions.
     */
    private static final int MAX_LEN_CONFIG_NAME = 50;
    private static final int MAX_LEN_NAME = 255;
    private static final int MAX_LEN_LAST_KNOWN_TCPIP = 255;
    private static final int MAX_LEN_URL_ROOT = 255;
    private static final int MAX_LEN_VERSION = 50;
    private static final int MAX_LEN_SELECTIVE_GU_LIST = 1500;

    /*
     * Members.
     */
    private int m_autoId = -1;
    private String m_configName;
    private String m_dnsName;
    private String m_computerName;
    private Integer m_maxConnection;
    private Integer m_maxSoftInstall;
    private String m_lastKnownTCPIP;
    private Integer m_consoleHTTPPort;
    private Integer m_agentHTTPPort;
    private Integer m_eventLogSize;
    private Float m_eventResizeRatio;
    private String m_softwareURLRoot;
    private String m_dataURLRoot;
    private String m_infoURLRoot;
    private Integer m_serverHttpPort;
    private String m_ePOVersion;
    private byte[] m_theTimestamp;
    private byte[] m_theHiddenTimestamp;
    private Integer m_agentBroadcastPort;
    private Integer m_showFlags;
    private Integer m_editionCode;
    private String m_editionName;
    private String m_catalogVersion;
    private Integer m_enableOneHourUpdate;
    private String m_siteListVersion;
    private Boolean m_expirationUninstallAgents;
    private Integer m_globalUpdateRandomization;
    private Integer m_timeZone;
    private Integer m_rmdHttpPort;
    private Integer m_rmdSecureHttpPort;
    private Integer m_enableRmdSecureHttp;
    private Integer m_enableMACNaming;
    private String m_selectiveGUpdateList;
    private Integer m_sensorSecureHttpPort;

    /**
     * Returns null unless the query yields exactly one row. An empty table, a null result or more
     * than one row all give null, so callers must check before use.
     */
    public static final ServerInfo load(Connection c) throws SQLException {
        ServerInfo theInfo = null;
        // Selects every column with no where clause, so the table is expected to hold one row.
        Vector vec = getByQuery(c, "select * from " + TABLE_NAME, ServerInfo.class, 1, 1);

        if (vec != null && vec.size() == 1) {
            theInfo = (ServerInfo) vec.firstElement();
        }

        return theInfo;
    }

    /**
     * Parses the ePO version stored in the database.
     * @param info the server info holding the version string
     * @return int[] the numeric components of the dotted version string
     */
    public static int[] parseEPOVersion(ServerInfo info)
    {
        // A null version string throws NullPointerException at the split below.
        String version = info.getePOVersion();

        // Parse the version string into its component elements
        String[] versionStrings = version.split("\\.");

        // The guard skips building the log strings when debug logging is off.
        if (m_log.isDebugEnabled()) {
            m_log.debug("Parsing ePO version: " + version);

            m_log.debug("Version substrings length: " + versionStrings.length);

            for (int i = 0; i < versionStrings.length; i++) {
                m_log.debug("version[" + i + "]: " + versionStrings[i]);
            }
        }

        // One int for each dotted part, in the same order. For example, "4.0.1" gives {4, 0, 1}.
        int[] versionNumbers = new int[versionStrings.length];

        for (int i = 0; i < versionNumbers.length; i++) {
            // Any part that is not a plain decimal int, such as "1a" or an empty string, throws
            // NumberFormatException. The caller gets no partial result.
            versionNumbers[i] = Integer.parseInt(versionStrings[i]);
        }

        return versionNumbers;
    }

    /**
     * @return Returns the autoId.
     */
    public int getAutoId() {
        // Stays -1 until an id is set through setAutoId or setUniqueID. prepareUpdate binds this
        // value as the where key.
        return m_autoId;
    }

    /**
     * @param autoId
     *            The autoId to set.
     */
    public void setAutoId(int autoId) {
        this.m_autoId = autoId;
    }

    /**
     * @return Returns the configName.
     */
    public String getConfigName() {
        return m_configName;
    }

    /**
     * @param configName
     *            The configName to set.
     */
    public void setConfigName(String configName) {
        this.m_configName = configName;
    }

    /**
     * @return Returns the dnsName.
     */
    public String getDnsName() {
        return m_dnsName;
    }

    /**
     * @param dnsName
     *            The dnsName to set.
     */
    public void setDnsName(String dnsName) {
        this.m_dnsName = dnsName;
    }

    /**
     * @return Returns the computerName.
     */
    public String getComputerName() {
        return m_computerName;
    }

    /**
     * @param computerName
     *            The computerName to set.
     */
    public void setComputerName(String computerName) {
        this.m_computerName = computerName;
    }

    /**
     * @return Returns the maxConnection.
     */
    public Integer getMaxConnection() {
        return m_maxConnection;
    }

    /**
     * @param maxConnection
     *            The maxConnection to set.
     */
    public void setMaxConnection(Integer maxConnection) {
        this.m_maxConnection = maxConnection;
    }

    /**
     * @return Returns the maxSoftInstall.
     */
    public Integer getMaxSoftInstall() {
        return m_maxSoftInstall;
    }

    /**
     * @param maxSoftInstall
     *            The maxSoftInstall to set.
     */
    public void setMaxSoftInstall(Integer maxSoftInstall) {
        this.m_maxSoftInstall = maxSoftInstall;
    }

    /**
     * @return Returns the lastknownTCPIP.
     */
    public String getLastKnownTCPIP() {
        return m_lastKnownTCPIP;
    }

    /**
     * @param lastknownTCPIP
     *            The lastknownTCPIP to set.
     */
    public void setLastKnownTCPIP(String lastknownTCPIP) {
        this.m_lastKnownTCPIP = lastknownTCPIP;
    }

    /**
     * @return Returns the consoleHTTPPort.
     */
    public Integer getConsoleHTTPPort() {
        return m_consoleHTTPPort;
    }

    /**
     * @param consoleHTTPPort
     *            The consoleHTTPPort to set.
     */
    public void setConsoleHTTPPort(Integer consoleHTTPPort) {
        this.m_consoleHTTPPort = consoleHTTPPort;
    }

    /**
     * @return Returns the agentHTTPPort.
     */
    public Integer getAgentHTTPPort() {
        return m_agentHTTPPort;
    }

    /**
     * @param agentHTTPPort
     *            The agentHTTPPort to set.
     */
    public void setAgentHTTPPort(Integer agentHTTPPort) {
        this.m_agentHTTPPort = agentHTTPPort;
    }

    /**
     * @return Returns the eventLogSize.
     */
    public Integer getEventLogSize() {
        return m_eventLogSize;
    }

    /**
     * @param eventLogSize
     *            The eventLogSize to set.
     */
    public void setEventLogSize(Integer eventLogSize) {
        this.m_eventLogSize = eventLogSize;
    }

    /**
     * @return Returns the eventResizeRatio.
     */
    public Float getEventResizeRatio() {
        return m_eventResizeRatio;
    }

    /**
     * @param eventResizeRatio
     *            The eventResizeRatio to set.
     */
    public void setEventResizeRatio(Float eventResizeRatio) {
        this.m_eventResizeRatio = eventResizeRatio;
    }

    /**
     * @return Returns the softwareURLRoot.
     */
    public String getSoftwareURLRoot() {
        return m_softwareURLRoot;
    }

    /**
     * @param softwareURLRoot
     *            The softwareURLRoot to set.
     */
    public void setSoftwareURLRoot(String softwareURLRoot) {
        this.m_softwareURLRoot = softwareURLRoot;
    }

    /**
     * @return Returns the dataURLRoot.
     */
    public String getDataURLRoot() {
        return m_dataURLRoot;
    }

    /**
     * @param dataURLRoot
     *            The dataURLRoot to set.
     */
    public void setDataURLRoot(String dataURLRoot) {
        this.m_dataURLRoot = dataURLRoot;
    }

    /**
     * @return Returns the infoURLRoot.
     */
    public String getInfoURLRoot() {
        return m_infoURLRoot;
    }

    /**
     * @param infoURLRoot
     *            The infoURLRoot to set.
     */
    public void setInfoURLRoot(String infoURLRoot) {
        this.m_infoURLRoot = infoURLRoot;
    }

    /**
     * @return Returns the serverHttpPort.
     */
    public Integer getServerHttpPort() {
        return m_serverHttpPort;
    }

    /**
     * @param serverHttpPort
     *            The serverHttpPort to set.
     */
    public void setServerHttpPort(Integer serverHttpPort) {
        this.m_serverHttpPort = serverHttpPort;
    }

    /**
     * @return Returns the ePOVersion.
     */
    public String getePOVersion() {
        return m_ePOVersion;
    }

    /**
     * @param ePOVersion
     *            The ePOVersion to set.
     */
    public void setePOVersion(String ePOVersion) {
        this.m_ePOVersion = ePOVersion;
    }

    /**
     * @return Returns the theTimestamp.
     */
    public byte[] getTheTimestamp() {
        // The array is returned as held, not copied.
        return m_theTimestamp;
    }

    /**
     * @param theTimestamp
     *            The theTimestamp to set.
     */
    public void setTheTimestamp(byte[] theTimestamp) {
        // The array is stored as passed, so later changes by the caller show through.
        // prepareInsert writes this field but never the hidden timestamp.
        this.m_theTimestamp = theTimestamp;
    }

    /**
     * @return Returns the theHiddenTimestamp.
     */
    public byte[] getTheHiddenTimestamp() {
        // Filled only by loading; getInsertSql and getUpdateSql do not write TheHiddenTimestamp
        // back.
        return m_theHiddenTimestamp;
    }

    /**
     * @param theHiddenTimestamp
     *            The theHiddenTimestamp to set.
     */
    public void setTheHiddenTimestamp(byte[] theHiddenTimestamp) {
        this.m_theHiddenTimestamp = theHiddenTimestamp;
    }

    /**
     * @return Returns the agentBroadcastPort.
     */
    public Integer getAgentBroadcastPort() {
        return m_agentBroadcastPort;
    }

    /**
     * @param agentBroadcastPort
     *            The agentBroadcastPort to set.
     */
    public void setAgentBroadcastPort(Integer agentBroadcastPort) {
        this.m_agentBroadcastPort = agentBroadcastPort;
    }

    /**
     * @return Returns the showFlags.
     */
    public Integer getShowFlags() {
        return m_showFlags;
    }

    /**
     * @param showFlags
     *            The showFlags to set.
     */
    public void setShowFlags(Integer showFlags) {
        this.m_showFlags = showFlags;
    }

    /**
     * @return Returns the editionCode.
     */
    public Integer getEditionCode() {
        return m_editionCode;
    }

    /**
     * @param editionCode
     *            The editionCode to set.
     */
    public void setEditionCode(Integer editionCode) {
        this.m_editionCode = editionCode;
    }

    /**
     * @return Returns the editionName.
     */
    public String getEditionName() {
        return m_editionName;
    }

    /**
     * @param editionName
     *            The editionName to set.
     */
    public void setEditionName(String editionName) {
        this.m_editionName = editionName;
    }

    /**
     * @return Returns the catalogVersion.
     */
    public String getCatalogVersion() {
        return m_catalogVersion;
    }

    /**
     * @param catalogVersion
     *            The catalogVersion to set.
     */
    public void setCatalogVersion(String catalogVersion) {
        this.m_catalogVersion = catalogVersion;
    }

    /**
     * @return Returns the enableOneHourUpdate.
     */
    public Integer getEnableOneHourUpdate() {
        return m_enableOneHourUpdate;
    }

    /**
     * @param enableOneHourUpdate The enableOneHourUpdate to set.
     */
    public void setEnableOneHourUpdate(Integer enableOneHourUpdate) {
        this.m_enableOneHourUpdate = enableOneHourUpdate;
    }

    /**
     * @return Returns the siteListVersion.
     */
    public String getSiteListVersion() {
        return m_siteListVersion;
    }

    /**
     * @param siteListVersion The siteListVersion to set.
     */
    public void setSiteListVersion(String siteListVersion) {
        this.m_siteListVersion = siteListVersion;
    }

    /**
     * @return Returns the expirationUninstallAgents.
     */
    public Boolean getExpirationUninstallAgents() {
        return m_expirationUninstallAgents;
    }

    /**
     * @param expirationUninstallAgents The expirationUninstallAgents to set.
     */
    public void setExpirationUninstallAgents(Boolean expirationUninstallAgents) {
        this.m_expirationUninstallAgents = expirationUninstallAgents;
    }

    /**
     * @return Returns the globalUpdateRandomization.
     */
    public Integer getGlobalUpdateRandomization() {
        return m_globalUpdateRandomization;
    }

    /**
     * @param globalUpdateRandomization The globalUpdateRandomization to set.
     */
    public void setGlobalUpdateRandomization(Integer globalUpdateRandomization) {
        this.m_globalUpdateRandomization = globalUpdateRandomization;
    }

    /**
     * @return Returns the timeZone.
     */
    public Integer getTimeZone() {
        return m_timeZone;
    }

    /**
     * @param timeZone The timeZone to set.
     */
    public void setTimeZone(Integer timeZone) {
        this.m_timeZone = timeZone;
    }

    /**
     * @return Returns the rmdHttpPort.
     */
    public Integer getRmdHttpPort() {
        return m_rmdHttpPort;
    }

    /**
     * @param rmdHttpPort The rmdHttpPort to set.
     */
    public void setRmdHttpPort(Integer rmdHttpPort) {
        this.m_rmdHttpPort = rmdHttpPort;
    }

    /**
     * @return Returns the rmdSecureHttpPort.
     */
    public Integer getRmdSecureHttpPort() {
        return m_rmdSecureHttpPort;
    }

    /**
     * @param rmdSecureHttpPort The rmdSecureHttpPort to set.
     */
    public void setRmdSecureHttpPort(Integer rmdSecureHttpPort) {
        this.m_rmdSecureHttpPort = rmdSecureHttpPort;
    }

    /**
     * @return Returns the enableRmdSecureHttp.
     */
    public Integer getEnableRmdSecureHttp() {
        return m_enableRmdSecureHttp;
    }

    /**
     * @param enableRmdSecureHttp The enableRmdSecureHttp to set.
     */
    public void setEnableRmdSecureHttp(Integer enableRmdSecureHttp) {
        this.m_enableRmdSecureHttp = enableRmdSecureHttp;
    }

    /**
     * @return Returns the enableMACNaming.
     */
    public Integer getEnableMACNaming() {
        return m_enableMACNaming;
    }

    /**
     * @param enableMACNaming The enableMACNaming to set.
     */
    public void setEnableMACNaming(Integer enableMACNaming) {
        this.m_enableMACNaming = enableMACNaming;
    }

    /**
     * @return Returns the selectiveGUpdateList.
     */
    public String getSelectiveGUpdateList() {
        return m_selectiveGUpdateList;
    }

    /**
     * @param selectiveGUpdateList The selectiveGUpdateList to set.
     */
    public void setSelectiveGUpdateList(String selectiveGUpdateList) {
        this.m_selectiveGUpdateList = selectiveGUpdateList;
    }

    /**
     * @return Returns the sensorHttpPort.
     */
    public Integer getSensorSecureHttpPort() {
        return m_sensorSecureHttpPort;
    }

    /**
     * @param sensorHttpPort The sensorHttpPort to set.
     */
    public void setSensorSecureHttpPort(Integer sensorHttpPort) {
        this.m_sensorSecureHttpPort = sensorHttpPort;
    }

    public String getInsertSql() {
        // Lists 32 columns and 32 placeholders. AutoId is left to the database and
        // TheHiddenTimestamp is not written. Adding a column here needs a matching "?" and a
        // matching setParam in prepareInsert at the same position.
        String stmt = "insert into " + TABLE_NAME + " (" + "ConfigName, " + "DNSName, " + "ComputerName, "
                + "MaxConnection, " + "MaxSoftInstall, " + "LastKnownTCPIP, " + "ConsoleHTTPPort, "
                + "AgentHTTPPort, " + "EventLogSize, " + "EventResizeRatio, " + "SoftwareURLRoot, "
                + "DataURLRoot, " + "InfoURLRoot, " + "ServerHttpPort," + "ePOVersion, " + "TheTimestamp, "
                + "AgentBroadcastPort, " + "ShowFlags, " + "EditionCode, " + "EditionName, "
                + "CatalogVersion, " + "EnableOneHourUpdate, " + "SiteListVersion, "
                + "ExpirationUninstallAgents, " + "GlobalUpdateRandomization, " + "TimeZone, "
                + "RmdHttpPort, " + "RmdSecureHttpPort, " + "EnableRmdSecureHttp, " + "EnableMACNaming, "
                + "SelectiveGUpdateList, " + "SensorSecureHttpPort) values ("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        return stmt;
    }

    /**
     * Parameter indexes run from 1 to 32 in the same order as the column list in getInsertSql.
     * String fields pass their length limit as well.
     */
    public void prepareInsert(PreparedStatement ps) throws SQLException {
        setParam(ps, 1, m_configName, MAX_LEN_CONFIG_NAME);
        setParam(ps, 2, m_dnsName, MAX_LEN_NAME);
        setParam(ps, 3, m_computerName, MAX_LEN_NAME);
        setParam(ps, 4, m_maxConnection);
        setParam(ps, 5, m_maxSoftInstall);
        setParam(ps, 6, m_lastKnownTCPIP, MAX_LEN_LAST_KNOWN_TCPIP);
        setParam(ps, 7, m_consoleHTTPPort);
        setParam(ps, 8, m_agentHTTPPort);
        setParam(ps, 9, m_eventLogSize);
        setParam(ps, 10, m_eventResizeRatio);
        setParam(ps, 11, m_softwareURLRoot, MAX_LEN_URL_ROOT);
        setParam(ps, 12, m_dataURLRoot, MAX_LEN_URL_ROOT);
        setParam(ps, 13, m_infoURLRoot, MAX_LEN_URL_ROOT);
        setParam(ps, 14, m_serverHttpPort);
        setParam(ps, 15, m_ePOVersion, MAX_LEN_VERSION);
        // A byte array goes in as the TheTimestamp value at position 16, matching its place in
        // both statements.
        setParam(ps, 16, m_theTimestamp);
        setParam(ps, 17, m_agentBroadcastPort);
        setParam(ps, 18, m_showFlags);
        setParam(ps, 19, m_editionCode);
        setParam(ps, 20, m_editionName, MAX_LEN_NAME);
        setParam(ps, 21, m_catalogVersion, MAX_LEN_VERSION);
        setParam(ps, 22, m_enableOneHourUpdate);
        setParam(ps, 23, m_siteListVersion, MAX_LEN_VERSION);
        setParam(ps, 24, m_expirationUninstallAgents);
        setParam(ps, 25, m_globalUpdateRandomization);
        setParam(ps, 26, m_timeZone);
        setParam(ps, 27, m_rmdHttpPort);
        setParam(ps, 28, m_rmdSecureHttpPort);
        setParam(ps, 29, m_enableRmdSecureHttp);
        setParam(ps, 30, m_enableMACNaming);
        // This list takes the largest limit here, 1500, instead of the shared 255 or 50.
        setParam(ps, 31, m_selectiveGUpdateList, MAX_LEN_SELECTIVE_GU_LIST);
        setParam(ps, 32, m_sensorSecureHttpPort);
    }

    public String getUpdateSql() {
        // The 32 set clauses follow the same order as the insert column list, so prepareInsert can
        // bind them unchanged. The where key is therefore the 33rd parameter.
        String stmt = "update " + TABLE_NAME + " set ConfigName=?, DNSName=?, ComputerName=?,"
                + " MaxConnection=?, MaxSoftInstall=?, LastKnownTCPIP=?,"
                + " ConsoleHTTPPort=?, AgentHTTPPort=?, EventLogSize=?,"
                + " EventResizeRatio=?, SoftwareURLRoot=?, DataURLRoot=?,"
                + " InfoURLRoot=?, ServerHttpPort=?, ePOVersion=?, TheTimestamp=?,"
                + " AgentBroadcastPort=?, ShowFlags=?, EditionCode=?, EditionName=?,"
                + " CatalogVersion=?, EnableOneHourUpdate=?, SiteListVersion=?,"
                + " ExpirationUninstallAgents=?, GlobalUpdateRandomization=?,"
                + " TimeZone=?, RmdHttpPort=?, RmdSecureHttpPort=?,"
                + " EnableRmdSecureHttp=?, EnableMACNaming=?, SelectiveGUpdateList=?,"
                + " SensorSecureHttpPort=?" + " where AutoId=?";

        return stmt;
    }

    /**
     * Reuses the insert bindings for positions 1 to 32, which works only while both statements
     * keep one column order. It then adds the row key.
     */
    public void prepareUpdate(PreparedStatement ps) throws SQLException {
        prepareInsert(ps);
        // Position 33 is the AutoId in the where clause. If the id was never set, -1 is bound.
        setParam(ps, 33, m_autoId);
    }

    /**
     * Stores the given id as the AutoId used by later updates.
     */
    public void setUniqueID(int id) throws SQLException {
        setAutoId(id);
    }

}
