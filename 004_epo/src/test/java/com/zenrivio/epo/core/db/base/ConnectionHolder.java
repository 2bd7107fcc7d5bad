/*
 * Test thread that borrows a pooled connection, keeps it checked out until the shared Stoplight
 * lets it proceed, then closes it to return it.
 */
package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.util.thread.Stoplight;
import com.zenrivio.epo.core.util.thread.TestThread;

import java.sql.Connection;
import java.sql.SQLException;

class ConnectionHolder extends TestThread
{

    ConnectionHolder(DbConnectionPool pool, Stoplight stoplight)
        throws SQLException {

        super();
        this.pool = pool;
        this.stoplight = stoplight;
    }

    public boolean doTask() throws Exception {
    	Connection c1 = pool.getConnection();
    	stoplight.waitToStart();
    	c1.close();
    	return false;
    }

    private final DbConnectionPool pool;
    private final Stoplight stoplight;
}
