package com.zenrivio.epo.compliance.server;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.action.Action;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.concrete.ExternalToolAction;
import com.zenrivio.epo.compliance.action.concrete.QueryEPOAgentAction;
import com.zenrivio.epo.compliance.content.ContentLoader;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.db.SchemaVersion;
import com.zenrivio.epo.compliance.db.Sensor;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.compliance.event.EventDispatcher;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.EventHandler;
import com.zenrivio.epo.compliance.event.Response;
import com.zenrivio.epo.compliance.event.concrete.NewRogueHostEvent;
import com.zenrivio.epo.compliance.rsd.AgentDeployedStatusUpdater;
import com.zenrivio.epo.compliance.rsd.MessageProcessor;
import com.zenrivio.epo.compliance.rsd.NewRogueAction;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.ui.util.PropDisplayFactory;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.compliance.util.thread.PeriodicTaskThread;
import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.condition.SerializationException;
import com.zenrivio.epo.core.condition.SexpSerializer;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.ServerInfo;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.db.base.Queries;
import com.zenrivio.epo.core.log.RollingFileAppender;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.FileUtil;
import com.zenrivio.epo.core.util.ResourceException;
import com.zenrivio.epo.core.util.thread.FileBiff;
import com.zenrivio.epo.core.util.thread.FileChangeListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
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

/** This class is responsible for the initialization of the server.
 *  It opens the connections to the databases, starts the worker
 *  threads and periodic tasks, and stores global state.
 */
public class Server
{
	private static final Logger m_log = Logger.getLogger(Server.class.getName());

	public static final String DEFAULT_LOG_FILENAME = "compliance.log";
	public static final String LOG_CONFIG_FILENAME = "log_config.xml";
	public static final String SERVER_CONFIG_FILENAME = "ComplianceServer.properties";
	public static final String LOCAL_IP = "127.0.0.1";
	private static Database m_db;
	private static Database m_epoDb;
	private static boolean m_logAllEvents = false;
	private static boolean m_logErrorEvents = false;
	private static boolean m_sInitialized = false;
	private static boolean m_sInitFailed = false;
	private static int m_eventProcessRetries = 3;
	private static int m_numActionThreads = 3;
	private static int m_numEventThreads = 5;
	private static ServerStatistics m_statistics = new ServerStatistics();
	private static boolean m_statisticsEnabled = false;
	private static Configuration m_config = null;
	private static Contact[] m_contacts = null;
	private static Tool[] m_tools = null;
	private static ActionBase[] m_preConfigActions = null;
	private static String m_initErrorString = "";
	private static EventDispatcher m_eventDispatcher = new EventDispatcher();
	private static ActionInvoker m_actionInvoker = null;
	private static EpoSubnetImporter m_epoSubnetImporter = new EpoSubnetImporter();
	private static SubnetEventGenerator m_subnetEventGen = new SubnetEventGenerator();
	private static PeriodicTaskThread m_periodicTaskThread = new PeriodicTaskThread();
    private static String m_localHostName = "";
	private static String m_ePOInstallDir = "";
	private static SubnetStatusTable m_activeSensorTable = new SubnetStatusTable();
	private static ActionFactory m_actionFactory = null;
	private static String m_defaultLocale = null;
	private static PropDisplayFactory m_propDisplayFactory = null;
	private static boolean m_janusEnabled = false;
	private static ServerInfo m_ePOServerInfo = null;
	private static int[] m_epoVersion;  // this will hold the major version, minor version, version, patch ( 3 5 2 1 )
	private static InetAddress m_localHost = null;

	private static ServerProperties m_serverProps = null;
	private static FileBiff m_fileWatcher = new FileBiff();

    private static final ToolRegistry m_toolRegistry = new ToolRegistry("Registered EXEs for use in Snowcap.");

