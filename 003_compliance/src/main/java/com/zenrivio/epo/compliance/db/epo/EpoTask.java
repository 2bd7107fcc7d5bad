package com.zenrivio.epo.compliance.db.epo;

import com.zenrivio.epo.compliance.content.SoftwareIDs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An ePO client task that deploys the rogue system sensor to one managed machine: a Task row
 * on the machine's leaf node and the TaskSettings rows the sensor installation reads (where to
 * install, and which server and port the sensor reports to).
 */
public class EpoTask
{
    public static final String TASK_NAME = "Rogue System Sensor Deployment";
    public static final String TASK_TYPE = "Deployment";

    public static final String SECTION_INSTALL = "Install";
    public static final String SECTION_SENSOR = "Sensor-General";

    private static final String SQL_INSERT_TASK =
        "insert into Task (ParentID, TaskName, TaskType, ProductCode) values (?,?,?,?)";
    private static final String SQL_INSERT_SETTING =
        "insert into TaskSettings (ParentID, SectionName, SettingName, SettingValue) values (?,?,?,?)";

    /**
     * @param localHostName     the name of this server, which the sensor reports to
     * @param tomcatPort        the secure port the sensor reports to
     * @param sensorInstallDir  the folder to install the sensor in
     */
    public EpoTask(String localHostName, String tomcatPort, String sensorInstallDir)
    {
        m_serverName = localHostName;
        m_serverPort = tomcatPort;
        m_installDir = sensorInstallDir;
    }

    /**
     * Adds the task and its settings to the ePO database. The caller commits.
     *
     * @param con a connection to the ePO database
     * @throws SQLException
     */
    public void add(Connection con) throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = con.prepareStatement(SQL_INSERT_TASK);
            stmt.setInt(1, m_leafNodeID);
            stmt.setString(2, TASK_NAME);
            stmt.setString(3, TASK_TYPE);
            stmt.setString(4, SoftwareIDs.SOFTWARE_ID_SNOWCAP);
            stmt.executeUpdate();
            stmt.close();

            stmt = con.prepareStatement("select @@IDENTITY");
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
            {
                throw new SQLException("EpoTask.add: couldn't get identity number!");
            }
            m_id = rs.getInt(1);
            stmt.close();

            stmt = con.prepareStatement(SQL_INSERT_SETTING);
            addSetting(stmt, SECTION_INSTALL, "InstallDir", m_installDir);
            addSetting(stmt, SECTION_SENSOR, "ServerName", m_serverName);
            addSetting(stmt, SECTION_SENSOR, "ServerPort", m_serverPort);
        }
        finally
        {
            if (stmt != null)
                stmt.close();
        }
    }

    private void addSetting(PreparedStatement stmt, String section, String name, String value)
        throws SQLException
    {
        stmt.setInt(1, m_id);
        stmt.setString(2, section);
        stmt.setString(3, name);
        stmt.setString(4, value);
        stmt.executeUpdate();
    }

    /**
     * @return the id of the Task row, or -1 before add
     */
    public int getId()
    {
        return m_id;
    }

    /**
     * @return the ePO leaf node id of the machine the task is for
     */
    public int getLeafNodeID()
    {
        return m_leafNodeID;
    }

    public void setLeafNodeID(int leafNodeID)
    {
        m_leafNodeID = leafNodeID;
    }

    private int m_id = -1;
    private int m_leafNodeID = 0;
    private String m_serverName;
    private String m_serverPort;
    private String m_installDir;
}
