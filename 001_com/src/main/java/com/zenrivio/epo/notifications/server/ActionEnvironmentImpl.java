/*
 * Implements ActionEnvironment for the running server by forwarding every request to a static
 * accessor on Server, so all instances see the same configuration, tools, databases and property
 * display factory; only getContacts supplies nothing.
 */
package com.zenrivio.epo.notifications.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;

import java.sql.Connection;
import java.sql.SQLException;

public class ActionEnvironmentImpl extends ActionEnvironment {

    @Override
    public Contact[] getContacts() {
        // No contacts come from here: callers get null rather than an empty array and must check
        // before iterating.
        return null;
    }

    @Override
    public AlertingConfig getConfiguration() {
        return Server.getConfiguration();
    }

    @Override
    public Tool[] getTools() {
        return Server.getTools();
    }

    @Override
    public Connection getDbConnection() throws SQLException {
        // Asks Server's application database for a connection on every call; the EPO database has
        // its own accessor below.
        return Server.getDb().getConnection();
    }

    @Override
    public Connection getEPODbConnection() throws SQLException {
        return Server.getEpoDb().getConnection();
    }

    @Override
    public String getEPOInstallDir() {
        return Server.getEPOInstallDir();
    }

    @Override
    public PropDisplayFactoryInterface getPropDisplayFactory() {
        return Server.getPropDisplayFactory();
    }
}