    /** This method must be called before any UI code can be executed.
	 *  All other Server methods assume that initialization has already
	 *  occurred, otherwise the server will be incompletely configured.
	 */
	public static synchronized void init(ServletContext context) throws Exception
	{
		// Only a completed init sets m_sInitialized, so a call after a failed attempt starts again
		// from the top.
		if (m_sInitialized)
		{
			return;
		}

		// Set before any step runs and cleared only after every step succeeds, so initFailed()
		// reports true both during a failed attempt and after it.
		m_sInitFailed = true;

		try
		{
			m_serverProps = new ServerProperties();
			m_serverProps.loadProperties();
			m_serverProps.setupChangeListeners(m_fileWatcher);

			// The core path is taken only when epo.use.server.ini is present and "true" (case
			// ignored), epo.use.core is "true" or absent, and the core is up. A missing
			// epo.use.server.ini throws and fails init.
			if ((new Boolean(Resource.getStringOrThrow(m_serverProps, "epo.use.server.ini", SERVER_CONFIG_FILENAME)).booleanValue()) &&
				(new Boolean(Resource.getStringOrDefault(m_serverProps, "epo.use.core", "true")).booleanValue()) &&
				(EpoCore.isInitialized()))
			{
				m_log.debug("Epo core is initialized, and using ePO database.  Initializing with ePO core.");

				// On this path both getters return the same pool, and initLogging is not called.
				m_db = EpoCore.getEpoDb();
				m_epoDb = EpoCore.getEpoDb();
			}
			else
			{
				initLogging();
				m_log.debug("Epo core is either not initialized, or not selected for use.  Initializing without the core.");
				initDatabase(m_serverProps);
			}

			// Thread counts and the default locale are read here, so this must precede creation of
			// the action invoker, the event threads and ActionUtil.buildActions.
			setGeneralProperties(m_serverProps);

			// Loads m_ePOServerInfo and m_epoVersion. setLocalHost falls back on the server info,
			// and reloadConfiguration reads the agent port from it, so this must come first.
			setEPOProperties();

			setLocalHost();

			SchemaVersion.verifyDbSchemaVersion(getDb());

			ActionEnvironmentImpl actionEnv = new ActionEnvironmentImpl();
			ActionEnvironment.setInstance(actionEnv);

			m_log.debug("Starting " + m_numActionThreads + " action processing threads.");
			// Must exist before reloadConfiguration, which hands getActionInvoker() to every
			// Response it builds.
			m_actionInvoker = new ActionInvoker(m_numActionThreads);

			reloadConfiguration();

			MessageProcessor.instance().setNewRogueAction(new NewRogueActionImpl());
            MessageProcessor.instance().setAgentDeployedStatusUpdater(new AgentStatusUpdaterImpl());

			m_log.debug("Starting " + m_numEventThreads + " event processing threads.");
			m_eventDispatcher.start(m_numEventThreads);

			initPeriodicTasks(m_serverProps);

            ActionUtil.buildActions(m_defaultLocale);
			
            ContentLoader.loadAllContent(m_epoDb.getEPODBDir(), m_epoDb);
			m_propDisplayFactory = new PropDisplayFactory(m_db, m_config);
            initToolRegistry(context);
		}
		catch (Exception e)
		{
			// The exception is logged and rethrown. m_initErrorString takes its message, which may
			// be null.
			m_log.error(Resource.getString("server_init_failed"), e);
			m_initErrorString = e.getMessage();

			throw e;
		}

		// Reached only when every step above succeeded.
		m_statistics.reset();
		m_sInitFailed = false;
		m_initErrorString = "";
		m_sInitialized = true;
	}

    private static void initToolRegistry(ServletContext context)
    {
        ToolRegistry toolReg = getToolRegistry();
        // Registered under the key 1, the same literal passed to Tool.getAll in
        // reloadConfiguration.
        ToolRegistry.register( new Integer(1), toolReg );

        try
        {
            // FileNotFoundException is caught before IOException because it is a subclass. A
            // missing file falls back to creating the tools from the servlet context, and with a
            // null context nothing is created. No failure here stops init.
            toolReg.loadRegisteredTools( Server.class.getClassLoader() );
        }
        catch (FileNotFoundException fnfe)
        {
            m_log.warn(Resource.getString("load_registered_tools_failed"));
            
            try
            {
                if ( context != null )
                    toolReg.createRegisteredTools(context);
                else
                    m_log.debug("Server.initToolRegistry - Servlet context was null");
            }
            catch (IOException ioe)
            {
                m_log.error(Resource.getString("error_creating_registered_tools"), ioe);
            }
        }
        catch (IOException ioe)
        {
            m_log.error(Resource.getString("error_loading_registered_tools"), ioe);
        }
    }

