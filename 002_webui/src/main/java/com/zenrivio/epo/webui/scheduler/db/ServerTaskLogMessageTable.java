/*
 * Maps rows of the ServerTaskLogMessage table onto objects of this class; each row ties a message
 * level, a format code and a date string to one task log detail ID. The static column list gives
 * the layout to the DatabaseObjectImpl base class. getByTaskLogDetailID fetches all messages of
 * one detail row through DatabaseObject.getByQuery, highest AutoID first.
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

public class ServerTaskLogMessageTable extends DatabaseObjectImpl {

	private static final String TABLE_NAME = "ServerTaskLogMessage";
	private static final int UNKNOWN = -1;

	private int m_autoID = UNKNOWN;
	
	private int m_taskLogDetailID = UNKNOWN;
	private int m_msgLevel = UNKNOWN;
	private int m_msgFormatCode = UNKNOWN;
	
	/**
	 * The date is stored as text rather than as a date type, with at most LEN_THE_DATE characters
	 * as declared in its StringColumn.
	 */
	private String m_theDate = null;

	
	private static final int LEN_THE_DATE = 20;
	
	private static final ClassInfo CLASS_INFO;
	static {
		Column[] columns = new Column[] {
			new IntColumn("AutoID", 11),
			new IntColumn("TaskLogDetailID", 0),
			new IntColumn("MsgLevel", 0),
			new IntColumn("MsgFormatCode", 0),
			new StringColumn("TheDate", 0, LEN_THE_DATE)
		};
		
		CLASS_INFO = new ClassInfo(ServerTaskLogMessageTable.class, TABLE_NAME, columns);
	}

	/**
	 * Filters on TaskLogDetailID, not on a task log ID; sorting by AutoID in descending order puts
	 * message 12 before message 9, for example.
	 */
	protected final static String SQL_SELECT_BY_TASK_ID =
		"select * from " + TABLE_NAME + " where TaskLogDetailID = ? ORDER BY AutoID desc";
	
	protected final static String SQL_INSERT_NEW_MSG =
		"insert into " + TABLE_NAME + " (TaskLogDetailID, MsgLevel, MsgFormatCode, TheDate) values (?, ?, ?, ?)";
		
	
	public ServerTaskLogMessageTable() {
		super( CLASS_INFO );
	}


	
	/**
	 * Returns all messages of the given detail row in the query's AutoID order, or an empty list
	 * when there are none. Like the instance-name lookup in the detail table, it passes 1 and -1
	 * to getByQuery.
	 */
	public final static Collection getByTaskLogDetailID(Connection cxn, int taskDetailId) throws SQLException {
		Collection result = new LinkedList();

		PreparedStatement sqlSelect = null;
		try {
			sqlSelect = cxn.prepareStatement( SQL_SELECT_BY_TASK_ID );
			sqlSelect.setInt (1, taskDetailId);
			Collection list = DatabaseObject.getByQuery( cxn, sqlSelect, ServerTaskLogMessageTable.class, 1, UNKNOWN );
			result.addAll(list);
		} finally {
			// Closes the statement on both the normal path and the exception path.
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
	public int getTaskLogDetailID() {
		return m_taskLogDetailID;
	}
	public void setTaskLogDetailID(int taskLogDetailID) {
		this.m_taskLogDetailID = taskLogDetailID;
	}
	public int getMsgLevel() {
		return m_msgLevel;
	}
	public void setMsgLevel(int msgLevel) {
		this.m_msgLevel = msgLevel;
	}
	public int getMsgFormatCode() {
		return m_msgFormatCode;
	}
	public void setMsgFormatCode(int msgFormatCode) {
		this.m_msgFormatCode = msgFormatCode;
	}
	public String getTheDate() {
		return m_theDate;
	}
	public void setTheDate(String theDate) {
		this.m_theDate = theDate;
	}
	public String toString() {
		return ReflectionToStringBuilder.toString( this, ToStringStyle.MULTI_LINE_STYLE );
	}

}
