/*
 * Keeps one shared pair of rule engines for the notification server and feeds incoming event
 * messages through them. init must run first. It stores the two databases, loads the translation
 * engine's rules from a classpath file named in the servlet context, then calls reloadUserRules.
 * That call loads user rules from the databases, builds the lookup caches, computes the
 * lost-and-found ancestry and starts both engines. processMessage wraps a raw message in an
 * adaptor and hands it to the translation engine. processRules adds event category, product
 * family, ancestry and machine type to an adaptor and then runs it through the rule engine.
 */
package com.zenrivio.epo.notifications.ruleEngine.service;

import com.zenrivio.epo.common.db.epo.EpoHost;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertFamily;
import com.zenrivio.epo.notifications.db.EventCategory;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleEngine;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.GenericMessageAdaptor;
import com.zenrivio.epo.notifications.ruleEngine.rules.RuleLogic;
import com.zenrivio.epo.notifications.server.ServerInitException;
import com.zenrivio.epo.notifications.util.MachineTypeParser;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.cache.AlertAliasMappingCache;
import com.zenrivio.epo.utility.cache.EpoHostCache;
import com.zenrivio.epo.utility.cache.EventCategoryCache;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

public class RuleEngineSingleton {

    static private Logger m_log = Logger.getLogger(RuleEngineSingleton.class);

    // The singleton
    private static RuleEngineSingleton m_singleton = null;
    /**
     * Static, and checked by init so that the one-time setup runs once; destroy clears it so a
     * later init sets everything up again.
     */
    private static boolean m_isInitialized = false;

    /**
     * Gets its rules from the classpath file named by the TranslationFile init parameter, never
     * from the database.
     */
    RuleEngine m_translationEngine;
    /**
     * Created empty in init and filled from the database by reloadUserRules; processMessage drops
     * every message while this engine holds no rules.
     */
    RuleEngine m_ruleEngine;

    /**
     * Prefix for servlet init parameter keys; it starts as DEFAULT_NAME and may be replaced by the
     * ServiceName parameter in init.
     */
    String m_myName;
    /**
     * Passed to both engines on every onMessage call; init stores each engine in it under
     * RULE_ENGINE_TAG and TRANSLATION_ENGINE_TAG.
     */
    Hashtable m_globalData;

    /**
     * These three caches stay null until reloadUserRules builds them, so processRules and
     * getAncestorList need init to have finished.
     */
    EventCategoryCache m_eventCatCache = null;
    AlertAliasMappingCache m_alertFamilyCache = null;
    EpoHostCache m_leafNodeCache = null;

    MachineTypeParser m_machineTypeLookup = null;

    Database m_mainDb = null;
    Database m_epoDb = null;
    /**
     * Long auto-ids of the global lost-and-found node's ancestry, used as the ancestor list
     * whenever a host's own path can't be found.
     */
    Vector m_lostAndFound = null;

    public static final String AGENT_GUID_TAG = "AgentGuid";
    /**
     * The *_TAG values up to SHOW_RULE_STATUS_TAG are joined to the service name with a dot to
     * form init parameter keys, for example RuleEngineService.TranslationFile.
     */
    public static final String TRANSLATION_FILE_TAG = "TranslationFile";
    public static final String TRANSLATION_ENGINE_TAG = "TranslationEngine";
    public static final String RULE_ENGINE_TAG = "ruleEngine";
    public static final String RULE_SERVICE_TAG = "ServiceName";
    public static final String SHOW_RULE_STATUS_TAG = "ShowRuleStatus";
    public static final String DEFAULT_NAME = "RuleEngineService";

    public static final String MACHINE_TYPE_CONFIG = "MachineTypeConfig.xml";

    /**
     * Keys read from or written to the message adaptor by processRules.
     */
    public static final String EVENT_ID_TAG = "EventID";
    public static final String PRODUCT_FAMILY_TAG = "ProductFamily";
    public static final String EVENT_CATEGORY_TAG = "EventCategory";
    public static final String LEAF_TYPE_TAG = "LeafType";