	/** This method initializes the periodic tasks this server runs.
	 */
	private static final void initPeriodicTasks(Properties serverProp)
	{
		// The default 600000 ms is ten minutes. A non-numeric value throws and fails init.
		long uncovSubnetCheckPeriod = Long.parseLong(Resource.getStringOrDefault(serverProp,
																	"uncovered.subnet.check.period",
																	"600000"));

		// The importer is added without a period of its own, while the uncovered-subnet check uses
		// the configured one.
		m_periodicTaskThread.addPeriodicTask(m_epoSubnetImporter);
		m_periodicTaskThread.addPeriodicTask(m_subnetEventGen, uncovSubnetCheckPeriod);
		m_periodicTaskThread.start();
		// Runs an import right away rather than waiting for the first period to elapse.
		m_periodicTaskThread.runAsync(m_epoSubnetImporter);
	}


	/** This method cleans up server resources when it is shutdown */
	public static synchronized void shutdown()
	{
		// Does nothing unless init completed. Database pools and loaded configuration are left in
		// place.
		if (!m_sInitialized)
		{
			return;
		}

		m_fileWatcher.shutdown();
		m_eventDispatcher.stop(false);
		m_actionInvoker.stop();
		m_periodicTaskThread.stop(false);

		m_sInitialized = false;
	}

	/** Returns the global UI database connection pool instance.
	 * @return the global UI database connection pool instance.
	 */
	public static Database getDb()
	{
		return m_db;
	}

	/** Returns the global EPO/RSD database connection pool instance.
	 * @return returns the global EPO/RSD database connection pool instance.
	 */
	public static Database getEpoDb()
	{
		return m_epoDb;
	}

	/** If the Server fails to initalize, the initialization error message can be retrieved via
	 *  this method.
	 * @return server initialization error message.
	 */
	public static String getInitErrorString()
	{
		return m_initErrorString;
	}

	/** Returns a reference to the global Event Dispatcher for the UI.
	 * @return a reference to the global EventDispatcher
	 */
	public static EventDispatcher getEventDispatcher()
	{
		return m_eventDispatcher;
	}

	/** Returns a reference to the global ActionInvoker
	 * @return a reference to the global ActionInvoker
	 */
	public static ActionInvoker getActionInvoker()
	{
		return m_actionInvoker;
	}

	/** Returns the sensor secure HTTP port of the local tomcat instance as known by the ePO DB
	 * @return the sensor secure HTTP port of the local tomcat instance
	 */
	public static final String getTomcatPort()
	{
		// 8444 is used when the server info is not loaded or carries no secure port.
		Integer port = new Integer(8444);

		if( (m_ePOServerInfo != null) && (m_ePOServerInfo.getSensorSecureHttpPort() != null) )
		{
			port = m_ePOServerInfo.getSensorSecureHttpPort();
		}

		return port.toString();
	}

	/** Returns the host name of the ePO application server
	 * @return the host name of the ePO application server
	 */
	public static final String getLocalHostName()
	{
		return m_localHostName;
	}

	/** Returns the ePO install directory
	*/
	public static final String getEPOInstallDir()
	{
		return m_ePOInstallDir;
	}

	/** Returns the agent HTTP port of the local ePO server as known by the ePO DB
	 * @return agent HTTP port of the local ePO server as known by the ePO DB
	 */
	public static final String getAgentHttpPort()
	{
		// 8080 is used when the server info is not loaded or carries no agent port.
		Integer port = new Integer(8080);

		if( (m_ePOServerInfo != null) && (m_ePOServerInfo.getAgentHTTPPort() != null) )
		{
			port = m_ePOServerInfo.getAgentHTTPPort();
		}

		return port.toString();
	}

	/**
	 * Get the Subnet Importer which periodically imports subnets from ePO.
	 */
	public static EpoSubnetImporter getEpoSubnetImporter()
	{
		return m_epoSubnetImporter;
	}

	/**
	 *  Get the table of subnet status and sensors which are or are not enabled.
	 */
	public static SubnetStatusTable getActiveSensorTable()
	{
		return m_activeSensorTable;
	}

	/** Returns a boolean value indicating whether or not Snowcap is integrated
	 *  with Janus through the ePO plugin.
	 * @return a boolean indicating whether or not Snowcap is integrated into
	 * 			Janus.
	 */
	public static boolean isJanusEnabled()
	{
		return m_janusEnabled;
	}

