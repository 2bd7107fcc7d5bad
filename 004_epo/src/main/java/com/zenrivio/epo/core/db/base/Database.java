package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.db.EpoServerIni;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Provides basic access to a specific ePO SQL Server database.
 * ePO Components should use this class to connect to the ePO SQL Server.
 *
 */
public class Database
{
    private static final Logger m_log = Logger.getLogger(Database.class.getName());

    // if a database session is unavailable, should the blocking 
    // request block until one is available or should it
    // create a new one.
    public static final byte WHEN_EXHAUSTED_BLOCK = 1;
    public static final byte WHEN_EXHAUSTED_GROW = 2;

    // no limit on the number of idle sessions
    public static final int IDLE_LIMIT_INFINITE = -1;
    
    // JDBC driver properties
    private String m_dbServerName = "";
    private String m_databaseName = "";
    private String m_userName = "";
    private String m_password = "";
    private String m_validationQuery = "";
    private int m_jdbcDriverType = 2;
    private String m_instanceName = "";
    /**
     * The port is kept as a String. Both the properties path and the server.ini path use 1433 when
     * nothing else is given.
     */
    private String m_port = "1433";
    private String m_domain = "";
    
    // JDBC Connection Pool properties
    private int m_maxActive = 16;
    private byte m_exhaustAction = WHEN_EXHAUSTED_BLOCK;
    private int m_maxIdle = IDLE_LIMIT_INFINITE;
    private String m_conName = "";
    
    // properties for epo component
    private String m_epoInstallDir = "";
    private String m_epoDBDir = "";
    private String m_epoAppServerIP = "";
    
    // connection pool for this database
    DbConnectionPool m_pool = null;

    /**
     * Creates a new Database that uses the specified JDBC properties to create 
     * a connection. The validation query should be a short single-column query
     * that retrieves a very small number of records.
     */
    public Database(
    	Properties jdbcProperties, 
    	String conName,
        String validationQuery)
        throws Exception
    {
    	// The common properties must be read first, because readFromProperties uses m_conName as
    	// its key prefix.
    	readCommonProperties(jdbcProperties, conName, validationQuery);
    	
    	m_epoInstallDir = 
    	    getString(
    	        jdbcProperties, 
    	        "epo.install.dir", 
    	        "c:/Program Files/McAfee/ePO/3.6.0");
        // m_epoDBDir must be set before readFromServerIni, which builds the server.ini path from
        // it.
        m_epoDBDir =      
            getString(
                jdbcProperties, 
                "epo.db.dir", 
                "c:/Program Files/McAfee/ePO/3.6.0/DB");
    	
        
    	// if the app should use the server.ini file then we copy the contents of
    	// the file to the local member variables.
    	String epo_use_server_ini = 
    		getString(
    		    jdbcProperties,
                "epo.use.server.ini",
                "false");
    	
    	// Only the exact text "true" (after trimming) selects server.ini. "TRUE" or "yes" reads
    	// the properties instead.
    	if (epo_use_server_ini.equals("true"))
    	{
    		// read from the serverini
    		readFromServerIni(jdbcProperties);
    	}
    	else
    	{
    		// read the db properties from the properties file
    		readFromProperties(jdbcProperties);
    	}
    	
    	// call initialization and connect to the database
    	init();
    }

    /**
     * Creates a new Database that uses the specified JDBC properties to create 
     * a connection.
     */
    public Database(
    	String dbServerName,
    	String instanceName,
    	String port,
    	String databaseName, 
    	String userName,
        String domain,
        String userPassword,
        String validationQuery,
        String conName,
        int jdbcDriverType,
        int maxActive,
        int maxIdle,
        byte whenExhausted)
        throws Exception
    {
        // Values are stored exactly as given, with no defaults or trimming. The ePO install dir,
        // DB dir and app server IP stay "".
        m_dbServerName = dbServerName;
        m_databaseName = databaseName;
        m_userName = userName;
        m_password = userPassword;
        m_validationQuery = validationQuery;
        m_jdbcDriverType = jdbcDriverType;
        m_instanceName = instanceName;
        m_port = port;
        m_domain = domain;
        
        m_conName = conName;
        m_maxActive = maxActive;
        m_exhaustAction = whenExhausted;
        m_maxIdle = maxIdle;
    	
    	// call initialization and connect to the database
    	init();
    }

    /**
     * Does nothing; the connection pool is left open.
     */
    public void close()
    {
    }
    
    /**
     * Obtain a connection to the ePO database from the connection pool.
     * 
     * @return connection to the database.
     * @throws SQLException if there is an error obtaining the connection.
     */
    public Connection getConnection() 
        throws SQLException
    {
    	// m_pool is set by init, which both constructors call. So it is non-null once a
    	// constructor has returned normally.
    	return m_pool.getConnection();
    }
    
