package com.zenrivio.epo.webui.server;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.ServerInfo;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.util.Resource;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Provides static services for querying certain aspects
 * of the server configuration.
 */
public class Server
{
    private static final Logger m_log = Logger.getLogger(Server.class.getName());

    public static final String DEFAULT_LOG_FILENAME    = "c:/webui.log";
    public static final String LOG_CONFIG_FILENAME     = "log_config.xml";
    public static final String SERVER_CONFIG_FILENAME  = "webui.properties";
    public static final String LOCAL_IP                = "127.0.0.1";

    //event logging options
    private static boolean    m_logAllEvents = false;
    private static boolean    m_logErrorEvents = false;

    private static boolean    m_sInitialized = false;
    private static boolean    m_sInitFailed  = false;
    private static String     m_initErrorString = "";
    private static boolean    m_shuttingDown = false;

    //the server's port values
    private static String        m_tomcatPort      = "";
    private static String        m_agentHttpPort   = "8080";

    private static String m_defaultLocale = null;

    //the localhost of the ePO server
    private static InetAddress   m_localHost       = null;

    //The setting for allowing the HTTP Servlet doGet to handle HTTP POSTS.
    private static boolean m_allowServletGet        = false;

    public static synchronized void init() throws Exception
    {
        // Only a successful init sets m_sInitialized, so after a failure the next call retries the
        // whole sequence.
        if (m_sInitialized)
        {
            return;
        }

        // Marked as failed before any step runs, so an exception from any step leaves initFailed()
        // true; it is cleared only after every step succeeds.
        m_sInitFailed = true;

        try
        {
            // Locals
            Properties configProps = null;

            // Load our config file.
            m_log.debug("Starting to load our config file...");
            configProps = loadProperties();

            // Read the general properties.
            m_log.debug("Starting to read the general properties...");
            Server.setGeneralProperties(configProps);

            // Load the configuration from the database.
            m_log.debug("Starting to reload configuration info from the database...");
            Server.reloadConfiguration();

            m_sInitFailed = false;
            m_initErrorString = "";

            m_sInitialized = true;
        }
        catch (Exception ex)
        {
            m_log.error(ex);
            // Keeps the message of the last failure for getInitErrorString(); this can be null
            // when the exception carries no message. The original exception is rethrown unchanged.
            m_initErrorString = ex.getMessage();
            throw ex;
        }
    }

    public static synchronized void shutdown()
    {
        if (!m_sInitialized)
        {
            return;
        }

        // Only the initialized flag is cleared, so a later init() reruns the full sequence.
        // m_sInitFailed and the shutting-down flag are left as they are.
        m_sInitialized = false;
    }

    public static String getInitErrorString()
    {
        return m_initErrorString;
    }

    /**
     * Returns the ePO Tomcat HTTP Port.
     * @return     the server HTTP Port.
     */
    public final static String getTomcatPort()
    {
        return m_tomcatPort;
    }

    /**
     * @return the ePO server's computer name.
     */
    public final static String getLocalHostName()
    {
        // m_localHost stays null until setLocalHost() resolves an address, so this throws
        // NullPointerException before that.
        return m_localHost.getHostName();
    }

    /**
     * @return the ePO server's computer network address.
     */
    public final static InetAddress getLocalHost()
    {
        return m_localHost;
    }

    /**
     * @return the Agent Handler HTTP Port.
     */
    public final static String getAgentHttpPort()
    {
        return m_agentHttpPort;
    }

    /**
     * @return true if server should log all events to the database, false otherwise
     */
    public final static boolean shouldLogAllEvents()
    {
        return m_logAllEvents;
    }

    /**
     * @return true if server should log only error events to the database, false otherwise
     */
    public final static boolean shouldLogErrorEvents()
    {
        return m_logErrorEvents;
    }

    public static synchronized void cleanup()
    {
    }

    /**
     * Reads under the same lock as init(), so callers see the flags init() last wrote.
     */
    public static final synchronized boolean initialized()
    {
        return m_sInitialized;
    }

    public static final synchronized boolean initFailed()
    {
        return m_sInitFailed;
    }

    public static final boolean getAllowServletGet()
    {
        return m_allowServletGet;
    }

    /**
     * Log a message.
     */
    public static final void logError(String message)
    {
        m_log.error(message);
    }

    /**
     * Loads configuration properties.
     */
    public static final Properties loadProperties()
            throws Exception
    {
        // The returned set is always empty, so every lookup falls back to its default: the JVM
        // language, event logging "none", and servlet GET off.
        Properties configProperties = new Properties();

        return configProperties;
    }

    /**
     * Reloads configuration values from the database.
     */
    public static final void reloadConfiguration()
            throws SQLException,
            ClassNotFoundException
    {
        Connection connection = null;

        try
        {
            // Get a connection to the ePO database.
            connection = EpoCore.getEpoDb().getConnection();
            m_log.debug("(re)loading configuration.");
        }
        finally
        {
            // Close all connections, ignoring any errors.
            DatabaseUtil.close(connection);
        }
    }

