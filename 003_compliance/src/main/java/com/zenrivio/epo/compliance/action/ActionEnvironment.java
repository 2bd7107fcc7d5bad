/*
 * Holds one process-wide environment object that actions use to reach contacts, configuration,
 * tools, two kinds of database connection, the install directory, the action factory and server
 * details. A concrete subclass must be registered through setInstance first. Until then instance()
 * returns null, and the invoker checks for null before opening connections.
 */
package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.core.db.ServerInfo;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ActionEnvironment
{
    // access instance
    public static final ActionEnvironment instance()
    {
        return m_instance;
    }

    /**
     * Stores the environment that every later call to instance() returns, replacing any earlier
     * one.
     */
    public static final void setInstance(ActionEnvironment new_instance)
    {
        m_instance = new_instance;
    }

    public abstract Contact[] getContacts();
    public abstract Configuration getConfiguration();
    public abstract Tool[] getTools();
    public abstract Connection getDbConnection() throws SQLException;    
    public abstract Connection getEPODbConnection() throws SQLException;    
    public abstract String getEPOInstallDir();
    public abstract ActionFactory getActionFactory();
    public abstract ServerInfo getEpoServerInfo();

    // singleton
    private static ActionEnvironment m_instance = null;
}
