/*
 * Maps one row of the ServerTask table onto a bean, with one private field per column. Static
 * lookups prepare a query, let DatabaseObject.getByQuery turn the result rows into instances of
 * this class, and close the statement in a finally block even when the query throws. The column
 * mapping in CLASS_INFO goes to the superclass through the constructor, so every instance shares
 * it. Fields stay at -1 or null until a row or a setter fills them.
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

public class ServerTaskTable extends DatabaseObjectImpl {
	private static final String TABLE_NAME = "ServerTask";

	/**
	 * Default for the int fields until they are filled, and the last argument that the single-row
	 * lookups pass to getByQuery.
	 */
	private static final int UNKNOWN = -1;

	private int m_id = UNKNOWN;

	private String m_productCode = null;

	private String m_taskTypeCode = null;

	private String m_serverTaskName = null;

	private int m_status = UNKNOWN;

	private int m_modifState = UNKNOWN;

	private String m_schedulerTaskID = null;

	private int m_enabled = UNKNOWN;

	private String m_nextRunTime = null;

	private byte[] m_timestamp = null;

	private byte[] m_htimestamp = null;

	/**
	 * Length limits given to each StringColumn in CLASS_INFO below; nothing else in this class
	 * reads them.
	 */
	private final static int LEN_PRODUCT_CODE = 50;
	private final static int LEN_TASK_TYPE_CODE = 50;
	private final static int LEN_SERVER_TASK_NAME = 100;
	private final static int LEN_NEXT_RUN_TIME = 100;

	// Column mapping of the ServerTask table
	private final static ClassInfo CLASS_INFO = new ClassInfo(ServerTaskTable.class, TABLE_NAME,
			new Column[] {
					new IntColumn("AutoId", 9),
					new StringColumn("ProductCode", 0,
							LEN_PRODUCT_CODE),
					new StringColumn("TaskTypeCode", 2,
							LEN_TASK_TYPE_CODE),
					new StringColumn("ServerTaskName", 0,
							LEN_SERVER_TASK_NAME), new IntColumn("Status", 0),
					new IntColumn("ModifState", 0),
					new UniqueIdentifierColumn("SchedulerTaskID", 0),
					new IntColumn("Enabled", 0),
					new StringColumn("NextRunTime", 0,
							LEN_NEXT_RUN_TIME),
					new BinaryColumn("TheTimestamp", "Timestamp", 0),
					new BinaryColumn("TheHiddenTimestamp", "HiddenTimestamp",
							8) });

	/**
	 * Each ? is bound by the lookup that prepares the statement, so the id or name never becomes
	 * part of the SQL text.
	 */
	protected static final String SQL_SELECT_BY_TASK_ID = "select * from ServerTask where AutoID=?";
	protected static final String SQL_SELECT_BY_TASK_NAME = "select * from ServerTask where ServerTaskName=?";
	protected static final String SQL_SELECT_ALL = "select * from ServerTask";

	/**
	 * Hands the shared column mapping to the superclass, so every instance maps the same eleven
	 * columns.
	 */
	public ServerTaskTable() {
		super(CLASS_INFO);
	}

	/**
	 * Lists every field reflectively, one per line, including both timestamp byte arrays.
	 */
	public String toString() {
		return ReflectionToStringBuilder.toString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}

	/**
	 * Builds a new list on each call, so an empty table yields an empty list rather than null.
	 */
	public static final Collection getAllTasks(Connection conn)
			throws SQLException {
		PreparedStatement ps = null;
		LinkedList tasks = new LinkedList();

		try {
			ps = conn.prepareStatement(SQL_SELECT_ALL);

			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTable.class));

		} finally {
			DatabaseUtil.close(ps);
		}

		return tasks;

	}

	/**
	 * A null id returns null without touching the connection. Other text goes through
	 * Integer.parseInt, so "12" looks up AutoId 12, while "abc" throws NumberFormatException
	 * instead of SQLException.
	 */
	public static final ServerTaskTable getByTaskId(Connection conn,
			String strTaskId) throws SQLException {

		if (strTaskId == null) {
			return null;
		}

		return getByTaskId(conn, Integer.parseInt(strTaskId));

	}

	/**
	 * Returns null when no row has this id and the single row when exactly one matches. It throws
	 * SQLException if the query returns two or more rows.
	 */
	public static final ServerTaskTable getByTaskId(Connection conn, int taskId)
			throws SQLException {

		PreparedStatement ps = null;
		ServerTaskTable rc = null;

		try {
			ps = conn.prepareStatement(SQL_SELECT_BY_TASK_ID);
			ps.setInt(1, taskId);

			LinkedList tasks = new LinkedList();
			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTable.class, 1, UNKNOWN));

			if (tasks.isEmpty()) {
				rc = null;
			} else if (tasks.size() > 1) {
				throw new SQLException("Task query returned more than one result.");
			} else {
				rc = (ServerTaskTable) tasks.getFirst();
			}

		} finally {
			DatabaseUtil.close(ps);
		}

		return rc;
	}

	/**
	 * Returns null when no row has this name, otherwise the first row in the list. Extra matches
	 * are not checked, so with two rows of the same name, the one the query lists first comes
	 * back.
	 */
	public static final ServerTaskTable getByTaskName(Connection conn,
			String strTaskName) throws SQLException {

		PreparedStatement ps = null;
		ServerTaskTable rc = null;

		try {
			ps = conn.prepareStatement(SQL_SELECT_BY_TASK_NAME);
			ps.setString(1, strTaskName);

			LinkedList tasks = new LinkedList();
			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTable.class, 1, UNKNOWN));

			if (tasks.isEmpty()) {
				rc = null;
			} else {
				rc = (ServerTaskTable) tasks.getFirst();
			}

		} finally {
			DatabaseUtil.close(ps);
		}

		return rc;
	}

	public int getAutoId() {
		return m_id;
	}

	public void setAutoId(int id) {
		m_id = id;
	}

	/**
	 * Alias for getAutoId, so a row's AutoId is the id that both getByTaskId overloads look up.
	 */
	public int getTaskId() {
		return getAutoId();
	}

	public String getTaskTypeCode() {
		return m_taskTypeCode;
	}

	public void setTaskTypeCode(String taskTypeCode) {
		m_taskTypeCode = taskTypeCode;
	}

	public String getProductCode() {
		return m_productCode;
	}

	public void setProductCode(String productCode) {
		m_productCode = productCode;
	}

	public String getServerTaskName() {
		return m_serverTaskName;
	}

	public void setServerTaskName(String serverTaskName) {
		m_serverTaskName = serverTaskName;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}

	public int getModifState() {
		return m_modifState;
	}

	public void setModifState(int modifState) {
		m_modifState = modifState;
	}

	public String getSchedulerTaskID() {
		return m_schedulerTaskID;
	}

	public void setSchedulerTaskID(String schedulerTaskID) {
		m_schedulerTaskID = schedulerTaskID;
	}

	public int getEnabled() {
		return m_enabled;
	}

	public void setEnabled(int enabled) {
		m_enabled = enabled;
	}

	public String getNextRunTime() {
		return m_nextRunTime;
	}

	public void setNextRunTime(String nextRunTime) {
		m_nextRunTime = nextRunTime;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that changes it also changes this
	 * object.
	 */
	public byte[] getTimestamp() {
		return m_timestamp;
	}

	public void setTimestamp(byte[] timestamp) {
		m_timestamp = timestamp;
	}

	public byte[] getHiddenTimestamp() {
		return m_htimestamp;
	}

	public void setHiddenTimestamp(byte[] htimestamp) {
		m_htimestamp = htimestamp;
	}

}