    /**
     * Returns whether or not the request comes from machine that has localhost
     * as being it's TCPIP, or the Loopback address for Windows.
     */
    public static final boolean isLocal(HttpServletRequest request)
    {
        // A missing attribute, for example when setLocal() was not run for this request, counts as
        // not local.
        Boolean local = (Boolean)request.getAttribute("ISLOCAL");
        if(local == null)
             local = Boolean.FALSE;

        return local.booleanValue();
    }

    /**
     * Sets the requests to have an attribute named "ISLOCAL" that tells if
     * attribute was representing a machine connection from the local
     * machine.
     *
     * @param request the HttpServletRequest to check.
     */
    public static final void setLocal(HttpServletRequest request)
    {
        String remoteAddress = request.getRemoteAddr();

        request.setAttribute("ISLOCAL",
                new Boolean(
                        (remoteAddress.compareTo(m_localHost.getHostAddress()) == 0) ||
                        (remoteAddress.compareTo(Server.LOCAL_IP) == 0)));
    }


    /**
     *
     * @throws ServerInitException
     */
    private static final void setGeneralProperties(Properties configProps)
            throws Exception
    {
        //read default language
        String defaultLocale = java.util.Locale.getDefault().getLanguage();
        if (defaultLocale == null)
        {
            //just in case Locale.getDefault returns null, usually when there exists
            //no system configurations
            defaultLocale = "en";
        }

        Server.m_defaultLocale = Resource.getStringOrDefault(configProps,
                "server.default.language", defaultLocale);

        //log the default language to use
        m_log.info(Resource.formatString("server_template_default_lang",
                Resource.getString("language_" + m_defaultLocale),
                m_defaultLocale));

        // Determine whether we should log all events to the database.
        String logLevel = configProps.getProperty("log.event.details", "none");

        // Any value other than exactly "all" or "error" turns both flags off, so the two flags are
        // never both true.
        if (logLevel.equals("all"))
        {
            m_logAllEvents = true;
            m_logErrorEvents = false;
        }
        else if (logLevel.equals("error"))
        {
            m_logAllEvents = false;
            m_logErrorEvents = true;
        }
        else
        {
            m_logAllEvents = false;
            m_logErrorEvents = false;
        }

        // An unresolvable host becomes ServerInitException and aborts init() before the GET
        // setting below is read.
        setLocalHost();

        // hidden setting that allows the servlet to respond to HTTP GET.
        String sAllow = Resource.getStringOrDefault(configProps, "servlet.allow.get", "false");
        // Only the exact lowercase string "true" enables GET handling.
        m_allowServletGet = sAllow.equals("true");


    }

    private static void setLocalHost() throws Exception
    {
        //figure out which IP represents localhost: the configured app server IP,
        //otherwise the last known IP from the ePO database
        Database database = EpoCore.getEpoDb();
        Connection conn = null; //used only for creating a ServerInfo object
        try
        {
            // With no database, m_localHost keeps its previous value (null on the first init) and
            // init() still continues.
            if(database != null)
            {
                String tcpip = database.getEPOAppServerIP();

                // A blank configured IP falls back to the last known IP stored in ServerInfo. A
                // null IP skips this lookup.
                if("".equals(tcpip)) //otherwise check the db
                {
                    //get ServerInfo object
                    conn = database.getConnection();
                    ServerInfo sInfo = ServerInfo.load(conn);
                    //last known IP will represent localhost
                    tcpip = sInfo.getLastKnownTCPIP();
                }
                
                //if it's still null or blank, we're lost
                m_localHost = InetAddress.getByName(tcpip);
            }
            else
            {
               //this shouldn't happen, but if it does . . .
                m_log.debug("Failed to get epoDB");
            }
        }
        catch (UnknownHostException e)
        {
            // Only the localized message is kept; the UnknownHostException is not attached as the
            // cause.
            throw new ServerInitException(
                    Resource.getString("server_no_localhost_name"));
        }
        finally
        {
            // Close all connections, ignoring any errors.
            DatabaseUtil.close(conn);
        }
    }

    public static String getDefaultLocale()
    {
        return Server.m_defaultLocale;
    }

    /**
     * The EPO servers shuttingDown flag is used to keep the ServerListener
     * from spawning alert handling threads
     */
    public static void setShutdownFlag()
    {
        m_log.debug("Server shutting down...");
        // No code here ever clears this flag; neither shutdown() nor init() resets it.
        m_shuttingDown = true;
    }

    /**
     * The EPO servers shuttingDown flag is used to keep the ServerListener
     * from spawning alert handling threads.
     * @return represents if the server is attempting to shutdown
     */
    public static boolean getShutdownFlag()
    {
        return m_shuttingDown;
    }
}