    /**
     * Values stored under LEAF_TYPE_TAG from the machine type classification in processRules.
     */
    public static final String UNKNOWN_LEAF_TAG = "Unknown Type";
    public static final String WORK_LEAF_TAG = "WorkStation";
    public static final String SERVER_LEAF_TAG = "Server";

    /**
     * Not public; callers get the instance through getService.
     */
    protected RuleEngineSingleton() {

        m_myName = DEFAULT_NAME;

        m_globalData = new Hashtable();
    }

    /**
     * Stops and drops both engines and clears the static instance, so the next getService builds a
     * fresh object that needs init again.
     */
    public void destroy() {
        if (m_singleton != null) {
            if (m_translationEngine != null) {
                m_translationEngine.stop();
                m_translationEngine = null;
            }

            if (m_ruleEngine != null) {
                m_ruleEngine.stop();
                m_ruleEngine = null;
            }

            m_singleton = null;

            m_log.info(Resource.getString("ruleenginesingleton_stopped"));
        }
        // Reset even when no instance exists, so init will redo the one-time setup.
        m_isInitialized = false;
    }

    /**
     * Synchronized so that concurrent first calls create one instance only.
     */
    public synchronized static RuleEngineSingleton getService() {
        if (m_singleton == null) {
            m_log.debug("Rule engine singleton is null, creating a new one.");
            m_singleton = new RuleEngineSingleton();
        }

        return m_singleton;
    }

    /**
     * Unlike getService it never creates the instance and returns null before the first getService
     * or after destroy.
     */
    public final static RuleEngineSingleton getSingleton() {
        return m_singleton;
    }

    /**
     * Builds a new adaptor on each call around the current alert family cache, so each message
     * gets its own value map.
     */
    public MessageAdaptorInterface getMessageAdaptor() {
        MessageAdaptorInterface adaptor = null;

        adaptor = new GenericMessageAdaptor(m_alertFamilyCache);

        return adaptor;
    }

    public void reloadRules() throws Exception {
        reloadUserRules();
    }

    /**
     * Both engines stay stopped for the whole reload. If loading the rules throws, the exception
     * propagates before the restart at the end, leaving both engines stopped.
     */
    private void reloadUserRules() throws Exception {

        if (m_translationEngine != null) {
            m_translationEngine.stop();
        }

        if (m_ruleEngine != null) {
            m_ruleEngine.stop();
        }

        Connection con = null;
        Connection epoConnection = null;
        RuleInterface ri;

        try {
            con = m_mainDb.getConnection();
            epoConnection = m_epoDb.getConnection();

            m_log.debug("Loading the rules from the database.");
            ri = RuleLogic.loadRules(con, epoConnection);
            m_log.debug("Done loading the user rules, setting them on the rule engine.");
            // m_ruleEngine must already exist; init creates it before calling here.
            m_ruleEngine.doUpdate(ri);
            m_log.debug("User rules have been updated.");
        } catch (Exception e) {
            m_log.error(Resource.getString("ruleenginesingleton_failed_to_load_user_rules"), e);
            // Rethrown after logging; the finally block still closes both connections.
            throw e;
        } finally {
            DatabaseUtil.close(con);
            DatabaseUtil.close(epoConnection);
        }

        // Setup the event category, product family, and leaf node caches
        m_log.debug("Setting up the caches.");

        // Rebuilt only after the rules loaded, so every reload refreshes the category, family and
        // host lookups from the databases.
        m_alertFamilyCache = new AlertAliasMappingCache(m_mainDb);
        m_eventCatCache = new EventCategoryCache(m_mainDb, m_epoDb);
        m_leafNodeCache = new EpoHostCache(m_epoDb);

        m_log.debug("Finding the global lost & found");
        //calculate the global lost&found ancestry
        m_lostAndFound = new Vector();
        try {
            // Reuses the variable after the first finally closed it, taking a fresh connection for
            // the ancestry query.
            epoConnection = m_epoDb.getConnection();
            EpoBranchNode lostAndFound = EpoBranchNode.getGlobalLostAndFound(epoConnection);
            LinkedList ancestry = EpoBranchNode.getAncestry(epoConnection, lostAndFound.getAutoId());
            Iterator lostAndFoundIterator = ancestry.iterator();
            while (lostAndFoundIterator.hasNext()) {
                EpoBranchNode node = (EpoBranchNode) lostAndFoundIterator.next();
                m_lostAndFound.add(new Long(node.getAutoId()));
            }
        } catch (SQLException sqlEx) {
            m_log.debug("Failed to load the global L&F, setting it to a reasonable default.", sqlEx);
            // Only an SQLException leads here; the ancestry then becomes the fixed ids 2 and 3.
            m_lostAndFound.add(new Long(2));
            m_lostAndFound.add(new Long(3));
        } finally {
            DatabaseUtil.close(epoConnection);
        }

        m_log.debug("Global L&F    : " + m_lostAndFound);

        m_log.debug("Starting the rule engines.");
        // The engines restart only once the rules, caches and lost-and-found list are all in
        // place.
        m_ruleEngine.start();
        m_translationEngine.start();
    }

