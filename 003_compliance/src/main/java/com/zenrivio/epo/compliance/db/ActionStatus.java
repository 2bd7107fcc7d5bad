/*
 * Maps rows of the ActionStatus table to objects and back. Each row records one action aimed at a
 * host, network or sensor, with its status, start and end times, end key, output and detail.
 * Static finders build SQL and run it through DatabaseObject.getByQuery. Before a found row is
 * returned, loadParamMap fills its HNSParameterizer from the target IDs, so getDescription can
 * substitute target data into a localized template. prepareInsert binds the twelve writable
 * columns in one fixed order, and prepareUpdate reuses that order before adding the row ID. Two
 * static updates close pending install or push rows, matched by end key or by host ID.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Beyond the table's own columns, an object can hold joined values: event type and timestamp, host
 * name, network address and mask, and sensor name. These are filled through their property setters
 * when a join query returns them.
 */
public class ActionStatus extends DatabaseObject
{
	// column IDs
	public static final int COL_ID						= 1;
	public static final int COL_EVENT_LOG_ID 			= 2;
	public static final int COL_HOST_ID 				= 3;
	public static final int COL_NETWORK_ID 				= 4;
	public static final int COL_SENSOR_ID 				= 5;
	public static final int COL_ACTION_TYPE 			= 6;
	public static final int COL_STATUS 					= 7;
	public static final int COL_START_TIME 				= 8;
	public static final int COL_END_TIME 				= 9;
	public static final int COL_END_KEY 				= 10;
	public static final int COL_ARCHIVE 				= 11;
	public static final int COL_ACTION_OUTPUT 			= 12;
	public static final int COL_ACTION_DETAIL  			= 13;
	/**
	 * The table columns run from 1 to 13, so NUM_COLUMNS is 13. IDs 14 to 19 name joined columns
	 * and 20 to 26 name computed properties, neither of which is stored in this table.
	 */
	public static final int NUM_COLUMNS  				= COL_ACTION_DETAIL;
	
	/**
	 * These come from other tables in a join and are not written back by prepareInsert.
	 */
	public static final int COL_EVENTLOG_TYPE			= 14;
    public static final int COL_EVENTLOG_TIMESTAMP      = 15;
    public static final int COL_H_FRIENDLY_NAME         = 16;
    public static final int COL_N_SUBNET_MASK           = 17;
	public static final int COL_N_NETWORK_ADDRESS       = 18;
	public static final int COL_S_SENSOR_NAME           = 19;
	
	/**
	 * No column backs these IDs; each names a property whose getter derives its value, such as
	 * FormattedStartTime.
	 */
	public static final int PROP_STATUS_STRING          = 20;
	public static final int PROP_START_TIME_FORMATTED   = 21;
	public static final int PROP_END_TIME_FORMATTED     = 22;
	public static final int PROP_EVENT_CREATE_TIME_FORMATTED = 23;
	public static final int PROP_DESCRIPTION            = 24;
	public static final int PROP_NETWORKNAME            = 25;
	public static final int PROP_ACTION_TYPE_STRING     = 26;
	
	/**
	 * prepareInsert passes these limits to setParam with the action type and the end key.
	 */
	public static final int MAX_LEN_END_KEY 			= 128;
	public static final int MAX_LEN_TYPE				= 128;

	public static final int MAX_DETAIL_LEN				= 128;
	    
	/**
	 * In-progress is -1 and is the default for new objects; the two static update methods set
	 * success (0). The same numbers appear in ActionStatusTypes.
	 */
	public static final int STATUS_SUCCESS				= 0;
	public static final int STATUS_IN_PROGRESS			= -1;
	public static final int STATUS_ERROR				= 1;

