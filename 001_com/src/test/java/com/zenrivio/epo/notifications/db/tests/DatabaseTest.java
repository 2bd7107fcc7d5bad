package com.zenrivio.epo.notifications.db.tests;

import com.zenrivio.epo.core.db.base.DatabaseTestSetup;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs a suite of database tests against the database that a DatabaseTestSetup describes, set up
 * once for the whole suite.
 */
public class DatabaseTest
{
    /**
     * @param suite the database tests
     * @param setup where their database is; it becomes DatabaseTestSetup.instance()
     * @return the suite wrapped so that the database is set up before it and checked after it
     */
    public static Test suite(TestSuite suite, DatabaseTestSetup setup)
    {
        DatabaseTestSetup.setInstance(setup);
        return new DatabaseSuiteSetup(suite, suite);
    }
}
