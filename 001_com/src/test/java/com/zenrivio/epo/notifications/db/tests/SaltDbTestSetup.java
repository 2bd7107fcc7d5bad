/*
 * Configures the shared database test environment for the alerting schema, read from
 * Unittest.properties and validated with the alerting validation query. Beside the main database
 * it opens a second Database for the EPO schema in additionalSetup and closes it in
 * additionalCleanup, so getEpoConnection and getEpoDatabase work only between those two calls.
 */
package com.zenrivio.epo.notifications.db.tests;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseTestSetup;
import com.zenrivio.epo.core.db.base.Queries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class SaltDbTestSetup extends DatabaseTestSetup
{
    // implements DatabaseTestSetup
    public String getValidationQuery()
    {
        return Queries.VALIDATE_SALT_DB;
    }

    public String getConfigFilename()
    {
        return "Unittest.properties";
    }

    public String name()
    {
        return "alerting";
    }

    // class members
    private Database         m_epoDb = null;

    public SaltDbTestSetup()
    {
        super();
    }

    /*
     * @return a connection to the EPO database for test environment purposes.
     */
    public Connection getEpoConnection()
        throws SQLException
    {
        // This guard only acts when the JVM runs with assertions enabled.
        assert isSetup();

        return m_epoDb.getConnection();
    }

    public Database getEpoDatabase()
    {
        return m_epoDb;
    }

    /**
     * Called, once, before all tests are executed.
     */
    // overrides DatabaseTestSetup
    public void additionalSetup(Properties props) throws Exception {
        m_epoDb = new Database( props, "epo", Queries.VALIDATE_EPO_DB);
    }

    /**
     * Called, once, after all tests are executed.
     */
    protected void additionalCleanup()
    {
        if (m_epoDb != null) {
            m_epoDb.close();
            // Clearing the field makes a repeated cleanup skip the close.
            m_epoDb = null;
        }
    }

	static Class saltDbTestSetupClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
			// the same message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
