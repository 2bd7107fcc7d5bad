package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.util.Resource;
import com.zenrivio.epo.utility.hashtable.FormattedHashtable;
import com.zenrivio.epo.utility.hashtable.FormattedTimeHashtable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A class that associates an ePO server object with the corresponding data in
 * the ePO database.
 * 
 */
public class NotificationLog extends DatabaseObject
{
	// The maximum length of a joined list before it is cut off with "...".
	private static final int JTDS_MAX_LEN = 3990;

	// The name of the database table that contains the notifications log data.
	public static final String TABLE_NAME = "NotificationLog"; //$NON-NLS-1$

	// The unique database identifier of a log entry.
	public static final int COL_ID = 1;

	// The type of the sent notification.
	public static final int COL_NOTIFICATION_TYPE = 2;

	// A description of the sent notification.
	public static final int COL_NOTIFICATION_DETAILS = 3;

	// An indication of who received this notification.
	public static final int COL_NOTIFICATION_RECIPIENTS = 4;

	// The success or failure status associated with sending the notification.
	public static final int COL_STATUS = 5;

	// A timestamp that indicates when the notification was sent.
	public static final int COL_TIME_NOTIFICATION_SENT = 6;

	// The minimum priority of the event or threat that triggered this
	// notification.
	public static final int COL_PRIORITY = 7;

	// The unique identifier of the notification rule.
	public static final int COL_NOTIFICATION_RULE_ID = 8;

	// The user-created name of the notification rule.
	public static final int COL_NOTIFICATION_RULE_NAME = 9;

	// The unique identefier of the affected site.
	public static final int COL_SITE_ID = 10;

	// The user-created name of the affected site.
	public static final int COL_SITE_NODE_NAME = 11;

	// The branch of the directory tree from where the notification rule was
	// defined.
	public static final int COL_BRANCH_NODE_PATH = 12;

	// The product families the generated event(s) belong to.
	public static final int COL_RECEIVED_PRODUCT_FAMILIES = 13;

	// The event class the generated event(s) belong to.
	public static final int COL_RECEIVED_EVENT_CATEGORIES = 14;

	// A timestamp for the event that was responsible for triggering the
	// notification rule.
	public static final int COL_FIRST_EVENT_TIME = 15;

	// The # of unique computers that generated an event of the specified type
	// during the notification
	// rule trigger interval.
	public static final int COL_RECEIVED_NUM_COMPUTERS = 16;

	// The total number of events (of the specified type) that occurred during
	// the notification rule
	// trigger interval.
	public static final int COL_RECEIVED_NUM_EVENTS = 17;

	// The product families configured in the notification rule.
	public static final int COL_CONFIGURED_PRODUCT_FAMILY = 18;

	// The event classes configured in the notification rule.
	public static final int COL_CONFIGURED_EVENT_CATEGORY = 19;

	// The value configured as the threat name.
	public static final int COL_THREAT_TEXT = 20;

	// The operator configured as the threat name.
	public static final int COL_THREAT_TEXT_OPERATOR = 21;

	// The threat names of the generated threat events.
	public static final int COL_RECEIVED_THREAT_NAME = 22;

	// The names of the computers that were the source of the threat events.
	public static final int COL_SOURCE_COMPUTER = 23;

	// The IP addresses of the computers that were targeted by the threat
	// events.
	public static final int COL_AFFECTED_COMPUTER_IP = 24;

	// The names of the computers that were targeted by the threat events.
	public static final int COL_AFFECTED_COMPUTER_NAME = 25;

	// The objects that were the target of the threat events.
	public static final int COL_AFFECTED_OBJECT = 26;

	// Other relevant information that describes the triggering threat event(s).
	public static final int COL_ADDITIONAL_INFORMATION = 27;

	// The subject line of the notification message.
	public static final int COL_MESSAGE_SUBJECT = 28;

	// The text of the notification message.
	public static final int COL_MESSAGE_BODY = 29;

	// A textual representation of the output returned by executing the desired
	// action.
	public static final int COL_NOTIFICATION_OUTPUT = 30;

	// The IDs of the events produced by the server which activated the
	// notification rule.
	public static final int COL_EVENT_IDS = 31;

	// The descriptions of the events produced by the server which activated
	// the notification rule.
	public static final int COL_EVENT_DESCRIPTIONS = 32;

	// The threat name that the notification rule was configured with.
	public static final int PROP_CONFIGURED_THREAT_NAME = 33;

	// The total number of columns.
	public static final int NUM_COLUMNS = COL_EVENT_DESCRIPTIONS;

	// The number of columns that are included when returning lists.
	public static final int NUM_STUNTED_COLUMNS = COL_RECEIVED_NUM_EVENTS;

	// Maximum length of these properties in the database.
	public static final int MAX_LEN_NOTIFICATION_TYPE = 25;

	/**
	 * Each limit is passed together with its column to setParam in prepareInsert.
	 */
	public static final int MAX_LEN_NOTIFICATION_DETAILS = 255;

	public static final int MAX_LEN_NOTIFICATION_RECIPIENTS = 255;

	public static final int MAX_LEN_NOTIFICATION_RULENAME = 50;

	public static final int MAX_LEN_BRANCH_NODE_PATH = 512;

	public static final int MAX_LEN_SITE_NODE_NAME = 255;

	public static final int MAX_LEN_RPF = 1024;

	public static final int MAX_LEN_REC = 3000;

	public static final int MAX_LEN_CPF = 1024;

	public static final int MAX_LEN_CEC = 3000;

	public static final int MAX_LEN_SUBJECT = 255;

	public static final int MAX_LEN_THREAT_TEXT = 128;

	public static final int MAX_LEN_THREAT_OPERATOR = 64;

	// A table where all the properties of this object are included.
	public static final String[] PROPERTY_NAMES =
	{
		"", //$NON-NLS-1$
		"NotificationLogId", // $1 //$NON-NLS-1$
		"NotificationType", // $2 //$NON-NLS-1$
		"NotificationDetails", // $3 //$NON-NLS-1$
		"NotificationRecipients", // $4 //$NON-NLS-1$
		"Status", // $5 //$NON-NLS-1$
		"TimeNotificationSent", // $6 //$NON-NLS-1$
		"Priority", // $7 //$NON-NLS-1$
		"NotificationRuleId", // $8 //$NON-NLS-1$
		"NotificationRuleName", // $9 //$NON-NLS-1$
		"SiteId", // $10 //$NON-NLS-1$
		"SiteNodeName", // $11 //$NON-NLS-1$
		"BranchNodePath", // $12 //$NON-NLS-1$
		"ReceivedProductFamilies", // $13 //$NON-NLS-1$
		"ReceivedEventCategories", // $14 //$NON-NLS-1$
		"FirstEventTime", // $15 //$NON-NLS-1$
		"ReceivedNumComputers", // $16 //$NON-NLS-1$
		"ReceivedNumEvents", // $17 //$NON-NLS-1$
		"ConfiguredProductFamilies", // $18 //$NON-NLS-1$
		"ConfiguredEventCategories", // $19 //$NON-NLS-1$
		"ThreatText", // $20 //$NON-NLS-1$
		"ThreatTextOperator", // $21 //$NON-NLS-1$
		"ReceivedThreatNames", // $22 //$NON-NLS-1$
		"SourceComputers", // $23 //$NON-NLS-1$
		"AffectedComputerIPs", // $24 //$NON-NLS-1$
		"AffectedComputerNames", // $25 //$NON-NLS-1$
		"AffectedObjects", // $26 //$NON-NLS-1$
		"AdditionalInformation", // $27 //$NON-NLS-1$
		"MessageSubject", // $28 //$NON-NLS-1$
		"MessageBody", // $29
		"ActionOutput", // $30
		"EventIDs", // $31
		"EventDescriptions", // $32
		"ConfiguredThreatName" // $33 //$NON-NLS-1$
		};