	/**
	 * Add the given listener to the fileWatcher.   Will be notified when the watched file changes.
	 * @param  watchedFile  name of the file to be watched.
	 * @param  period       the period between checks in ms
	 * @param  listener     a listener to be called when a file change occurs
	 * @exception FileNotFoundException is thrown if watchedFile cannot be found.
	 */
	public static void addFileWatch(String watchedFile,
	    							long period,
	    							FileChangeListener listener)
		throws FileNotFoundException
	{
		m_fileWatcher.addChangeListener(watchedFile, period, listener);
	}

	/**
	 * Removes the listener from the file watcher for the given file.
	 * @param  watchedFile    name of a file that is curently being watched.
	 * @param  listener       the listener which will be removed from the watching service.
	 */
	public static void removeFileWatch(String watchedFile, FileChangeListener listener)
	{
		m_fileWatcher.removeChangeListener(watchedFile, listener);
	}

	/** Returns a localized string containing the server title and the text (e.g. version)
	 * @param text The text of the title
	 * @return String A localized string containing the server title
	 */
	public static String getServerTitle(String text)
	{
		String title = ((Server.isJanusEnabled()) ?
							Resource.getString("jsputil_snowcap_title_and_version", text) :
							Resource.getString("common_rogue_machines", text));

		return title;
	}

	/**
	 * Returns the ActionFactory for the server.
	 */
	public static ActionFactory getActionFactory()
	{
		return m_actionFactory;
	}

	/** Returns a boolean value indicating whether or not the server should log
	 * all events it processes.
	 * @return boolean server should log all events it processes.
	 */
	public static final boolean shouldLogAllEvents()
	{
		return m_logAllEvents;
	}


	/** Returns a boolean value indicating whether or not the server should log
	 * only events that result in the server not completing its response
	 * successfully.
	 * @return boolean indicating whether or not the server should log only
	 *			events that result in the server not completing its response
	 * 			successfully.
	 */
	public static final boolean shouldLogErrorEvents()
	{
		return m_logErrorEvents;
	}

	/** Returns a boolean value indicating whether or not performance profiling is enabled.
	 * @return boolean indicating whether or not performance profiling is enabled.
	 */
	public static final boolean profilingEnabled()
	{
		return m_statisticsEnabled;
	}

	/** Returns the global UI server statistics that this server class maintains.
	 * @return the global ServerStatistics
	 */
	public static final ServerStatistics getStatistics()
	{
		return m_statistics;
	}

	/** Returns the number of times the server should retry processing an event if
	 * the first attempt fails.
	 * @return integer indicating the number of event processing retries to attempt.
	 */
	public static final int numEventProcRetries()
	{
		return m_eventProcessRetries;
	}

	/** Cleans up server resources; currently does nothing. */
	public static synchronized void cleanup()
	{
	}

	/** Returns a boolean indicating whether or not the server was initialized
	 * successfully.
	 * @return boolean - whether the server is initialized
	 */
	public static final synchronized boolean initialized()
	{
		return m_sInitialized;
	}


	/** Returns a boolean indicating whether or not the server failed to
	 * initialize.
	 * @return boolean - whether the server failed to initalize
	 */
	public static final synchronized boolean initFailed()
	{
		return m_sInitFailed;
	}

	/**
	 * Log the given msg as an Error.
	 */
	public static final void logError(String msg)
	{
		m_log.error(msg);
	}

