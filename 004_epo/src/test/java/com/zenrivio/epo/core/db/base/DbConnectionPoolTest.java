package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.util.thread.Stoplight;
import com.zenrivio.epo.core.util.thread.TestThread;
import com.zenrivio.epo.core.util.thread.TestThreadGroup;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The pool lends each thread one connection at a time and counts what it lends and gets back.
 */
public class DbConnectionPoolTest extends TestCase
{
    public DbConnectionPoolTest(String name)
    {
        super(name);
    }

    public void testBorrowAndReturn() throws Exception
    {
        Properties props = TestDbServer.settings("epo", "epo", "db/epo.sql");
        DbConnectionPool pool = new DbConnectionPool("localhost", "", props.getProperty("epo.db.port"), "epo",
            "sa", "", "", Queries.VALIDATE_EPO_DB, "pooltest", DbConnectionPool.DB_DRIVER_MS, 2,
            DbConnectionPool.WHEN_EXHAUSTED_GROW, 2);
        pool.validate();

        // another thread holds a connection until it is released
        Stoplight release = new Stoplight();
        TestThreadGroup holder = new TestThreadGroup(new TestThread[] { new DbConnectionPoolTest$1(this, pool, release) }, "holder");
        holder.start();

        Connection mine = pool.getConnection();
        assertFalse(mine.getAutoCommit());
        try
        {
            pool.getConnection();
            fail("a thread must not borrow twice");
        }
        catch (SQLException e)
        {
        }
        mine.close();

        release.okToStart();
        holder.join();
        assertEquals(3, pool.getNumBorrowed());
        assertEquals(3, pool.getNumReturned());
    }
}