	// The number of properties.
	public static final int NUM_PROPERTIES = PROPERTY_NAMES.length;

	/** A query that can be used to retrieve the object by its primary key. */
	protected static final String UNIQUE_SQL = "select * from " + TABLE_NAME + " where " + PROPERTY_NAMES[COL_ID]
			+ "=?";

	// The ePO unique identifier of this notification log.
	private long m_id = -1;

	// The type of the sent notification.
	private String m_type = null;

	// A description of the sent notification.
	private String m_notDetails = null;

	// An indication of who received this notification.
	private String m_notRecipients = null;

	// The success or failure status associated with sending the notification.
	private int m_status = -1;

	// A timestamp that indicates when the notification was sent.
	private java.sql.Timestamp m_timestamp = new java.sql.Timestamp(System.currentTimeMillis());

	// The minimum priority of the event or threat that triggered this
	// notification.
	private int m_priority = 0;

	// The unique identifier of the notification rule.
	private long m_ruleId = -1;

	// The user-created name of the notification rule.
	private String m_ruleName = null;

	// The unique identefier of the affected site.
	private long m_siteId = -1;

	// The user-created name of the affected site.
	private String m_siteName = null;

	// The branch of the directory tree from where the notification rule was
	// defined.
	private String m_branchNodePath = null;

	// The product families the generated event(s) belong to.
	private Collection m_recProdFam = null;

	// The event class the generated event(s) belong to.
	private Collection m_recEventCat = null;

	// A timestamp for the event that was responsible for triggering the
	// notification rule.
	private java.sql.Timestamp m_firstEvent = null;

	// The # of unique computers that generated an event of the specified type
	// during the notification
	// rule trigger interval.
	private int m_recNumComputers = 0;

	// The total number of events (of the specified type) that occurred during
	// the notification rule
	// trigger interval.
	private int m_recNumEvents = 0;

	// The product families configured in the notification rule.
	private Collection m_conProdFam = null;

	// The event classes configured in the notification rule.
	private Collection m_conEventCat = null;

	// The threat name that was configured in the notification rule.
	private String m_threatText = null;

	// The threat name operator that was configured in the notification rule.
	private String m_threatOp = null;

	// The threat names received.
	private Collection m_recThreats = null;

	// The names of the computers that were the source of the threat events.
	private Collection m_sourceComp = null;

	// The IP addresses of the computers that were targeted by the threat
	// events.
	private Collection m_affectedIPs = null;

	// The names of the computers that were targeted by the threat events.
	private Collection m_affectedName = null;

	// The objects that were the target of the threat events.
	private Collection m_affectedObj = null;

	// Other relevant information that describes the triggering threat
	// event(s).
	private Collection m_addnlInfo = null;

	// The subject line of the notification message.
	private String m_msgSubject = null;

	// The text of the notification message.
	private String m_msgBody = null;

	// A textual representation of the output returned by executing the
	// desired action.
	private String m_output = null;

	// The IDs of the events produced by the server which activated the
	// notification rule.
	private Collection m_eventIds = null;

	// The descriptions of the events produced by the server which
	// activated
	// the notification rule.
	private Collection m_eventDesc = null;

	/**
	 * A default constructor.
	 * 
	 */
	public NotificationLog()
	{
	}

	/**
	 * Returns a Vector of NotificationLog objects selected by the provided
	 * query.
	 * @param con A Connection to the ePO database.
	 * @param stmt A query leading to the sought objects. The rows will
	 * be paged based on the parameters of the last two arguments.
	 * @param clazz The class type of the returned objects.
	 * @param first The row index of the query results that will be returned.
	 * @param count The number of rows beyond the first row that will be
	 * included.
	 * @throws SQLException If a database access error occurs.
	 * @return A Vector containing the objects specified by the query arguments.
	 */
	public static final java.util.Vector getNotificationLogsByQuery(Connection con, PreparedStatement stmt,
			Class clazz, int first, int count) throws SQLException
	{
		return DatabaseObject.getByQuery(con, stmt, clazz, first, count);
	}

	/**
	 * Returns the NotificationLog associated with the specified ePO database
	 * identifier.
	 * @param con A Connection to the ePO database.
	 * @param id The unique database identifier associated with the sought
	 * object.
	 * @throws SQLException If a database access error occurs.
	 * @return An object that is associated with the specified database
	 * identifier, or null if one doesn't exist.
	 */
	public static NotificationLog getById(Connection con, long id) throws SQLException
	{
		PreparedStatement stmt = null;
		java.util.Vector objs = null;

		try
		{
			stmt = con.prepareStatement(UNIQUE_SQL);
			stmt.setLong(1, id);
			// At most one row is requested.
			objs = getByQuery(con, stmt, NotificationLog.class, 1, 1);

			// A missing row yields null, not an exception.
			if (objs.size() < 1)
				return null;

			if (objs.size() > 1)
				throw new SQLException("getById() returned >1 row!");
		}
		finally
		{
			// The statement is closed even when the query or the row-count check throws.
			DatabaseUtil.close(stmt);
		}

		// objs is known to hold exactly one element here.
		return (NotificationLog) objs.firstElement();
	}

	/**
	 * Returns the notification log identifier.
	 * @return The unique identifier.
	 */
	public long getNotificationLogId()
	{
		return m_id;
	}

	/**
	 * Assigns the notification log identifier.
	 * @param s The unique identifier.
	 */
	public void setNotificationLogId(long s)
	{
		m_id = s;
	}

	/**
	 * Returns the notification log identifier.
	 * @return The unique identifier.
	 */
	public long getId()
	{
		return m_id;
	}

	/**
	 * Returns the type of notification.
	 * @return The notification type.
	 */
	public String getNotificationType()
	{
		return m_type;
	}

	/**
	 * Assigns the type of notification.
	 * @param s The notification type.
	 */
	public void setNotificationType(String s)
	{
		m_type = s;
	}

	/**
	 * Returns the notification details.
	 * @return The notification details.
	 */
	public String getNotificationDetails()
	{
		return m_notDetails;
	}

	/**
	 * Assigns the notification details.
	 * @param s The notification details.
	 */
	public void setNotificationDetails(String s)
	{
		m_notDetails = s;
	}

	/**
	 * Returns the notification recipients.
	 * @return The notification recipients.
	 */
	public String getNotificationRecipients()
	{
		return m_notRecipients;
	}

	/**
	 * Assigns the notification recipients.
	 * @param s The notification recipients.
	 */
	public void setNotificationRecipients(String s)
	{
		m_notRecipients = s;
	}

	/**
	 * Returns the status.
	 * @return The status.
	 */
	public int getStatus()
	{
		return m_status;
	}

	/**
	 * Assigns the status.
	 * @param s The status.
	 */
	public void setStatus(int s)
	{
		m_status = s;
	}

	/**
	 * Returns the time the notification was sent, as a Timestamp.
	 * @return The time the notification was sent.
	 */
	public java.sql.Timestamp getTimeNotificationSent()
	{
		// Starts as the time this object was created and stays so until set or loaded.
		return m_timestamp;
	}

	/**
	 * Assigns the time the notification was sent, as a Timestamp.
	 * @param s The time the notification was sent.
	 */
	public void setTimeNotificationSent(java.sql.Timestamp s)
	{
		m_timestamp = s;
	}

	/**
	 * Assigns the time the notification was sent, from the moment specified.
	 * @param time The time the notification was sent.
	 */
	public void setTimeNotificationSent(long time)
	{
		m_timestamp = new java.sql.Timestamp(time);
	}

