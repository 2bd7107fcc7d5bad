/*
 * Base for JUnit 3 database tests. setUp takes a connection from the DatabaseTestSetup singleton
 * into m_con, and tearDown closes it and nulls the field, so the next setUp fetches a new one. The
 * singleton must already be set up, as DatabaseTestSuiteSetup does, before getConnection is
 * reached.
 */
package com.zenrivio.epo.core.db.base;

import java.sql.Connection;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DatabaseObjectTestBase extends TestCase
{
    public DatabaseObjectTestBase(String sName)
    {
        super(sName);
    }

    public void initConnection() throws Exception
    {
        if (m_con == null) {
            m_con = DatabaseTestSetup.instance().getConnection();
        }
    }

    public void cleanupConnection() throws Exception
    {
        if (m_con != null) {
            m_con.close();
            m_con = null;
        }
    }

    public void setUp() throws Exception
    {
        initConnection();
    }

    public void tearDown() throws Exception
    {
        cleanupConnection();
    }

    /**
     * Passes when exactly one side is null, fails on two nulls, and otherwise fails when equals
     * holds; (3, 3) fails with "Expected to be non-equal:3 3".
     */
    public static final void assertNotEquals(Object expected, Object actual)
    {
        if ((expected == null) && (actual != null)) {
            return;
        }

        if ((expected != null) && (actual == null)) {
            return;
        }

        if ((expected == null) && (actual == null)) {
            Assert.fail("Expected to be unequal; got two nulls!");
        }

        if (expected.equals(actual)) {
            Assert.fail("Expected to be non-equal:" + expected + " " + actual);
        }
    }

    /**
     * The primitive overloads box both values and reuse the object version.
     */
    public static final void assertNotEquals(int expected, int actual)
    {
        assertNotEquals(new Integer(expected), new Integer(actual));
    }

    public static final void assertNotEquals(long expected, long actual)
    {
        assertNotEquals(new Long(expected), new Long(actual));
    }

    public static final void assertNotEquals(boolean expected, boolean actual)
    {
        assertNotEquals(new Boolean(expected), new Boolean(actual));
    }

    protected Connection m_con = null;
}