	/**
	 * Each type string also serves as a resource-key prefix: getDescription looks up the type plus
	 * "_description".
	 */
	public static final String TYPE_NEW_ROGUE			= "actionstatus_markasrogue";
	public static final String TYPE_SENSOR_INSTALL		= "actionstatus_sensor_install";
	public static final String TYPE_AGENT_PUSH			= "actionstatus_agent_push";
	public static final String TYPE_TOOL_RUN			= "actionstatus_tool_run";
	public static final String TYPE_EXCEPT_HOST			= "actionstatus_except_host";
	public static final String TYPE_UNEXCEPT_HOST		= "actionstatus_unexcept_host";
	public static final String TYPE_ADDTO_EPO_TREE		= "actionstatus_addto_epo_tree";
	public static final String TYPE_REMOVE_HOST			= "actionstatus_remove_host";
	public static final String TYPE_QUERY_EPOAGENT		= "actionstatus_query_epoagent";
	public static final String TYPE_MARK_FOR_ACTION		= "actionstatus_mark_for_action";
	public static final String TYPE_UNMARK_FOR_ACTION	= "actionstatus_unmark_for_action";
	
	/**
	 * Slot 0 is empty so that the 1-based column and property IDs index the array directly. For
	 * example, PROPERTY_NAMES[COL_STATUS] is PROPERTY_NAMES[7], which is "Status", and
	 * PROPERTY_NAMES[26] is "ActionTypeString"; the array length is 27.
	 */
	public static final String [] PROPERTY_NAMES = {
		"", "ActionStatusId", "EventLogId", "TargetHostId", "TargetNetworkId", "TargetSensorId",
		"ActionType", "Status", "StartTime", "EndTime", "EndKey", "Archive", "ActionOutput",
		"ActionDetail", "EventType", "EventLogTimestamp", "TargetHostName", "TargetSubnetMask",
		"TargetNetworkAddr", "TargetSensorName", "StatusString", "FormattedStartTime",
		"FormattedEndTime", "FormattedEventTime", "Description", "TargetNetworkName", "ActionTypeString"
		};
		
	/**
	 * <FIELD> is replaced by a column name before preparing. The "EndTime is null" clause
	 * restricts the update to rows that are still pending, so an action that has already finished
	 * keeps its end time and status.
	 */
	private static final String UPDATE_STMTSQL 
		= "update ActionStatus set EndTime=?, Status=? where <FIELD>=? and ActionType=? and EndTime is null";
	
	/**
	 * Holds -1 until setId or setUniqueID assigns the row ID.
	 */
	private int m_id 					= -1;
	private Integer m_eventLogId 		= new Integer(-1);	// event log associated with this action
	/**
	 * A null target ID means no target of that kind; loadParamMap passes -1 in its place.
	 */
	private Integer m_hostId 		   	= null;
	private Integer m_networkId        	= null;
	private Integer m_sensorId 		  	= null;
	private String m_actionType 	  	= TYPE_SENSOR_INSTALL;
	private Integer m_status 		  	= new Integer(STATUS_IN_PROGRESS);
	private Timestamp m_startTime 		= null;
	private Timestamp m_endTime 		= null;
	private String m_endKey 		  	= "";
	private boolean m_archive 		  	= false;
	private byte[] m_actionOutput  	  	= null;
	private String m_actionDetail		= "";
	
    private String m_HFriendlyName      = null;
    private String m_NNetworkAddr       = null;
    private String m_NSubnetMask        = null;
    private String m_SSensorName        = null;
    
    private int m_eventType             = 0;
    private Timestamp m_eventLogTimestamp = null;
	
    // parameterizer - used for handling event descriptions.
    private HNSParameterizer m_paramMap = new HNSParameterizer();
    
	/**
	 * For the given JOIN query property ID, return the name of the
	 * corresponding property in the DatabaseObject.
	 * 
	 * @param propertyID
	 * @return
	 */
	public String getPropertyName(int propertyID) {
		// Valid IDs are 0 to 26; any other value throws ArrayIndexOutOfBoundsException.
		return PROPERTY_NAMES[propertyID];
	}
	
	/**
	 * @return The number of query properties in this table
	 */
	public int getNumProperties() {
		// Returns 27, which counts the empty slot 0.
		return PROPERTY_NAMES.length;
	}
	
	/**
	 * Remove any references in the ActionStatus table to a removed
	 * host.
	 * @param conn
	 * @param targetHostId
	 * @throws SQLException
	 */
	public static final void removeHostReference(Connection conn, int targetHostId) throws SQLException {
		// Clears the reference instead of deleting rows, so the action history survives the host's
		// removal. The int ID is concatenated into the SQL text.
		DatabaseUtil.executeUpdate(conn, 
			"update ActionStatus set TargetHostId=null" + 
			" where TargetHostId=" + targetHostId);
	}
	
