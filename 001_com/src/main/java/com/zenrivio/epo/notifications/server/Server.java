package com.zenrivio.epo.notifications.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.core.db.ServerInfo;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.Queries;
import com.zenrivio.epo.core.util.ResourceException;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.db.MappingUtil;
import com.zenrivio.epo.notifications.db.SchemaVersion;
import com.zenrivio.epo.notifications.ruleEngine.rules.HandleDesktopFireWall;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.ExtToolAction;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.ActionEnvironment;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;
import com.zenrivio.epo.notifications.ui.util.PropDisplayFactory;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.cache.AlertAliasMappingCache;
import com.zenrivio.epo.utility.cache.AliasCache;
import com.zenrivio.epo.utility.cache.EpoHostCache;
import com.zenrivio.epo.utility.cache.EventCategoryCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * A static class that contains all of the logic for initializing the application.
 */
public class Server {
	private static final Logger m_log = Logger.getLogger(Server.class
			.getName());

	/**
	 * Used only when no appender was configured before initLogging ran.
	 */
	public static final String DEFAULT_LOG_FILENAME = "c:/alerting.log";

	/**
	 * The name of the log configuration resource on the class path.
	 */
	public static final String LOG_CONFIG_FILENAME = "log_config.xml";

	/**
	 * The name of the property file on the class path.
	 */
	public static final String SERVER_CONFIG_FILENAME = "Alerting.properties";
	
	/**
	 * Only this literal IPv4 loopback string counts as local, besides the resolved host address.
	 */
	public static final String LOCAL_IP = "127.0.0.1";

	/** The Database object */
	private static Database m_db = null;

	/** The epo Database object. */
	private static Database m_epoDb = null;

	/** The log the details of every single event we process? Useful for debugging. */
	private static boolean m_logAllEvents = false;

	/** The log the details of all events we encountered errors with during processing? */
	private static boolean m_logErrorEvents = false;

	/** True iff we've been initialized. */
	private static boolean m_sInitialized = false;

	/** Did our initialization attempt fail? */
	private static boolean m_sInitFailed = false;

	/** A user-friendly error string if init() fails. */
	private static String m_initErrorString = "";

	/** The Tomcat port. */
	private static String m_tomcatPort = "";

	/** The ePO installation directory. */
	private static String m_ePOInstallDir = "";

	/** The agent's HTTP port. */
	private static String m_agentHttpPort = "8080";

	private static Tool[] m_tools = null;

	private static AlertingConfig m_config = null;

	private static NotificationTargetFactory m_notificationTargetFactory = null;

	private static String m_defaultLocale = null;

	private static InetAddress m_localHost = null;
    
    /**
     * True only when servlet.allow.get is exactly "true".
     */
    private static boolean m_allowServletGet = false;

    private static PropDisplayFactory m_propDisplayFactory = null;

	/**
	 * One shared registry, registered and loaded by initToolRegistry.
	 */
	private static final ToolRegistry toolRegistry = new ToolRegistry ("Registered EXEs for use in Alerting.");
	
	private static ServerInfo m_ePOServerInfo = null;

	/** Initialize this class if it hasn't been. */
	public static synchronized void init(ServletContext context) throws Exception {
		if (true == m_sInitialized) {
			return;
		}

		// Marked failed up front so any exception below leaves initFailed() true; it is cleared
		// only once every loading step has succeeded.
		m_sInitFailed = true;

		try {
			// Order matters: the DB must exist before the schema check and reloads,
			// setEPOProperties must fill the ePO server info before setLocalHost reads it, and
			// loadMappingUtil uses the config that reloadConfiguration loaded.
			initLogging ();
			m_log.debug ("Starting to load our config file...");
			Properties serverConfig = loadProperties ();
			m_log.debug ("Starting to read the general properties...");
			setGeneralProperties (serverConfig);
			m_log.debug ("Starting to initialize the database system...");
			initDatabase (serverConfig);
			m_log.debug ("Starting to confirm schema version is correct...");
			SchemaVersion.verifyDbSchemaVersion (Server.getDb());
			setEPOProperties ();
			setLocalHost ();
			ActionEnvironment.setInstance(new ActionEnvironmentImpl());
			m_log.debug ("Starting to reload configuration info from the database...");
			reloadConfiguration ();
			m_log.debug ("Starting to load MappingUtil info from the database...");
			loadMappingUtil ();
            
            m_sInitFailed = false;
            m_initErrorString = "";
            // Set before the display factory and tool registry are built, so a later init() call
            // returns early even if one of those two throws.
            m_sInitialized = true;
            m_propDisplayFactory = new PropDisplayFactory (m_db, m_epoDb, m_notificationTargetFactory);
            initToolRegistry (context);
		} catch (Exception e) {
			// Records the message for getInitErrorString() and rethrows, so the caller still sees
			// the failure.
			m_log.error (e);
			m_initErrorString = e.getMessage();
			throw e;
		}
	}

