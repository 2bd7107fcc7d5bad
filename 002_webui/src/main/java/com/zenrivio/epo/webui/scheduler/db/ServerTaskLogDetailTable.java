/*
 * Maps rows of the ServerTaskLogDetail table onto objects of this class, one object per row, each
 * holding a task log ID, a completion percentage and an instance name. The static column list and
 * ClassInfo describe the table to the DatabaseObjectImpl base class. The two static finders follow
 * the same steps: prepare a query, bind the task log ID (and the instance name), pass the
 * statement to DatabaseObject.getByQuery with this class as the row type, then close the statement
 * in a finally block. Int fields start at -1 and the name starts at null until a setter changes
 * them.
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

public class ServerTaskLogDetailTable extends DatabaseObjectImpl {

	private static final String TABLE_NAME = "ServerTaskLogDetail";
	private static final int QUERY_TIMEOUT = 30;
	/**
	 * Marks an int field that has not been set yet; the instance-name lookup also passes it to
	 * getByQuery.
	 */
	private static final int UNKNOWN = -1;

	private int m_autoID = UNKNOWN;
	
	private int m_taskLogID = UNKNOWN;

	private int m_percentComplete = UNKNOWN;
	
	private String m_instanceName = null;
	
	private static final int LEN_INSTANCE_NAME = 500;
	
	private static final ClassInfo CLASS_INFO;
	static {
		// These SQL column names are the ones the queries below use; LEN_INSTANCE_NAME bounds the
		// InstanceName column.
		Column[] columns = new Column[] {
			new IntColumn("AutoID", 11),
			new IntColumn("TaskLogID", 0),
			new IntColumn("PercentComplete", 0),
			new StringColumn("InstanceName", 0, LEN_INSTANCE_NAME)
		};
		
		CLASS_INFO = new ClassInfo(ServerTaskLogDetailTable.class, TABLE_NAME, columns);
	}

	/**
	 * Rows for one task log come back sorted by instance name in descending order, so "b" is
	 * listed before "a".
	 */
	protected final static String SQL_SELECT_BY_TASK_ID =
		"select * from " + TABLE_NAME + " where TaskLogID = ? ORDER BY InstanceName DESC";
	
	protected final static String SQL_SELECT_BY_TASK_ID_AND_INSTANCE =
		"select * from " + TABLE_NAME + " where TaskLogID = ? and InstanceName = ?";
	
	protected final static String SQL_INSERT_NEW_DETAIL =
		"insert into " + TABLE_NAME + " (TaskLogID, PercentComplete, InstanceName) values (?, ?, ?)";
		
	
	public ServerTaskLogDetailTable() {
		super( CLASS_INFO );
	}


	
	/**
	 * Returns every detail row of the given task log in the query's order, or an empty list when
	 * no row matches; the rows are added to a new LinkedList that belongs to the caller.
	 */
	public final static Collection getAllByTaskLogId(Connection cxn, int taskLogId) throws SQLException {
		Collection result = new LinkedList();

		PreparedStatement sqlSelect = null;
		try {
			sqlSelect = cxn.prepareStatement( SQL_SELECT_BY_TASK_ID );
			sqlSelect.setInt (1, taskLogId);
			Collection list = DatabaseObject.getByQuery( cxn, sqlSelect, ServerTaskLogDetailTable.class );
			result.addAll(list);
		} finally {
			DatabaseUtil.close( sqlSelect );
		}
		
		return result;
	}
	
	/**
	 * Obtain the log detail of a task associated with an instance name
	 * @param cxn
	 * @param taskLogId
	 * @param instanceName
	 * @return the matching detail, or null if there is none
	 * @throws SQLException
	 */
	public final static ServerTaskLogDetailTable getByTaskIdAndInstanceName(Connection cxn, int taskLogId, String instanceName) throws SQLException {
		
		ServerTaskLogDetailTable result = null;

		PreparedStatement sqlSelect = null;
		try {
			sqlSelect = cxn.prepareStatement( SQL_SELECT_BY_TASK_ID_AND_INSTANCE );
			sqlSelect.setInt (1, taskLogId);
			sqlSelect.setString (2, instanceName);
    		// Limits this lookup to 30 seconds; JDBC query timeouts are given in seconds.
    		sqlSelect.setQueryTimeout( QUERY_TIMEOUT );
			
			LinkedList list = new LinkedList();
			Collection pnl = DatabaseObject.getByQuery( cxn, sqlSelect, ServerTaskLogDetailTable.class, 1, UNKNOWN );
			list.addAll( pnl );
			if (list.isEmpty()) {
				result = null;
			}
			else if (list.size() > 1) {
				throw new SQLException("Task query returned more than one result.");
			}
			else {
				result = (ServerTaskLogDetailTable)list.getFirst();
			}
		} finally {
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
	public int getTaskLogID() {
		return m_taskLogID;
	}
	public void setTaskLogID(int taskLogID) {
		this.m_taskLogID = taskLogID;
	}
	public int getPercentComplete() {
		return m_percentComplete;
	}
	public void setPercentComplete(int percentComplete) {
		this.m_percentComplete = percentComplete;
	}
	public String getInstanceName() {
		return m_instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.m_instanceName = instanceName;
	}
	
	/**
	 * Lists each field of this object on its own line, found through reflection.
	 */
	public String toString() {
		return ReflectionToStringBuilder.toString( this, ToStringStyle.MULTI_LINE_STYLE );
	}

}
