package com.zenrivio.epo.core.db.base;

import java.sql.Connection;

import junit.framework.TestCase;

/**
 * A test of the epo database on the test database host: each test runs on a connection of its
 * own, m_con, and what it wrote is rolled back after it.
 */
public abstract class EpoDbTestCase extends TestCase
{
    public EpoDbTestCase(String name)
    {
        super(name);
    }

    private static Database m_db = null;
    protected Connection m_con;

    public void setUp() throws Exception
    {
        if (m_db == null)
        {
            m_db = new Database(TestDbServer.settings("epo", "epo", "db/epo.sql"), "epo", Queries.VALIDATE_EPO_DB);
        }
        m_con = m_db.getConnection();
    }

    public void tearDown() throws Exception
    {
        m_con.rollback();
        m_con.close();
    }
}
