/*
 * Wraps a database test suite in a JUnit TestSetup decorator so the shared DatabaseTestSetup is
 * set up once before the wrapped tests and cleaned up once after them. If setup throws or database
 * tests are disabled, the tests are skipped with a printed note instead of failing; otherwise the
 * schema version is checked before running them and open connections are checked afterwards.
 */
package com.zenrivio.epo.notifications.db.tests;

import com.zenrivio.epo.core.db.base.DatabaseTestSetup;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

class DatabaseSuiteSetup extends TestSetup
{
    private boolean            	m_setupFailed = false;
    private final TestSuite   			suite;

	DatabaseSuiteSetup( Test test, TestSuite s)
	{
		super( test);
		suite = s;
	}

    /**
     * Called only once, before all tests are executed.
     */
    protected void setUp()
    {
        try
        {
			DatabaseTestSetup.instance().setup();
            m_setupFailed = false;
        }
        catch ( Exception ex)
        {
            System.out.println( "\nNOTE: error encountered while reading database config file:" + ex.toString());
            m_setupFailed = true;
        }
    }

	/**
	 * Called only once, after all tests are executed.
	 */
	protected void tearDown()
	{
		DatabaseTestSetup.instance().cleanup();
	}

    public void basicRun( TestResult result)
    {
        if ( m_setupFailed || !DatabaseTestSetup.instance().areDbTestsEnabled())
        {
            System.out.println( "\nNOTE: Not running database unit tests.");
        }
        else
        {
			if ( DatabaseTestSetup.instance().testSchemaVersion( suite, result))
				super.basicRun( result);
			
			// Runs whether or not the schema check let the tests run, so leftover connections are
			// reported either way.
			DatabaseTestSetup.instance().ensureAllConnectionsClosed( suite, result);
        }
    }

}