    /**
     * Looks up the init parameter myName.fileTag, treats its value as a class-loader resource
     * path, and passes that stream to the engine's loadRules.
     */
    private void loadRulesFromFile(ServletConfig config, RuleEngine ruleEngine, String myName, String fileTag, String description) throws ServerInitException {
        String translationRulesFile = myName + "." + fileTag;

        m_log.debug("Getting init parameter for " + translationRulesFile + " from the web.xml");
        translationRulesFile = config.getServletContext().getInitParameter(translationRulesFile);
        m_log.debug("The file can be found at: " + translationRulesFile);

        // A missing parameter is the only failure this method passes on to its caller.
        if (translationRulesFile == null) {
            String errorMessage = Resource.formatString("ruleenginesingleton_no_init_parameter", myName + "." + fileTag);
            m_log.error(errorMessage);
            throw new ServerInitException(errorMessage);
        }

        try {
            m_log.debug("Loading: " + translationRulesFile + " for " + myName + "." + fileTag);

            ClassLoader loader = getClass().getClassLoader();
            InputStream in = loader.getResourceAsStream(translationRulesFile);
            // This ServerInitException is thrown inside the try, so the catch below logs it and
            // init goes on with the engine left without file rules.
            if (in == null) {
                String errorMessage = "Failed to find the translation rules file.";
                m_log.error(errorMessage);
                throw new ServerInitException(errorMessage);
            }

            // now that we have the rules tags, load the rules.

            ruleEngine.loadRules(in);

            m_log.debug(description + " have been loaded: " + translationRulesFile);
        } catch (Exception ex) {
            m_log.error(
                    Resource.formatString(
                    "ruleenginesingleton_failed_to_load_system_rules",
                    new Object[]{description, translationRulesFile, ex.getMessage()
                    }), ex);
        }
    }

