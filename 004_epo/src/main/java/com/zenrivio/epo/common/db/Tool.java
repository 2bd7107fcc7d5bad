/*
 * Maps one row of the Tools table: an executable name, a display name, a command line and an
 * application association, keyed by ToolID. Static methods load all tools for an association, load
 * one by id, or delete one by id. An instance writes itself through the insert and update SQL,
 * escaping text with StringUtil.escapeSql on the way in and unescaping it in setValues on the way
 * out. lookupIdForTool finds an existing row with the same executable, command line and
 * association, which ToolInstance uses to refuse duplicates.
 */
package com.zenrivio.epo.common.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class Tool extends DatabaseObject
	implements Serializable
{

	public Tool()
	{
		// An id of -1 marks a tool not yet stored; the association starts at 1, the value of
		// APP_SNOWCAP.
		m_id = -1;
		m_exeName = "";
		m_displayName = "";
		m_cmdLine = "";
		m_appAssoc = 1;
	}

	public int lookupIdForTool(Connection connection)
		throws SQLException
	{
		ResultSet rc = null;
		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement("select ToolID from Tools where ExeName=? AND CmdLine=? AND AppAssociation=?");
			ps.setString(1, m_exeName);
			ps.setString(2, m_cmdLine);
			ps.setInt(3, m_appAssoc);
			rc = ps.executeQuery();
			// Returns the id from the first matching row, or -1 when no row matches.
			if(rc != null && rc.next())
				return rc.getInt(1);
			else
				return -1;
		}
		finally
		{
			// Closing the statement closes its result set too.
			DatabaseUtil.close(ps);
		}
	}

	public void prepareInsert(PreparedStatement ps)
		throws SQLException
	{
		// Each text is escaped and passed with its column's length limit; parameter order follows
		// the column order of the insert SQL.
		setParam(ps, 1, StringUtil.escapeSql(m_exeName), MAX_LEN_EXE_NAME);
		setParam(ps, 2, StringUtil.escapeSql(m_displayName), MAX_LEN_DISP_NAME);
		setParam(ps, 3, StringUtil.escapeSql(m_cmdLine), MAX_LEN_CMD_LINE);
		setParam(ps, 4, m_appAssoc);
	}

	public void prepareUpdate(PreparedStatement ps)
		throws SQLException
	{
		prepareInsert(ps);
		// The id fills the fifth placeholder, which is the where clause of the update SQL.
		setParam(ps, 5, m_id);
	}

	public String getInsertSql()
	{
		return "insert into Tools values (?,?,?,?)";
	}

	public String getUpdateSql()
	{
		return "update Tools set ExeName=?, DisplayName=?, CmdLine=?, AppAssociation=?  where ToolID=? ";
	}

	public static final Tool[] getAll(Connection connection, int appAssociation)
		throws SQLException
	{
		// The association is an int, so it is concatenated straight into the query text.
		return (Tool[])DatabaseObject.getByQuery(connection, "select * from Tools where AppAssociation=" + appAssociation, Tool.class).toArray(new Tool[0]);
	}

	public static final Tool getByID(Connection conn, int id)
		throws SQLException
	{
		Vector v = DatabaseObject.getByQuery(conn, "select * from Tools where ToolID = '" + id + "'", Tool.class);
		// No row gives null rather than an exception; more than one row throws.
		if(v.size() == 0)
			return null;
		if(v.size() > 1)
			throw new SQLException("Tool.getByID() returned >1 row!");
		else
			return (Tool)v.get(0);
	}

	public static final void deleteFromDatabase(Connection conn, int toolID)
		throws SQLException
	{
		DatabaseUtil.executeUpdate(conn, "delete from Tools where ToolID='" + toolID + "'");
	}

	public String toString()
	{
		// Builds the full command: the executable as ToolRegistry resolves it for this
		// association, then a space, then the argument line.
		return ToolRegistry.getExeCommandForApp(m_appAssoc, m_exeName) + " " + m_cmdLine;
	}

	public String getUniqueQuerySql()
	{
		return "select * from Tools where ToolID = ?";
	}

	public void prepareUniqueQuery(PreparedStatement pstmt)
		throws SQLException
	{
		pstmt.setInt(1, getId());
	}

	public void setUniqueID(int uid)
		throws SQLException
	{
		setId(uid);
	}

	public void setValues(ResultSet rs)
		throws SQLException
	{
		m_id = rs.getInt(1);
		m_exeName = StringUtil.unescapeSql(rs.getString(2));
		m_displayName = StringUtil.unescapeSql(rs.getString(3));
		m_cmdLine = StringUtil.unescapeSql(rs.getString(4));
		// A null association column falls back to 1, matching the constructor default.
		Integer temp = getInt(rs, 5);
		if(temp != null)
			m_appAssoc = temp.intValue();
		else
			m_appAssoc = 1;
	}

	public int getNumPoperties()
	{
		return PROPERTY_NAMES.length;
	}

	public int getNumColumns()
	{
		return 5;
	}

	public String[] getPropertyNames()
	{
		return PROPERTY_NAMES;
	}

	public String getPropertyName(int index)
	{
		return PROPERTY_NAMES[index];
	}

	public int getId()
	{
		return m_id;
	}

	public void setId(int id)
	{
		m_id = id;
	}

	public String getExeName()
	{
		return m_exeName;
	}

	public void setExeName(String exeName)
	{
		m_exeName = exeName;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}

	public String getCmdLine()
	{
		return m_cmdLine;
	}

	public void setCmdLine(String cmdLine)
	{
		m_cmdLine = cmdLine;
	}

	public int getAppAssociation()
	{
		return m_appAssoc;
	}

	public void setAppAssociation(int association)
	{
		m_appAssoc = association;
	}

	public static final int COL_ID = 1;
	public static final int COL_EXE_NAME = 2;
	public static final int COL_DISP_NAME = 3;
	public static final int COL_CMD_LINE = 4;
	public static final int COL_APP_ASSOCIATION = 5;
	public static final int NUM_COLUMNS = 5;
	public static final int APP_SNOWCAP = 1;
	public static final int APP_ALERTING = 2;
	public static final int MAX_LEN_EXE_NAME = 255;
	public static final int MAX_LEN_DISP_NAME = 255;
	public static final int MAX_LEN_CMD_LINE = 255;
	public static final int INVALID_ID = -1;
	private static final String PROPERTY_NAMES[];
	public static final String TABLE_NAME = "Tools";
	private int m_id;
	private String m_exeName;
	private String m_displayName;
	private String m_cmdLine;
	private int m_appAssoc;

	static 
	{
		// Names are in column order, so index 0 corresponds to column 1, COL_ID.
		PROPERTY_NAMES = (new String[] {
			"ToolId", "ExeName", "DisplayName", "CmdLine", "AppAssociation"
		});
	}
}