	/**
	 * Assigns the time the notification was sent.
	 * @param h The time the notification was sent, as a FormattedTimeHashtable.
	 */
	public void setTimeNotificationSent(FormattedTimeHashtable h)
	{
		// toSimpleObject() must return a Long here; anything else throws ClassCastException.
		m_timestamp = new java.sql.Timestamp(((Long) h.toSimpleObject()).longValue());
	}

	/**
	 * Returns the priority.
	 * @return The priority.
	 */
	public int getPriority()
	{
		return m_priority;
	}

	/**
	 * Assigns the priority.
	 * @param s The priority.
	 */
	public void setPriority(int s)
	{
		m_priority = s;
	}

	/**
	 * Returns the notification rule identifier.
	 * @return The unique notification rule identifier.
	 */
	public long getNotificationRuleId()
	{
		return m_ruleId;
	}

	/**
	 * Assigns the notification rule identifier.
	 * @param s The unique notification rule identifier.
	 */
	public void setNotificationRuleId(long s)
	{
		m_ruleId = s;
	}

	/**
	 * Assigns the notification rule identifier.
	 * @param h The unique notification rule identifier, as a FormattedHashtable.
	 */
	public void setNotificationRuleId(FormattedHashtable h)
	{
		// toSimpleObject() must return a Long here; anything else throws ClassCastException.
		m_ruleId = ((Long) h.toSimpleObject()).longValue();
	}

	/**
	 * Returns the notification rule name.
	 * @return The notification rule name.
	 */
	public String getNotificationRuleName()
	{
		return m_ruleName;
	}

	/**
	 * Assigns the notification rule name.
	 * @param s The notification rule name.
	 */
	public void setNotificationRuleName(String s)
	{
		m_ruleName = s;
	}

	/**
	 * Assigns the notification rule name.
	 * @param h The notification rule name, as a FormattedHashtable.
	 */
	public void setNotificationRuleName(FormattedHashtable h)
	{
		// toSimpleObject() must return a String here; anything else throws ClassCastException.
		m_ruleName = (String) h.toSimpleObject();
	}

	/**
	 * Returns the affected site identifier.
	 * @return The unique affected site identifier.
	 */
	public long getSiteId()
	{
		return m_siteId;
	}

	/**
	 * Assigns the affected site identifier.
	 * @param s The unique affected site identifier.
	 */
	public void setSiteId(long s)
	{
		m_siteId = s;
	}

	/**
	 * Returns the affected site name.
	 * @return The affected site name.
	 */
	public String getSiteNodeName()
	{
		return m_siteName;
	}

	/**
	 * Assigns the affected site name.
	 * @param s The affected site name.
	 */
	public void setSiteNodeName(String s)
	{
		m_siteName = s;
	}

	public void setSiteNodeName(FormattedHashtable h)
	{
		setSiteNodeName((String) h.toSimpleObject());
	}

	/**
	 * Returns the branch where the notification rule was specified.
	 * @return The branch node path.
	 */
	public String getBranchNodePath()
	{
		return m_branchNodePath;
	}

	/**
	 * Assigns the branch where the notification rule was specified.
	 * @param s The branch node path.
	 */
	public void setBranchNodePath(String s)
	{
		m_branchNodePath = s;
	}

	/**
	 * Assigns the branch where the notification rule was specified.
	 * @param h The branch node path.
	 */
	public void setBranchNodePath(FormattedHashtable h)
	{
		setBranchNodePath((String) h.toSimpleObject());
	}

	/**
	 * Returns the products triggering the notification.
	 * @return the products triggering the notification.
	 */
	public Collection getReceivedProductFamilies()
	{
		return m_recProdFam;
	}

	/**
	 * Assigns the products triggering the notification.
	 * @param s the products triggering the notification.
	 */
	public void setReceivedProductFamilies(Collection s)
	{
		// The collection is kept by reference, not copied. Later changes the caller makes show up
		// here and in what prepareInsert writes.
		m_recProdFam = s;
	}

	/**
	 * Assigns the product families that generated the triggering events.
	 * @param h The triggering product families.
	 */
	public void setReceivedProductFamilies(Hashtable h)
	{
		// Only the keys are kept, and their order is the table's iteration order, not insertion
		// order. The stored set is the table's live key view: later changes to h show up here,
		// clearReceivedProductFamilies empties h, and addReceivedProductFamily throws
		// UnsupportedOperationException.
		setReceivedProductFamilies(h.keySet());
	}

	/**
	 * Assigns the product families that generated the triggering events.
	 * @param h The triggering product families.
	 */
	public void setReceivedProductFamilies(FormattedHashtable h)
	{
		// Only the keys of h are kept; its values are dropped.
		setReceivedProductFamilies(h.keySet());
	}

	/**
	 * Assigns the product families that generated the triggering events.
	 * @param s A string containing a list of product families, as generated by
	 * parseIntoString().
	 */
	public void setReceivedProductFamilies(String s)
	{
		// Expects the ":"-joined form written by prepareInsert; empty pieces, such as the leading
		// one, are dropped.
		setReceivedProductFamilies(splitIntoList(s, ":"));
	}

	/**
	 * Adds a product family
	 * @param s The product family
	 */
	public void addReceivedProductFamily(String s)
	{
		if (m_recProdFam == null)
		{
			// A Vector is created only when no list is set. Otherwise the item goes into the
			// collection last assigned, which must accept add.
			m_recProdFam = new Vector();
		}
		m_recProdFam.add(s);
	}

	/**
	 * Removes all product families
	 */
	public void clearReceivedProductFamilies()
	{
		if (m_recProdFam != null)
		{
			// A null list stays null rather than becoming empty, so parseIntoString still returns
			// null for it.
			m_recProdFam.clear();
		}
	}

	/**
	 * Returns the event categories that trigerred the notification.
	 * @return the event categories that trigerred the notification.
	 */
	public Collection getReceivedEventCategories()
	{
		return m_recEventCat;
	}

	/**
	 * Assigns the event categories that trigerred the notification.
	 * @param s the event categories that trigerred the notification.
	 */
	public void setReceivedEventCategories(Collection s)
	{
		m_recEventCat = s;
	}

	/**
	 * Assigns the event categories that generated the triggering events.
	 * @param h The triggering event categories.
	 */
	public void setReceivedEventCategories(Hashtable h)
	{
		// Only the keys are kept. The stored set is the table's live key view, so clearing or
		// adding through this object behaves as for the product families.
		setReceivedEventCategories(h.keySet());
	}

	/**
	 * Assigns the event categories that generated the triggering events.
	 * @param h The triggering event categories.
	 */
	public void setReceivedEventCategories(FormattedHashtable h)
	{
		setReceivedEventCategories(h.keySet());
	}

	/**
	 * Assigns the event categories that generated the triggering events.
	 * @param s A string containing a list of event categories, as generated by
	 * parseIntoString().
	 */
	public void setReceivedEventCategories(String s)
	{
		setReceivedEventCategories(splitIntoList(s, ":"));
	}

	/**
	 * Adds an event category
	 * @param s The event category
	 */
	public void addReceivedEventCategory(String s)
	{
		if (m_recEventCat == null)
		{
			m_recEventCat = new Vector();
		}
		m_recEventCat.add(s);
	}

	/**
	 * Removes all event categories
	 */
	public void clearReceivedEventCategories()
	{
		if (m_recEventCat != null)
		{
			m_recEventCat.clear();
		}
	}

	/**
	 * Returns the time the first event occurred, as a Timestamp.
	 * @return The time the first event occurred.
	 */
	public java.sql.Timestamp getFirstEventTime()
	{
		return m_firstEvent;
	}