	/**
	 * Run the specified query that must contain target data from the
	 * ActionStatus table. 
	 * @param conn
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public static final ActionStatus [] getByQuery(Connection conn, String query) throws SQLException {
		// Returns null, not an empty array, when no row matches; see vectorToArray.
		return vectorToArray(DatabaseObject.getByQuery(conn, query, ActionStatus.class), conn);
	}
	
	public static final ActionStatus [] getByQuery(Connection conn, String query, int top, int maxNum) throws SQLException {
		// Passes top and maxNum on to the base query; like the method above, it returns null when
		// nothing matches.
		return vectorToArray(DatabaseObject.getByQuery(conn, query, ActionStatus.class, top, maxNum), conn);
	}
	
	/**
	 * Get all actions whose type is not TYPE_NEW_ROGUE
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static final ActionStatus [] getNonRMD(Connection conn) throws SQLException {
		// Leaves out mark-as-rogue actions and lists the newest IDs first.
		String summaryQuery = "select * from ActionStatus where ActionType!='" + TYPE_NEW_ROGUE + "'"
		 +  " order by ActionStatusId desc";
		return getByQuery(conn, summaryQuery);
	}
	
	/**
	 * Get all actions logged into database
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static final ActionStatus [] getAll(Connection conn) throws SQLException {
		String summaryQuery = "select * from ActionStatus order by StartTime desc";
		return getByQuery(conn, summaryQuery);
	}

	/**
	 * @param conn
	 * @param actionStatusId
	 * @return ActionStatus where ActionStatusId is the ID specified
	 */
	public static final ActionStatus getByID(Connection conn, int actionStatusId) throws SQLException {
		Vector status = DatabaseObject.getByQuery(conn, 
			"select * from ActionStatus where ActionStatusID=" + actionStatusId,
			ActionStatus.class);
		// Zero rows gives null, and more than one row is reported as an SQLException because the
		// ID must be unique.
		if(status.size()==0) {
			return null;
		} else if(status.size()>1) {
			throw new SQLException("Internal Error: ActionStatus.getById() returned >1 row!");
		}
		ActionStatus returnStatus = (ActionStatus)status.get(0);
		// The parameter map is loaded only for the single row that is returned.
		returnStatus.loadParamMap(conn);
		return returnStatus;
	}
	
	/**
     * Delete the ActionStatus entry specified.
	 * @param conn
	 * @param actionStatusId
	 * @throws SQLException
	 */
	public static final void deleteByID(Connection conn, int actionStatusId) throws SQLException {
		// Delegates to the String overload, which binds the ID as a string.
		deleteByID(conn, Integer.toString(actionStatusId));
	}
	
	/**
	 * Set the specified action status to 'deleted'. The record remains in the 
	 * table, but is marked as archived.
	 * @param conn
	 * @param actionStatusId
	 * @throws SQLException
	 */
	public static final void deleteByID(Connection conn, String actionStatusId) throws SQLException {
		// Nothing is removed here: Archive is set to '1' and the row stays. No result reports
		// whether any row matched.
		PreparedStatement stmt = null;
		
		try {
			stmt = conn.prepareStatement("update ActionStatus set Archive"
				+ "='1' where ActionStatusId=?");
			stmt.setString(1, actionStatusId);
			stmt.executeUpdate();
		} finally {
			if(null != stmt) {
				stmt.close();
			}
		}
	}
    
	/**
	 * Load a parameter map that corresponds to the information in this object.
	 * @param conn
	 * @throws SQLException
	 */
	public void loadParamMap(Connection conn) throws SQLException {
		// Null IDs become -1 so the parameterizer always gets three values; -1 is the same "no
		// target" value that setHostId and its siblings skip.
		Integer hostId    = (null!=m_hostId)    ? m_hostId    : new Integer(-1);
		Integer networkId = (null!=m_networkId) ? m_networkId : new Integer(-1);
		Integer sensorId  = (null!=m_sensorId)  ? m_sensorId  : new Integer(-1);
		m_paramMap.loadParamMap(conn, hostId, networkId, sensorId);
	}
	
