package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.common.db.SimpleTable;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.epo.EpoDatabase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Alert rule
 */
public class AlertUserRule extends DatabaseObject{

	/* CONSTANTS *******************************************************************/
   private static Logger m_log = Logger.getLogger(AlertUserRule.class);
	public static final String TABLE_NAME = "AlertUserRule";
   
   /**
    * 1000 * 60 * 5 = 300000 ms, the default for both the aggregation and the throttle time.
    */
   public static final long FIVE_MINUTES_IN_MILLIS  = 1000 * 60 * 5;
   
   public static final int COL_ID = 1;
	public static final int COL_NAME = COL_ID + 1;
	public static final int COL_ENABLED = COL_NAME + 1;
	public static final int COL_BRANCH_NODE_ID = COL_ENABLED + 1;
	public static final int COL_BRANCH_NODE_PATH = COL_BRANCH_NODE_ID + 1;
	public static final int COL_SITE_ID = COL_BRANCH_NODE_PATH +1;
	public static final int COL_CREATE_DATE = COL_SITE_ID + 1;
	public static final int COL_MODIFY_DATE = COL_CREATE_DATE + 1;
	public static final int COL_DESCRIPTION = COL_MODIFY_DATE + 1;
	public static final int COL_PRIORITY = COL_DESCRIPTION + 1;
   public static final int COL_ANY_ALERT_FAMILY = COL_PRIORITY + 1;
   public static final int COL_ANY_CATEGORY = COL_ANY_ALERT_FAMILY + 1;
   public static final int COL_THREAT_TEXT = COL_ANY_CATEGORY + 1;
   public static final int COL_THREAT_EXP = COL_THREAT_TEXT + 1;
   public static final int COL_AGGREGATE = COL_THREAT_EXP + 1;
   public static final int COL_AGG_TIME = COL_AGGREGATE + 1;
   public static final int COL_AGG_BY_COMPUTER = COL_AGG_TIME + 1;
   public static final int COL_NUM_AGG_COMPUTERS = COL_AGG_BY_COMPUTER + 1;
   public static final int COL_AGG_BY_EVENTS = COL_NUM_AGG_COMPUTERS + 1;
   public static final int COL_NUM_AGG_EVENTS = COL_AGG_BY_EVENTS + 1;
   public static final int COL_THROTTLE = COL_NUM_AGG_EVENTS + 1;
   public static final int COL_THROTTLE_TIME = COL_THROTTLE + 1;
   public static final int COL_WORKSTATION_OS = COL_THROTTLE_TIME + 1;
	public static final int COL_SERVER_OS = COL_WORKSTATION_OS + 1;
	public static final int COL_UNKNOWN_OS = COL_SERVER_OS + 1;
   
   /**
    * The joined indexes follow the native columns directly: 26, 27, 28.
    */
   public static final int JOIN_ALERT_FAMILY_NAME = COL_UNKNOWN_OS + 1;
   public static final int JOIN_EVENT_CATEGORY_NAME = JOIN_ALERT_FAMILY_NAME + 1;
   public static final int JOIN_NOTIFICATION_TYPE = JOIN_EVENT_CATEGORY_NAME + 1;
	
	/**
	 * PROP_ indexes 29 to 35 name values computed in memory, not read from the table.
	 */
	public static final int PROP_SITE_NODE_NAME = JOIN_NOTIFICATION_TYPE +1;	
	public static final int PROP_ALERT_FAMILIES = PROP_SITE_NODE_NAME + 1;
   public static final int PROP_EVENT_CATEGORIES = PROP_ALERT_FAMILIES + 1;
   public static final int PROP_NOTIFICATION_TARGETS = PROP_EVENT_CATEGORIES + 1;
   public static final int PROP_CONFIG_FAMILIES = PROP_NOTIFICATION_TARGETS + 1;
   public static final int PROP_CONFIG_CATEGORIES = PROP_CONFIG_FAMILIES + 1;
	public static final int PROP_CONFIGURED_THREAT_NAME = PROP_CONFIG_CATEGORIES + 1;
   
   /**
    * COL_UNKNOWN_OS is 25, so this count includes the id; NUM_COLUMNS (28) adds the three joined
    * columns.
    */
   public static final int NUM_NATIVE_COLUMNS = COL_UNKNOWN_OS ;
	public static final int NUM_COLUMNS = NUM_NATIVE_COLUMNS + 3;
	/**
	 * 35 counts every column, joined column and calculated property.
	 */
	public static final int NUM_PROPERTIES = PROP_CONFIGURED_THREAT_NAME;

	/**
	 * There are 36 entries because slot 0 is blank, so an index equals its constant:
	 * PROPERTY_NAMES[COL_ID] is "AlertUserRuleId". The order must follow the COL_, JOIN_ and PROP_
	 * constants. Column names are pasted into SQL here and in deleteUserRule, so they must match
	 * the table.
	 */
	public static final String[] PROPERTY_NAMES = {
		"",
		"AlertUserRuleId",
		"RuleName",
		"Enabled",
		"BranchNodeId",
		"BranchNodePath",
		"SiteId",
		"CreateDate",
		"ModifyDate",
		"Description",
		"Priority",
      "AnyAlertFamily",
      "AnyCategory",
      "ThreatText",
      "ThreatExp",
      "Aggregate",
      "AggregationTime",
      "AggByComputer",
      "NumAggComputers",
      "AggByEvents",
      "NumAggEvents",
      "Throttle",
      "ThrottleTime",
      "WorkstationOS",
		"ServerOS",
		"UnknownOS",
      "AlertFamilyName",
      "EventCategoryName",
      "NotificationType",
		"SiteNodeName",
		"AlertFamilies",
      "EventCategories",
      "NotificationTargets",
      "ConfiguredProductFamilies",
      "ConfiguredEventCategories",
      "ConfiguredThreatName"
      };
   
	
	/**
	 * These lengths go to setParam in prepareInsert for the string columns that take one.
	 */
	public static final int MAX_LEN_RULE_NAME = 128;
	public static final int MAX_LEN_BRANCH_NODE_PATH = 512;
	public static final int MAX_LEN_DESCRIPTION = 2048;
   public static final int MAX_LEN_THREAT_TEXT = 50;
   public static final int MAX_LEN_THREAT_EXP = 50;
	

