/*
 * Wraps a database test suite so that JUnit's TestSetup runs setUp, then basicRun, then tearDown.
 * setUp prepares the shared DatabaseTestSetup and records any failure instead of throwing.
 * basicRun runs the suite only when that setup worked and database tests are enabled.
 */
package com.zenrivio.epo.core.db.base;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

class DatabaseTestSuiteSetup extends TestSetup
{
    DatabaseTestSuiteSetup(Test test, TestSuite suite)
    {
        super(test);
        this.suite = suite;
    }

    protected void setUp()
    {
        try {
            DatabaseTestSetup.instance().setup();
            m_setupFailed = false;
        } catch (Exception e) {
            System.out.println(
                "\nNOTE: error encountered while reading database config file.");
            e.printStackTrace();
            m_setupFailed = true;
        }
    }

    protected void tearDown()
    {
        DatabaseTestSetup.instance().cleanup();
    }

    public void basicRun(TestResult result)
    {
        // Checking m_setupFailed first keeps areDbTestsEnabled, and its assertion, from running
        // after a failed setup.
        if (!m_setupFailed &&  DatabaseTestSetup.instance().areDbTestsEnabled()) {
            if (DatabaseTestSetup.instance().testSchemaVersion(suite, result)) {
                super.basicRun(result);
            }
            // The leak check runs even when the schema check skipped the tests.
            DatabaseTestSetup.instance().ensureAllConnectionsClosed(suite, result);
        } else {
            System.out.println("\nNOTE: Not running database unit tests.");
        }
    }

    private boolean m_setupFailed = false;
    private final TestSuite suite;
}
