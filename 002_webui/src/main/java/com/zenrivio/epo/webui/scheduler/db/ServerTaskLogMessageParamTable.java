/*
 * Maps rows of the ServerTaskLogMessageParam table onto objects of this class; each row is a name
 * and value pair tied to one task log message ID. The static column list gives the table layout to
 * the DatabaseObjectImpl base class. getByMessageId loads every pair for one message through
 * DatabaseObject.getByQuery and closes its statement in a finally block.
 */
package com.zenrivio.epo.webui.scheduler.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseObjectImpl;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ServerTaskLogMessageParamTable extends DatabaseObjectImpl {

	private static final String TABLE_NAME = "ServerTaskLogMessageParam";
	private static final int UNKNOWN = -1;

	private int m_autoID = UNKNOWN;
	
	private int m_taskLogMsgID = UNKNOWN;

	private String m_name = null;

	/**
	 * These are the length limits of the Name and Value columns, and they are passed to the
	 * matching StringColumn entries below.
	 */
	private static final int LEN_NAME = 50;

	private String m_value = null;

	private static final int LEN_VALUE = 1024;

	private static final ClassInfo CLASS_INFO;
	static {
		Column[] columns = new Column[] {
			new IntColumn("AutoID", 11),
			new IntColumn("TaskLogMsgID", 0),
			new StringColumn("Name", 0, LEN_NAME),
			new StringColumn("Value", 0, LEN_VALUE)
		};
		
		CLASS_INFO = new ClassInfo(ServerTaskLogMessageParamTable.class, TABLE_NAME, columns);
	}

	/**
	 * The query has no ORDER BY, so the pairs of a message come back in whatever order the
	 * database returns them.
	 */
	protected final static String SQL_SELECT_BY_MESSAGE_ID =
		"select * from " + TABLE_NAME + " where TaskLogMsgID = ?";
	
	protected final static String SQL_INSERT_NEW_DETAIL =
		"insert into " + TABLE_NAME + " (TaskLogMsgID, Name, Value) values (?, ?, ?)";
		
	
	public ServerTaskLogMessageParamTable() {
		super( CLASS_INFO );
	}

	/**
	 * Returns all name and value pairs for the given message ID, or an empty list when the message
	 * has none; the results are copied into a new LinkedList.
	 */
	public final static Collection getByMessageId(Connection cxn, int taskLogMsgID) throws SQLException {
		Collection result = new LinkedList();

		PreparedStatement sqlSelect = null;
		try {
			sqlSelect = cxn.prepareStatement( SQL_SELECT_BY_MESSAGE_ID );
			sqlSelect.setInt (1, taskLogMsgID);
			Collection list = DatabaseObject.getByQuery( cxn, sqlSelect, ServerTaskLogMessageParamTable.class );
			result.addAll(list);
		} finally {
			// Runs whether the query succeeded or threw, so the statement is released on both
			// paths.
			DatabaseUtil.close( sqlSelect );
		}
		
		return result;
	}
	
	public int getAutoID() {
		return m_autoID;
	}
	public void setAutoID(int autoID) {
		this.m_autoID = autoID;
	}
	public int getTaskLogMsgID() {
		return m_taskLogMsgID;
	}
	public void setTaskLogMsgID(int taskLogMsgID) {
		this.m_taskLogMsgID = taskLogMsgID;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		this.m_name = name;
	}
	public String getValue() {
		return m_value;
	}
	public void setValue(String value) {
		this.m_value = value;
	}
	public String toString() {
		return ReflectionToStringBuilder.toString( this, ToStringStyle.MULTI_LINE_STYLE );
	}
}