	/**
	 * Mark all pending ActionStatus entries that match the given endKey as
	 * successfully deployed.
	 * @param conn
	 * @param endKey
	 * @throws SQLException
	 */
	public static final void updateSensorDeployedStatus(Connection conn, String endKey, Timestamp complete) throws SQLException {
		java.sql.PreparedStatement stmt = null;
		
		try {
			// Make an update statement based on the search by property
			String updateSql = UPDATE_STMTSQL.replaceFirst("<FIELD>", "Endkey");
			stmt = conn.prepareStatement(updateSql);
			// Each pending sensor-install row that carries this end key gets the completion time
			// and STATUS_SUCCESS.
			stmt.setTimestamp(1, complete);
			stmt.setInt(2, STATUS_SUCCESS);
			stmt.setString(3, endKey);
			stmt.setString(4, TYPE_SENSOR_INSTALL);
			stmt.executeUpdate();			
		} finally {
			if(null != stmt) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Works like updateSensorDeployedStatus, but matches on TargetHostId and TYPE_AGENT_PUSH, so
	 * every pending push row for the host is closed in one statement.
	 */
	public static final void updateAgentDeployedStatus(Connection conn, int hostId, Timestamp complete) throws SQLException {
		java.sql.PreparedStatement stmt = null;
		
		try {
			// Make an update statement based on the search by property
			String updateSql = UPDATE_STMTSQL.replaceFirst("<FIELD>", "TargetHostId");
			stmt = conn.prepareStatement(updateSql);
			stmt.setTimestamp(1, complete);
			stmt.setInt(2, STATUS_SUCCESS);
			stmt.setInt(3, hostId);
			stmt.setString(4, TYPE_AGENT_PUSH);
			stmt.executeUpdate();			
		} finally {
			if(null != stmt) {
				stmt.close();
			}
		}
	}

	// properties
    public String getActionTypeString() {
    	// Returns "--" when the type is null; otherwise it returns the raw type key, untranslated.
    	String type = getActionType();
    	if(null==type) {
    		return "--";
    	}
    	return type;
    }
    public String getFormattedStartTime() {
    	// Uses a medium date style, a long time style and the server's default locale.
    	return StringUtil.formatDateTime(m_startTime, DateFormat.MEDIUM,
                DateFormat.LONG, Server.getDefaultLocale());
    }
    public String getFormattedEndTime() {
    	return StringUtil.formatDateTime(m_endTime, DateFormat.MEDIUM, DateFormat.LONG,
    			Server.getDefaultLocale());
    }
    public void setFormattedEndTime() {}	// no-op property setter
    public String getFormattedEventTime() {
    	// Formatting is delegated to EventLog so that event times match what EventLog shows.
    	return EventLog.formatTimestamp(m_eventLogTimestamp);
    }

    /**
     * Return a substituted description of this action. 
     * @return
     */
    public String getDescription() {
    	// Passes a null locale on to the Resource lookups.
    	return getDescription(null);
    }
    /**
     * Return a substituted description of this action in the given locale.
     * @param locale
     * @return
     */
    public String getDescription(String locale) {		// substitute into description
        // The template key is the type plus a suffix; for example, TYPE_TOOL_RUN gives
        // "actionstatus_tool_run_description".
        String template = Resource.getDataString(m_actionType + "_description", locale);

        // Apply simple substitution to localize the action detail string.
        if(null!=m_actionDetail) {
            // The stored detail is itself a resource key, and it is translated before it is
            // inserted.
            String detail = Resource.getString(m_actionDetail, locale);
            String actionDetailStr = "{ActionDetail}"; 
            // Only the first {ActionDetail} token is replaced.
            int actionDetailTokenPos = template.indexOf(actionDetailStr);
            if(-1 != actionDetailTokenPos) {
                String preToken = template.substring(0, actionDetailTokenPos);
                String substituted = preToken + detail;

                // With "Ran {ActionDetail}." the token sits at position 4 and is 14 characters
                // long, and 4 + 14 = 18 < 19, so "." is appended. With "Ran {ActionDetail}" the
                // length is 18, so there is no tail to append.
                if((actionDetailTokenPos + actionDetailStr.length()) < template.length()) {
                    String postToken = template.substring(actionDetailTokenPos + actionDetailStr.length());
                    substituted = substituted + postToken;
                }
                template = substituted;
            }
        }

        // Other {...} tokens are then filled from the map that loadParamMap or the setHostId-style
        // setters built.
        return StringUtil.substitute(template, m_paramMap.getMap());
    }
    public void setDescription() {} // no-op property setter

    public String getInsertSql() {
    	// The twelve placeholders follow prepareInsert's binding order, and no row ID is bound
    	// here.
    	return "insert into ActionStatus values (?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    public String getUpdateSql() {
    	// The first twelve placeholders match the insert order, so prepareUpdate can reuse
    	// prepareInsert; the row ID comes thirteenth.
    	return "update ActionStatus set EventLogId=?, TargetHostId=?, TargetNetworkId=?, TargetSensorId=?,"
    		+ " ActionType=?, Status=?, StartTime=?, EndTime=?, Endkey=?, Archive=?,"
    		+ " ActionOutput=?, ActionDetail=? where ActionStatusID=?";
    }
	/**
	 * This order must match both getInsertSql and getUpdateSql. Reordering one without the others
	 * shifts values into the wrong columns.
	 */
	public void prepareInsert(PreparedStatement stmt) throws SQLException {
		setParam(stmt, 1, m_eventLogId);
		setParam(stmt, 2, m_hostId);
		setParam(stmt, 3, m_networkId);
		setParam(stmt, 4, m_sensorId);
		setParam(stmt, 5, m_actionType, MAX_LEN_TYPE);
		setParam(stmt, 6, m_status);
		setParam(stmt, 7, m_startTime);
		setParam(stmt, 8, m_endTime);
		setParam(stmt, 9, m_endKey, MAX_LEN_END_KEY);
		setParam(stmt, 10, m_archive);
		setParam(stmt, 11, m_actionOutput);
		setParam(stmt, 12, m_actionDetail);
	}
	public void prepareUpdate(PreparedStatement stmt) throws SQLException {
		// Binds parameters 1 to 12, then adds the ID as parameter 13 for the where clause.
		prepareInsert(stmt);	// remember to update all the parameters
		setParam(stmt, 13, m_id);
	}
	public void setUniqueID(int uniqueId) throws SQLException {
		// The unique ID that is passed in becomes this object's row ID.
		setId(uniqueId);
	}
	
	// setters/getters
	public int getId() { return m_id; }
	public int getActionStatusId() { return getId(); }
	public void setId(int id) { m_id = id; }
	public void setActionStatusId(int id) { setId(id); }
	
	public String getEndKey() { return m_endKey; }
	public void setEndKey(String endKey) { m_endKey = endKey; }
	/**
	 * An agent GUID is kept in the end-key field; updateSensorDeployedStatus matches rows on that
	 * field.
	 */
	public void setAgentGUID(String endKey) { m_endKey = endKey; }	// convenience method
	
	public String getActionType() { return m_actionType; }
	public void setActionType(String actionType) { m_actionType = actionType; }
	
	/**
	 * Get the current status of this action
	 * @return
	 */
	public Integer getStatus() { return m_status; }
	public void setStatus(Integer status) { m_status = status; }
	
	public Timestamp getStartTime() { return m_startTime; }
	public void setStartTime(Timestamp startTime) { m_startTime = startTime; }
	
	public Timestamp getEndTime() { return m_endTime; }
	public void setEndTime(Timestamp endTime) { m_endTime = endTime; }

	public Integer getTargetHostId() { return m_hostId; }
	public void setTargetHostId(Integer hostId) { m_hostId = hostId; }
	/**
	 * Set the associated host ID and load the host into the parameter map,
	 * unless the ID is -1.
	 * @param hostId
	 * @param conn
	 * @throws SQLException
	 */
	public void setHostId(Integer hostId, Connection conn) throws SQLException {
		// An ID of -1 leaves both m_hostId and the parameter map unchanged. A null Integer throws
		// NullPointerException on intValue.
		if(hostId.intValue() != -1) {
			m_hostId = hostId;
			// Reads the Host from the database on each call, so the description reflects its
			// current data.
			m_paramMap.setHost(Host.getByID(conn, hostId.intValue()));
		}
	}

    public void setEventLogId(Integer eventLogId) { m_eventLogId = eventLogId; }
    public Integer getEventLogId() { return m_eventLogId; }
	
	public Integer getTargetNetworkId() { return m_networkId; }
	public void setTargetNetworkId(Integer networkId) { m_networkId = networkId; }
	public void setNetworkId(Integer networkId, Connection conn) throws SQLException {
		// Follows the same -1 rule as setHostId, but loads a Network into the map.
		if(networkId.intValue() != -1) {
			m_networkId = networkId;
			m_paramMap.setNetwork(Network.getByID(conn, networkId));
		}
	}	
	
	public void setTargetSensorId(Integer sensorId) { m_sensorId = sensorId; }
	public void setSensorId(Integer sensorId, Connection conn) throws SQLException {
		// Follows the same -1 rule, but loads a Sensor into the map.
		if(sensorId.intValue() != -1) {
			m_sensorId = sensorId;
			m_paramMap.setSensor(Sensor.getByID(conn, sensorId));
		}
	}	
	public Integer getTargetSensorId() { return m_sensorId; }
	
	public void setArchive(boolean newState) { m_archive = newState; }
	public boolean getArchive() { return m_archive; }
	
    public void setActionOutput(byte[] actionOutput) { m_actionOutput = actionOutput; }
    public void setActionOutputString(String actionOutputString) {
    	// A null or empty string leaves the existing output unchanged and does not clear it.
    	if((null != actionOutputString) && (actionOutputString.length() > 0)) {
    		try {
    			// UTF-8 is a charset every Java platform must support, so the empty catch is not
    			// reached in practice.
    			m_actionOutput = actionOutputString.getBytes("UTF-8");
    		} catch (UnsupportedEncodingException e) {}
    	}
    }
	public byte [] getActionOutput() { return m_actionOutput; }
	
    public void setActionDetail(String detail) { m_actionDetail = detail; }
	public String getActionDetail() { return m_actionDetail; }
	
	public void setTargetHostName(String name) {m_HFriendlyName = name;}
	public String getTargetHostName() { return m_HFriendlyName; }
    public void setTargetSubnetMask(String mask) {m_NSubnetMask = mask;}
	public String getTargetSubnetMask() { return m_NSubnetMask; }
    public void setTargetNetworkAddr(String addr) {m_NNetworkAddr = addr;}
	public String getTargetNetworkAddr() { return m_NNetworkAddr; }
    public String getTargetNetworkName() {
    	// Both the address and the mask must be present; the result is the address followed by
    	// StringUtil.getShortNetmask's form of the mask, and it is null otherwise.
    	if((null!=m_NNetworkAddr) && (null!=m_NSubnetMask)) {
    		return new String(m_NNetworkAddr + StringUtil.getShortNetmask(m_NSubnetMask));
    	}
    	return null;
    }
	public void setTargetSensorName(String name) { m_SSensorName = name; }
	public String getTargetSensorName() { return m_SSensorName; }
	
	public void setEventType(int eventType) { m_eventType = eventType; }
	public int getEventType() { return m_eventType; }	
	public void setEventLogTimestamp(Timestamp time) { m_eventLogTimestamp = time; }
	public Timestamp getEventLogTimestamp() { return m_eventLogTimestamp; }
	/**
	 * Uses StringUtil's default date-time format rather than the locale-specific styles that the
	 * getters above use.
	 */
	public String getEventLogTimestampAsString() { return StringUtil.formatDateTime(m_eventLogTimestamp); }
	
	// query parameter map
	public HNSParameterizer getParameterizer() { return m_paramMap; }
	
	/**
	 * Convenience method to convert vector of ActionStatus objects to an array.
	 * @param vec
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private static ActionStatus [] vectorToArray(Vector vec, Connection conn) throws SQLException {
		// Empty results give null instead of an empty array, so callers of getByQuery, getNonRMD
		// and getAll must check for null.
		if(vec.size() == 0) {
			return null;
		}
		// Each object gets its parameter map loaded on the same connection before it is returned,
		// so getDescription works without further setup.
		for(Iterator i = vec.iterator(); i.hasNext(); ) {
			((ActionStatus)i.next()).loadParamMap(conn);
		}
		return (ActionStatus [])vec.toArray(new ActionStatus[0]);
	}
}