	private static void initToolRegistry (ServletContext context) {
		// Key 2 matches the value that reloadConfiguration passes to Tool.getAll.
		ToolRegistry.register (new Integer (2), Server.getToolRegistry ());
		try {
			Server.getToolRegistry().loadRegisteredTools (Server.class.getClassLoader());
		} catch (FileNotFoundException fnfe) {
			// if the file was not found, then we want to try to 
			// create the registered tools file
			m_log.warn ("load_registered_tools_failed");
			try {
				// Without a servlet context nothing is created; the registry just stays unloaded.
				if (context != null) {
					Server.getToolRegistry().createRegisteredTools (context);
				} else {
					m_log.debug("Server.initToolRegistry - Servlet context was null");
				}
			} catch (IOException ex) {
				m_log.error( Resource.getString ("error_creating_registered_tools"), ex );
			}
		} catch (IOException ex) {
			m_log.error (Resource.getString ("error_loading_registered_tools"), ex);
		}
	}

	public static synchronized void shutdown() {
		if (false == m_sInitialized) {
			return;
		}

		// Only clears the flag, so the next init() runs every loading step again.
		m_sInitialized = false;
	}

	/** Get the Alerting DB. */
	public static Database getDb() {
		return m_db;
	}

	/** Get the ePO DB. */
	public static Database getEpoDb() {
		return m_epoDb;
	}

	/** Get our init error string. */
	public static String getInitErrorString() {
		return m_initErrorString;
	}

	/** Get the Tomcat port number. */
	public static final String getTomcatPort() {
		return m_tomcatPort;
	}

	/**
	 * Valid only after init() has reached setLocalHost; m_localHost is null before that.
	 */
	public static final String getLocalHostName() {
		return m_localHost.getHostName();
	}

	public static final InetAddress getLocalHost() {
		return m_localHost;
	}

	/** Get the ePO installation directory. */
	public static final String getEPOInstallDir() {
		return m_ePOInstallDir;
	}

	/** Get the agent's HTTP port. */
	public static final String getAgentHttpPort() {
		return m_agentHttpPort;
	}

	/** Gets the notificationTargetFactory that's built on init(). */
	public static NotificationTargetFactory getNotificationTargetFactory() {
		return m_notificationTargetFactory;
	}

	/** Do we log details of all incoming notifications or none? This is useful (but verbose!) for debugging. */
	public static final boolean shouldLogAllEvents() {
		return m_logAllEvents;
	}

	/** Do we log details of incoming notifications that cause errors during processing? */
	public static final boolean shouldLogErrorEvents() {
		return m_logErrorEvents;
	}

	/** Cleanup hook; currently does nothing. */
	public static synchronized void cleanup() {}

	/** Has the Server been successfully initialized? */
	public static final synchronized boolean initialized() {
		return m_sInitialized;
	}

	/** Was there a failure in one of the init functions? */
	public static final synchronized boolean initFailed() {
		return m_sInitFailed;
	}

    public static final boolean getAllowServletGet() {
        return m_allowServletGet;
    }

	/** Convenience */
	public static final void logError(String s) {
		m_log.error(s);
	}

