/*
 * Holds one process-wide ActionEnvironment, reached through instance(), that gives abstract access
 * to database connections, contacts, alerting configuration, a display factory, the install
 * directory and tools. The field starts null and instance() returns it as is, so a concrete
 * subclass must be registered with setInstance before any caller uses instance().
 */
package com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.notifications.db.AlertingConfig;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ActionEnvironment {
  
  public static final ActionEnvironment instance() {
    return m_instance;
  }
  
  /**
   * A plain static write with no locking, so the instance should be set before other threads start
   * calling instance().
   */
  public static final void setInstance(ActionEnvironment ae) {
    m_instance = ae;
  }
  
  public abstract Connection getDbConnection() throws SQLException;
  public abstract Connection getEPODbConnection() throws SQLException;
  public abstract Contact[] getContacts();
  public abstract AlertingConfig getConfiguration();
  public abstract PropDisplayFactoryInterface getPropDisplayFactory()
    throws Exception;
  public abstract String getEPOInstallDir();
  
  public abstract Tool[] getTools();
  
  private static ActionEnvironment m_instance  = null;
}
