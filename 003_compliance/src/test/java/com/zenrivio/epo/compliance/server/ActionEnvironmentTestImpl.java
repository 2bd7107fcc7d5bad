package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.SnowcapDbTestSetup;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.core.db.ServerInfo;
import com.zenrivio.epo.core.db.ServerInfoTest;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides information to the action object from the server that its running
 * under for testing purposes.
 */
public class ActionEnvironmentTestImpl extends ActionEnvironment {

  /**
   * Gets the contacts to send the email messages too.
   */
  public Contact [] getContacts() {
    // Contacts and configuration are null here, so actions run under this environment must cope
    // with null from both.
    return null;
  }

  /** Get the configuration object. */
  public Configuration getConfiguration() {
    return null;
  }

  /** Get the tools */
  public Tool [] getTools() {
    // The connection is closed before this method returns, so the returned tools must not depend
    // on it staying open.
    Connection conn = null;
    try {
      conn = getDbConnection();
      return Tool.getAll(conn, 1);
    }
    catch (SQLException e) {
      // A database failure yields null rather than an exception.
      return null;
    }
    finally {
      DatabaseUtil.close(conn);
    }
  }

  /** Get the database connection. */
  public Connection getDbConnection() throws SQLException {
    return DatabaseTestSetup.instance().getConnection();
  }

  /** Get the EPO database connection. */
  public Connection getEPODbConnection() throws SQLException {
    // The cast holds only when the test setup instance is a SnowcapDbTestSetup; any other setup
    // throws ClassCastException.
    return ((SnowcapDbTestSetup) DatabaseTestSetup.instance()).getEpoDatabase()
        .getConnection();
  }

  /** Get the EPO install directory. */
  public String getEPOInstallDir() {
    return "c:/tmp";
  }

  /** Get the Action factory object used by the server. */
  public ActionFactory getActionFactory() {
    try {
      return new ActionFactory(getDbConnection());
    }
    catch (SQLException e) {
      // As with getTools, an SQL failure gives null instead of an exception.
      return null;
    }
  }

  public ServerInfo getEpoServerInfo() {
    return ServerInfoTest.createTestServerInfo();
  }
}
