/*
 * Holds one process-wide test database. instance() lazily creates the default object unless
 * setInstance installed another first. setup() reads the properties file and opens a Database,
 * getConnection lends connections from it, and cleanup() closes it. DatabaseTestSuiteSetup drives
 * setup, the schema check, the leak check and cleanup around a suite, and subclasses adjust the
 * file name, database name, validation query and the two hooks.
 */
package com.zenrivio.epo.core.db.base;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestResult;

/**
 *  This class is the singleton 'instance' class for executing database
 *  test setup and cleanup, using properties taken from a config file.
 */
public class DatabaseTestSetup
{
    public String getValidationQuery()
    {
        return "select count(*) from LeafNode";
    }

    /**
     * Derived classes may override to use an alternatively named
     * config file.
     *
     * @return String
     */
    public String getConfigFilename()
    {
        // FileInputStream resolves this relative path against the JVM's working directory, so the
        // tests depend on where they are started.
        return "../../build.properties";
    }

    /**
     * Derived classes may override to use an alternative
     * database instance name.
     *
     * @return String
     */
    public String name()
    {
        return "unit";
    }

    protected void additionalSetup(Properties props) throws Exception
    {}

    protected void additionalCleanup()
    {}

    public DatabaseTestSetup()
    {}

    /**
     * Returning false makes DatabaseTestSuiteSetup skip the suite's tests, though its leak check
     * still runs; this default lets them run.
     */
    public boolean testSchemaVersion(Test test, TestResult result)
    {
        return true;
    }

    public static final synchronized DatabaseTestSetup instance()
    {
        if (m_instance == null) {
            m_instance = new DatabaseTestSetup();
        }
        return m_instance;
    }

    public static final synchronized void setInstance(DatabaseTestSetup instance)
    {
        m_instance = instance;
    }

    // Throws if the config file can't be loaded or the additional setup fails;
    // callers are expected to catch and handle this.
    public void setup() throws Exception
    {
        Properties props = loadProperties();

        // Only the exact text true, after trimming, enables database tests, and a missing key
        // counts as true. TRUE or yes disable them and leave m_setup false and m_db null.
        m_dbTestsEnabled = getString(props, "db.enabled", "true").equals("true");
        if (m_dbTestsEnabled) {
            m_db = new Database(props, name(), getValidationQuery());

            // The driver type is only parsed and printed here, with jtds as the default when the
            // key is absent.
            int driverType
                = DbConnectionPool.stringTojdbcDriver(
                getString(props, "db.jdbc.driver", "jtds"));
            System.out.println("Using database driver:" +
                DbConnectionPool.jdbcDriverAsString(
                driverType));

            additionalSetup(props);
            // Set last, so a failure in the Database constructor or additionalSetup leaves isSetup
            // false.
            m_setup = true;
        }
    }

    public void cleanup()
    {
        // Runs the subclass hook before closing the database and tolerates a null m_db, so it can
        // follow a setup that was disabled or failed.
        additionalCleanup();
        if (m_db != null) {
            m_db.close();
            m_db = null;
        }
        m_setup = false;
    }

    public void ensureAllConnectionsClosed(Test test, TestResult result)
    {
        ensureAllConnectionsClosed(name(), getDatabase(), test, result);
    }

    protected void ensureAllConnectionsClosed(String dbName, Database db,
                                              Test test, TestResult result)
    {
        // A pool that lent out more connections than it got back marks the test failed, for
        // example with "unit db had 12 borrows and 11 returns".
        if (db.getPool().getNumBorrowed() != db.getPool().getNumReturned()) {
            result.addFailure(test, new AssertionFailedError(dbName + " db had "
                                    + db.getPool().getNumBorrowed() +
                                    " borrows and "
                                    + db.getPool().getNumReturned() +
                                    " returns"));
        }
    }

    public Connection getConnection() throws SQLException
    {
        // These asserts only fire when the JVM runs with assertions enabled; otherwise a missing
        // setup surfaces as a NullPointerException on m_db.
        assert isSetup();
        return m_db.getConnection();
    }

    public Database getDatabase()
    {
        assert isSetup();
        return m_db;
    }

    public boolean areDbTestsEnabled()
    {
        assert isSetup() || !m_dbTestsEnabled;
        return m_dbTestsEnabled;
    }

    /**
     * Unlike the three-argument overload, a missing key here is an error naming the config file;
     * both overloads trim the value.
     */
    protected String getString(Properties props, final String key)
        throws Exception
    {
        String val = props.getProperty(key);
        if (val == null) {
            throw new Exception("Config file " + getConfigFilename()
                                + " missing required key:" + key);
        }
        return val.trim();
    }

    private static final String getString(Properties props, final String key,
                                          String defVal)
    {
        String val = props.getProperty(key);
        if (val == null) {
            return defVal;
        }
        return val.trim();
    }

    private Properties loadProperties() throws IOException
    {
        String filename = getConfigFilename();
        Properties props = new Properties();
        props.load(new BufferedInputStream(new FileInputStream(filename)));
        return props;
    }

    public boolean isSetup()
    {
        return m_setup;
    }

    private static DatabaseTestSetup m_instance = null;
    private boolean m_setup = false;
    private boolean m_dbTestsEnabled = false;
    private Database m_db;
}
