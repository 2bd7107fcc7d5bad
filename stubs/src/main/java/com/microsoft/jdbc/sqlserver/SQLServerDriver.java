// Stand-in for the SQL Server 2000 JDBC driver, handing its connections on to H2 (README: Stand-ins).
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the SQL Server 2000 JDBC driver (com.microsoft.jdbc.sqlserver.SQLServerDriver),
 * which no registry serves. It accepts the URLs that DbConnectionPool builds for
 * <code>db.jdbc.driver=ms</code>, <code>jdbc:microsoft:sqlserver://HOST:PORT;DatabaseName=DB;...</code>,
 * and hands each connection on to the H2 TCP server at HOST:PORT, database DB, in SQL Server
 * mode. The connection it returns rewrites only the T-SQL that H2 cannot parse (see
 * TSqlTranslator).
 */
public class SQLServerDriver implements Driver
{
    static
    {
        try
        {
            DriverManager.registerDriver(new SQLServerDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Opens an H2 connection for a <code>jdbc:microsoft:sqlserver:</code> URL, with the user and
     * password of <code>info</code>.
     *
     * @return the wrapped connection, or null when the URL is not a SQL Server URL
     */
    public Connection connect(String url, Properties info)
        throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        Properties h2Info = new Properties();
        if (info != null)
        {
            // Only the credentials go on: H2 refuses settings it does not know.
            if (info.getProperty("user") != null)
            {
                h2Info.setProperty("user", info.getProperty("user"));
            }
            if (info.getProperty("password") != null)
            {
                h2Info.setProperty("password", info.getProperty("password"));
            }
        }
        Connection h2 = new org.h2.Driver().connect(toH2Url(url), h2Info);
        return ConnectionHandler.wrap(h2);
    }

    /**
     * True for URLs that start with <code>jdbc:microsoft:sqlserver:</code>, in any case.
     */
    public boolean acceptsURL(String url)
    {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    /**
     * No properties are described; user and password are the only ones used.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    /**
     * The 2000-era driver's major version.
     */
    public int getMajorVersion()
    {
        return 2;
    }

    /**
     * The 2000-era driver's minor version.
     */
    public int getMinorVersion()
    {
        return 2;
    }

    /**
     * False: this is a stand-in, not a compliant driver.
     */
    public boolean jdbcCompliant()
    {
        return false;
    }

    /**
     * Not supported; the driver does not log.
     */
    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("SQLServerDriver stand-in does not log");
    }

    /**
     * Turns <code>jdbc:microsoft:sqlserver://HOST[:PORT][;Name=Value]...</code> into the H2 URL.
     * Only DatabaseName is read from the properties; SelectMethod and the rest are ignored.
     */
    static String toH2Url(String url)
        throws SQLException
    {
        String rest = url.substring(URL_PREFIX.length());
        if (!rest.startsWith("//"))
        {
            throw new SQLException("Expected " + URL_PREFIX + "//HOST:PORT;DatabaseName=DB, got " + url);
        }
        String[] parts = rest.substring(2).split(";");
        String hostPort = parts[0].trim();
        if (hostPort.length() == 0)
        {
            throw new SQLException("No server name in " + url);
        }
        if (hostPort.indexOf(':') < 0)
        {
            hostPort = hostPort + ":" + DEFAULT_PORT;
        }
        String dbName = null;
        for (int i = 1; i < parts.length; i++)
        {
            int eq = parts[i].indexOf('=');
            if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("DatabaseName"))
            {
                dbName = parts[i].substring(eq + 1).trim();
            }
        }
        if (dbName == null || dbName.length() == 0)
        {
            throw new SQLException("No DatabaseName in " + url);
        }
        return "jdbc:h2:tcp://" + hostPort + "/" + dbName + H2_SETTINGS;
    }

    private static final String URL_PREFIX = "jdbc:microsoft:sqlserver:";
    private static final String DEFAULT_PORT = "1433";
    private static final String H2_SETTINGS =
        ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE";
}
