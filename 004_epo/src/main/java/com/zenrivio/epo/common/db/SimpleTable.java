/*
 * Base for tables with a numeric id column and a Name column, where the name from getTable also
 * names the id column. The static lookups fetch one row by name or by id and fail unless exactly
 * one row comes back. Instances load from a row with setValues and write back through the insert
 * and update SQL.
 */
package com.zenrivio.epo.common.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class SimpleTable extends DatabaseObject
{

	public SimpleTable()
	{
		// getTable runs during construction, before subclass fields are set, so it must not depend
		// on them. For a table named Color this gives "ColorId" and a unique query on ColorId.
		PROPERTY_NAMES = (new String[] {
			getTable() + "Id", "Name"
		});
		UNIQUE_SQL = "select * from " + getTable() + " where " + getTable() + "Id=?";
		m_id = -1L;
		m_name = null;
	}

	public abstract String getTable();

	public int getNumColumns()
	{
		return 2;
	}

	public int getNumProperties()
	{
		return 2;
	}

	public String getPropertyName(int propId)
	{
		return PROPERTY_NAMES[propId];
	}

	public static final SimpleTable getByName(Connection conn, String table, String name, Class dbClass)
		throws SQLException
	{
		PreparedStatement ps = null;
		Vector obj;
		try
		{
			ps = conn.prepareStatement("select * from " + table + " where Name=?");
			ps.setString(1, name);
			obj = DatabaseObject.getByQuery(conn, ps, dbClass, 1, 1);
			// Both zero rows and several rows raise SQLException with a message from Resource; the
			// statement is closed in finally either way.
			if(obj.size() == 0)
				throw new SQLException(Resource.formatString("simpletable_zero_rows", new Object[] {
					name, table
				}));
			if(obj.size() > 1)
				throw new SQLException(Resource.formatString("db_morethan_one", new Object[] {
					name, table
				}));
			SimpleTable simpletable = (SimpleTable)obj.firstElement();
			return simpletable;
		}
		finally
		{
			DatabaseUtil.close(ps);
		}
	}

	public static final SimpleTable getById(Connection conn, String table, long id, Class dbClass)
		throws SQLException
	{
		PreparedStatement ps = null;
		Vector obj;
		try
		{
			ps = conn.prepareStatement("select * from " + table + " where " + table + "Id=?");
			ps.setLong(1, id);
			obj = DatabaseObject.getByQuery(conn, ps, dbClass, 1, 1);
			if(obj.size() == 0)
				throw new SQLException(Resource.formatString("simpletable_zero_rows", new Object[] {
					new Long(id), table
				}));
			if(obj.size() > 1)
				throw new SQLException(Resource.formatString("db_morethan_one", new Object[] {
					new Long(id), table
				}));
			SimpleTable simpletable = (SimpleTable)obj.firstElement();
			return simpletable;
		}
		finally
		{
			DatabaseUtil.close(ps);
		}
	}

	public String getUniqueQuerySql()
	{
		return UNIQUE_SQL;
	}

	public String getInsertSql()
	{
		// Only the name is supplied; the id is not part of the insert.
		return "insert into " + getTable() + " values(?)";
	}

	public void prepareInsert(PreparedStatement ps)
		throws SQLException
	{
		setParam(ps, 1, getName());
	}

	public String getUpdateSql()
	{
		return "update " + getTable() + " set Name=? where " + getTable() + "Id=?";
	}

	public void prepareUpdate(PreparedStatement ps)
		throws SQLException
	{
		// Reuses prepareInsert to put the name in parameter 1, then puts the id in the where
		// clause as parameter 2.
		prepareInsert(ps);
		setParam(ps, 2, getId());
	}

	public void setUniqueID(int id)
		throws SQLException
	{
		setId(id);
	}

	public void setValues(ResultSet rs)
		throws SQLException
	{
		// Column 1 is read as an int and widened to the long id.
		m_id = rs.getInt(1);
		setName(rs.getString(2));
	}

	public long getId()
	{
		return m_id;
	}

	public void setId(long id)
	{
		m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public static final int COL_ID = 1;
	public static final int COL_NAME = 2;
	public static final int NUM_COLUMNS = 2;
	public static final int NUM_PROPERTIES = 2;
	public final String PROPERTY_NAMES[];
	/**
	 * Holds -1 until set from a row or through setId.
	 */
	protected long m_id;
	protected String m_name;
	private final String UNIQUE_SQL;

}