    /**
     * Synchronized and guarded by m_isInitialized. Repeat calls only replace the two database
     * references, which the next reloadRules then uses.
     */
    public synchronized void init(ServletConfig config, Database mainDB, Database epoDB) throws Exception {
        m_log.debug("Entering init...");

        m_mainDb = mainDB;
        m_epoDb = epoDB;

        if (!m_isInitialized) {
            m_log.debug("Starting one-time initialization...");
            // ***************************************************************************
            // Get the service name from the servlet's context, or use the default
            String temp = config.getServletContext().getInitParameter(m_myName + "." + RULE_SERVICE_TAG);
            m_log.debug("Retrieved service name from servlet's context.");
            // With no ServiceName parameter the default name stays and later keys use the
            // RuleEngineService prefix.
            if (temp != null) {
                m_myName = temp;
            }
            m_log.debug("service name is:" + m_myName);

            String tempShowStatus = config.getServletContext().getInitParameter(m_myName + "." + SHOW_RULE_STATUS_TAG);
            m_log.debug("Retrieved ShowRuleStatus from servlet's context.");
            m_log.debug("service name is:" + m_myName);

            // ***************************************************************************
            // Load translation rules
            m_log.debug("Starting to read translation rules for the translation Engine...");
            // The translation engine must exist before reloadUserRules, which calls start on it.
            m_translationEngine = new RuleEngine(m_myName + " translation Engine");

            m_log.debug("Created new ruleEngine, loading translation rules from file.");
            loadRulesFromFile(config, m_translationEngine, m_myName, TRANSLATION_FILE_TAG, "translation rules");
            m_log.debug("Finished reading translation rules for the translation Engine.");
            // ***************************************************************************
            // Load event rules
            m_log.debug("Starting to Read Event rules for the Event Engine...");
            // Left empty here; reloadUserRules below fills it with the database rules.
            m_ruleEngine = new RuleEngine(m_myName + " Rule Engine");
            m_log.debug("Finished Read Event rules for the Event Engine.");

            // ***************************************************************************

            // Setup the global data objects
            m_globalData.put(RULE_ENGINE_TAG, m_ruleEngine);
            m_globalData.put(TRANSLATION_ENGINE_TAG, m_translationEngine);

            m_log.debug("Starting to load rules...");
            // Loads user rules, builds the caches and starts both engines; an exception here
            // leaves m_isInitialized false, so a later init tries the whole setup again.
            reloadUserRules();
            m_log.debug("Finished loading rules.");

            // Load machine classification rules
            m_log.debug("Loading " + MACHINE_TYPE_CONFIG + " config and setting up to classify.");
            // processRules needs this parser, and it is set only after the engines have started.
            m_machineTypeLookup = MachineTypeParser.MachineTypeParserFactory(MACHINE_TYPE_CONFIG);
            m_log.debug("Finished loading and parsing " + MACHINE_TYPE_CONFIG + " config file.");

            // Mark us as initialized.
            m_isInitialized = true;
            m_log.debug("One-time initialization complete.");
        } else {
            m_log.debug("Init has already completed... skipping.");
        }
    }

    /**
     * Does nothing if init has not loaded any user rules. Otherwise the message is stamped with
     * the current time and passed to the translation engine.
     */
    public void processMessage(String message, ServletRequest request, ServletResponse response) {
        if (m_ruleEngine.size() > 0) {
            m_log.debug("Translate the received event");

            MessageAdaptorInterface adaptor = getMessageAdaptor();
            long time = System.currentTimeMillis();
            adaptor.setMessage(message, time);
            // Stored on the adaptor so translation rules can reach the servlet request and
            // response.
            adaptor.setValue("SERVLET_REQUEST", request);
            adaptor.setValue("SERVLET_RESPONSE", response);
            // Adaptor has been set, now run the message through the translation engine.
            m_translationEngine.onMessage(adaptor, m_globalData);
        }
    }

