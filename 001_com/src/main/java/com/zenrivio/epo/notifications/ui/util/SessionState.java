/*
 * Holds the string keys for request parameters, request attributes and session attributes shared
 * by the notification UI pages, plus a few numeric limits. ResponseUtil builds its per-condition
 * parameter names from the CONDITION_* keys and keeps an AlertParameterizer in the session under
 * SESSION_RESPONSE_EVENT. The two methods manage one Tabs object per HTTP session: getTabs creates
 * and stores it on first use, and clearTabs drops it so the next getTabs call builds a fresh one.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.core.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

//==============================================================================
// SessionState
//==============================================================================
// Class to contain most strings that are used in parameter and attribute
// setting.
//==============================================================================
public class SessionState {
   /**
    * Used only for debug messages from the tab methods below.
    */
   private static final Logger m_log = Logger.getLogger(SessionState.class);

// Parameter to see if the login page should be show
   public final static String PARAM_SHOW_LOGIN_PAGE = "showLoginPage";

// What maximum length to use when truncating strings for display in HTML tables
   public final static int SAFEHTML_MAX_FIELD_LENGTH = 30;
   /**
    * An HTML named entity rather than a literal character, so it renders as an ellipsis only when
    * emitted as markup.
    */
   public final static String SAFEHTML_STRING_TRUNCATION_CHAR = "&hellip;";
   
// Static strings for true or false values
   public final static String ENUM_TRUE = "true";
   /**
    * These match the text of Boolean.toString, so String.valueOf of a boolean compares equal to
    * them.
    */
   public final static String ENUM_FALSE = "false";

// Attribute to use for restoring the y scrollpane position of the autoresponse page
   public final static String SCROLL_Y = "scrollY";
   
// The following string will be used as an title attribute. It is used in the heading
// tag of the autoresponse body template.
   public static final String ATTR_PAGE_ADDITIONAL_TITLE = "pageAdditionalTitle";

//
// Config Bean
//
   public final static String NAME = "name";
   public final static String PASSWORD = "password";
   
   public final static String ATTR_DISPLAY_ERROR_MESSAGE = "displayErrorMsg";
   
//
// Sessions
//
   public final static String SESSION_TABS = "tabController";    
   /**
    * Session attribute names must stay distinct; two constants with the same value would share and
    * overwrite one session slot.
    */
   public final static String SESSION_USER_RULE_BEAN = "userRuleBean";
   public final static String SESSION_EMAIL_TARGET = "emailTarget";
   public final static String SESSION_CONFIG_BEAN = "configBean";
   public final static String SESSION_GENERIC_DEST_TABLE = "genericDestTable";
   public final static String SESSION_GENERIC_DESTINATION_BEAN = "dbobean";
   public final static String SESSION_TOOL_BEAN = "sessionToolBean";
   public final static String SESSION_SNMP_TARGET = "snmpTarget";
   public final static String SESSION_EXTTOOL_TARGET = "exttoolTarget";
   
//
// Rules
//
   public final static String ATTR_RULE_ID = "ruleId";

//
// Notifications
//
   public final static String ATTR_NOTIFICATION_LOG_ID = "notificationLogId";
   /**
    * Keys for the notification log detail view.
    */
   public final static String ATTR_NOTIFICATION_DETAILS = "notificationDetailsTable";
   public final static String ATTR_NOTIFICATION_DETAILS_POST_PROPS = "notificationDetailsTablePostProps";
   public final static String ATTR_NOTIFICATION_LOG_INDEX = "notificationLogIndex";

//
// Notification Refresh
//
   public final static String ATTR_AUTO_REFRESH_LABEL = "autoRefreshLabel";

//
// Drill-down
//
   public static final String PARAM_DRILL_DOWN_SEXP = "searchSexpStr";
	
//
// Action taken
//
   public final static String ATTR_ACTION_TAKEN_TITLE = "actiontakentitle";
   /**
    * Request attributes for the action-taken result page.
    */
   public final static String ATTR_ACTION_TAKEN_DESC = "actiontakendesc";
   public final static String ATTR_RETURN_ACTION = "returnaction";
   public final static String ATTR_RETURN_REQUEST_PARAMS = "returnRequestParams";
   public final static String ATTR_ACTION_LIST_SUMMARY = "actionListSummary";
   public final static String ATTR_ACTION_LIST = "actionStatusQueryResults";
   
//
// Parameters / general attributes
//
   public final static String PARAM_AUTO_REFRESH_PERIOD = "autoRefreshPeriod";
   /**
    * Request parameter names for the general settings form.
    */
   public final static String PARAM_AUTO_FRESH_ACTIVATED = "autoRefreshActivated";
   public final static String PARAM_ALLOW_SITE_TO_VIEW_GLOBAL = "allowSiteToViewGlobal";
   public final static String PARAM_ALLOW_SITE_TO_EDIT_TARGETS = "allowSiteToEditTargets";
   public final static String PARAM_SMTP_SERVER = "smtpServer";
   public final static String PARAM_SMTP_FROM_ADDR = "smtpFromAddr";                           
   
//
// Admin page
//
   public static final String PARAM_PURGE_TIME_PERIOD = "purgePeriod";
   
   /**
    * Key under which a resource bundle is passed.
    */
   public static final String PARAM_RESOURCE_BUNDLE = "resourceBundleParameter";
      
//
// Email target
//
   public static final int EMAIL_MAX_SMS_MESSAGE_LENGTH = 70;
                           
//
// One-to-many paging
//
   public final static int PAGINATION_MAX_ENTRIES_PER_PAGE = 1000; 
   
