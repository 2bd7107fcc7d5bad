package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.EpoCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * The database host of the tests: an H2 TCP server on a free port of this machine, started once
 * per test run, whose databases get the project's schema scripts. The code under test reaches it
 * as the programs do, through the SQL Server driver chosen by db.jdbc.driver=ms.
 */
public class TestDbServer
{
    private static final String H2_MODE = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE";

    /** Logging of the tests: warnings and errors on the console. */
    private static final String LOG_CONFIG = "<?xml version=\"1.0\"?>\n"
        + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
        + "<appender name=\"console\" class=\"org.apache.log4j.ConsoleAppender\">"
        + "<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%-5p %c{1} - %m%n\"/></layout></appender>\n"
        + "<root><priority value=\"warn\"/><appender-ref ref=\"console\"/></root>\n"
        + "</log4j:configuration>\n";

    private static Server m_server = null;
    private static File m_baseDir = null;
    private static final Set m_loaded = new HashSet();

    /**
     * The settings that core Database reads for a connection: the given prefix's keys naming this
     * server and database, and the global keys (pool, install and data folders).
     *
     * @param prefix the connection name, e.g. "epo"
     * @param dbName the database, created and loaded with the script the first time
     * @param script a schema script on the class path, e.g. "db/epo.sql"
     */
    public static synchronized Properties settings(String prefix, String dbName, String script)
        throws Exception
    {
        if (m_server == null)
        {
            ServerSocket free = new ServerSocket(0);
            int port = free.getLocalPort();
            free.close();
            m_baseDir = Files.createTempDirectory("h2test").toFile();
            m_server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists",
                                              "-baseDir", m_baseDir.getPath()).start();
        }
        if (m_loaded.add(dbName))
        {
            Connection con = DriverManager.getConnection(
                "jdbc:h2:tcp://localhost:" + m_server.getPort() + "/" + dbName + H2_MODE, "sa", "");
            Reader in = new InputStreamReader(TestDbServer.class.getClassLoader().getResourceAsStream(script), "UTF-8");
            RunScript.execute(con, in);
            in.close();
            con.close();
        }
        Properties props = new Properties();
        props.setProperty(prefix + ".db.jdbc.driver", "ms");
        props.setProperty(prefix + ".db.server.name", "localhost");
        props.setProperty(prefix + ".db.port", String.valueOf(m_server.getPort()));
        props.setProperty(prefix + ".db.database.name", dbName);
        props.setProperty(prefix + ".db.user.name", "sa");
        props.setProperty(prefix + ".db.user.passwd", "");
        props.setProperty(prefix + ".epo.appserver.ip", "127.0.0.1");
        props.setProperty("db.pool.exhausted.action", "grow");
        props.setProperty("epo.use.server.ini", "false");
        props.setProperty("epo.install.dir", new File("../stubs/target/native").getCanonicalPath());
        props.setProperty("epo.db.dir", new File(m_baseDir, "DB").getPath());
        return props;
    }

    /**
     * Writes settings into a file.
     *
     * @return the file's path
     */
    public static String write(Properties props, File file) throws Exception
    {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        props.store(out, "test database settings");
        out.close();
        return file.getPath();
    }

    /**
     * Runs a query whose first column of the first row is wanted.
     *
     * @return that value as a string, or null without rows
     */
    public static String queryOne(Database db, String sql, Object[] args) throws Exception
    {
        Connection con = db.getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            String value = rs.next() ? rs.getString(1) : null;
            rs.close();
            ps.close();
            return value;
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * Runs an insert, update or delete and commits it.
     */
    public static void update(Database db, String sql, Object[] args) throws Exception
    {
        Connection con = db.getConnection();
        try
        {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
            {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            ps.close();
            con.commit();
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    /**
     * Starts EpoCore against the epo database of this server: catalina.base becomes a folder whose
     * conf/epo/atlas.properties names it.
     */
    public static synchronized void startEpoCore() throws Exception
    {
        if (!EpoCore.isInitialized())
        {
            Properties props = settings("epo", "epo", "db/epo.sql");
            File base = new File(m_baseDir, "catalina");
            write(props, new File(base, "conf/epo/atlas.properties"));
            Files.write(new File(base, "conf/epo/log-config.xml").toPath(), LOG_CONFIG.getBytes("UTF-8"));
            new File(props.getProperty("epo.db.dir")).mkdirs();
            System.setProperty("catalina.base", base.getPath());
            EpoCore.start();
        }
    }
}
