/*
 * Wraps one Tool for editing and storing. A toolId of -1 starts a new, empty Tool; any other id
 * loads that row with Tool.getByID. commitToolInstance updates a stored tool or adds a new one,
 * and both it and removeFromDb commit the connection.
 */
package com.zenrivio.epo.common.db;

import java.sql.Connection;
import java.sql.SQLException;

public class ToolInstance
{

	private void init(Connection conn, int toolId)
		throws SQLException
	{
		if(toolId != -1)
			m_tool = Tool.getByID(conn, toolId);
		else
			m_tool = new Tool();
	}

	public ToolInstance(Connection connection, int toolId)
		throws SQLException
	{
		m_tool = null;
		init(connection, toolId);
	}

	public ToolInstance()
	{
		m_tool = null;
		try
		{
			// With an id of -1 no query runs, so the null connection is never used.
			init(null, -1);
		}
		catch(SQLException dberror) { }
	}

	public ToolInstance(Connection conn, String exeName, String argList, String displayName)
		throws SQLException, DuplicateEntryException
	{
		m_tool = null;
		init(conn, -1);
		m_tool.setExeName(exeName);
		m_tool.setCmdLine(argList);
		// Only the executable, the command line and the default association 1 are compared; a
		// match throws with the existing row's id.
		int dupEntryID = m_tool.lookupIdForTool(conn);
		if(dupEntryID != -1)
		{
			throw new DuplicateEntryException(dupEntryID);
		} else
		{
			m_tool.setDisplayName(displayName);
			return;
		}
	}

	public void setExeName(String exeName)
	{
		m_tool.setExeName(exeName);
	}

	public void setDisplayName(String displayName)
	{
		m_tool.setDisplayName(displayName);
	}

	public void setCmdArgs(String cmdArgs)
	{
		m_tool.setCmdLine(cmdArgs);
	}

	public String getExeName()
	{
		return m_tool.getExeName();
	}

	public String getCmdLine()
	{
		return m_tool.getCmdLine();
	}

	public String getDisName()
	{
		return m_tool.getDisplayName();
	}

	public int getToolId()
	{
		return m_tool.getId();
	}

	public int commitToolInstance(Connection conn)
		throws SQLException
	{
		// An id of -1 means the tool is not stored yet, so it is added rather than updated.
		if(m_tool.getId() != -1)
		{
			m_tool.update(conn);
		} else
		{
			m_tool.add(conn, true);
		}
		conn.commit();
		return m_tool.getId();
	}

	public void removeFromDb(Connection conn)
		throws SQLException
	{
		int delToolId = m_tool.getId();
		Tool.deleteFromDatabase(conn, delToolId);
		conn.commit();
	}

	private Tool m_tool;
}
