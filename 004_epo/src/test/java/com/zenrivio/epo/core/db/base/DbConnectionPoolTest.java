package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.util.thread.Stoplight;
import com.zenrivio.epo.core.util.thread.TestThread;
import com.zenrivio.epo.core.util.thread.TestThreadGroup;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.commons.pool.impl.GenericObjectPool;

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
        TestThreadGroup holder = new TestThreadGroup(new TestThread[] { new ConnectionHolder(pool, release) }, "holder");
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

    /**
     * A refused second borrow gives back what the pool took for it, so a full pool of two still
     * lends to another thread while this one holds its connection.
     */
    public void testRefusedBorrowTakesNoConnection() throws Exception
    {
        Properties props = TestDbServer.settings("epo", "epo", "db/epo.sql");
        final DbConnectionPool pool = new DbConnectionPool("localhost", "", props.getProperty("epo.db.port"),
            "epo", "sa", "", "", Queries.VALIDATE_EPO_DB, "pooltest2", DbConnectionPool.DB_DRIVER_MS, 2,
            GenericObjectPool.WHEN_EXHAUSTED_FAIL, 2);
        Connection mine = pool.getConnection();
        try
        {
            pool.getConnection();
            fail("a thread must not borrow twice");
        }
        catch (SQLException e)
        {
        }

        final SQLException[] other = new SQLException[1];
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    pool.getConnection().close();
                }
                catch (SQLException e)
                {
                    other[0] = e;
                }
            }
        };
        thread.start();
        thread.join();
        mine.close();
        assertNull(other[0]);
    }
}