	/* INSTANCE VARIABLES **********************************************************/
	private long m_id = -1;
	private String m_name = null;
	private boolean m_enabled = true;
	private long m_branchNodeId = -1;
	private String m_branchNodePath = null;
	private long m_siteId = -1;
	/**
	 * The create date defaults to construction time; setValues replaces it with the stored value.
	 */
	private java.sql.Timestamp m_createDate = new Timestamp(System.currentTimeMillis());
	private java.sql.Timestamp m_modifyDate = null;
	private String m_description = "";
	private int m_priority = 2;
   /**
    * When true, loadAFAndCat leaves the matching list empty and the setters clear it.
    */
   protected Boolean m_anyAlertFamily = new Boolean(false);
   protected Boolean m_anyCategory = new Boolean(false);
   private String m_threatText = null;
   private String m_threatExp = null;
   private Boolean m_aggregate = new Boolean(false);
   private Long m_aggTime = new Long(FIVE_MINUTES_IN_MILLIS);
   private Boolean m_aggByComputer = new Boolean(false);
   private Integer m_numAggComputers = new Integer(100);
   private Boolean m_aggByEvents = new Boolean(true);
   private Integer m_numAggEvents = new Integer(100);
   private boolean m_throttle = false;
   private Long m_throttleTime = new Long(FIVE_MINUTES_IN_MILLIS);
	private Boolean m_workstationOS = new Boolean(true);
	private Boolean m_serverOS = new Boolean(true);
	private Boolean m_unknownOS = new Boolean(true);
	
	/**
	 * Null means not loaded yet; calculateProperties uses that to decide whether to load. The name
	 * and id getters below need these non-null.
	 */
	private Vector m_alertFamilies = null;
   private Vector m_categories = null;
   protected Vector m_targets = null;
	
	private String m_siteNodeName = null;

   /**
    * Filled only from joined queries; "" otherwise.
    */
   private String m_afName = "";
   private String m_ecName = "";
   private String m_notType = "";
   
   
   /**  No argument constructor */
   public AlertUserRule(){
   }
   
   
	/* PUBLIC METHODS *************************************************************/
	/**
		@function getByQuery
		@return Vector  of AlertUserRule
		@abstract   Executes a query for an alert user rule and returns the resulting object
		@discussion Executes a query for an alert user rule and returns the resulting object
		@param conn java.sql.Connection the connection to the database
		@param ps java.sql.PreparedStatement The query to execute
		@param t java.lang.Class the alertUserRule class type
		@param offset int the row number where the values should be retieved
		                            (valid values are 1 thru number of rows).
		@param limit int the maximum number of rows to return (-1 returns all).
		@param ntf com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory a notification target factory to provide a pre-loaded data cache. If null this will be initialized on the fly.

		@throws java.sql.SQLException 
		@throws java.lang.ClassNotFoundException 
		@throws com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	*/
	public static final Vector getByQuery(Connection conn, 
														PreparedStatement ps, 
														Class  t, 
														int offset, int limit,
														NotificationTargetFactory ntf)
	throws java.sql.SQLException, 
			 java.lang.ClassNotFoundException,
			 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		// Every rule in the result has its families, categories and targets loaded, so the work
		// grows with the row count. Passing ntf shares one factory across all rules; with null,
		// each rule builds its own.
		Vector ret = DatabaseObject.getByQuery(conn, ps, t, offset, limit);

		if (ret != null && ret.size() > 0)
		{
			AlertUserRule r = null;
			Iterator it = ret.iterator();

			while (it.hasNext())
			{
				r = (AlertUserRule)it.next();

				//Load the alert families & alert categories.
				r.loadAFAndCat(conn);
				//Load the notification targets.
				r.loadNotTargets(conn, ntf);
			}
		}