    /**
     * Each lookup below writes its result into the adaptor before the rule engine sees it, so
     * rules can match on category, family, ancestry and leaf type.
     */
    public void processRules(MessageAdaptorInterface adaptor) {
        m_log.debug("Prepare event for rule engine");

        // setup category, family, ancestry and type of the leaf node and add that to global data
        String eventID = (String) adaptor.getValue(EVENT_ID_TAG);
        Integer eventIntValue = new Integer(0);
        m_log.debug("Event ID is " + eventID);
        if (eventID != null) {
            // Integer.decode accepts hex and octal forms: "0x10" gives 16 and "010" gives 8; text
            // that doesn't parse throws NumberFormatException to the caller. A missing id looks up
            // category 0.
            eventIntValue = Integer.decode(eventID);
        }
        m_log.debug("Event ID Integer is " + eventIntValue);
        String tmpString = null;
        EventCategory ec = (EventCategory) m_eventCatCache.get(eventIntValue);
        // The category is stored both ways, name under EventCategory and EventCategory under the
        // name. When there is no category, null is passed in both calls.
        if (ec != null) {
            tmpString = ec.getName();
            m_log.debug("Event category is " + tmpString);
        } else {
            m_log.debug("Event category is null");
        }

        // antecedent use this.
        adaptor.setValue(EVENT_CATEGORY_TAG, tmpString);
        // consequent needs this.
        adaptor.setValue(tmpString, EVENT_CATEGORY_TAG);

        // This property tells us all of
        // the event categories that this message has received
        if (ec != null) {
            adaptor.setValue("ReceivedEventCategories", ec.getName());
        }

        tmpString = null;
        // Stored in both directions too, but only when a family is found; otherwise the adaptor
        // gets no family keys.
        AlertFamily af = m_alertFamilyCache.getAlertFamily(adaptor);
        if (af != null) {
            tmpString = af.getName();
            m_log.debug("Product family is " + tmpString);

            // antecedent use this.
            adaptor.setValue(tmpString, PRODUCT_FAMILY_TAG);
            // consequent needs this.
            adaptor.setValue(PRODUCT_FAMILY_TAG, tmpString);
            adaptor.setValue("ReceivedProductFamilies", af.getName());
        }

        // The agent GUID drives both the ancestry lookup and the machine type classification
        // below.
        tmpString = (String) adaptor.getValue(AGENT_GUID_TAG);
        try {
            m_log.debug("Agent GUID is " + tmpString);
            adaptor.setAncestorList(getAncestorList(tmpString));
        } catch (Exception e) {
            m_log.debug("Failed to look-up directory path, setting to global lost&found.");
            // Any failure in the lookup falls back to the shared lost-and-found id list.
            adaptor.setAncestorList(m_lostAndFound);
        }

        // 0 = workstation, 1 = server, anything else is unknown
        switch (m_machineTypeLookup.classifyObject(m_leafNodeCache.get(tmpString))) {
            // The host may be null for an unknown GUID; the parser's code then decides the type,
            // and any code other than 0 or 1 maps to Unknown Type.
            case 0:
                m_log.debug("System " + tmpString + " is classified as workstation");
                adaptor.setValue(LEAF_TYPE_TAG, WORK_LEAF_TAG);
                break;
            case 1:
                m_log.debug("System " + tmpString + " is classified as server");
                adaptor.setValue(LEAF_TYPE_TAG, SERVER_LEAF_TAG);
                break;
            default:
                m_log.debug("System " + tmpString + " is classified as unknown");
                adaptor.setValue(LEAF_TYPE_TAG, UNKNOWN_LEAF_TAG);
                break;
        }

        // *** end event cat, family, leaf object type, leaf ancestry section
        if (m_log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("Submiting event to rule engine:\n");
            sb.append("-------------------------------\n");
            sb.append(adaptor);
            sb.append("\n");
            sb.append("-------------------------------\n");
            m_log.debug(sb.toString());
        }
        // Runs after every enrichment step, with the same global data the translation engine
        // received.
        m_ruleEngine.onMessage(adaptor, m_globalData);

        m_log.debug("Rule engine is done");

    }

    public RuleEngine getRuleEngine() {
        return m_ruleEngine;
    }

    public RuleEngine getTranslationEngine() {
        return m_translationEngine;
    }

    /**
     * Uses the cached host's node path, split at each backslash. For example A\B\C gives [A, B, C]
     * as strings. An unknown GUID gives the lost-and-found list of Long ids instead.
     */
    public Collection getAncestorList(String agentGuid) throws Exception {
        EpoHost leafNode = m_leafNodeCache.get(agentGuid);
        List ancestry = null;
        if (leafNode != null) {
            // The Java literal is a regex of two characters that matches one literal backslash.
            final String separator = "\\\\";
            ancestry = Arrays.asList(leafNode.getNodePath().split(separator));
        } else {
            // Returns the shared Vector itself, not a copy.
            ancestry = m_lostAndFound;
        }

        m_log.debug("Setting the ancestry for this node to: " + ancestry);
        return ancestry;
    }


}