	/** Initializes the log4j framework based on the configuration properties
	 * located at LOG_CONFIG_FILENAME
	 */
	private static void initLogging()
	{


		// initialize log4j using the XML configuration file
		URL u = Server.class.getClassLoader().getResource(LOG_CONFIG_FILENAME);
		System.out.println("logConfigURL: " + u);
		if (u != null)
		{
			// Configures from the file path of the URL and keeps watching that file for changes.
			DOMConfigurator.configureAndWatch(FileUtil.getFileName(u));

		}

		Logger root = Logger.getRootLogger();
		boolean useDefault = false;
		// Defaults are used only when the XML configuration is missing or leaves the root logger
		// with no appenders.
		if (!root.getAllAppenders().hasMoreElements())
		{
			String catalina = System.getProperty("catalina.home");
			useDefault = true;

			// configure with default values
			PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p [%t]%-15c{2} %x - %m%n");
			RollingFileAppender fileAppender = new RollingFileAppender();
			// With 9 backups, up to ten files of 2MB each are kept, about 20MB in all.
			fileAppender.setMaxFileSize("2MB");
			fileAppender.setMaxBackupIndex(9);
			ConsoleAppender consoleAppender = new ConsoleAppender();

			fileAppender.setName("ToFile");
			fileAppender.setLayout(layout);
			fileAppender.setBufferedIO(false);
			String logLocation;
			if ( (catalina != null) && (catalina.length() > 0) )
			{
				logLocation = catalina + "/logs";
			}
			else
			{
				// Used only when catalina.home is unset or empty.
				logLocation = "C:";
			}

			fileAppender.setFile(logLocation + "/" + DEFAULT_LOG_FILENAME);
			fileAppender.setAppend(true);
			fileAppender.activateOptions();
			consoleAppender.setName("ToStdout");
			consoleAppender.setLayout(layout);
			consoleAppender.setTarget("System.out");
			consoleAppender.activateOptions();
			root.addAppender(fileAppender);
			root.addAppender(consoleAppender);
			root.setLevel(Level.INFO);
		}

		if (useDefault)
		{
			m_log.warn(Resource.formatString("server_template_init_failed", LOG_CONFIG_FILENAME));
		}

		// Logs the path of every file appender, from the XML configuration or the defaults.
		Enumeration e = root.getAllAppenders();
		while (e.hasMoreElements())
		{
			Appender appender = (Appender) e.nextElement();
			if (appender instanceof FileAppender)
			{
				m_log.info(Resource.formatString("server_template_writing_log_file",
				        (((FileAppender)appender).getFile())));
			}
		}
	}

	/** Returns the passed in exhaust action value as a String.
	 * @return The passed in exhaust action value as a String.
	 */
	private static final String exhaustActionAsString(byte alertAction)
	{
		switch (alertAction)
		{
			case 1: return "block";
			case 2: return "grow";
			default: return "<INVALID-VALUE>";
		}
	}


	/**
	 * Convenience method to check if the current user is allowed to edit the database
	 * based on the system configuration.
	 * @param request  The current HttpServletRequest for the user
	 * @return boolean True if the user is allowed to edit.
	 */
	public static final boolean allowedToEdit(HttpServletRequest request)
	{
		// Reviewers can never edit, site accounts only when the configuration allows site admins,
		// and all other users always can. Needs reloadConfiguration to have run so the
		// configuration is not null.
		boolean allowedToEdit = true;
		EpoUser user = UserUtil.getEpoUser(request);
		boolean configAllowsSiteAdmins = Server.getConfiguration().getAllowSiteAdmins();

		if (user.isReviewer())
		{
			allowedToEdit = false;
		}
		else if (user.isSiteAccount())
		{
			if (!configAllowsSiteAdmins)
			{
				allowedToEdit = false;
			}
		}

		return allowedToEdit;
	}

	/**
	 * Initialize the database connection to the compliance and the ePO databases.
	 * @param serverProp  property file for the server
	 * @exception ServerInitException thrown when there is an error initializing one of the database connections.
	 */
	public static void initDatabase(Properties serverProp)
			throws ServerInitException
	{
		try
		{
			// The compliance database is opened first. If it fails, the ePO database is not
			// attempted, and the message names the server that failed.
			m_db = new Database(serverProp, "compliance", Queries.VALIDATE_SNOWCAP_DB);
		}
		catch (Exception e)
		{
			throw new ServerInitException(Resource.formatString("server_template_error_connecting",
																new Object[]{"Rogue System Server", e.getMessage()}),
										   e);

		}
		m_log.info(Resource.getString("server_snowcap_db_init_success"));

		try
		{
			m_epoDb = new Database(serverProp, "epo", Queries.VALIDATE_EPO_DB);
		}

		catch (Exception e)
		{
			throw new ServerInitException(Resource.formatString("server_template_error_connecting",
																new Object[]{"ePO Server", e.getMessage()}),
										   e);
		}
		m_log.info(Resource.getString("server_epo_db_init_success"));
	}