	/**
	 * Assigns the time the first event occurred, as a Timestamp.
	 * @param s The time the first event occurred.
	 */
	public void setFirstEventTime(java.sql.Timestamp s)
	{
		m_firstEvent = s;
	}

	/**
	 * Assigns the time the first event occurred, from the moment specified.
	 * @param time The time the first event occurred.
	 */
	public void setFirstEventTime(long time)
	{
		m_firstEvent = new java.sql.Timestamp(time);
	}

	/**
	 * @param time The time the first event occurred.
	 */
	public void setFirstEventTime(Long time)
	{
		// time must not be null; unboxing it throws NullPointerException.
		m_firstEvent = new java.sql.Timestamp(time.longValue());
	}

	/**
	 * Assigns the time the first event occurred, from the event passed in.
	 * @param h The time the first event occurred, as an FormattedHashtable.
	 */
	public void setFirstEventTime(FormattedHashtable h)
	{
		// toSimpleObject() must return a Long here; anything else throws ClassCastException.
		setFirstEventTime((Long) h.toSimpleObject());
	}

	/**
	 * Assigns the time the first event occurred, from the event passed in.
	 * @param h The time the first event occurred, as an FormattedTimeHashtable.
	 */
	public void setFirstEventTime(FormattedTimeHashtable h)
	{
		setFirstEventTime((Long) h.toSimpleObject());
	}

	/**
	 * Returns the # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval.
	 * @return The # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval.
	 */
	public int getReceivedNumComputers()
	{
		return m_recNumComputers;
	}

	/**
	 * Assigns the # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval.
	 * @param s The # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval.
	 */
	public void setReceivedNumComputers(int s)
	{
		m_recNumComputers = s;
	}

	/**
	 * Assigns the # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval.
	 * @param h The # of unique computers that generated an event of the
	 * specified type during the notification rule trigger interval, as a
	 * FormattedHashtable.
	 */
	public void setReceivedNumComputers(FormattedHashtable h)
	{
		// h.toString() must be plain decimal integer text; anything else throws
		// NumberFormatException.
		setReceivedNumComputers(Integer.parseInt(h.toString()));
	}

	/**
	 * Returns the total number of events (of the specified type) that occurred
	 * during the notification rule trigger interval.
	 * @return The total number of events (of the specified type) that occurred
	 * during the notification rule trigger interval.
	 */
	public int getReceivedNumEvents()
	{
		return m_recNumEvents;
	}

	/**
	 * Assigns the number of events (of the specified type) that occurred.
	 * during the notification rule trigger interval.
	 * @param s The number of events how many events occurred.
	 */
	public void setReceivedNumEvents(int s)
	{
		m_recNumEvents = s;
	}

	/**
	 * Assigns the number of events (of the specified type) that occurred.
	 * during the notification rule trigger interval.
	 * @param h The number of events (of the specified type) that occurred
	 * during the notification rule trigger interval, as a FormattedHashtable.
	 */
	public void setReceivedNumEvents(FormattedHashtable h)
	{
		// h.toString() must be plain decimal integer text; anything else throws
		// NumberFormatException.
		setReceivedNumEvents(Integer.parseInt(h.toString()));
	}

	/**
	 * Returns the product families the notification rule was configured to
	 * react to.
	 * @return The product families the notification rule was configured to
	 * react to.
	 */
	public Collection getConfiguredProductFamilies()
	{
		return m_conProdFam;
	}

	/**
	 * Assigns the product families the notification rule was configured to
	 * react to.
	 * @param s The product families the notification rule was configured to
	 * react to.
	 */
	public void setConfiguredProductFamilies(Collection s)
	{
		m_conProdFam = s;
	}

	/**
	 * Assigns the product families the notification rule was configured to
	 * react to.
	 * @param s The product families the notification rule was configured to
	 * react to.
	 */
	public void setConfiguredProductFamilies(String s)
	{
		setConfiguredProductFamilies(splitIntoList(s, ":"));
	}

	/**
	 * Returns the event class the notification rule was configured to react to.
	 * @return The event class the notification rule was configured to react to.
	 */
	public Collection getConfiguredEventCategories()
	{
		return m_conEventCat;
	}

	/**
	 * Assigns the event class the notification rule was configured to react to.
	 * @param s The event class the notification rule was configured to react
	 * to.
	 */
	public void setConfiguredEventCategories(Collection s)
	{
		m_conEventCat = s;
	}

	/**
	 * Assigns the event class the notification rule was configured to react to.
	 * @param s The event class the notification rule was configured to react
	 * to.
	 */
	public void setConfiguredEventCategories(String s)
	{
		setConfiguredEventCategories(splitIntoList(s, ":"));
	}

	/**
	 * Returns the value configured as the threat name.
	 * @return The value configured as the threat name.
	 */
	public String getThreatText()
	{
		return m_threatText;
	}

	/**
	 * Assigns the value configured as the threat name.
	 * @param s The value configured as the threat name.
	 */
	public void setThreatText(String s)
	{
		m_threatText = s;
	}

	/**
	 * Returns the operator configured as the threat name.
	 * @return The operator configured as the threat name.
	 */
	public String getThreatTextOperator()
	{
		return m_threatOp;
	}

	/**
	 * Assigns the operator configured as the threat name.
	 * @param s The operator configured as the threat name.
	 */
	public void setThreatTextOperator(String s)
	{
		m_threatOp = s;
	}

	/**
	 * Returns the configured threat name, made of the operator and the text.
	 * @return The string that represents the configured threat name field
	 */
	public String getConfiguredThreatName()
	{
		// Passes a null language to the resource lookup.
		return getConfiguredThreatName(null);
	}

	/**
	 * Returns the configured threat name, made of the localized operator and
	 * the text.
	 * @param lang The language used to look up the operator.
	 * @return The string that represents the configured threat name field
	 */
	public String getConfiguredThreatName(String lang)
	{
		String value = null;

		// The operator is stored as a resource key and resolved for lang, and the text follows
		// after one space. When both are null the result is null.
		if (m_threatOp != null)
		{
			value = Resource.getDataString(m_threatOp, lang);
		}
		if (m_threatText != null)
		{
			value = value + " " + m_threatText;
		}

		return value;
	}

	/**
	 * Returns the threat names of the generated threat events.
	 * @return The threat names of the generated threat events.
	 */
	public Collection getReceivedThreatNames()
	{
		return m_recThreats;
	}

	/**
	 * Assigns the threat names of the generated threat events.
	 * @param s The threat names of the generated threat events.
	 */
	public void setReceivedThreatNames(Collection s)
	{
		m_recThreats = s;
	}

	/**
	 * Assigns the threat names of the generated threat events.
	 * @param h The threat names of the generated threat events, as an
	 * FormattedHashtable.
	 */
	public void setReceivedThreatNames(FormattedHashtable h)
	{
		setReceivedThreatNames(h.keySet());
	}

	/**
	 * Assigns the threat names of the generated threat events.
	 * @param s The threat names of the generated threat events, as a String.
	 */
	public void setReceivedThreatNames(String s)
	{
		// Threat names are split on ";", the separator prepareInsert joins them with.
		setReceivedThreatNames(splitIntoList(s, ";"));
	}

	public void addThreatName(String s)
	{
		if (m_recThreats == null)
		{
			m_recThreats = new Vector();
		}
		m_recThreats.add(s);
	}

	public void clearThreatNames()
	{
		if (m_recThreats != null)
		{
			m_recThreats.clear();
		}
	}

	/**
	 * Returns the names of the computers that were the source of the threat
	 * events.
	 * @return The names of the computers that were the source of the threat
	 * events.
	 */
	public Collection getSourceComputers()
	{
		return m_sourceComp;
	}

