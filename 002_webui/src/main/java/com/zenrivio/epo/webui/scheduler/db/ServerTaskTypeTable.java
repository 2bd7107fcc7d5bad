/*
 * Maps one row of the ServerTaskType table onto a bean and offers static lookups by AutoId, by
 * TaskTypeCode, or for the whole table. Each lookup prepares a parameterised statement, lets
 * DatabaseObject.getByQuery turn result rows into instances of this class, copies them into a
 * LinkedList, and closes the statement in a finally block. The column mapping in CLASS_INFO is
 * shared by all instances through the constructor and lists the same columns the fields hold, from
 * AutoId through Flags to JavaClass.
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

public class ServerTaskTypeTable extends DatabaseObjectImpl {

	private static final String TABLE_NAME = "ServerTaskType";

	/**
	 * Default for the int fields until a row or a setter fills them, and the last argument that
	 * the single-row lookups pass to getByQuery.
	 */
	private static final int UNKNOWN = -1;

	/**
	 * Length limits given to each StringColumn in CLASS_INFO; the command column allows up to 2000
	 * characters, the widest here.
	 */
	private final static int LEN_TASK_TYPE_CODE = 50;
	private final static int LEN_DESCRIPTION = 255;
	private final static int LEN_COMMAND = 2000;
	private final static int LEN_CONFIG_PAGE_NAME = 255;
	private final static int LEN_JAVA_CLASS = 500;

    private int m_id = UNKNOWN;

    private String m_taskTypeCode = null;

    /**
     * Held as an int to match the IntColumn declared for ServerTaskTypeName in the mapping.
     */
    private int m_serverTaskTypeName = UNKNOWN;

    private String m_description = null;

    private String m_command = null;

    private int m_commandType = UNKNOWN;

    private String m_configPageName = null;

    private byte[] m_timestamp = null;

    private byte[] m_htimestamp = null;

    private int m_flags = UNKNOWN;

    private String m_javaClass = null;

    // Column mapping of the ServerTaskType table
    private final static ClassInfo CLASS_INFO = new ClassInfo(ServerTaskTypeTable.class, TABLE_NAME,
			new Column[] {
					new IntColumn("AutoId", 9),
					new StringColumn("TaskTypeCode", 2,
							LEN_TASK_TYPE_CODE),
					new IntColumn("ServerTaskTypeName", 0),
					new StringColumn("Description", 0,
							LEN_DESCRIPTION),
					new StringColumn("Command", 0, LEN_COMMAND),
					new IntColumn("CommandType", 0),
					new StringColumn("ConfigPageName", 0,
							LEN_CONFIG_PAGE_NAME),
					new BinaryColumn("TheTimestamp", "Timestamp", 0),
					new BinaryColumn("TheHiddenTimestamp", "HiddenTimestamp",
							8), new IntColumn("Flags", 0),
					new StringColumn("JavaClass", 0, LEN_JAVA_CLASS) });

	/**
	 * Each ? is bound by the method that prepares the statement, so the code or id never becomes
	 * part of the SQL text.
	 */
	protected static final String SQL_SELECT_BY_TYPE = "select * from ServerTaskType where TaskTypeCode = ?";
	protected static final String SQL_SELECT_BY_ID = "select * from ServerTaskType where AutoId = ?";
	protected static final String SQL_SELECT_ALL = "select * from ServerTaskType";

	/**
	 * Hands the shared column mapping to the superclass, so every instance maps the same eleven
	 * columns.
	 */
	public ServerTaskTypeTable() {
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
	 * Despite its name, returns every task type row, built into a new list on each call; an empty
	 * table gives an empty list, not null.
	 */
	public static final Collection getAllTasks(Connection conn)
			throws SQLException {
		PreparedStatement ps = null;
		LinkedList tasks = new LinkedList();

		try {
			ps = conn.prepareStatement(SQL_SELECT_ALL);

			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTypeTable.class));

		} finally {
			DatabaseUtil.close(ps);
		}

		return tasks;

	}

	/**
	 * A null id returns null at once. Otherwise the text is parsed before any statement is
	 * prepared: "7" selects AutoId 7, and a non-numeric string throws NumberFormatException before
	 * the query runs. Zero rows give null, one row is returned, and two or more raise
	 * SQLException.
	 */
	public static final ServerTaskTypeTable getById(Connection conn, String id)
			throws SQLException {

		if (id == null)
			return null;

		PreparedStatement ps = null;
		ServerTaskTypeTable rc = null;

		try {
			int iid = Integer.parseInt(id);

			ps = conn.prepareStatement(SQL_SELECT_BY_ID);
			ps.setInt(1, iid);

			LinkedList tasks = new LinkedList();
			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTypeTable.class, 1, UNKNOWN));

			if (tasks.isEmpty()) {
				rc = null;
			} else if (tasks.size() > 1) {
				throw new SQLException("Task query returned more than one result.");
			} else {
				rc = (ServerTaskTypeTable) tasks.getFirst();
			}

		} finally {
			DatabaseUtil.close(ps);
		}

		return rc;
	}

	/**
	 * Follows the same zero, one or many rule as getById, keyed on TaskTypeCode. A null code is
	 * not checked here and is passed straight to setString.
	 */
	public static final ServerTaskTypeTable getByTaskTypeCode(Connection conn,
			String code) throws SQLException {

		PreparedStatement ps = null;
		ServerTaskTypeTable rc = null;

		try {
			ps = conn.prepareStatement(SQL_SELECT_BY_TYPE);
			ps.setString(1, code);

			LinkedList tasks = new LinkedList();
			tasks.addAll(DatabaseObject.getByQuery(conn, ps, ServerTaskTypeTable.class, 1, UNKNOWN));

			if (tasks.isEmpty()) {
				rc = null;
			} else if (tasks.size() > 1) {
				throw new SQLException(
						"Task query returned more than one result.");
			} else {
				rc = (ServerTaskTypeTable) tasks.getFirst();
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

	public String getTaskTypeCode() {
		return m_taskTypeCode;
	}

	public void setTaskTypeCode(String taskTypeCode) {
		m_taskTypeCode = taskTypeCode;
	}

	/**
	 * Returns an int, not text, as the IntColumn mapping for this column requires.
	 */
	public int getServerTaskTypeName() {
		return m_serverTaskTypeName;
	}

	public void setServerTaskTypeName(int serverTaskTypeName) {
		m_serverTaskTypeName = serverTaskTypeName;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

    public String getJavaClass()
    {
        return m_javaClass;
    }

    public void setJavaClass( String javaClass )
    {
        m_javaClass = javaClass;
    }

    public String getCommand() {
		return m_command;
	}

	public void setCommand(String command) {
		m_command = command;
	}

	public int getCommandType() {
		return m_commandType;
	}

	public void setCommandType(int commandType) {
		m_commandType = commandType;
	}

	public String getConfigPageName() {
		return m_configPageName;
	}

	public void setConfigPageName(String configPageName) {
		m_configPageName = configPageName;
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

	/**
	 * Returns -1 until a row is loaded or setFlags is called.
	 */
	public int getFlags() {
		return m_flags;
	}

	public void setFlags(int flags) {
		m_flags = flags;
	}

}