	/** Loads the server's configuration data, and its current response set from the
	 * database.
	 * @throws SQLException
	 * @throws ActionPropertyException
	 * @throws ActionFactoryException
	 * @throws SerializationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static final void reloadConfiguration()
		throws SQLException, ActionPropertyException, ActionFactoryException,
				SerializationException, IllegalAccessException,
				InvocationTargetException
	{
		Connection conn = null;
		try
		{
			// One connection serves the whole reload and is closed in the finally block even on
			// failure. Fields are replaced one at a time, so an exception partway leaves the
			// earlier fields new and the later ones old.
			conn = getDb().getConnection();
			m_log.debug("(re)loading configuration.");
			m_config = Configuration.get(conn);
			m_contacts = Contact.getAll(conn);
			m_tools = Tool.getAll(conn, 1);
			m_actionFactory = new ActionFactory(conn);
			m_preConfigActions = ActionBase.getPreConfiguredActions(conn, m_actionFactory);

			// Reload responses
			m_log.debug("Loading new response set.");
			ResponseDatabaseObject[] dbResponses = ResponseDatabaseObject.getEnabledInOrder(conn);
			EventHandler[] responses = new EventHandler[dbResponses.length];

			Response.DefaultErrorHandler error_handler = new Response.DefaultErrorHandler();

			for (int i = 0; i < dbResponses.length; i++)
			{
				// All responses share a single error handler.
				Response r = new Response (error_handler, getActionInvoker());
				responses[i] = r;
				r.setName(dbResponses[i].getName());
				r.setEventType(dbResponses[i].getEventType());

				// An empty condition string gives a null condition.
				if (dbResponses[i].getCondition().length() > 0)
				{
					r.setCondition(SexpSerializer.read(dbResponses[i].getCondition()));
				}
				else
				{
					r.setCondition(null);
				}

				m_log.debug("[*] Adding response:" + r.getName());

				ActionBase [] actions = ActionBase.getByResponseId(conn, dbResponses[i].getId(), m_actionFactory);
				for (int j = 0; j < actions.length; j++)
				{
					// Every ActionBase returned here must also be an Action, or the cast throws
					// and the reload aborts.
					r.addAction((Action) actions[j]);
					m_log.debug("   -- Adding action:" + actions[j]);
				}
			}

			// The handler set is swapped in one call only after every response has been built, so
			// an exception while building leaves the previous response set in force.
			m_eventDispatcher.replaceHandlers(responses);
			m_log.debug("Current response set replaced with new set.");

			// Reset epo ip/name lookup refresh
			m_epoSubnetImporter.setRunPeriodInMs(m_config.getEpoImportPeriod(), System.currentTimeMillis());

			// Set up SubnetEventGenerator
			m_subnetEventGen.setServerInfo(m_config.getSensorWindow(), m_eventDispatcher, getDb() );
			// Reset server parameters
			logEpoLookupMethod();
			MessageProcessor.instance().setEpoDbLookupMethod(m_config.getEpoDbLookupMethod());

			// A period of 0 means the inactive-agent check is disabled.
			long deadAgentPeriod = m_config.getDeadAgentPeriod();
			m_log.debug("Setting inactive agent period to:" +
					(deadAgentPeriod == 0 ? "<disabled>" : deadAgentPeriod + " milliSec."));
			MessageProcessor.instance().setDeadAgentPeriodInMs(deadAgentPeriod);

			m_activeSensorTable.setInactiveSensorPeriod(m_config.getSensorWindow());
			m_activeSensorTable.setMaxSensorsPerSubnet( m_config.getMaxActiveSensors() );
			m_activeSensorTable.setSensorRotationPeriod( m_config.getMaxActiveSensorTime() );
			m_activeSensorTable.setEnabled( m_config.isLimitSensorsEnabled() );

			// A disabled grace period is passed on as 0.
			long gracePeriodEvalTime = m_config.getGracePeriod();
			if (!m_config.isGracePeriodEnabled())
			{
				gracePeriodEvalTime = 0;
			}

			m_log.debug("Setting rogue grace period period to:" +
						(gracePeriodEvalTime ==0 ? "<disabled>" : gracePeriodEvalTime + " milliSec"));
			MessageProcessor.instance().setGracePeriodInMs(gracePeriodEvalTime);

			// Additional ports are colon separated, e.g. "8081:8082" gives {"8081","8082"}. An
			// empty setting still yields a one-element array.
			QueryEPOAgentAction.setPorts(Server.getAgentHttpPort(),  m_config.getAddnlAgentPorts().split(":"));
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
	}

	// Valid methods: 1 = MAC, 3 = MAC and name, 7 = MAC and name with domain
	public static boolean isValidEpoLookupMethod(int method)
	{
		boolean result = true;

		// Any value other than 1, 3 or 7 is invalid.
		if( (method != 1) &&
			(method != 3) &&
			(method != 7) )
		{
			result = false;
		}

		return( result );
	}

	private static void logEpoLookupMethod()
	{
		String method = "";
		switch(m_config.getEpoDbLookupMethod())
		{
			case 3:
				method = "MAC,Name";
				break;
			case 7:
				method = "MAC,Name (with domain)";
				break;
			case 1:
				method = "MAC";
				break;
			default:
				m_config.setEpoDbLookupMethod(1);
				method = "MAC";
		}

		m_log.info("Setting ePO host lookup method to:" + method );
	}

    private static void setLocalHost()
    		throws ServerInitException
    {
		// An empty app server IP falls back to the last known TCP/IP from the ePO server info,
		// which setEPOProperties must already have loaded.
		String localhost_ip = m_epoDb.getEPOAppServerIP();
		if ( "".equals(localhost_ip) )
		{
			localhost_ip = m_ePOServerInfo.getLastKnownTCPIP();
		}

    	try
		{
			m_localHost = InetAddress.getByName(localhost_ip);
			m_localHostName = m_localHost.getHostName();
		}
		catch(UnknownHostException e)
        {
			String err = Resource.getString("server_no_localhost_name");
			// The UnknownHostException is not attached as the cause.
			throw new ServerInitException(err);
		}
   	}

   	public static final boolean isLocal(HttpServletRequest request)
    {
    	// The attribute is set by setLocal. A request never passed through it reads as not local.
    	Boolean local = (Boolean) request.getAttribute("ISLOCAL");

		if (local == null)
		{
			local = Boolean.FALSE;
		}

        return local;
    }

    public static final void setLocal(HttpServletRequest request)
    {
        // A request counts as local only when its remote address string exactly matches the
        // resolved server address or 127.0.0.1. Requires setLocalHost to have run.
        String userAddress = request.getRemoteAddr();
		request.setAttribute("ISLOCAL", Boolean.valueOf(userAddress.compareTo(m_localHost.getHostAddress()) == 0 ||
											 userAddress.compareTo(LOCAL_IP) == 0));
    }

	/** Returns the global Contact list for this server.
	 * @return the global Contact list for this server.
	 */
	public static Contact[] getContacts()
	{
		return m_contacts;
	}