	//  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	//  Private functions that are in the order that they should be called.
	//  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	private static void initLogging () {
		// pick up our configuration, as it can be dynamically reconfigured
		URL config_file_url = Server.class.getClassLoader().getResource(LOG_CONFIG_FILENAME);
		if (config_file_url != null) {
			// Only a file found on the class path is watched, so later edits to it are picked up
			// at run time.
			DOMConfigurator.configureAndWatch( config_file_url.getFile() );
		}
		// check to see if anyone has set up an Appender
		Logger rootLogger = Logger.getRootLogger();
		boolean using_default_appenders = false;
		// Default appenders are added only when nothing has configured any, so an external
		// configuration is never doubled.
		if (!rootLogger.getAllAppenders().hasMoreElements())
		{
			using_default_appenders = true;
			PatternLayout pl = new PatternLayout("%d{ISO8601} %-5p %-15c{2} %x - %m%n");
			FileAppender fa = new FileAppender();
			ConsoleAppender ca = new ConsoleAppender();
			// set up a file appender
			fa.setName("ToFile");
			fa.setLayout(pl);
			// Unbuffered so each line reaches the file at once; append keeps earlier runs.
			fa.setBufferedIO(false);
			fa.setFile(Server.DEFAULT_LOG_FILENAME);
			fa.setAppend(true);
			fa.activateOptions();
			// set up a console appender
			ca.setName("ToStdout");
			ca.setLayout(pl);
			ca.setTarget("System.out");
			ca.activateOptions();

			rootLogger.addAppender(fa);
			rootLogger.addAppender(ca);
			rootLogger.setLevel(Level.INFO);
		}
		if (using_default_appenders) {
			m_log.warn(Resource.formatString("server_template_init_failed", Server.LOG_CONFIG_FILENAME));
		}
		// report out logging state
		Enumeration allAppenders = rootLogger.getAllAppenders();
		while (allAppenders.hasMoreElements())
		{
			final Appender current = (Appender) allAppenders.nextElement();
			// Only file appenders are reported, since they are the ones with a path to show.
			if (current instanceof FileAppender) {
				final FileAppender tempAppender = (FileAppender) current;
				m_log.info(Resource.formatString("server_template_writing_log_file", tempAppender.getFile()));
			}
		}
	}

	//------------------------------------------------------------------------
	//  Database
	//------------------------------------------------------------------------
	public static void initDatabase(Properties props) throws ServerInitException
	{
		String dbName = "";

		try
		{
			// Init the application DB.
			dbName = "alerting";
			m_log.debug("Initializing notifications database...");
			m_db = new Database(props, dbName, Queries.VALIDATE_SALT_DB);

			m_log.info(Resource.getString("server_alerting_db_init_success"));

			// Init the epo db.
			dbName = "epo";
			m_log.debug("Initializing ePO database...");
			m_epoDb = new Database(props, dbName, Queries.VALIDATE_EPO_DB);
			m_log.info(Resource.getString("server_epo_db_init_success"));
		}
		catch (Exception e)
		{
			String error_message = Resource.formatString ("server_template_dbinit_failed", dbName);
			m_log.error(error_message, e);
			throw new ServerInitException (error_message, e);
		}
	}

	/** Load properties from a property file. */
	public static final Properties loadProperties() throws Exception {
		Properties server_config = new Properties ();
		InputStream inStream = Server.class.getClassLoader().getResourceAsStream(Server.SERVER_CONFIG_FILENAME);

		if (inStream != null) {
			try {
				server_config.load (inStream);
			} finally {
				inStream.close();
			}
		} else {
			// A missing properties file is fatal to init().
			throw new ServerInitException (Resource.formatString ("server_template_load_config_failed", Server.SERVER_CONFIG_FILENAME));
		}

		return server_config;
	}

	/**
	 * Reload the configuration from the database of this particular Alerting
	 * group.
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static final void reloadConfiguration() throws SQLException, ClassNotFoundException {
		Connection conn = null;

		// The connection is closed even on failure. A failing later step leaves the earlier fields
		// reloaded and the rest unchanged.
		try {
			conn = Server.getDb().getConnection();

			m_log.debug("(re)loading configuration.");

			m_config = AlertingConfig.loadConfig(conn);
			m_tools = Tool.getAll(conn, 2);
			m_notificationTargetFactory = new NotificationTargetFactory(conn);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	public static final void loadMappingUtil() throws SQLException, NotificationTargetFactoryException, ClassNotFoundException {
		MappingUtil.setDb(m_db);
		MappingUtil.setConfig(m_config);
		MappingUtil.loadProductsAndCategories();
	}

	public static PropDisplayFactory getPropDisplayFactory() {
		return m_propDisplayFactory;
	}

	/** Whether setLocal marked the request as coming from the local host. */
	public static final boolean isLocal (HttpServletRequest req) {
		Boolean value = (Boolean) req.getAttribute ("ISLOCAL");
		// A request never passed through setLocal counts as not local.
		if (value == null) {
			value = Boolean.FALSE;
		}
		return value.booleanValue();
	}

	public static final void setLocal (HttpServletRequest req) {
		String ip = req.getRemoteAddr();

		// An exact string comparison, so another spelling of the same address does not match.
		if (ip.compareTo(Server.getLocalHost().getHostAddress()) == 0
			|| ip.compareTo(Server.LOCAL_IP) == 0) {
			req.setAttribute ("ISLOCAL", Boolean.TRUE);
		} else {
			req.setAttribute ("ISLOCAL", Boolean.FALSE);
		}
	}

	public static final Tool[] getTools () {
		return m_tools;
	}

	public static AlertingConfig getConfiguration() {
		return m_config;
	}

	public static void reloadRules() throws Exception {
		// Reload the rules in the rule engine first.
		RuleEngineSingleton.getService().reloadRules();

		MappingUtil.loadProductsAndCategories();
	}

	/**
	 * Reads the general settings from the server config.
	 */
	private static final void setGeneralProperties(Properties props) throws ResourceException {
		String jvm_locale = Locale.getDefault().getLanguage();

		if (jvm_locale == null) {
			jvm_locale = "en";
		}
		// Falls back to the JVM's language when server.default.language is not set.
		m_defaultLocale = Resource.getStringOrDefault(props, "server.default.language", jvm_locale);

		m_log.info(Resource.formatString ("server_template_default_lang", com.zenrivio.epo.core.util.resource.Resource.getString("language_" + m_defaultLocale), m_defaultLocale));

		final String log_what = props.getProperty("log.event.details", "none");

		// The match is case-sensitive: "all" turns error logging off, since every event is logged,
		// and any other value, or a missing one, logs none.
		if (log_what.equals("all")) {
			m_logAllEvents = true;
			m_logErrorEvents = false;
		} else if (log_what.equals("error")) {
			m_logAllEvents = false;
			m_logErrorEvents = true;
		} else {
			m_logAllEvents = false;
			m_logErrorEvents = false;
		}

		// Where epo is installed.
		m_ePOInstallDir = Resource.getStringOrThrow (props, "epo.install.dir", SERVER_CONFIG_FILENAME);
		// A non-numeric value here or in the cache lifetimes throws NumberFormatException, which
		// aborts init().
		ExtToolAction.setTTL(Integer.parseInt(props.getProperty("tool.max.runtime", "60000")));
		HandleDesktopFireWall.setFirewallPsuedoEventId(Integer.parseInt(props.getProperty("alerting.dtfirewall.psudoeventid", "1")));
        AlertAliasMappingCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.alertaliasmapping", "604800")));
        EventCategoryCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.eventcategory", "604800")));
        AliasCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.alias", "3600")));
        EpoHostCache.setDefaultCacheLifetime(Long.parseLong(props.getProperty("cache.lifetime.epohost", "300")));
        m_allowServletGet = Resource.getStringOrDefault(props, "servlet.allow.get", "false").equals("true");
	}

	private static void setLocalHost() throws ServerInitException
	{
		String host_name = m_epoDb.getEPOAppServerIP();
		// An empty app server IP falls back to the last known TCP/IP from the ePO server info
		// loaded by setEPOProperties.
		if ("".equals(host_name)) {
			host_name = m_ePOServerInfo.getLastKnownTCPIP ();
		}
		
		try {
			m_localHost = InetAddress.getByName(host_name);
		} catch (UnknownHostException e) {
			throw new ServerInitException (Resource.getString("server_no_localhost_name"));
		}
	}

	/**
	 * Loads the ePO server info from the ePO database.
	 */
	private static final void setEPOProperties() throws Exception {
		Connection conn = null;

		try {
			conn = m_epoDb.getConnection();

			m_ePOServerInfo = ServerInfo.load(conn);
		} finally {
			DatabaseUtil.close(conn);
		}
	}

	public static String getDefaultLocale() {
		return m_defaultLocale;
	}
	
	public static ToolRegistry getToolRegistry () { return toolRegistry; }

}