	/**
	 * Assigns the names of the computers that were the source of the threat
	 * events.
	 * @param s The names of the computers that were the source of the threat
	 * events.
	 */
	public void setSourceComputers(Collection s)
	{
		m_sourceComp = s;
	}

	/**
	 * Assigns the names of the computers that were the source of the threat
	 * events.
	 * @param h The names of the computers that were the source of the threat
	 * events, as an Hashtable.
	 */
	public void setSourceComputers(Hashtable h)
	{
		// Only the keys are kept, as the table's live key view.
		setSourceComputers(h.keySet());
	}

	/**
	 * Assigns the names of the computers that were the source of the threat
	 * events.
	 * @param h The names of the computers that were the source of the threat
	 * events, as an FormattedHashtable.
	 */
	public void setSourceComputers(FormattedHashtable h)
	{
		setSourceComputers(h.keySet());
	}

	/**
	 * Assigns the names of the computers that were the source of the threat
	 * events.
	 * @param s The names of the computers that were the source of the threat
	 * events, as a String.
	 */
	public void setSourceComputers(String s)
	{
		setSourceComputers(splitIntoList(s, ";"));
	}

	public void addSourceComputer(String s)
	{
		if (m_sourceComp == null)
		{
			m_sourceComp = new Vector();
		}
		m_sourceComp.add(s);
	}

	public void clearSourceComputers()
	{
		if (m_sourceComp != null)
		{
			m_sourceComp.clear();
		}
	}

	/**
	 * Returns the IP addresses of the computers that were targeted by the
	 * threat events.
	 * @return The IP addresses of the computers that were targeted by the
	 * threat events.
	 */
	public Collection getAffectedComputerIPs()
	{
		return m_affectedIPs;
	}

	/**
	 * Assigns the IP addresses of the computers that were targeted by the
	 * threat events.
	 * @param s The IP addresses of the computers that were targeted by the
	 * threat events.
	 */
	public void setAffectedComputerIPs(Collection s)
	{
		m_affectedIPs = s;
	}

	/**
	 * Assigns the IP addresses of the computers that were targeted by the
	 * threat events.
	 * @param h The IP addresses of the computers that were targeted by the
	 * threat events, as a Hashtable.
	 */
	public void setAffectedComputerIPs(Hashtable h)
	{
		// Only the keys are kept, as the table's live key view.
		setAffectedComputerIPs(h.keySet());
	}

	/**
	 * Assigns the IP addresses of the computers that were targeted by the
	 * threat events.
	 * @param h The IP addresses of the computers that were targeted by the
	 * threat events, as an FormattedHashtable.
	 */
	public void setAffectedComputerIPs(FormattedHashtable h)
	{
		setAffectedComputerIPs(h.keySet());
	}

	/**
	 * Assigns the IP addresses of the computers that were targeted by the
	 * threat events.
	 * @param s The IP addresses of the computers that were targeted by the
	 * threat events, as a String.
	 */
	public void setAffectedComputerIPs(String s)
	{
		setAffectedComputerIPs(splitIntoList(s, ";"));
	}

	public void addAffectedComputerIP(String s)
	{
		if (m_affectedIPs == null)
		{
			m_affectedIPs = new Vector();
		}
		m_affectedIPs.add(s);
	}

	public void clearAffectedComputerIPs()
	{
		if (m_affectedIPs != null)
		{
			m_affectedIPs.clear();
		}
	}

	/**
	 * Returns the names of the computers that were targeted by the threat
	 * events.
	 * @return The names of the computers that were targeted by the threat
	 * events.
	 */
	public Collection getAffectedComputerNames()
	{
		return m_affectedName;
	}

	/**
	 * Assigns the names of the computers that were targeted by the threat
	 * events.
	 * @param s The names of the computers that were targeted by the threat
	 * events, as a Collection.
	 */
	public void setAffectedComputerNames(Collection s)
	{
		m_affectedName = s;
	}

	/**
	 * Assigns the names of the computers that were targeted by the threat
	 * events.
	 * @param h The names of the computers that were targeted by the threat
	 * events, as a FormattedHashtable.
	 */
	public void setAffectedComputerNames(FormattedHashtable h)
	{
		setAffectedComputerNames(h.keySet());
	}

	/**
	 * Assigns the names of the computers that were targeted by the threat
	 * events.
	 * @param s The names of the computers that were targeted by the threat
	 * events, as a String.
	 */
	public void setAffectedComputerNames(String s)
	{
		setAffectedComputerNames(splitIntoList(s, ";"));
	}

	public void addAffectedComputerNames(String s)
	{
		if (m_affectedName == null)
		{
			m_affectedName = new Vector();
		}
		m_affectedName.add(s);
	}

	public void clearAffectedComputerNames()
	{
		if (m_affectedName != null)
		{
			m_affectedName.clear();
		}
	}

	/**
	 * Returns the objects that were the target of the threat events.
	 * @return The objects that were the target of the threat events.
	 */
	public Collection getAffectedObjects()
	{
		return m_affectedObj;
	}

	/**
	 * Assigns the objects that were the target of the threat events.
	 * @param s The objects that were the target of the threat events.
	 */
	public void setAffectedObjects(Collection s)
	{
		m_affectedObj = s;
	}

	/**
	 * Assigns the objects that were the target of the threat events.
	 * @param h The objects that were the target of the threat events, as a
	 * FormattedHashtable.
	 */
	public void setAffectedObjects(FormattedHashtable h)
	{
		setAffectedObjects(h.keySet());
	}

	/**
	 * Assigns the objects that were the target of the threat events.
	 * @param s The objects that were the target of the threat events, as a
	 * String.
	 */
	public void setAffectedObjects(String s)
	{
		setAffectedObjects(splitIntoList(s, ";"));
	}

	public void addAffectedObjects(String s)
	{
		if (m_affectedObj == null)
		{
			m_affectedObj = new Vector();
		}
		m_affectedObj.add(s);
	}

	public void clearAffectedObjects()
	{
		if (m_affectedObj != null)
		{
			m_affectedObj.clear();
		}
	}

	/**
	 * Returns other relevant information that describes the triggering threat
	 * event(s).
	 * @return Other relevant information that describes the triggering threat
	 * event(s).
	 */
	public Collection getAdditionalInformation()
	{
		return m_addnlInfo;
	}

	/**
	 * Assigns other relevant information that describes the triggering threat
	 * event(s).
	 * @param s Other relevant information that describes the triggering threat
	 * event(s).
	 */
	public void setAdditionalInformation(Collection s)
	{
		m_addnlInfo = s;
	}

	/**
	 * Assigns other relevant information that describes the triggering threat
	 * event(s).
	 * @param h Other relevant information that describes the triggering threat
	 * event(s), as a FormattedHashtable.
	 */
	public void setAdditionalInformation(FormattedHashtable h)
	{
		setAdditionalInformation(h.keySet());
	}

	/**
	 * Assigns other relevant information that describes the triggering threat
	 * event(s).
	 * @param s Other relevant information that describes the triggering threat
	 * event(s), as a String.
	 */
	public void setAdditionalInformation(String s)
	{
		setAdditionalInformation(splitIntoList(s, ";"));
	}

	public void addAdditionalInformation(String s)
	{
		if (m_addnlInfo == null)
		{
			m_addnlInfo = new Vector();
		}
		m_addnlInfo.add(s);
	}

	public void clearAdditionalInformation()
	{
		if (m_addnlInfo != null)
		{
			m_addnlInfo.clear();
		}
	}

	/**
	 * Returns the subject line of the notification message.
	 * @return The subject line of the notification message.
	 */
	public String getMessageSubject()
	{
		return m_msgSubject;
	}