	/** Returns the global pre-configured action list for this server.
	 * @return the global pre-configured action list for this server.
	 */
	public static ActionBase[] getPreConfiguredActions()
	{
		return m_preConfigActions;
	}

	/** Returns the global Tool list for this server.
	 * @return the global Tool list for this server.
	 */
	public static Tool[] getTools()
	{
		return m_tools;
	}

	/** Returns the global configuration for this server.
	 * @return the global configuration for this server.
	 */
	public static Configuration getConfiguration()
	{
		return m_config;
	}

	/** Returns the default locale that the server will use when it is not
	 * able to localize messages for more specifically localized locale.
	 * @return the default language
	 */
	public static String getDefaultLocale()
	{
		return m_defaultLocale;
	}

	/**
	 * Returns the global property displayer for this server.
	 * @return a reference a global propery display factory instance.
	 */
	public static PropDisplayFactory getPropDisplayFactory()
	{
		return m_propDisplayFactory;
	}

	public static final void setGeneralProperties(Properties props)
			throws ResourceException
	{
		// "all" logs every event, "error" only failed ones, and any other value, including the
		// default "none", logs neither. The match is case-sensitive.
		String eventDetailsSetting =
				props.getProperty("log.event.details","none");

		String defLang = Locale.getDefault().getLanguage();

		if (defLang == null)
		{
			defLang = "en";
		}

		m_defaultLocale = Resource.getStringOrDefault(props, "server.default.language", defLang);
		Resource.setDefaultLanguage(m_defaultLocale);

		String localizedLang = com.zenrivio.epo.core.util.resource.Resource.getString("language_" + m_defaultLocale);

		m_log.info(Resource.formatString("server_template_default_lang", localizedLang, m_defaultLocale));

		if (eventDetailsSetting.equals("all"))
		{
			m_logAllEvents = true;
			m_logErrorEvents = false;
		}
		else if (eventDetailsSetting.equals("error"))
		{
			m_logAllEvents = false;
			m_logErrorEvents = true;
		}
		else
		{
			m_logAllEvents = false;
			m_logErrorEvents = false;
		}

		// Negative values are raised to 0. A non-numeric value throws and fails init.
		m_eventProcessRetries =
				Integer.parseInt(props.getProperty("event.processing.retries","3"));

		if (m_eventProcessRetries < 0)
		{
			m_eventProcessRetries = 0;
		}

		// Only the exact lowercase "true" enables profiling, unlike server.janus.enabled below,
		// which ignores case.
		m_statisticsEnabled = props.getProperty("server.performance.profiling","false").equals("true");

		// Required. A missing value throws and fails init.
		m_ePOInstallDir = Resource.getStringOrThrow(props, "epo.install.dir", SERVER_CONFIG_FILENAME);

		// These counts are not range-checked here.
		m_numActionThreads = Integer.parseInt(props.getProperty("num.action.threads","3"));
		m_numEventThreads = Integer.parseInt(props.getProperty("num.event.threads","5"));
		// Default 60000 when tool.max.runtime is unset.
		ExternalToolAction.setTTL(Integer.parseInt(props.getProperty("tool.max.runtime","60000")));

		m_janusEnabled = props.getProperty("server.janus.enabled", "false").equalsIgnoreCase("true");
	}

