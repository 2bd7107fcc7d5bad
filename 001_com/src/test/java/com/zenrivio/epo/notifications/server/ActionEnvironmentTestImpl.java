/*
 * Implements ActionEnvironment for unit tests by serving both database connections and a property
 * display factory from the shared DatabaseTestSetup instance, while contacts, configuration, tools
 * and the install directory come back null. The EPO connection and the factory cast that instance
 * to SaltDbTestSetup, so the test setup must have installed a SaltDbTestSetup before either is
 * called, or a ClassCastException follows.
 */
package com.zenrivio.epo.notifications.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.db.tests.SaltDbTestSetup;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;
import com.zenrivio.epo.notifications.ui.util.PropDisplayFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Test implementation of ActionEnvironment.  Used in unit testing.
 */
public class ActionEnvironmentTestImpl extends ActionEnvironment {

    @Override
    public Contact[] getContacts() {
        // Like configuration, tools and the install directory, contacts are null here, so code
        // under test that reaches them must cope with null.
        return null;
    }

    @Override
    public AlertingConfig getConfiguration() {
        return null;
    }

    @Override
    public Tool[] getTools() {
        return null;
    }

    @Override
    public Connection getDbConnection() throws SQLException {
        // Uses the setup's default connection, the same source the factory below passes to
        // NotificationTargetFactory.
        return DatabaseTestSetup.instance().getConnection();
    }

    @Override
    public Connection getEPODbConnection() throws SQLException {
        return ((SaltDbTestSetup)DatabaseTestSetup.instance()).getEpoConnection();
    }

    @Override
    public String getEPOInstallDir() {
        return null;
    }

    @Override
    public PropDisplayFactoryInterface getPropDisplayFactory() throws Exception {
        // Builds a new factory on every call from the setup's application and EPO databases plus a
        // NotificationTargetFactory over a setup connection; a caller wanting one shared factory
        // must keep the result.
        return new PropDisplayFactory(
                ((SaltDbTestSetup)DatabaseTestSetup.instance()).getDatabase(),
                ((SaltDbTestSetup)DatabaseTestSetup.instance()).getEpoDatabase(),
                new NotificationTargetFactory(
                        ((SaltDbTestSetup)DatabaseTestSetup.instance()).getConnection()));
    }

}