	/**
	 * Assigns the subject line of the notification message.
	 * @param s The subject line of the notification message.
	 */
	public void setMessageSubject(String s)
	{
		m_msgSubject = s;
	}

	/**
	 * Returns the text of the notification message.
	 * @return The text of the notification message.
	 */
	public String getMessageBody()
	{
		return m_msgBody;
	}

	/**
	 * @param s The text of the notification message.
	 */
	public void setMessageBody(String s)
	{
		m_msgBody = s;
	}

	public String getActionOutput()
	{
		return m_output;
	}

	public void setActionOutput(String s)
	{
		m_output = s;
	}

	public Collection getEventIDs()
	{
		return m_eventIds;
	}

	public void setEventIDs(Collection s)
	{
		m_eventIds = s;
	}

	public void setEventIDs(Hashtable h)
	{
		// Only the keys are kept, as the table's live key view.
		setEventIDs(h.keySet());
	}

	public void setEventIDs(FormattedHashtable h)
	{
		setEventIDs(h.keySet());
	}

	public void setEventIDs(String s)
	{
		setEventIDs(splitIntoList(s, ";"));
	}

	public void addEventID(String s)
	{
		if (m_eventIds == null)
		{
			m_eventIds = new Vector();
		}
		m_eventIds.add(s);
	}

	public void clearEventIDs()
	{
		if (m_eventIds != null)
		{
			m_eventIds.clear();
		}
	}

	public Collection getEventDescriptions()
	{
		return m_eventDesc;
	}

	public void setEventDescriptions(Collection s)
	{
		m_eventDesc = s;
	}

	public void setEventDescriptions(FormattedHashtable h)
	{
		setEventDescriptions(h.keySet());
	}

	public void setEventDescriptions(String s)
	{
		setEventDescriptions(splitIntoList(s, ";"));
	}

	public void addEventDescriptions(String s)
	{
		if (m_eventDesc == null)
		{
			m_eventDesc = new Vector();
		}
		m_eventDesc.add(s);
	}

	public void clearEventDescriptions()
	{
		if (m_eventDesc != null)
		{
			m_eventDesc.clear();
		}
	}

	/**
	 * Reverses parseIntoString. It splits s on sep, which is read as a regular expression (":" and
	 * ";" have no special meaning there), and drops every empty piece. Both ":a:b:" and "a::b"
	 * give [a, b]. A null s gives null. Any other s gives a new ArrayList, which the add methods
	 * can append to.
	 */
	private List splitIntoList(String s, String sep)
	{
		ArrayList list = null;

		if (s != null)
		{
			String[] array = s.split(sep);

			list = new ArrayList(Arrays.asList(array));

			// Empty pieces come from the leading separator written when endWithSep is true and
			// from adjacent separators. They are collected first and removed afterwards because
			// removing from list while its iterator is open throws
			// ConcurrentModificationException.
			Vector removeThese = new Vector();

			for (Iterator i = list.iterator(); i.hasNext();)
			{
				String temp = (String) i.next();

				if (temp.length() == 0)
					removeThese.add(temp);
			}

			for (Iterator i = removeThese.iterator(); i.hasNext();)
			{
				// remove(Object) drops only the first equal element, but one "" was collected per
				// occurrence, so every empty piece is removed.
				list.remove(i.next());
			}
		}

		return list;
	}

	/**
	 * Joins the items' toString() values with sep and returns null for a null collection. When
	 * endWithSep is true a separator goes before every item and once more at the end, so [a, b]
	 * with ":" gives ":a:b:" and an empty collection gives ":". When it is false a separator goes
	 * only between items, so [a, b] with ";" gives "a;b" and an empty collection gives "". Before
	 * each item, the current length plus the item's length is compared with JTDS_MAX_LEN (3990).
	 * Once that sum would pass it, "..." is appended and the remaining items are dropped.
	 */
	public String parseIntoString(Collection vec, String sep, boolean endWithSep)
	{
		if (vec != null)
		{
			StringBuffer buff = new StringBuffer();
			boolean first = true;
			String temp;

			for (Iterator i = vec.iterator(); i.hasNext();)
			{
				// A null item throws NullPointerException here.
				temp = i.next().toString();

				if (buff.length() + temp.length() > JTDS_MAX_LEN)
				{
					// "..." is appended with no separator before it. Reading the column back
					// through splitIntoList therefore gives the last kept item with "..." on its
					// end: ":a:b...:" splits into [a, b...].
					buff.append("...");
					break;
				}

				// With endWithSep every item gets a leading separator. Otherwise only the first
				// item goes without one, and that first item switches the flag off.
				if (first == false || endWithSep)
				{
					buff.append(sep);
				}
				else
					first = false;

				buff.append(temp);
			}

			// The closing separator is added even after "..." and even for an empty collection.
			if (endWithSep)
			{
				buff.append(sep);
			}

			return buff.toString();
		}
		else
			return null;
	}

