/*
 * Rewrites the ServerName and ServerPort settings in the ePO PolicySettings table with this host's
 * address and the Tomcat port, as a periodic task. doTask first reads the distinct Policy ids for
 * SNOWCAP_PROD_CODE. It then builds two UPDATE statements whose where-clause ORs together one
 * ParentID term per id, runs both and commits on the ePO connection. Any exception, including
 * finding no policies, is logged and rolled back, and the statement and connection are closed in
 * the finally block.
 */
package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.compliance.util.thread.PeriodicTask;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Updates the sensor policy settings for Snowcap with the current server
 * address and port.
 */
public class SensorPolicyUpdater extends PeriodicTask {

  private static final Logger m_log = Logger.getLogger(SensorPolicyUpdater.class
      .getName());
  public static final String SNOWCAP_PROD_CODE = "SNOWCAP_1000";

  /** Provides a name for this component. */
  public String name() {
    return "Sensor policy updater"; // shows up in logs on start/end/running
                                    // call
  }

  /**
   * Builds one where-clause term, for example id 7 gives "ParentID=7"; obId must not be null.
   */
  private String addParentId(final Object obId) {
    return new StringBuffer().append("ParentID=").append(obId.toString())
        .toString();
  }

  /** Perform the periodic operation. */
  protected void doTask() {
    m_log.debug("Updating the sensor policy settings.");

    Vector policyIds = null;

    String servername = null;
    String serverport = Server.getTomcatPort();

    Connection epoConn = null;
    Statement stmt = null;
    ResultSet results = null;
    try {
      // The address comes from getLocalHost, which can throw an unknown-host error; the broad
      // catch below logs that like any database failure.
      InetAddress addr = InetAddress.getLocalHost();
      servername = addr.getHostAddress();
      epoConn = Server.getEpoDb().getConnection();
      m_log.debug(new StringBuffer().append("InetAddr: ").append(servername)
          .append(" tomcat port: ").append(serverport).toString());
      stmt = epoConn.createStatement();
      StringBuffer updateNameSql = new StringBuffer(256);
      StringBuffer updatePortSql = new StringBuffer(256);
      updateNameSql.append("update PolicySettings set Value='");
      updateNameSql.append(servername);
      // Both statements end with an open parenthesis that the id loop closes, so the ORed ParentID
      // terms stay grouped apart from the section and setting conditions.
      updateNameSql
          .append("' where SectionName='Sensor-General' and SettingName='ServerName' and (");
      updatePortSql.append("update PolicySettings set Value='");
      updatePortSql.append(serverport);
      updatePortSql
          .append("' where SectionName='Sensor-General' and SettingName='ServerPort' and (");
      String getIdSql = "select DISTINCT AutoId from Policy where ProductCode='"
          + SNOWCAP_PROD_CODE + "'";
      results = stmt.executeQuery(getIdSql);
      policyIds = new Vector();
      while (results.next()) {
        policyIds.add(new Integer(results.getInt(1)));
      }
      if (policyIds.size() > 0) {
        int i = 0;
        // Stops one short so that the last id gets ")" instead of " or ", leaving i at size-1 for
        // it; ids 3 and 5 give "(ParentID=3 or ParentID=5)".
        for (i = 0; i < policyIds.size() - 1; i++) {
          updateNameSql.append(addParentId(policyIds.get(i))).append(" or ");
          updatePortSql.append(addParentId(policyIds.get(i))).append(" or ");
        }
        updateNameSql.append(addParentId(policyIds.get(i))).append(")");
        updatePortSql.append(addParentId(policyIds.get(i))).append(")");
        m_log.debug(new StringBuffer().append("Going to update IP with SQL: ")
            .append(updateNameSql).toString());
        m_log.debug(new StringBuffer().append("Going to update port with SQL: ")
            .append(updatePortSql).toString());
        // Both updates run before a single commit, so a failure in the port update rolls back the
        // name update too.
        stmt.executeUpdate(updateNameSql.toString());
        stmt.executeUpdate(updatePortSql.toString());
        epoConn.commit();
      }
      else {
        // No matching policies is routed through the error path, which logs it, instead of running
        // an update with an empty parenthesis.
        throw new SQLException("No entries returned.");
      }
    }
    catch (Exception e) {
      m_log.error(Resource.getString("sensorpolicyupdater_failed_to_update"), e);
      // A failed rollback is ignored so that the original exception remains the one logged.
      try {
        if (epoConn != null)
          epoConn.rollback();
      }
      catch (SQLException ex2) {
        //ignore
      }
    }
    finally {
      DatabaseUtil.close(stmt);
      DatabaseUtil.close(epoConn);
    }
  }
}