//
// Tools Page
//
   // Tables
   public final static String TOOLS_CMD_TABLE = "toolsCommandTable";
   /**
    * Attribute names for the command and executable tables and their toolbars on the tools page.
    */
   public final static String TOOLS_CMD_TOOLBAR = "toolsCommandToolbar";
   public final static String TOOLS_EXE_TABLE = "toolsExeTable";
   public final static String TOOLS_EXE_TOOLBAR = "toolsExeToolbar";

   // Parameters
   public final static String TOOLS_DELETE_EXE_NAME_INDEX = "toolsDeleteExeNameIndex";

   /**
    * Form field names for adding, renaming or deleting a registered executable.
    */
   public final static String TOOLS_EXE_NAME = "toolsExeName";
   public final static String TOOLS_EXE_NAME_INDEX = "toolsExeNameIndex";
   public final static String TOOLS_EXE_OLD_NAME = "toolsExeOldName";
   public final static String TOOLS_EXE_PATH = "toolsExePath";

   /**
    * Form field names for a tool command and the cache of registered executables.
    */
   public final static String TOOLS_CMD_EXE_NAME = "toolsCmdExeName";
   public final static String ATTR_REGISTERED_EXES_CACHE = "registeredExesCache";
   public final static String TOOLS_CMD_DISPLAY_NAME = "toolsCmdDisplayName";
   public final static String TOOLS_CMD_ARGS = "toolsCmdArgs";
   public final static String TOOLS_CMD_ID = "toolsCmdId";


//   
// Autoresponse Rules Page
//
   
   //Common strings for autoResponse, drillDown and queryWizard pages
   public static final String CONDITION_TYPE = "conditionType";
   /**
    * ResponseUtil takes every request parameter whose name starts with CONDITION_TYPE, treats the
    * text after ':' as the condition number, and reads that condition's property from
    * "conditionProp:" plus the number, e.g. "conditionProp:3".
    */
   public static final String CONDITION_PROP = "conditionProp";
   /**
    * ResponseUtil appends the condition number directly, then ':' and the parameter index, e.g.
    * "conditionParam3:0"; property type 3 reads indexes 0 to 3 and joins them with dots.
    */
   public static final String CONDITION_PARAM = "conditionParam";	
   public static final String SEARCH_RETURN_ACTION = "searchReturnAction";
   public static final String SEARCH_PAGESTATE_NAME = "searchPageStateName";
   /**
    * setConditionStringInRequest stores here a bracketed list of quoted values: for each condition
    * its operator, property name, value count and values, e.g. ["==","host","1","abc"].
    */
   public static final String SEARCH_FILTER_PARAMS = "searchFilterParams";
   /**
    * Operator tokens for combining conditions; a token is read as a single sexp atom inside
    * parentheses.
    */
   public static final String CONDITION_AND = "and";
   public static final String CONDITION_OR = "or";
   /**
    * Read as a required request parameter by getConditionStringFromRequest, and written back as a
    * request attribute holding the top-level list's type.
    */
   public static final String CONDITION_MASTER_LOGIC_OP = "conditionMasterLogicOp";
   public static final String CONDITION_VALUES_DEF = "conditionValuessDef";
   public static final String CONDITION_OPERATORS_DEF = "conditionOperatorsDef";
   public static final String CONDITION_SELECT_HTML = "conditionSelectHTML";
   public static final String CONDITION = "condition";
   /**
    * A session attribute: getConditionStringFromRequest replaces it with a new AlertParameterizer
    * before reading any condition, and buildConditionSexp reads it back.
    */
   public final static String SESSION_RESPONSE_EVENT = "responseEvent";

      
//
// Page Constants
//
   public final static String ATTR_PAGE_COUNT = "pageCount";
   /**
    * Request attributes for paged table pages, including the SQL, bean class and count-query
    * parts.
    */
   public final static String ATTR_INFO_TITLE = "infotitle";
   public final static String ATTR_INFO_TEXT = "infotext";
   public final static String ATTR_SQL_QUERY = "tableSQLQuery";
   public final static String ATTR_SQL_CLASS =  "tableSQLClass";
   public static final String ATTR_PAGE_URL = "pageUrl";
   public static final String ATTR_PAGINATION_MGR = "paginationMgr";
   public static final String ATTR_BEAN_CLASS = "beanClass";
   public static final String ATTR_COUNTSQL_WHERE_CLAUSE = "countSQLWhereClause";
   public static final String ATTR_COUNTSQL_TABLE = "countSQLTable";

   /**
   * Gets the tabs from the current session
   * @param req the current request
    * @return the tab controller
   */
   public final static Tabs getTabs(HttpServletRequest req) {
      // Null on the first call in a session or after clearTabs.
      Tabs tabs = (Tabs) req.getSession().getAttribute(SessionState.SESSION_TABS);

      if (tabs == null) {
         m_log.debug("Creating new tabs...");
         // The user's language is fixed when the tabs are built, so a later language change shows
         // only after clearTabs.
         tabs = new Tabs(UserUtil.getLanguageForUser(req));
         req.getSession().setAttribute(SessionState.SESSION_TABS, tabs);
      }
      else {
         m_log.debug("Using old tabs...");
      }
      
      return tabs;
   }

   /**
   * Removes tabs from the current session
   * @param req the current request
   */
   public static void clearTabs( HttpServletRequest req ) {
      m_log.debug("Clearing tabs!");
      // The next getTabs call will build and store a new Tabs object.
      req.getSession().removeAttribute(SessionState.SESSION_TABS);
   }
}
