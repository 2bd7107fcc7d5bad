/*
 * Wraps Apache Commons DBCP to give a pooled DataSource for a SQL Server database, reached through
 * the Microsoft, jTDS or JDBC-ODBC driver. Construction checks the driver code, loads a driver
 * class, builds a URL with makeURI and feeds it to a DriverManagerConnectionFactory. A
 * PoolingDataSource then serves connections from a CountingGenericObjectPool. That pool counts
 * borrows and returns into the outer fields, and through a ThreadLocal it rejects a second borrow
 * by a thread still holding a connection. validate runs the configured query on a freshly borrowed
 * connection.
 */
package com.zenrivio.epo.core.db.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class DbConnectionPool
{

    /**
     * Delegates with at most 8 active and 8 idle connections, blocking when all are in use;
     * dbCustomName becomes the pool name.
     */
    public DbConnectionPool(String dbServerName, String dbServerInstance, String dbServerPort, String dbName,
    						String dbServerUserName, String dbServerDomain, String dbServerPassword,
                            String validationQuery, String dbCustomName, int dbDriverJdbc)
	throws Exception {

		this(dbServerName, dbServerInstance, dbServerPort, dbName, dbServerUserName, dbServerDomain, dbServerPassword,
			 validationQuery, dbCustomName, dbDriverJdbc, 8, WHEN_EXHAUSTED_BLOCK, 8);
    }

    public DbConnectionPool(String dbServerName, String dbServerInstance, String dbServerPort, String dbName,
    						String dbServerUserName, String dbServerDomain, String dbServerPassword,
                            String validationQuery, String dbPoolName, int dbDriverJdbc, int maxDbConns, byte whenExhaustedAction,
                            int maxIdleDbConns)
        throws Exception
    {

    	// Only codes 1 to 3 pass; anything else fails before any driver or pool is set up.
    	if (!(dbDriverJdbc >= DB_DRIVER_MIN && dbDriverJdbc <= DB_DRIVER_MAX)) {
    		throw new SQLException("InternalError: invalid jdbc driver type passed to db connection pool:" + dbDriverJdbc);
    	}
        m_validationQuery = validationQuery;
        m_name = dbPoolName;
        // The driver class is loaded before initConnectionPool, because
        // DriverManagerConnectionFactory finds drivers through DriverManager.
        initDriver(dbDriverJdbc);
        initConnectionPool(dbServerName, dbName, dbServerInstance, dbServerPort,
        				   dbServerUserName, dbServerDomain, dbServerPassword,
        				   dbDriverJdbc, maxDbConns, whenExhaustedAction, maxIdleDbConns);
    }

    public String getValidationQuery()
    {
        return m_validationQuery;
    }

    public String getName()
    {
        return m_name;
    }

    public DataSource getDataSource()
    {
        return m_dataSource;
    }

    /**
     * Closing the returned connection hands it back to the pool, which runs returnObject.
     */
    public Connection getConnection()
        throws SQLException
    {
        return m_dataSource.getConnection();
    }

    /**
     * Borrowed minus returned is the number in use, for example 5 borrowed and 3 returned leaves 2
     * out.
     */
    public int getNumBorrowed()
    {
        return m_numBorrowed;
    }

    public int getNumReturned()
    {
        return m_numReturned;
    }

    // Throws exception if validation query fails.
    public void validate()
        throws SQLException
    {

        // A null or empty query makes validation succeed without touching the database.
        if (m_validationQuery == null || m_validationQuery.equals(""))
            return;
        Connection conn = null;
        Statement stmt = null;
        try {
	        // This borrows from the pool, so a thread already holding a connection from this pool
	        // gets the double-borrow SQLException here.
	        conn = getConnection();
	        stmt = conn.createStatement();
	        ResultSet rs = stmt.executeQuery(m_validationQuery);
	        // An empty result counts as failure, so the query must return at least one row.
	        if (!rs.next()) {//make sure we got something
	        	throw new SQLException("Validation failed for database: " +
	        						   getName() +
	        						   " with validation query: " +
	        						   getValidationQuery());
	        }
        } finally {
        	// Closing the statement also closes its ResultSet, and closing the connection returns
        	// it to the pool even when the query throws.
        	if (stmt != null) {
        		stmt.close();
        	}
        	if (conn != null) {
        		conn.close();
        	}
        }
    }//validate

    public static final String jdbcDriverAsString(int type){
    	if (type == DB_DRIVER_MS)
    	return "ms";
    	else if (type == DB_DRIVER_JTDS)
    	return "jtds";
    	else if (type == DB_DRIVER_ODBC)
    	return "odbc";
    	else
    	return "<invalid>";
    }

    /**
     * Null and unrecognised strings fall back to jTDS, so this never yields an invalid code;
     * matching is case-sensitive, so "MS" also gives jTDS.
     */
    public static final int stringTojdbcDriver(String type){
    	if (type == null || type.equals("jtds"))
    	return DB_DRIVER_JTDS;
    	else if (type.equals("ms"))
    	return DB_DRIVER_MS;
    	else if (type.equals("odbc"))
    	return DB_DRIVER_ODBC;
    	else
    	return DB_DRIVER_JTDS;
    }

    //Pool that tallies borrowed and returned objects
    private class CountingGenericObjectPool extends GenericObjectPool {

    	public CountingGenericObjectPool() {
    		// With a null factory the pool cannot create objects until one is set, which
    		// PoolableConnectionFactory's constructor does in initConnectionPool.
    		super(null);
    	}

    	public CountingGenericObjectPool(int maxActive) {
    		super(null,maxActive);
    	}

    	public CountingGenericObjectPool(
    			int maxActive,
    			byte whenExhaustedAction,
    			long maxWait,
    			int maxIdle,
    			boolean testOnBorrow,
    			boolean testOnReturn) {

    		super(null,maxActive,whenExhaustedAction,maxWait,maxIdle,testOnBorrow,testOnReturn);
    	}

		/**
		 * If this thread already holds an object, the new one goes straight back to the pool and
		 * the SQLException propagates with m_numBorrowed unchanged.
		 */
		public synchronized Object borrowObject() throws Exception {
			Object o = super.borrowObject();
			try {
				m_threadConnInfo.onBorrow(o);
			} catch (SQLException e) {
				super.returnObject(o);
				throw e;
			}
			m_numBorrowed++;
			m_log.debug("Current DB pool object in use: " + (m_numBorrowed - m_numReturned));
			return o;
		}

		/**
		 * The count rises before the ownership check, so when onReturn throws, the count has
		 * already grown and super.returnObject is skipped.
		 */
		public synchronized void returnObject(final Object obj) throws Exception {
			m_numReturned++;
			m_threadConnInfo.onReturn(obj);
			m_log.debug("Current DB pool object in use: " + (m_numBorrowed - m_numReturned));
			super.returnObject(obj);
		}

		/**
		 * One ThreadLocal per pool, so a thread may hold one connection from each of several
		 * pools.
		 */
		private ThreadConnectionInfo m_threadConnInfo = new ThreadConnectionInfo();
	}

    // private routines for the connection pool initialization.
    private void initConnectionPool(String dbServerName, String dbName, String dbServerInstance, String dbServerPort, String dbServerUserName,
    								String dbServerDomain, String dbServerPassword,
    								int dbDriverJdbc, int maxDbConns, byte whenExhaustedAction,
                                    int maxIdleDbConns)
        throws Exception
    {
        // A maxWait of -1 makes a blocking pool wait without limit; connections are tested on
        // borrow but not on return.
        GenericObjectPool connPool = new CountingGenericObjectPool(maxDbConns, whenExhaustedAction, -1, maxIdleDbConns, true, false);
        String uri = makeURI(dbDriverJdbc, dbServerName, dbServerInstance,
        					 dbServerPort, dbName, dbServerDomain);
        ConnectionFactory connFactory = new DriverManagerConnectionFactory(uri, dbServerUserName, dbServerPassword);
        // the factory registers itself with the pool
        new PoolableConnectionFactory(connFactory, connPool, null, "select @@identity", false, false);
        // Borrow testing uses "select @@identity" given to the PoolableConnectionFactory;
        // m_validationQuery is used only by validate.
        m_dataSource = new PoolingDataSource(connPool);
    }

    private String makeURI(int dbDriverJdbc, String dbServerName, String dbServerInstance, String dbServerPort, String dbName, String dbServerDomain) {
    	String uri = "";
    	if (dbServerPort.length()==0){
    		dbServerPort = "1433";
    	}
    	if (dbDriverJdbc == DB_DRIVER_JTDS){
    		uri = "jdbc:jtds:sqlserver://" + dbServerName + ":" + dbServerPort;
    		if (dbName != null && dbName.length() > 0){
    			uri = uri + "/" + dbName;
    		}
    		if (dbServerInstance != null && dbServerInstance.length() > 0){
    			uri = uri + ";INSTANCE=" + dbServerInstance;
    		}
    		if (dbServerDomain != null && dbServerDomain.length() > 0){
    			uri = uri + ";DOMAIN=" + dbServerDomain;
    		}
        } else if (dbDriverJdbc == DB_DRIVER_ODBC) {
        	// ODBC joins server and database names with a hyphen and ignores the port; instance
        	// and domain apply to jTDS only.
        	uri = "jdbc:odbc:" + dbServerName + "-" + dbName;
        } else {
    		uri = "jdbc:microsoft:sqlserver://" + dbServerName + ":" + dbServerPort;
    		// Unlike the jTDS branch, an empty dbName still appends an empty DatabaseName
    		// property.
    		if (dbName != null){
    			uri = uri + ";DatabaseName=" + dbName;
    		}
    		uri = uri + ";SelectMethod=cursor";
    	}
    	return uri;

    }

    /**
     * Guarded by the static m_initialized, only the first call loads a driver, so a later pool
     * with a different driver code loads nothing here.
     */
    private static synchronized void initDriver(int dbDriverJdbc)
        throws ClassNotFoundException
    {
        if (!m_initialized)
        {
        	if (dbDriverJdbc == DB_DRIVER_JTDS){
        		Class.forName("net.sourceforge.jtds.jdbc.Driver");
        	} else if (dbDriverJdbc == DB_DRIVER_MS) {
        		Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        	} else if (dbDriverJdbc == DB_DRIVER_ODBC) {
        		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        	}
            m_initialized = true;
        }
    }

	//class to keep track of connection borrowed/returned per-thread
    //so borrowing twice or returning a foreign object is detected
	private class ThreadConnectionInfo extends ThreadLocal {

		protected Object initialValue() {
	        return null;
	    }

		public void onBorrow(Object obj) throws SQLException {
			if (get() != null) {
				throw new SQLException("Connection pool: Attempt to borrow twice without returning.");

			}

			set(obj);
		}

		/**
		 * Compares by identity, so returning another object, or returning with nothing borrowed,
		 * throws and leaves the record unchanged.
		 */
		public void onReturn(Object obj) throws SQLException {
			if (get() != obj) {
				throw new SQLException("Connection pool: Attempt to return what wasn't borrowed.");
			}

			set(null);
		}

	}

    private final Logger m_log = Logger.getLogger(getClass());

    // Supported JDBC Drivers
    public static final int DB_DRIVER_MIN = 1;
    /**
     * A new driver code needs DB_DRIVER_MAX raised and branches in jdbcDriverAsString,
     * stringTojdbcDriver, initDriver and makeURI.
     */
    public static final int DB_DRIVER_MS = 1;
    public static final int DB_DRIVER_JTDS = 2;
    public static final int DB_DRIVER_ODBC = 3;
    public static final int DB_DRIVER_MAX = 3;

    //repackage Pool constants
    public static final byte WHEN_EXHAUSTED_BLOCK = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
    /**
     * With GROW the pool creates connections past the active limit instead of waiting.
     */
    public static final byte WHEN_EXHAUSTED_GROW = GenericObjectPool.WHEN_EXHAUSTED_GROW;

    // private member fields
    private static boolean m_initialized = false;
    private String m_name = null;
    private String m_validationQuery = null;
    private DataSource m_dataSource = null;

    private int m_numBorrowed = 0;
    private int m_numReturned = 0;

}//class DbConnectionPool