    public DbConnectionPool getPool() 
    {
    	return m_pool;
    }
    
    /**
     * Verify that connection to database is working properly.
     * @throws SQLException
     */
    public void validate() 	
	    throws SQLException
    {
        m_pool.validate();
    }
    
    /**
     * Creates a connection pool and checks it by opening and closing
     * one connection.
     * @return the new connection pool
     */
    public DbConnectionPool createConnectionPool()
        throws Exception
    {
        DbConnectionPool pool =
            new DbConnectionPool(
                m_dbServerName,
                m_instanceName,
                m_port,
                m_databaseName,
                m_userName,
                m_domain,
                m_password,
                m_validationQuery,
                m_conName,
                m_jdbcDriverType,
                m_maxActive,
                m_exhaustAction,
                m_maxIdle);
        // Borrowing and returning one connection makes bad server or credential settings fail
        // here, at construction, rather than on first use.
        pool.getConnection().close();
        return pool;
    }
    
    /**
     * @returns Database server name.
     */
    public String dbServerName()
    {
        return m_dbServerName;
    }
    
    /**
     * @returns Database name.
     */
    public String databaseName()
    {
        return m_databaseName;
    }
    
    /**
     * @returns user name for database account.
     */
    public String userName()
    {
        return m_userName;
    }
    
    /**
     * @returns password used to access database account
     */
    public String userPassword()
    {
        return m_password;
    }
    
    /**
     * @returns instance name.
     */
    public String instanceName()
    {
        return m_instanceName;
    }
    
    /**
     * @returns port used to access db instance.
     */
    public String port()
    {
        return m_port;
    }

    /**
     * @returns user's domain.
     */
    public String userDomain()
    {
        return m_domain;
    }

    /**
     * @returns validation query used to validate connection.
     */
    public String validationQuery()
    {
        return m_validationQuery;
    }
    
    /**
     * @returns jdbc driver type.
     */
    public int jdbcDriverType()
    {
        return m_jdbcDriverType;
    }
    
    
    // Private methods

    /**
     * Creates the connection pool and tests the connection to the
     * database. Called by the constructors.
     */
    private final void init()
        throws Exception
    {
		// Open up connection to database.
    	m_log.info(
    		Resource.formatString(
    			"database_init_msg",
    			new String[] { 
	                    m_dbServerName,
	                    m_instanceName,
	                    m_port,
	                    m_databaseName }));
        // Any failure in creating or validating the pool propagates, so the constructor fails and
        // no half-built Database is returned.
        m_pool = createConnectionPool();
        validate();
    }

    /**
     * Initializes common jdbc parameters used to acccess the database.
     */
    private final void readCommonProperties(
    	Properties jdbcProperties, 
    	String conName,
        String validationQuery)
	    throws Exception
    {
        // read common database properties.
		m_conName = conName;
		
    	// A non-numeric value throws NumberFormatException, which fails the constructor.
    	m_maxActive = 
    		Integer.parseInt(
    			getString(
    				jdbcProperties, 
    				"db.pool.connections.max", 
    				"16"));

    	String whenExhausted =
	    		getString(
	    			jdbcProperties,
	    			"db.pool.exhausted.action", 
	    			"grow");
    	// Any value other than the exact "block" gives grow, and that includes a misspelling. This
    	// path defaults to grow, while the field initializer defaults to block.
    	m_exhaustAction = WHEN_EXHAUSTED_GROW;
    	if (whenExhausted.equals("block"))
    	{
    		m_exhaustAction = WHEN_EXHAUSTED_BLOCK;
    	}
    	
    	String maxIdle = 
	    		getString(
	    			jdbcProperties,
	    			"db.pool.connections.idle.max", 
	    			"infinite");
    	// "infinite" maps to IDLE_LIMIT_INFINITE (-1). Any other value must parse as an int or
    	// construction fails.
    	if (maxIdle.equals("infinite"))
    	{
    		m_maxIdle = IDLE_LIMIT_INFINITE;
    	}
    	else
    	{
    		m_maxIdle = Integer.parseInt(maxIdle);
    	}
    	
    	// This key is prefixed with the connection name. For example, conName "main" reads
    	// "main.db.jdbc.driver", and "jtds" is used when it is absent.
    	m_jdbcDriverType = 
    	    DbConnectionPool.stringTojdbcDriver(
	    	    getString(
	    	        jdbcProperties, 
	    	        conName, "db.jdbc.driver", "jtds"));

    	m_validationQuery = validationQuery;
    }

