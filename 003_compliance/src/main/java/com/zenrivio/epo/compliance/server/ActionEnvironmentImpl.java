package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.core.db.ServerInfo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides information to the action object from the server that its running
 * under.
 */
public class ActionEnvironmentImpl extends ActionEnvironment {

  /**
   * Gets the contacts to send the email messages too.
   */
  public Contact [] getContacts() {
    // Every getter delegates to static state on Server, so this object holds nothing of its own
    // and always reflects what Server currently has.
    return Server.getContacts();
  }

  /** Get the configuration object. */
  public Configuration getConfiguration() {
    return Server.getConfiguration();
  }

  /** Get the tools */
  public Tool [] getTools() {
    return Server.getTools();
  }

  /** Get the database connection. */
  public Connection getDbConnection() throws SQLException {
    // The caller owns the returned connection and should close it, as the tasks in this package do
    // with DatabaseUtil.close.
    return Server.getDb().getConnection();
  }

  /** Get the EPO database connection. */
  public Connection getEPODbConnection() throws SQLException {
    return Server.getEpoDb().getConnection();
  }

  /** Get the EPO install directory. */
  public String getEPOInstallDir() {
    return Server.getEPOInstallDir();
  }

  /** Get the Action factory object used by the server. */
  public ActionFactory getActionFactory() {
    return Server.getActionFactory();
  }

  public ServerInfo getEpoServerInfo() {
    return Server.getEPOServerInfo();
  }
}