	/**
	 * A method required by DatabaseObject.
	 * @return A SQL string describing the insert behavior of this object.
	 */
	public String getInsertSql()
	{
		// The values list names no columns, so the 31 placeholders fill the table's columns in
		// declared order, skipping the id. They match prepareInsert parameters 1 to 31. A new
		// column needs a placeholder here, a setParam call in prepareInsert and an entry in
		// getUpdateSql.
		return "insert into NotificationLog values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * A method required by DatabaseObject.
	 * @param stmt A PreparedStatement whose ? parameters will be set.
	 * @throws SQLException If a database access error occurs.
	 */
	public void prepareInsert(PreparedStatement stmt) throws SQLException
	{
		// The id column is not inserted, so each parameter index is one less
		// than its column index.
		setParam(stmt, COL_NOTIFICATION_TYPE - 1, getNotificationType(), MAX_LEN_NOTIFICATION_TYPE);
		setParam(stmt, COL_NOTIFICATION_DETAILS - 1, getNotificationDetails(), MAX_LEN_NOTIFICATION_DETAILS);
		setParam(stmt, COL_NOTIFICATION_RECIPIENTS - 1, getNotificationRecipients(), MAX_LEN_NOTIFICATION_RECIPIENTS);
		setParam(stmt, COL_STATUS - 1, getStatus());
		setParam(stmt, COL_TIME_NOTIFICATION_SENT - 1, getTimeNotificationSent());
		setParam(stmt, COL_PRIORITY - 1, getPriority());
		setParam(stmt, COL_NOTIFICATION_RULE_ID - 1, getNotificationRuleId());
		setParam(stmt, COL_NOTIFICATION_RULE_NAME - 1, getNotificationRuleName(), MAX_LEN_NOTIFICATION_RULENAME);

		setParam(stmt, COL_SITE_ID - 1, getSiteId());
		setParam(stmt, COL_SITE_NODE_NAME - 1, getSiteNodeName(), MAX_LEN_SITE_NODE_NAME);
		setParam(stmt, COL_BRANCH_NODE_PATH - 1, getBranchNodePath(), MAX_LEN_BRANCH_NODE_PATH);

		// Product families and event categories are written with a leading and trailing ":", so
		// [1, 2] becomes ":1:2:". A null list is written as null; an empty one as ":".
		setParam(stmt, COL_RECEIVED_PRODUCT_FAMILIES - 1, parseIntoString(getReceivedProductFamilies(), ":", true),
				MAX_LEN_RPF);
		setParam(stmt, COL_RECEIVED_EVENT_CATEGORIES - 1, parseIntoString(getReceivedEventCategories(), ":", true),
				MAX_LEN_REC);

		setParam(stmt, COL_FIRST_EVENT_TIME - 1, getFirstEventTime());
		setParam(stmt, COL_RECEIVED_NUM_COMPUTERS - 1, getReceivedNumComputers());

		setParam(stmt, COL_RECEIVED_NUM_EVENTS - 1, getReceivedNumEvents());

		setParam(stmt, COL_CONFIGURED_PRODUCT_FAMILY - 1, parseIntoString(getConfiguredProductFamilies(), ":", true),
				MAX_LEN_CPF);
		setParam(stmt, COL_CONFIGURED_EVENT_CATEGORY - 1, parseIntoString(getConfiguredEventCategories(), ":", true),
				MAX_LEN_CEC);
		setParam(stmt, COL_THREAT_TEXT - 1, getThreatText(), MAX_LEN_THREAT_TEXT);
		setParam(stmt, COL_THREAT_TEXT_OPERATOR - 1, getThreatTextOperator(), MAX_LEN_THREAT_OPERATOR);

		// The threat columns are joined with ";" and have no leading or trailing separator.
		setParam(stmt, COL_RECEIVED_THREAT_NAME - 1, parseIntoString(getReceivedThreatNames(), ";", false),
				JTDS_MAX_LEN);

		setParam(stmt, COL_SOURCE_COMPUTER - 1, parseIntoString(getSourceComputers(), ";", false), JTDS_MAX_LEN);
		setParam(stmt, COL_AFFECTED_COMPUTER_IP - 1, parseIntoString(getAffectedComputerIPs(), ";", false),
				JTDS_MAX_LEN);
		setParam(stmt, COL_AFFECTED_COMPUTER_NAME - 1, parseIntoString(getAffectedComputerNames(), ";", false),
				JTDS_MAX_LEN);
		setParam(stmt, COL_AFFECTED_OBJECT - 1, parseIntoString(getAffectedObjects(), ";", false));

		setParam(stmt, COL_ADDITIONAL_INFORMATION - 1, parseIntoString(getAdditionalInformation(), ";", false),
				JTDS_MAX_LEN);
		setParam(stmt, COL_MESSAGE_SUBJECT - 1, getMessageSubject(), MAX_LEN_SUBJECT);

		// An empty body is written as null, so it reads back as null rather than "".
		if (getMessageBody() == null || getMessageBody().length() == 0)
		{
			setParam(stmt, COL_MESSAGE_BODY - 1, (byte[]) null);
		}
		else
		{
			setParam(stmt, COL_MESSAGE_BODY - 1, getMessageBody().getBytes());
		}

		// An empty output is likewise written as null.
		if (getActionOutput() == null || getActionOutput().length() == 0)
		{
			setParam(stmt, COL_NOTIFICATION_OUTPUT - 1, (byte[]) null);
		}
		else
		{
			setParam(stmt, COL_NOTIFICATION_OUTPUT - 1, getActionOutput().getBytes());
		}

		setParam(stmt, COL_EVENT_IDS - 1, parseIntoString(getEventIDs(), ";", false), JTDS_MAX_LEN);
		setParam(stmt, COL_EVENT_DESCRIPTIONS - 1, parseIntoString(getEventDescriptions(), ";", false), JTDS_MAX_LEN);
	}

	/**
	 * A method required by DatabaseObject.
	 * @return A SQL string describing the update behavior of this object.
	 */
	public String getUpdateSql()
	{
		return "update " + TABLE_NAME + " set " + PROPERTY_NAMES[COL_NOTIFICATION_TYPE] + "=?, "
				+ PROPERTY_NAMES[COL_NOTIFICATION_DETAILS] + "=?, "
				+ PROPERTY_NAMES[COL_NOTIFICATION_RECIPIENTS] + "=?, " + PROPERTY_NAMES[COL_STATUS] + "=?, "
				+ PROPERTY_NAMES[COL_TIME_NOTIFICATION_SENT] + "=?, " + PROPERTY_NAMES[COL_PRIORITY] + "=?, "
				+ PROPERTY_NAMES[COL_NOTIFICATION_RULE_ID] + "=?, " + PROPERTY_NAMES[COL_NOTIFICATION_RULE_NAME]
				+ "=?, " + PROPERTY_NAMES[COL_SITE_ID] + "=?, " + PROPERTY_NAMES[COL_SITE_NODE_NAME] + "=?, "
				+ PROPERTY_NAMES[COL_BRANCH_NODE_PATH] + "=?, " + PROPERTY_NAMES[COL_RECEIVED_PRODUCT_FAMILIES]
				+ "=?, " + PROPERTY_NAMES[COL_RECEIVED_EVENT_CATEGORIES] + "=?, " + PROPERTY_NAMES[COL_FIRST_EVENT_TIME]
				+ "=?, " + PROPERTY_NAMES[COL_RECEIVED_NUM_COMPUTERS] + "=?, " + PROPERTY_NAMES[COL_RECEIVED_NUM_EVENTS]
				+ "=?, " + PROPERTY_NAMES[COL_CONFIGURED_PRODUCT_FAMILY] + "=?, "
				+ PROPERTY_NAMES[COL_CONFIGURED_EVENT_CATEGORY] + "=?, " + PROPERTY_NAMES[COL_THREAT_TEXT] + "=?, "
				+ PROPERTY_NAMES[COL_THREAT_TEXT_OPERATOR] + "=?, " + PROPERTY_NAMES[COL_RECEIVED_THREAT_NAME] + "=?, "
				+ PROPERTY_NAMES[COL_SOURCE_COMPUTER] + "=?, " + PROPERTY_NAMES[COL_AFFECTED_COMPUTER_IP] + "=?, "
				+ PROPERTY_NAMES[COL_AFFECTED_COMPUTER_NAME] + "=?, " + PROPERTY_NAMES[COL_AFFECTED_OBJECT] + "=?, "
				+ PROPERTY_NAMES[COL_ADDITIONAL_INFORMATION] + "=?, " + PROPERTY_NAMES[COL_MESSAGE_SUBJECT] + "=?, "
				+ PROPERTY_NAMES[COL_MESSAGE_BODY] + "=?, " + PROPERTY_NAMES[COL_NOTIFICATION_OUTPUT] + "=?, "
				+ PROPERTY_NAMES[COL_EVENT_IDS] + "=?, " + PROPERTY_NAMES[COL_EVENT_DESCRIPTIONS] + "=?  " + "where "
				+ PROPERTY_NAMES[COL_ID] + "=?";
	}

	/**
	 * A method required by DatabaseObject.
	 * @param stmt A PreparedStatement whose ? parameters will be set.
	 * @throws SQLException If a database access error occurs.
	 */
	public void prepareUpdate(PreparedStatement stmt) throws SQLException
	{
		// The set clause in getUpdateSql lists the same 31 columns in the same order as
		// prepareInsert's parameter indexes, so those indexes fill it unchanged. Reordering either
		// side writes values into the wrong columns.
		prepareInsert(stmt);
		// The id of the where clause follows the 31 updated columns.
		setParam(stmt, NUM_COLUMNS, getNotificationLogId());
	}

	/**
	 * A method required by DatabaseObject.
	 * Assigns a new unique database identifier to this object.
	 * @param newId The new unique identifier.
	 */
	public void setUniqueID(int newId) throws SQLException
	{
		// The int is widened to the long id.
		setNotificationLogId(newId);
	}

	/**
	 * A method required by DatabaseObject.
	 * @return The number of properties (DB columns) supported.
	 */
	public int getNumProperties()
	{
		// Counts the empty entry at 0 and ConfiguredThreatName, so it is two more than
		// getNumColumns.
		return PROPERTY_NAMES.length;
	}

	/**
	 * A method required by DatabaseObject.
	 * @return The number of columns (DB columns) in the table.
	 */
	public int getNumColumns()
	{
		// Returns 32, the same as NUM_COLUMNS: the table's columns from the id to the event
		// descriptions. getNumProperties returns 34 because PROPERTY_NAMES also holds an empty
		// entry at 0 and the derived ConfiguredThreatName at 33, neither of which is a column.
		return COL_EVENT_DESCRIPTIONS;
	}

	/**
	 * A method required by DatabaseObject.
	 * @param index The index of the property in PROPERTY_NAMES.
	 * @return The property name.
	 */
	public String getPropertyName(int index)
	{
		// Indexes follow the 1-based column numbers. Index 0 gives "", and any index outside 0 to
		// 33 throws ArrayIndexOutOfBoundsException.
		return PROPERTY_NAMES[index];
	}

	/**
	 * A method required by DatabaseObject.
	 * @param rs A ResultSet whose current row will be used.
	 * @throws SQLException If a database access error occurs.
	 */
	public void setValues(ResultSet rs) throws SQLException
	{
		// Columns are read by position, so the result set must return them in table order, as the
		// "select *" of UNIQUE_SQL does.
		m_id = rs.getLong(COL_ID);
		m_type = rs.getString(COL_NOTIFICATION_TYPE);
		m_notDetails = rs.getString(COL_NOTIFICATION_DETAILS);
		m_notRecipients = rs.getString(COL_NOTIFICATION_RECIPIENTS);
		m_status = rs.getInt(COL_STATUS);
		m_timestamp = rs.getTimestamp(COL_TIME_NOTIFICATION_SENT);
		m_priority = rs.getInt(COL_PRIORITY);
		m_ruleId = rs.getLong(COL_NOTIFICATION_RULE_ID);
		m_ruleName = rs.getString(COL_NOTIFICATION_RULE_NAME);
		m_siteId = rs.getLong(COL_SITE_ID);
		m_siteName = rs.getString(COL_SITE_NODE_NAME);
		m_branchNodePath = rs.getString(COL_BRANCH_NODE_PATH);

		// The list columns go through the String setters so the stored text is split back into
		// lists, and a null column sets the field to null. Each setter must split on the separator
		// prepareInsert joined that column with: ":" for these and the configured families and
		// categories, ";" for the threat columns. Otherwise the whole value comes back as one
		// item.
		setReceivedProductFamilies(rs.getString(COL_RECEIVED_PRODUCT_FAMILIES));
		setReceivedEventCategories(rs.getString(COL_RECEIVED_EVENT_CATEGORIES));

		m_firstEvent = rs.getTimestamp(COL_FIRST_EVENT_TIME);
		m_recNumComputers = rs.getInt(COL_RECEIVED_NUM_COMPUTERS);
		m_recNumEvents = rs.getInt(COL_RECEIVED_NUM_EVENTS);

		// The remaining columns are only present in full (non-list) queries.
		if (rs.getMetaData().getColumnCount() > NUM_STUNTED_COLUMNS)
		{
			// When the result set has 17 columns or fewer, none of these fields is assigned and
			// each keeps its previous value.
			setConfiguredProductFamilies(rs.getString(COL_CONFIGURED_PRODUCT_FAMILY));
			setConfiguredEventCategories(rs.getString(COL_CONFIGURED_EVENT_CATEGORY));
			m_threatText = rs.getString(COL_THREAT_TEXT);
			m_threatOp = rs.getString(COL_THREAT_TEXT_OPERATOR);
			setReceivedThreatNames(rs.getString(COL_RECEIVED_THREAT_NAME));
			setSourceComputers(rs.getString(COL_SOURCE_COMPUTER));
			setAffectedComputerIPs(rs.getString(COL_AFFECTED_COMPUTER_IP));
			setAffectedComputerNames(rs.getString(COL_AFFECTED_COMPUTER_NAME));
			setAffectedObjects(rs.getString(COL_AFFECTED_OBJECT));
			setAdditionalInformation(rs.getString(COL_ADDITIONAL_INFORMATION));
			m_msgSubject = rs.getString(COL_MESSAGE_SUBJECT);

			// The body and output are stored as bytes in the platform default charset and decoded
			// the same way, so the text only round-trips between hosts with the same default. A
			// null column leaves the field at its previous value.
			byte[] bBody = rs.getBytes(COL_MESSAGE_BODY);

			if (bBody != null)
				m_msgBody = new String(bBody);

			byte[] bOutput = rs.getBytes(COL_NOTIFICATION_OUTPUT);

			if (bOutput != null)
				m_output = new String(bOutput);

			setEventIDs(rs.getString(COL_EVENT_IDS));
			setEventDescriptions(rs.getString(COL_EVENT_DESCRIPTIONS));
		}
	}

	/**
	 * Returns a String representing this NotificationLog.
	 * @return A String representing this object.
	 */
	public String toString()
	{
		// 4096 is only the starting capacity. Each list is joined through parseIntoString, so it
		// is cut with "..." the same way as in the database.
		StringBuffer buff = new StringBuffer(4096);

		buff.append("NotificationLog data: \n");
		buff.append("Type: ").append(getNotificationType()).append("\n");
		buff.append("Details: ").append(getNotificationDetails()).append("\n");
		buff.append("Recipients: ").append(getNotificationRecipients()).append("\n");
		buff.append("Status: ").append(getStatus()).append("\n");
		buff.append("Timestamp: ").append(getTimeNotificationSent()).append("\n");
		buff.append("Priority: ").append(getPriority()).append("\n");
		buff.append("RuleID: ").append(getNotificationRuleId()).append("\n");
		buff.append("RuleName: ").append(getNotificationRuleName()).append("\n");
		buff.append("SiteID: ").append(getSiteId()).append("\n");
		buff.append("SiteName: ").append(getSiteNodeName()).append("\n");
		buff.append("BNP: ").append(getBranchNodePath()).append("\n");
		buff.append("RPF: ").append(parseIntoString(getReceivedProductFamilies(), ":", true)).append("\n");
		buff.append("REC: ").append(parseIntoString(getReceivedEventCategories(), ":", true)).append("\n");
		buff.append("FET: ").append(getFirstEventTime()).append("\n");
		buff.append("RNC: ").append(getReceivedNumComputers()).append("\n");
		buff.append("RNE: ").append(getReceivedNumEvents()).append("\n");
		buff.append("CPF: ").append(parseIntoString(getConfiguredProductFamilies(), ":", true)).append("\n");
		buff.append("CEC: ").append(parseIntoString(getConfiguredEventCategories(), ":", true)).append("\n");
		buff.append("ThreatText: ").append(getThreatText()).append("\n");
		buff.append("TTO: ").append(getThreatTextOperator()).append("\n");
		buff.append("RTN: ").append(parseIntoString(getReceivedThreatNames(), ";", false)).append("\n");
		buff.append("Source: ").append(parseIntoString(getSourceComputers(), ";", false)).append("\n");
		buff.append("ACI: ").append(parseIntoString(getAffectedComputerIPs(), ";", false)).append("\n");
		buff.append("ACN: ").append(parseIntoString(getAffectedComputerNames(), ";", false)).append("\n");
		buff.append("AO: ").append(parseIntoString(getAffectedObjects(), ";", false)).append("\n");
		buff.append("AI: ").append(parseIntoString(getAdditionalInformation(), ";", false)).append("\n");
		buff.append("Subject: ").append(getMessageSubject()).append("\n");
		buff.append("Body: ").append(getMessageBody()).append("\n");
		buff.append("Output: ").append(getActionOutput()).append("\n");
		buff.append("EIDs: ").append(parseIntoString(getEventIDs(), ";", false)).append("\n");
		buff.append("Descriptions: ").append(parseIntoString(getEventDescriptions(), ";", false)).append("\n");

		return buff.toString();
	}
}