    /**
     * Reads the database properties from the server.ini file.
     */
    private final void readFromServerIni(
    	Properties jdbcProperties)
    	throws Exception
    {
        // For example, m_epoDBDir "c:/ePO/DB" gives "c:/ePO/DB/server.ini".
        String serverIni = m_epoDBDir + "/" + "server.ini";
        m_log.debug("Loading server.ini: " + serverIni);
        EpoServerIni iniInfo = new EpoServerIni(serverIni);
        
        // get and set the database properties
        m_dbServerName = iniInfo.getDbServer();
        m_databaseName = iniInfo.getDbName();
        m_userName = iniInfo.getUserName();
        m_password = iniInfo.getDecryptedPassword();
        m_instanceName = iniInfo.getDbInstance();
        // The property value is only a fallback. A port found by auto-detection replaces it.
        m_port = getString(jdbcProperties, "epo.default.db.port", "1433");
        // Auto-detection uses m_dbServerName and m_instanceName, so both must already be set from
        // server.ini above.
        m_port = autoDetectSqlPort(m_port);
        
        m_domain = iniInfo.getDomain();
        
        // get and set the ePO properties
        m_epoAppServerIP = iniInfo.getAppServerIP();
    }

    
    /**
     * Reads the database properties from the properties file.
     */
    private final void readFromProperties(
    	Properties jdbcProperties)
    	throws Exception
    {
        // get and set the database properties, owned by the connection.
    
        m_dbServerName = getString(
            jdbcProperties, 
            m_conName, 
            "db.server.name", null);
        
        // On this path the server, database, user and password default to null when absent, while
        // instance and domain default to "". No port auto-detection is done here.
        m_databaseName = getString(
            jdbcProperties, 
            m_conName, 
            "db.database.name", null);
        
        m_userName = getString(
            jdbcProperties, 
            m_conName, 
            "db.user.name", null);
        
        m_password = getString(
            jdbcProperties, 
            m_conName, 
            "db.user.passwd", null);

        m_instanceName = getString(
            jdbcProperties, 
            m_conName, 
            "db.instance.name", "");

        m_port = getString(
            jdbcProperties, 
            m_conName, 
            "db.port", "1433");
        
        m_domain = getString(
            jdbcProperties, 
            m_conName, 
            "db.user.domain", "");
        
        // get and set the ePO properties
        m_epoAppServerIP = (getString(
            jdbcProperties, 
            m_conName, 
            "epo.appserver.ip", ""));
    }
    
    
    
    private static final String addPrefix(String prefix, String name)
    {
    	// A null or empty prefix gives the bare name. Otherwise "main" and "db.port" give
    	// "main.db.port".
    	if (prefix == null || prefix.length() <= 0)
    		return name;
    	return prefix + "." + name;
    }
    
    private static final String getString(
    	Properties properties,
	    String prefix, String propName, String defValue)
    {
        // Values found are trimmed. The default is returned as given, which may be null.
        String val = properties.getProperty(addPrefix(prefix, propName));
        if (val == null)
            val = defValue;
        else 
            val = val.trim();
        
        return(val);
    }

    private static final String getString(
	    Properties properties,
	    String propName, String defValue)
    {
    	return(getString(properties, null, propName, defValue));
    }

    
    /**
     * Dynamically obtains the port for the sql server instance.
     * Returns the given default port if the port cannot be
     * obtained dynamically.
     * 
     * @param defaultPort port to use if detection fails.
     * @return actual port on which sql server is listening for connections.
     */
    private final String autoDetectSqlPort(String defaultPort)
    {
        // The default comes back unchanged when the instance is not found (-1) or when the lookup
        // throws SQLException. Other exceptions propagate.
        String port = defaultPort;
        
        try
        {
            m_log.debug(
                "Auto-detecting sql server port...");
            MSSqlServerInfo info = new MSSqlServerInfo();
            info.getInfo(m_dbServerName);
            
            int portInt = info.getPortForInstance(m_instanceName);
            if (portInt != -1)
            {
                port = String.valueOf(portInt);
                m_log.debug("Successfully got port:" + port);
            }
            else
            {
                m_log.debug(
                    "Couldn't get port; using default:" + port);
            }
        }
        catch (SQLException e)
        {
            m_log.warn(
                "Unable to dynamically obtain MS SQL Server port." +
                " Using " + port + "; change property epo.default.db.port" +
                " if this is not correct.");
        }

        return port;
    }
    
    public final String getEPODBDir()
    {
        return m_epoDBDir;
    }
    
    public final String getEPOInstallDir()
    {
        return m_epoInstallDir;
    }
    
    public final String getEPOAppServerIP()
    {
        return m_epoAppServerIP;
    }
}