	public static ServerInfo getEPOServerInfo()
	{
		return m_ePOServerInfo;
	}

	public static int[] getEpoVersion()
	{
		return( m_epoVersion );
	}

	// ePO 3.5
	public static boolean isRedtail()
	{
		boolean result = false;

		// Compares major and minor only, e.g. {3,5,2,1} is true. Throws if setEPOProperties has
		// not run, since m_epoVersion is still null.
		if( (m_epoVersion[ 0 ] == 3) &&
			(m_epoVersion[ 1 ] == 5 )
		  )
		{
			result = true;
		}

		return( result );
	}

	// ePO 3.6
	public static boolean isAtlas()
	{
		boolean result = false;

		// Same rule as isRedtail, for minor version 6.
		if( (m_epoVersion[ 0 ] == 3) &&
			(m_epoVersion[ 1 ] == 6 )
		  )
		{
			result = true;
		}

		return( result );
	}

	private static final void setEPOProperties()
			throws Exception
	{
		Connection conn = null;

		try
		{
			conn = m_epoDb.getConnection();
			m_ePOServerInfo = ServerInfo.load(conn);
			m_epoVersion = ServerInfo.parseEPOVersion( m_ePOServerInfo );
		}
		finally
		{
			DatabaseUtil.close(conn);
		}
	}

	public static ToolRegistry getToolRegistry()
	{
		return m_toolRegistry;
	}

	/**
	 * Class implements the methods of the new rogue action interface
	 */
	public static class NewRogueActionImpl implements NewRogueAction
	{
		public void newRogueDetected(Connection conn, Network subnet, Sensor sensor, Host host)
		{
			NewRogueHostEvent event = null;
			try
			{
				// If the event cannot be stored, an in-memory event is built and still dispatched,
				// so the detection is not lost. Exceptions other than SQLException propagate.
				event = EventFactory.createNewRogueHostEvent(conn, host, subnet, sensor);
			}
			catch (SQLException ex)
			{
				m_log.warn("Unable to add new rogue host event to the database..", ex);

				// if the event can't be stored in the database, just create the event obj
				event = EventFactory.createNewRogueHostEvent(host, subnet, sensor);
			}

			Server.getEventDispatcher().addEvent(event);
		}
	}

	/**
	 * Class implements the methods of the agent deployed action interface
	 */
	public static class AgentStatusUpdaterImpl implements AgentDeployedStatusUpdater
	{
		public void update(Connection conn, Host host, Timestamp timestamp)
			throws SQLException
		{
			ActionStatus.updateAgentDeployedStatus(conn, host.getId(), timestamp);
		}
	}
}
