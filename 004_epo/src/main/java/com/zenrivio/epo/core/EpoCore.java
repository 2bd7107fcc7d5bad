package com.zenrivio.epo.core;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.Queries;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * EpoCore - Java Core for Epolicy Orbiter
 * <p>
 * Start() must be called before other methods in this class
 * can be used. It is a synchronized call. 
 * 
 */


public class EpoCore {
    private static final Logger m_log = Logger.getLogger(EpoCore.class);
    public static final String DEFAULT_LOG_FILENAME = "c:/epo.log"; 
    
    private static Properties m_config = null;
    private static Database m_db = null;
	/**
	 * Stays false after a failed init, so a later start() tries again.
	 */
	private static boolean m_initialized = false;
    private static Exception m_initFailureCause = null;
    
	/**
	 * Get database instance for this EPO.
	 * @return database instance for the EPO 
	 */
    public static final Database getEpoDb() {
        // Null until the first successful start.
        return m_db;
    }

    /**
     * Checks if the EpoCore class is initialized.
     * @return true if the EpoCore class is initialized, false otherwise
     */
    public static final boolean isInitialized() {
        return m_initialized;
    }

    /**
     * Did initialization fail.
     * @return true if an exception occurred during initialization, false otherwise 
     */
    public static final boolean initFailed() {
        return m_initFailureCause != null;
    }
    
    /**
     * Returns the exception that occurred during initialization.
     * @return the exception that caused initialization to fail, or null if no exception occurred
     */
    public static final Exception initFailureCause() {
        return m_initFailureCause;
    }

	/**
	 * Start the e-Policy core if it is not initialized yet. It is synchronized.
	 */
	public static final synchronized void start() {
        // Init errors are not thrown; callers must check initFailed() or initFailureCause()
        // afterwards.
        if (!m_initialized) {
			init();
            System.out.println("EpoCore started!");
        }
	}

	/**
	 * Stop the e-Policy core if it is initialized.
	 */
	public static final synchronized void stop() {
        if (m_initialized) {
			shutdown();
            System.out.println("EpoCore stopped!");
            m_initialized = false;
        }
	}

    /**
     * Logging comes first so later steps can log, and the config must be loaded before
     * initDatabase reads it. m_initialized is set only when all three succeed.
     */
    private static final void init() {
        m_initFailureCause = null;
        try {
        	initLogging();
            loadConfig();            
            initDatabase();
            m_initialized = true;
		} catch (Exception e) {
            System.out.println("Atlas core: error during initialization:");
            System.out.println(e);
            e.printStackTrace(System.out);
            m_initFailureCause = e;
		}
    }

    private static final void shutdown() {
        m_config = null;      
        m_initFailureCause = null;
        m_initialized = false;
    }
    
    private static final void initDatabase() throws Exception {   
        m_db = new Database(m_config, "epo", Queries.VALIDATE_EPO_DB);
    }

    private static final void loadConfig() throws Exception {
        //Load the Atlas properties file
        String configfile = getCatalinaBaseDir()+"/conf/epo/atlas.properties";
        Properties p = new Properties();
        p.load(new BufferedInputStream(new FileInputStream(configfile)));
        m_config = p;
    }

    private static void initLogging() { 
        // Keeps "<empty>" in the warning if catalina.base is missing.
        String configfile = "<empty>"; // set here so that you get this in the error msg

		// This will set up logging
    	try {
    		configfile = getCatalinaBaseDir()+"/conf/epo/log-config.xml";
	    	// Also starts a log4j watchdog thread that rereads the file when it changes. Errors
	    	// are swallowed; success is judged below by whether the root logger got any appender.
	    	DOMConfigurator.configureAndWatch(configfile);
    	} catch (Exception ex) {
    	}
		Logger rootLogger = Logger.getRootLogger();
    	
    	boolean initFailed = ! rootLogger.getAllAppenders().hasMoreElements();
    	
    	/**
    	 * If no appenders were configured, log to the default file and to the console.
    	 */
    	
    	if (initFailed) {    
	        // %c{2} keeps the last two name parts, so com.zenrivio.epo.core.EpoCore prints as
	        // core.EpoCore, padded to 15 characters.
	        PatternLayout patternLayout= new PatternLayout("%d{ISO8601} %-5p %-15c{2} %x - %m%n");
	        FileAppender fileAppender  = new FileAppender();
	        ConsoleAppender stdout = new ConsoleAppender();

	        fileAppender.setName("ToFile");
	        fileAppender.setLayout(patternLayout);
	        // Unbuffered and appending, so each message reaches the existing file at once.
	        fileAppender.setBufferedIO(false);
	        fileAppender.setFile(DEFAULT_LOG_FILENAME);
	        fileAppender.setAppend(true);
	        fileAppender.activateOptions();

	        stdout.setName("ToStdout");
	        stdout.setLayout(patternLayout);
	        stdout.setTarget("System.out");
	        stdout.activateOptions();
	        
	        rootLogger.addAppender(fileAppender);
	        rootLogger.addAppender(stdout);	
	        rootLogger.setLevel(Level.INFO);
    	}
    	
    	// Logged only after the fallback appenders are attached, so the warning is actually
    	// written.
    	if (initFailed) {
    		m_log.warn("Log initialization using " + configfile + " failed; using default log configuration.");
    	}
    	
		// give some hints as to where to look for errors
    	@SuppressWarnings("unchecked")
		Enumeration<Appender> logit = rootLogger.getAllAppenders();
    	// Only appenders on the root logger are listed.
    	while(logit.hasMoreElements()) {
    		Appender a = logit.nextElement();
    		if (a instanceof FileAppender) {
    			FileAppender fa = (FileAppender) a;
    		    m_log.info("Writing to log file " + fa.getFile());	
    		}
    	}
    }

    /**
     * Get base directory for atlas installation (when running in Tomcat, otherwise throws exc).
     * @return catalina.base system property value
     * @throws Exception if system property is not set
     */
    private static final String getCatalinaBaseDir() throws Exception {
    	String catalinaBaseDir = System.getProperty("catalina.base");
        if (catalinaBaseDir == null) {
        	throw new Exception("Atlas internal error: property catalina.base not set!");    
        }
        return catalinaBaseDir;
    }
}
