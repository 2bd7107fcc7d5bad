/*
 * Base for tables that store settings as name and value rows, held in memory as a map from name to
 * value. The constructor seeds the map with each name from getPropertyNames mapped to null, and
 * setValues fills it from a result set. add, and update through it, runs the clear SQL and then
 * inserts every entry again, one super.add call per entry. prepareInsert or prepareUpdate takes
 * the next entry from the shared m_addIterator.
 */
package com.zenrivio.epo.common.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class SettingsTable extends DatabaseObject
{

	public SettingsTable()
	{
		m_settings = new HashMap();
		setupPropertyNames();
	}

	protected abstract String getTable();

	protected void setupPropertyNames()
	{
		String names[] = getPropertyNames();
		if(names != null)
		{
			for(int i = 0; i < names.length; i++)
				m_settings.put(names[i], null);

		}
	}

	protected abstract String getClearSql();

	public abstract String[] getPropertyNames();

	public abstract void setAdditionalValues(ResultSet resultset)
		throws SQLException;

	public abstract int getNameCol();

	public abstract int getValueCol();

	public abstract int getNameColLength();

	public abstract int getValueColLength();

	protected void initDefaultValues(String defaults[])
	{
		String names[] = getPropertyNames();
		// defaults is read in step with the names, so it needs at least as many elements as
		// getPropertyNames returns.
		for(int i = 0; i < names.length; i++)
			setProperty(names[i], defaults[i]);

	}

	public void setValues(ResultSet rs)
		throws SQLException
	{
		// The do-while reads the current row before advancing, so the result set must already be
		// positioned on its first row.
		do
		{
			String name = rs.getString(getNameCol());
			String value = rs.getString(getValueCol());
			m_log.debug("Found setting: " + name + " value: " + value);
			if(name != null)
				m_settings.put(name, value);
			// Called for every row, including rows whose name is null and so were not stored.
			setAdditionalValues(rs);
		} while(rs.next());
	}

	public String getInsertSql()
	{
		return "insert into " + getTable() + " values(?, ?)";
	}

	public void prepareInsert(PreparedStatement ps)
		throws SQLException
	{
		java.util.Map.Entry e = (java.util.Map.Entry)m_addIterator.next();
		setParam(ps, 1, (String)e.getKey(), getNameColLength());
		setParam(ps, 2, (String)e.getValue(), getValueColLength());
	}

	public String getUpdateSql()
	{
		return "update " + getTable() + " set [Name]=?, " + "[Value]=? where [Name]=?";
	}

	public void prepareUpdate(PreparedStatement ps)
		throws SQLException
	{
		java.util.Map.Entry e = (java.util.Map.Entry)m_addIterator.next();
		setParam(ps, 1, (String)e.getKey(), getNameColLength());
		// The name fills both the set clause and the where clause, so a row is matched by its name
		// and keeps it.
		setParam(ps, 3, (String)e.getKey(), getNameColLength());
		setParam(ps, 2, (String)e.getValue(), getValueColLength());
	}

	private void validateSettings()
		throws SQLException
	{
		String keys[] = getPropertyNames();
		// Names are checked only when the map holds exactly as many entries as there are names;
		// with a different count no check is made.
		if(keys.length == m_settings.size())
		{
			for(int i = 0; i < keys.length; i++)
				if(!m_settings.containsKey(keys[i]))
					throw new SQLException("Failed to find a setting for: " + keys[i]);

		}
	}

	public void add(Connection conn, boolean unique)
		throws SQLException
	{
		validateSettings();
		DatabaseUtil.executeUpdate(conn, getClearSql());
		m_addIterator = m_settings.entrySet().iterator();
		// Each super.add must take one entry through prepareInsert or prepareUpdate; otherwise
		// hasNext never turns false.
		while(m_addIterator.hasNext()) 
			super.add(conn, false);
	}

	public void add(Connection conn)
		throws SQLException
	{
		add(conn, false);
	}

	public void update(Connection conn)
		throws SQLException
	{
		add(conn, false);
	}

	public Object getProperty(String key)
	{
		Object o = m_settings.get(key);
		m_log.debug("Getting setting: " + key + " Value: " + o);
		return m_settings.get(key);
	}

	public void setProperty(String key, String value)
	{
		m_log.debug("Setting setting: " + key + " Value: " + value);
		m_settings.put(key, value);
	}

	public static final int BASE_NUM_COLUMNS = 2;
	private static final Logger m_log;
	private HashMap m_settings;
	protected Iterator m_addIterator;

	static 
	{
		m_log = Logger.getLogger(SettingsTable.class);
	}
}