		return ret;
	}

	
	/**
		@function getUserRuleById
		@return AlertUserRule
		@abstract   Returns the alert rule with the passed id.
		@discussion Returns the alert rule with the passed id.
		@param conn java.sql.Connection the connection to the database.
		@param id long the id of the rule to retreive
		@param t java.lang.Class the alertUserRule class type
		@param ntf com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory a notification target factory to provide a pre-loaded data cache. If null this will be initialized on the fly.
		@throws java.sql.SQLException SQLException 
	*/
	public static final AlertUserRule getUserRuleById(Connection conn, long id, Class t,
														NotificationTargetFactory ntf)
		throws java.sql.SQLException, 
				 java.lang.ClassNotFoundException, 
			    com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		PreparedStatement ps = null;
		Vector v = null;

		try
		{
			ps = conn.prepareStatement(UNIQUE_SQL);
			ps.setLong(1, id);

			// Offset 1, limit 1; no matching row gives null.
			v = getByQuery(conn, ps, t, 1, 1, ntf);

			if (v.size() < 1)
				return null;

			if (v.size() > 1)
				throw new SQLException("getById() returned >1 row!");
		}
		finally
		{
			DatabaseUtil.close(ps);
		}
		
		return (AlertUserRule) v.firstElement();
	}

	
	public static final Vector getAllUserRules(Connection conn, Class t,
					com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory ntf)
																		throws SQLException, ClassNotFoundException, 
																		 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		PreparedStatement ps = null;
      String sql = QueryUtil.makeAlertUserRuleQuery(0, null, null);
		
		try
		{	
			ps = conn.prepareStatement(sql);
			return getByQuery(conn, ps, t, 1, -1, ntf);
		}
		finally
		{
			DatabaseUtil.close(ps);
		}
	}

	
	public static final Vector getAllUserRulesAndCalc(Connection conn, Connection epoConn, Class t, 
					com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory ntf)
																		throws SQLException, ClassNotFoundException, 
																		 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		// These rules come back with families, categories and targets loaded, so
		// calculateProperties only refreshes the epo values.
		Vector ret = getAllUserRules(conn, t, ntf);
	
		Iterator it = ret.iterator();
		while (it.hasNext())
			((AlertUserRule)it.next()).calculateProperties(conn, epoConn, ntf);

		return ret;
	}
	

	public static final Vector getAllEnabledUserRulesAndCalc(Connection conn, Connection epoConn, Class t, 
					com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory ntf)
																		throws SQLException, ClassNotFoundException, 
																		 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		String query = "select * from " + TABLE_NAME + " where Enabled=1";
		// Only rows with Enabled=1 are read. calculateProperties loads families, categories and
		// targets for any rule whose vectors are still null. A rule it disables because its node
		// is gone still stays in the returned vector.
		Vector ret = getByQuery(conn, query, t, 1, -1);
	
		Iterator it = ret.iterator();
		while (it.hasNext())
			((AlertUserRule)it.next()).calculateProperties(conn, epoConn, ntf);

		return ret;
	}

	
	/**
		@function getUserRuleByName
		@return
		@abstract   Retreives an array of rules by the rule name.
		@discussion Retreives an array of rules by the rule name.
		@param conn java.sql.Connection the connection.
		@param name java.lang.String the rule name
		@param t java.lang.Class the alertUserRule class type
		@param ntf com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory a notification target factory to provide a pre-loaded data cache. If null this will be initialized on the fly.
		@throws java.sql.SQLException
	*/
	public static final Vector getUserRuleByName(Connection conn, String name, Class t,
														NotificationTargetFactory ntf)
																		throws SQLException, ClassNotFoundException, 
																		 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		// Names are not required to be unique here, so several rules can come back.
		PreparedStatement ps = null;
		
		try
		{
			ps = conn.prepareStatement(SQL_SELECT_BY_NAME);
			ps.setString(1, name);
			
			return getByQuery(conn, ps, t, 1, -1, ntf);
		}
		finally
		{
			DatabaseUtil.close(ps);
		}
	}
	
	
	/**
		@function deleteUserRule
		@return void
		@abstract   Deletes the passed alert user rule from the database
		@discussion Deletes the passed alert user rule from the database
		@param conn java.sql.Connection the connection to the database
		@param rule AlertUserRule the rule to delete
		@throws java.sql.SQLException 
	*/
	public static void deleteUserRule(Connection conn, AlertUserRule rule) 
		 throws java.sql.SQLException
	{
      // The rule's targets must be loaded, since getNotificationTargets must not return null here.
      long id = rule.getId();
		
		StringBuffer sb1 = new StringBuffer();
      sb1.append("delete from ").append("RuleToAFMapping");
      sb1.append(" where ").append(PROPERTY_NAMES[AlertUserRule.COL_ID]);
      sb1.append("=").append(id);
      String sql1 = sb1.toString();
		
      StringBuffer sb2 = new StringBuffer();
      sb2.append("delete from ").append("RuleToCatMapping");
      sb2.append(" where ").append(PROPERTY_NAMES[AlertUserRule.COL_ID]);
      sb2.append("=").append(id);
      String sql2 = sb2.toString();
      
      StringBuffer sb3 = new StringBuffer();
      sb3.append("delete from ").append(TABLE_NAME);
      sb3.append(" where ").append(PROPERTY_NAMES[AlertUserRule.COL_ID]);
      sb3.append("=").append(id);
      String sql3 = sb3.toString();
		
		//Delete the notification targets, one by one.
		Vector v = rule.getNotificationTargets();
		m_log.debug("Found: " + v.size() + " notification targets.");
		Iterator it = rule.getNotificationTargets().iterator();
		while (it.hasNext())
		{
			m_log.debug("Deleting another notification target...");
			NotificationTargetBase ntb = (NotificationTargetBase)it.next();
			NotificationTargetBase.deleteNotificationTarget(conn, ntb);
			// Each target deletion is committed on its own, so a later failure leaves those
			// targets deleted. The three deletes below are not committed by this method.
			conn.commit();
		}
		
		//Delete any entries that this rule may have in either the 
		//RuleToAFMapping or RuleToCatMapping tables.
		m_log.debug("Executing SQL: " + sql1);
		DatabaseUtil.executeUpdate(conn, sql1);
		
		m_log.debug("Executing SQL: " + sql2);
		DatabaseUtil.executeUpdate(conn, sql2);
		
		//Delete the rule itself.
		m_log.debug("Executing SQL: " + sql3);
		// The rule row goes last, after every row that carries its id.
		DatabaseUtil.executeUpdate(conn, sql3);
	}
   
	
	/* OVERRIDDEN METHODS ************************************************************************************/
	/**
		@function getNumColumns
		@return int
		@abstract   Returns the number of data columns in this object's table
		@discussion Returns the number of data columns in this object's table
	*/
	public int getNumColumns() {
		return NUM_COLUMNS;
	}

	/**
		@function getNumProperties
		@return int
		@abstract   Returns the number of data properties in this object
		@discussion  Returns the number of data properties in this object.  The data properties include the table columns + calculated properties (non db)
	*/
	public int getNumProperties() {
		return NUM_PROPERTIES;
	}

	/**
		@function getPropertyName
		@abstract   Returns the name of the property at index
		@discussion Returns the property name at the given index.  Subclasses can obtain property indexs using public member variables 
		@param index int the property index to retrieve a name for
		@result The property name at the given position.
	*/
	public String getPropertyName(int index){
		return PROPERTY_NAMES[index];
	}

	/**
		@function getInsertSql
		@abstract   Returns the sql fragment to be used for the SQL Insert for the corresponding object
		@discussion Returns the sql string for inserting an object into the database
		@result The sql string
	*/
	public String getInsertSql(){
		// There are 24 placeholders, one per column from RuleName (2) to UnknownOS (25);
		// AlertUserRuleId has none. prepareInsert must set them in this order.
		return "insert into AlertUserRule values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	
	/**
		@function getUpdateSql
		@return java.lang.String
		@abstract   Returns the sql string used by the concrete class for updating the database
		@discussion Returns the sql string used by the concrete class for updating the database
	*/
	public String getUpdateSql(){
		// The set list has the same 24 columns in the same order as the insert, so prepareUpdate
		// can reuse prepareInsert; AlertUserRuleId is parameter 25.
		return "update AlertUserRule set RuleName=?, Enabled=?, BranchNodeId=?, BranchNodePath=?, SiteId=?, CreateDate=?, ModifyDate=?, Description=?, Priority=?, AnyAlertFamily=?, AnyCategory=?, ThreatText=?, ThreatExp=?, Aggregate=?, AggregationTime=?, AggByComputer=?, NumAggComputers=?, AggByEvents=?, NumAggEvents=?, Throttle=?, ThrottleTime=?, WorkstationOS=?, ServerOS=?, UnknownOS=? where AlertUserRuleId=?";
	}

   /**
    * Same statement that getUserRuleById prepares; its one parameter is the id.
    */
   public String getUniqueQuerySql() {
      return UNIQUE_SQL;
   }

	/**
      @function add
      @return void
      @abstract Loads the ePO values and inserts this rule into the database
      @discussion  Loads the ePO values and inserts this rule into the database
      @param conn java.sql.Connection the connection
      @param epoConn java.sql.Connection the epo connection
		@param commit boolean determines if the commit is handled internally
      @throws java.sql.SQLException 
	*/
	public void add(Connection conn, Connection epoConn, boolean commit) throws SQLException{
		// Site id and branch path are refreshed from the epo connection before the insert so the
		// stored row matches it; whether they changed does not matter here.
		loadEPOValues(epoConn);
		add(conn, commit);
	}
	public void add(Connection conn, Connection epoConn) throws SQLException	{
		add(conn, epoConn, true);
	}
   
   
	/**
		@function add
		@return void
		@abstract   Inserts this object into the database
		@discussion Inserts this object into the database
		@throws java.sql.SQLException 
	*/
	public void add(Connection conn, boolean commit) throws SQLException {
		// saveAFAndCat writes nothing while m_id is -1, and the mapping and target rows carry
		// m_id, so the rule row is inserted first. The commit flag reaches only the row insert;
		// this class issues no commit for the mapping and target writes.
		super.add(conn, commit);
		
		saveAFAndCat(conn);
		saveNotTargets(conn);
	}
	public void add(Connection conn) throws SQLException {
		add(conn, true);
	}


	/**
		@function update
		@return void
		@abstract Performs an update sql statement to update the corresponding table row for this class with the fields contained within this obj
		@discussion Performs an update sql statement to update the corresponding table row for this class with the fields contained within this obj
		@throws java.sql.SQLException 
	*/
	public void update(Connection conn) throws SQLException {
		// Same order as add: the rule row first, then mappings and targets for the current m_id.
		super.update(conn);
		
		saveAFAndCat(conn);
		saveNotTargets(conn);
	}
	/**
      @function update
      @return void
      @abstract Loads the ePO values and updates this rule in the database
      @discussion  Loads the ePO values and updates this rule in the database
      @param conn java.sql.Connection the connection
      @param epoConn java.sql.Connection the epo connection
      @throws java.sql.SQLException 
	*/
	public void update(Connection conn, Connection epoConn) throws SQLException {
		// The epo values are refreshed first so the update writes the current site id and branch
		// path.
		loadEPOValues(epoConn);
		update(conn);
	}

	
	/**
		@function prepareInsert
		@return void
		@abstract   Sets the insert values in preparedStatement, which will be executed by the Insert method
		@discussion Sets the insert values in preparedStatement, which will be executed by the Insert method
		@param preparedStatement java.sql.PreparedStatement the statement to modify
		@throws java.sql.SQLException may be thrown
	*/
	public void prepareInsert(PreparedStatement preparedStatement)	throws SQLException {
		//The id is not a parameter, so each parameter index is one less than its column index.
		setParam(preparedStatement, COL_NAME - 1, m_name, MAX_LEN_RULE_NAME);
		setParam(preparedStatement, COL_ENABLED - 1, m_enabled);
		setParam(preparedStatement, COL_BRANCH_NODE_ID - 1, m_branchNodeId);
		setParam(preparedStatement, COL_BRANCH_NODE_PATH - 1, m_branchNodePath);
		setParam(preparedStatement, COL_SITE_ID - 1, m_siteId);
		setParam(preparedStatement, COL_CREATE_DATE - 1, m_createDate);
		setParam(preparedStatement, COL_MODIFY_DATE - 1, m_modifyDate);
		setParam(preparedStatement, COL_DESCRIPTION - 1, m_description, MAX_LEN_DESCRIPTION);
		setParam(preparedStatement, COL_PRIORITY - 1, m_priority);
      setParam(preparedStatement, COL_ANY_ALERT_FAMILY - 1, m_anyAlertFamily);
      setParam(preparedStatement, COL_ANY_CATEGORY - 1, m_anyCategory);
      setParam(preparedStatement, COL_THREAT_TEXT - 1, m_threatText, MAX_LEN_THREAT_TEXT);
      setParam(preparedStatement, COL_THREAT_EXP - 1, m_threatExp, MAX_LEN_THREAT_EXP);
      setParam(preparedStatement, COL_AGGREGATE - 1, m_aggregate);
      setParam(preparedStatement, COL_AGG_TIME - 1, m_aggTime);
      setParam(preparedStatement, COL_AGG_BY_COMPUTER - 1, m_aggByComputer);
      setParam(preparedStatement, COL_NUM_AGG_COMPUTERS - 1, m_numAggComputers);
      setParam(preparedStatement, COL_AGG_BY_EVENTS - 1, m_aggByEvents);
      setParam(preparedStatement, COL_NUM_AGG_EVENTS - 1, m_numAggEvents);
      setParam(preparedStatement, COL_THROTTLE - 1, m_throttle);
      setParam(preparedStatement, COL_THROTTLE_TIME - 1, m_throttleTime);
		setParam(preparedStatement, COL_WORKSTATION_OS - 1, m_workstationOS);
		setParam(preparedStatement, COL_SERVER_OS - 1, m_serverOS);
		setParam(preparedStatement, COL_UNKNOWN_OS - 1, m_unknownOS);
	}

		
	/**
		@function prepareUpdate
		@return void
		@abstract  Sets the update values in preparedStatement, which will be executed by the update method
		@discussion  Sets the update values in preparedStatement, which will be executed by the update method
		@param preparedStatement java.sql.PreparedStatement the statement to modify
		@throws java.sql.SQLException may be thrown
	*/
	public void prepareUpdate(PreparedStatement preparedStatement) throws SQLException{
		// prepareInsert fills parameters 1 to 24 in the column order of the set list in
		// getUpdateSql; the id then takes parameter 25 (NUM_NATIVE_COLUMNS).
		prepareInsert(preparedStatement);
		//The id of the where clause follows the updated columns.
		setParam(preparedStatement, NUM_NATIVE_COLUMNS, m_id);
	}

	
	/**
		@function setUniqueID
		@return void
		@abstract   set the unique id of the object
		@discussion Set the unique id of object
		@param  id int
		@throws java.sql.SQLException May be thrown if the id is invalid
	*/
	public void setUniqueID(int id) throws SQLException{
		// The int id is widened into the long m_id.
		setId(id);
	}

	
	/**
		@function setValues
		@return void
		@abstract   Sets the table column values to the data from the passed result set
		@discussion Sets the table coulmns to the appropriate values form the result set
				
									The result set must have a column order corresponding to the appropriate setter methods
								   For example, the first column in the result set must correspond to "setId()"
		@param resultSet java.sql.ResultSet the result set
		@throws java.sql.SQLException may be thrown
	*/
	public void setValues(ResultSet resultSet) throws SQLException{
		//Same order as the columns!
		m_id = resultSet.getLong(COL_ID);
		m_name = resultSet.getString(COL_NAME);
		m_enabled = resultSet.getBoolean(COL_ENABLED);
		m_branchNodeId = resultSet.getLong(COL_BRANCH_NODE_ID);
		m_branchNodePath = resultSet.getString(COL_BRANCH_NODE_PATH);
		m_siteId = resultSet.getLong(COL_SITE_ID);
		m_createDate = resultSet.getTimestamp(COL_CREATE_DATE);
		m_modifyDate = resultSet.getTimestamp(COL_MODIFY_DATE);
		m_description = resultSet.getString(COL_DESCRIPTION);
		m_priority = resultSet.getInt(COL_PRIORITY);
      m_anyAlertFamily = getBoolean(resultSet, COL_ANY_ALERT_FAMILY);
      m_anyCategory = getBoolean(resultSet, COL_ANY_CATEGORY);
      m_threatText = resultSet.getString(COL_THREAT_TEXT);
      m_threatExp = resultSet.getString(COL_THREAT_EXP);
      m_aggregate = getBoolean(resultSet, COL_AGGREGATE);
      m_aggTime = getLong(resultSet, COL_AGG_TIME);
      m_aggByComputer = getBoolean(resultSet, COL_AGG_BY_COMPUTER);
      m_numAggComputers = getInt(resultSet, COL_NUM_AGG_COMPUTERS);
      m_aggByEvents = getBoolean(resultSet, COL_AGG_BY_EVENTS);
      m_numAggEvents = getInt(resultSet, COL_NUM_AGG_EVENTS);
      m_throttle = resultSet.getBoolean(COL_THROTTLE);
      m_throttleTime = getLong(resultSet, COL_THROTTLE_TIME);
		m_workstationOS = getBoolean(resultSet, COL_WORKSTATION_OS);
		m_serverOS = getBoolean(resultSet, COL_SERVER_OS);
		m_unknownOS = getBoolean(resultSet, COL_UNKNOWN_OS);

      //actually retrieving the joined columns
      if (resultSet.getMetaData().getColumnCount() > COL_UNKNOWN_OS) {
          //these are for alert user rules only
          m_afName = resultSet.getString(JOIN_ALERT_FAMILY_NAME);
          m_ecName = resultSet.getString(JOIN_EVENT_CATEGORY_NAME);
          m_notType = resultSet.getString(JOIN_NOTIFICATION_TYPE);
      } 
	}
   
   /** 
   * Reloads the values taken from the ePO database and saves the rule
   * if they have changed. Loads the alert families, event categories and
   * notification targets if they have not been loaded yet.
   * @param ac The active connection
   * @param epoConn The active epo connection so we can query the ePO db
   * @param ntf The notification target factory, or null to create one
   * @exception java.sql.SQLException SQLException
   */
   public void calculateProperties(Connection ac, Connection epoConn, 
                                     NotificationTargetFactory ntf)
									 throws SQLException, ClassNotFoundException,
									 com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
        {
      m_log.debug("In calculate properties for rule: " + m_name);
      // A false result means the stored site id or branch path no longer matches the epo
      // connection, so the row is rewritten and committed on ac at once. A rule not stored yet
      // (id -1, still in the wizard) has no row to rewrite.
      if (loadEPOValues(epoConn) == false && m_id != -1)
      {
         m_log.debug("ePO values have changed.  Updating the rule...");
         update(ac);
         ac.commit();
      }
      // Rules from getAllUserRules already hold both vectors, so nothing is reloaded for them.
      // loadNotTargets appends, so targets are loaded here only together with the first load of
      // families and categories.
      if ((m_alertFamilies == null) || (m_categories == null)) {
         loadAFAndCat(ac);
			loadNotTargets(ac, ntf);
      }
		
   }
	
	
	public Vector getAlertFamilies() {
		return m_alertFamilies;
	}
   
   /**
    * Families named A and B give "A,B"; not loaded or empty gives "".
    */
   public String getConfiguredProductFamilies() {
      String fams = "";
      if(m_alertFamilies != null) 
         fams = mashTogether(m_alertFamilies.iterator());
      return fams;
   }
   
   /**
    * The family is looked up by name in the AlertFamily table and added in memory only;
    * saveAFAndCat stores it.
    */
   public void addAlertFamily(Connection conn, String name) 
   														throws SQLException {
      if(m_alertFamilies == null) 
         m_alertFamilies = new Vector();
      
		AlertFamily fam = (AlertFamily) SimpleTable.getByName(conn, 
					"AlertFamily", name, 
					AlertFamily.class);
											
		m_alertFamilies.add(fam);
		
   }
	
	
   public void clearAlertFamilies() {
      if (m_alertFamilies != null)
         m_alertFamilies.clear();
   }
   
   
   /**
   * Utility method that converts a SimpleTable iterator to a
   * comma-separated string.
   * @param it The iterator 
   * @return A string of values, separated by comma, suitable for display (non db)
   */
   private String mashTogether(Iterator it) {
   
      String ret = "";
      
      if (it.hasNext())
         ret = ((SimpleTable)it.next()).getName();
         
      while (it.hasNext()) {
      
         SimpleTable st = (SimpleTable)it.next();
         ret += ("," + st.getName());
      }
   
      return ret;
   }
   
   
	/**
	 * Categories must be loaded; names come back in list order.
	 */
	public Vector getEventCategoryNames() {
		Vector v = new Vector();
		for (int x=0; x<getEventCategories().size(); x++) {
			v.add(((EventCategory)getEventCategories().elementAt(x)).getName());
		}
		return v;
	}

	
	/**
	 * Ids are boxed as Long, in the order of getEventCategories.
	 */
	public Vector getEventCategoryNamesAsIds() {
		Vector v = new Vector();
		for (int x=0; x<getEventCategories().size(); x++) {
			EventCategory ec = ((EventCategory)getEventCategories().elementAt(x));
			v.add(new Long(ec.getId()));
		}
		return v;
	}
	
	
	/**
	 * Families must be loaded; names come back in list order.
	 */
	public Vector getAlertFamilyNames() {
		Vector v = new Vector();
		for (int x=0; x<getAlertFamilies().size(); x++) {
			v.add(((AlertFamily)getAlertFamilies().elementAt(x)).getName());
		}
		return v;
	}

	
	/**
	 * Ids are boxed as Long, in the order of getAlertFamilies.
	 */
	public Vector getAlertFamilyNamesAsIds() {
		Vector v = new Vector();
		for (int x=0; x<getAlertFamilies().size(); x++) {
			AlertFamily af = ((AlertFamily)getAlertFamilies().elementAt(x));
			v.add(new Long(af.getId()));
		}
		return v;
	}
	
	
	public Vector getEventCategories() {
		return m_categories;
	}
   
   
   public String getConfiguredEventCategories() {
      String cats = "";
      if(m_categories != null) 
         cats = mashTogether(m_categories.iterator());
      return cats;
   }
	
	
   /**
    * The category is looked up by name in the EventCategory table and added in memory only;
    * saveAFAndCat stores it.
    */
   public void addEventCategory(Connection conn, String name) 
   								throws SQLException {
      if(m_categories == null) 
         m_categories = new Vector();
			
		EventCategory ec = (EventCategory) SimpleTable.getByName(conn, 
			"EventCategory", name,
			EventCategory.class);
		m_categories.add(ec);
   }
	
	
   public void clearEventCategories() {
      if (m_categories != null)
         m_categories.clear();
   }
   
   
	/**
		@function addNotificationTarget
		@abstract Adds a notification target to this user rule object. This
			method is true for in-memory representations only. To save the
			targets to the database, use the saveNotTargets method.
		@return void
		@param ntb com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase the notification target to add
	*/
	public void addNotificationTarget(NotificationTargetBase ntb) {
		// In memory only; saveNotTargets stores it.
		if(m_targets == null) 
         m_targets = new Vector();
		m_targets.add(ntb);
	}
	
	/**
		@function updateNotificationTarget
		@abstract Updates a notification target. This method is for the GUI 
			to update the internal Vector of targets. To update the database,
			use saveNotTargets.
		@param ntb com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase the notification target to update
		@return void
	*/
	public void updateNotificationTarget(NotificationTargetBase ntb) {
		// The target with the same id is removed and the new one appended, so it moves to the end.
		// If no id matches, nothing is added. m_targets must be non-null.
		long ntbId = ntb.getNotificationTargetId();
		
		Iterator it = m_targets.iterator();
		while (it.hasNext()) {
			NotificationTargetBase temp = (NotificationTargetBase) it.next();
			if (temp.getNotificationTargetId() == ntbId) {
				it.remove();
				addNotificationTarget(ntb);
				break;
			}
		}
	}
	
	/**
		@function getNotificationTargets
		@abstract Returns the internal vector of notification targets. To load
		the vector of notification targets into memory in the first place,
		use the loadNotTargets method.
		@returns Vector containing com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase
	*/
	public Vector getNotificationTargets() {
		return m_targets;	
	}


	public Long getAlertUserRuleId() {
		return new Long(m_id);
	}
	public long getId() {
		return m_id;
	}
	public void setId(int id) {
		m_id = (long)id;
	}
   
   
	public String getNotificationRuleName() {
		return getRuleName();
	}

	public String getRuleName() {
		return m_name;
	}
	public void setRuleName(String ruleName) {
		m_name = ruleName;
	}
   
   public boolean getEnabled() {
      return m_enabled;
   }
   public void setEnabled(boolean on) {
      m_enabled = on;
   }
	
   public long getBranchNodeId() {
		return m_branchNodeId;
	}
	public void setBranchNodeId(long branchNodeId) {
		m_branchNodeId = branchNodeId;
	}
	public String getBranchNodePath() {
		return m_branchNodePath;
	}
	public void setBranchNodePath(String nodePath) {
		m_branchNodePath = nodePath;
	}
   public long getSiteId() {
		return m_siteId;
	}
	
   
	/* PRIVATE METHODS *************************************************************/
	/**
		@function setSiteId
		@abstract 
			Sets the siteId of the rule based on the ancestry of the current branch node
		@param conn java.sql.Connection the epo connection
	*/
	private void setSiteId(Connection conn) throws SQLException {
      // Does nothing while m_branchNodeId is -1.
      if (m_branchNodeId != -1){

			// A null ancestry detaches the rule: node, site and path are cleared and the rule is
			// disabled. loadEPOValues sees this as a change only if the site id was set before.
			LinkedList l = EpoBranchNode.getAncestry(conn, m_branchNodeId);
			if (l==null) {
				m_branchNodeId = -1;
				m_siteId = -1;
				m_branchNodePath = "";
				m_siteNodeName = "";
				m_enabled = false;
				return;
			} else if (l.size() == 1) {
				EpoBranchNode epoNode = (EpoBranchNode)l.getFirst();
				m_siteId = epoNode.getId();
				return;
			}
			
			// When no node in the ancestry has type 6, m_siteId keeps its previous value.
			Iterator it = l.iterator();
			while (it.hasNext()) {
				EpoBranchNode epoNode = (EpoBranchNode)it.next();
				//6 is the site node type
				if (epoNode.getType() == 6) {
					m_siteId = epoNode.getId();
					break;
				}
			}
		}
	}
	public void setSiteId(long id) {
		m_siteId = id;
	}
	public Timestamp getCreateDate() {
		return m_createDate;
	}
	public void setCreateDate(Timestamp createDate) {
		m_createDate = createDate;
	}
	public Timestamp getModifyDate() {
		return m_modifyDate;
	}
	public void setModifyDate(Timestamp modifyDate) {
		m_modifyDate = modifyDate;
	}
	public void setDescription(String description) {
		m_description = description;
	}
	public String getDescription() {
		return m_description;
	} 
	public int getPriority() {
		return m_priority;
	}
	public void setPriority(int priority) {
		m_priority = priority;
	}
   
   public Boolean getAnyAlertFamily() {
      return m_anyAlertFamily;
   }
   
   /**
    * any must be non-null. True also clears loaded families; false keeps them.
    */
   public void setAnyAlertFamily(Boolean any) {
      m_anyAlertFamily = any;
      if(m_alertFamilies != null && any.booleanValue()) 
         m_alertFamilies.clear();
   }
   
   public Boolean getAnyCategory() {
      return m_anyCategory;
   }
   
   /**
    * any must be non-null. True also clears loaded categories; false keeps them.
    */
   public void setAnyCategory(Boolean any) {
      m_anyCategory = any;
      if (m_categories != null && any.booleanValue()) 
         m_categories.clear();
   }
   
   public String getThreatText() {
   	return m_threatText;
   }
   public void setThreatText(String s) {
      m_threatText = s;
   }
   
   public String getThreatExp() {
      return m_threatExp;
   }
   public void setThreatExp(String s) {
      m_threatExp = s;
   }
   
   public Boolean getAggregate() {
      return m_aggregate;
   }
   public void setAggregate(Boolean b) {
      m_aggregate = b;
   }
   
   public Long getAggregationTime() {
      return m_aggTime;
   }
   public void setAggregationTime(Long l) {
      m_aggTime = l;
   }
   
   public Boolean getAggByComputer() {
      return m_aggByComputer;
   }
   public void setAggByComputer(Boolean b) {
      m_aggByComputer = b;
   }
   
   public Integer getNumAggComputers() {
      return m_numAggComputers;
   }
   public void setNumAggComputers(Integer i) {
      m_numAggComputers = i;
   }
   
   public Boolean getAggByEvents() {
      return m_aggByEvents;
   }
   public void setAggByEvents(Boolean  b) {
      m_aggByEvents = b;
   }
   
   public Integer getNumAggEvents() {
      return m_numAggEvents;
   }
   public void setNumAggEvents(Integer i) {
      m_numAggEvents = i;
   }
   
   public boolean getThrottle() {
      return m_throttle;
   }
   public void setThrottle(boolean b) {
      m_throttle = b;
   }
   
   public Long getThrottleTime() {
      return m_throttleTime;
   }
   public void setThrottleTime(Long l) {
      m_throttleTime = l;
   }
   
	public void setSiteNodeName(String n) {
		m_siteNodeName = n;
	}
	public String getSiteNodeName() {
		return m_siteNodeName;
	}
	
	
	/**
		@function getConfiguredThreatName
		@return java.lang.String a string of the threat name
		@abstract Retrieves a string of the threat name 
		@discussion Retrieves a string of the threat name for display
	*/
	public String getConfiguredThreatName() {
		return getConfiguredThreatName(null);
	}
	
	/**
		@function getConfiguredThreatName
		@return java.lang.String a string of the threat name
		@abstract   Retrieves a string of the threat name for display
		@discussion Retrieves a string of the threat name for display
		@param reqStrId the request string
	*/
	public String getConfiguredThreatName(String reqStrId) {
		// If the expression resolves to R and the text is T, the result is "R T"; text alone gives
		// "T"; both null give null.
		String cat = null;
		
		if (m_threatExp != null) {
			cat = Resource.getDataString(m_threatExp, reqStrId);
		}
		if (m_threatText != null) {
			if (cat != null)
				cat += " " + m_threatText;
			else
				cat = m_threatText;
		}

		return cat;
	}

	public void setWorkstationOS(Boolean on) {
		m_workstationOS = on;
	}
	public Boolean getWorkstationOS() {
		return m_workstationOS;
	}
	public void setServerOS(Boolean on) {
		m_serverOS = on;
	}
	public Boolean getServerOS() {
		return m_serverOS;
	}
	public void setUnknownOS(Boolean on) {
		m_unknownOS = on;
	}
	public Boolean getUnknownOS() {
		return m_unknownOS;
	}

   //method names cannot be changed to support item names
   public void setAlertFamilyName(String name) {
   		m_afName = name;
   }

   public String getAlertFamilyName() {
   		return m_afName;
   }

   public void setEventCategoryName(String name) {
   		m_ecName = name;
   }

   public String getEventCategoryName() {
   		return m_ecName;
   }

   public void setNotificationType(String n){
   		m_notType = n;
   }
   public String getNotificationType() {
   		return m_notType;
   }
	
	
	/**
		@function validateRule
		@abstract   Ensures that the current rule has fields set for datatype rollup
		@discussion Typically used by the gui to validate a rule before saving
		@return boolean true if the rule is valid
	*/
	public boolean validateRule(){
		// A valid rule needs a name, branch node, site, path and at least one target; m_targets
		// must be non-null.
		boolean ret = false;
		
		if (m_name != null && m_name.length() > 0) {
			if (m_branchNodeId != -1) {
				if (m_siteId != -1) {
					if (m_branchNodePath != null && m_branchNodePath.length() > 0) {
						if (m_targets.size() > 0) {
							ret = true;
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Loaded targets are appended to m_targets, not put in its place, so each call adds the rule's
	 * targets again. A null factory is replaced by a new one on the same connection, for this call
	 * only.
	 */
	protected void loadNotTargets(Connection conn, 
			com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory ntf)
																		throws SQLException, ClassNotFoundException, 
									 					com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException
	{
		if (m_targets == null)
			m_targets = new Vector();

		if (ntf == null)
			ntf = new NotificationTargetFactory(conn);

		NotificationTargetBase[] ntbs = NotificationTargetBase.getByRuleId(conn, m_id, ntf);
		m_targets.addAll(Arrays.asList(ntbs));
	}
	
	
	protected void saveNotTargets(Connection conn) throws SQLException {
		if(m_targets != null) {
			Iterator it = m_targets.iterator();
			while(it.hasNext()) {
				NotificationTargetBase ntb = (NotificationTargetBase) it.next();
				// Every target is pointed at this rule's id before saving. Ids of -1 or below mean
				// not stored yet, so those are inserted and the rest updated.
				ntb.setAlertUserRuleId(m_id);//Associate the target with the current rule
				m_log.debug("Associating a new notification target to rule ID: " + 
																		m_id);
				
				if (ntb.getNotificationTargetId() <= -1) {
					ntb.add(conn);
				} else {
					ntb.update(conn);
				}
				
			}
		}
	}
	
	/**
	 * Removes every row of the given table that has this rule's id.
	 */
	protected void deleteTargets(Connection conn, String table) 
															throws SQLException {
		Statement st = null;
		try {
			st = conn.createStatement();
			st.executeUpdate( "delete from " 
									+ table 
									+ " where AlertUserRuleId=" 
									+ m_id );
		} finally {
			DatabaseUtil.close(st);
		}
	}
   
   
   protected void loadAFAndCat(Connection conn) throws SQLException {
   
      if(m_id != -1) {
	
      }	
	
         // Both vectors are always created or emptied first. With the any flag set, the matching
         // list stays empty instead of being read. The any flags are unboxed here, so they must be
         // non-null.
         if(m_alertFamilies == null) 
            m_alertFamilies = new Vector();
         else
            m_alertFamilies.clear();
         
         if (m_categories == null) 
            m_categories = new Vector();
         else 
            m_categories.clear();
         
         if (!getAnyAlertFamily()) {
            Vector afs = AlertFamily.getAFByRuleId(conn, m_id);
            if (afs != null) 
               m_alertFamilies.addAll(afs);
         }
         
         if (!getAnyCategory())  {
            Vector cats = EventCategory.getCatByRuleId(conn, m_id);
            if (cats != null) 
               m_categories.addAll(cats);
         }
   }
   
   
   /**
    * Mappings are replaced as a whole: every row for m_id is deleted, then one row is inserted per
    * element. A null vector leaves the stored rows alone; an empty vector removes them all.
    * Nothing is written while m_id is -1.
    */
   protected void saveAFAndCat(Connection conn) throws SQLException {
      if(m_id != -1) {
            
            if (m_alertFamilies != null) {
               deleteEntries(conn, "RuleToAFMapping");
               insertEntries(conn, "RuleToAFMapping", m_alertFamilies.iterator());
            }
      
            if (m_categories != null) {
               deleteEntries(conn, "RuleToCatMapping");
               insertEntries(conn, "RuleToCatMapping", m_categories.iterator());
            }
      }
   }
     
   
   /**
    * One row per element, (rule id, element id) in that column order; a repeated element gives a
    * repeated row.
    */
   protected void insertEntries(Connection conn, String table, Iterator it) throws SQLException {
   
      Statement st = null;
      
      try {
         st = conn.createStatement();
         while(it.hasNext()) {
            SimpleTable s = (SimpleTable)it.next();
            st.executeUpdate("insert into " 
                              + table + " values(" 
                              + m_id + ", " 
                              + s.getId() + ")");
         }
      } finally {
         DatabaseUtil.close(st);
      }
   }
   
   
   /**
    * Removes all mapping rows for this rule, so insertEntries can write the full set again.
    */
   protected void deleteEntries(Connection conn, String table) throws SQLException {
   
      Statement st = null;
      
      try {
         st = conn.createStatement();
         st.executeUpdate("delete from "
                          + table + " where AlertUserRuleId="
                          + m_id);
      } finally {
         DatabaseUtil.close(st);
      }
   }
   
   
   private boolean loadEPOValues(Connection conn) throws SQLException {
      
     // The result is true when neither the site id nor the branch node path changed, and false
     // when either was rewritten. The site node name is not a table column, so a new name alone
     // never makes it false.
     boolean result = true;
     
      m_log.debug("Loading ePO values...");
      m_log.debug("BranchNode ID is: " + m_branchNodeId);
      if (m_branchNodeId != -1) {
         long oldId = m_siteId;
			setSiteId(conn);
			m_log.debug("Site ID is: " + m_siteId + " old site ID was: " + oldId);
         if (oldId != m_siteId)
            result = false;//something was updated
         
			// setSiteId can set m_branchNodeId back to -1 when the node has no ancestry, so this
			// is tested again here; the outer test alone would ask for the path of a node already
			// cleared.
			if (m_branchNodeId != -1) {
				String path = EpoBranchNode.getAncestryAsString(conn, m_branchNodeId);
				if (!path.equals(m_branchNodePath)) {
					m_branchNodePath = path;
					result = false;
				}
				m_log.debug("Branch node path is: " + m_branchNodePath);
			}
      } 
      
      // Also runs with no branch node when the site id was set directly.
      if (m_siteId != -1) {
			m_siteNodeName = EpoDatabase.getNameForBranchNode(conn, m_siteId);
			if (m_siteNodeName.equals("Directory")) {
				m_siteNodeName = "{Directory}";
			}
			m_log.debug("Site node name is: " + m_siteNodeName);
      }
      
      
      return result;
   }
   
   
	/* SQL NAME VALUES *****************************************************************/
	protected final static String UNIQUE_SQL =
			"select * from "+ TABLE_NAME + " where " + PROPERTY_NAMES[COL_ID]+ "=?";

	protected final static String SQL_SELECT_BY_NAME = 
			"select * from " + TABLE_NAME 
							 + " where " 
							 + PROPERTY_NAMES[COL_NAME]
							 + "=?";
							 
	
}
