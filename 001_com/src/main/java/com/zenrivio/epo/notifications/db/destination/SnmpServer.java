/*
 * Maps rows of the SnmpServer table to objects that hold a name and an address, building on
 * DestinationTable for the shared destination behaviour. Static helpers delete a row by id, load
 * every row, or load one row by id, each through DatabaseUtil or DatabaseObject helpers that turn
 * result rows into SnmpServer instances. The DestinationTable overrides tell the shared code which
 * table, which third column and which label to use for the address.
 */
package com.zenrivio.epo.notifications.db.destination;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class SnmpServer extends DestinationTable {

	public static final String TABLE_NAME = "SnmpServer";
	public static final String THIRD_COLUMN_NAME = "Address";
	
	public static final int MAX_LEN_NAME = 255;
	public static final int MAX_LEN_ADDR = 255;


	/**
	 * Starts as an empty string rather than null, so a new server reads an empty address until
	 * setAddress is called.
	 */
	private String m_address = "";
	
	public SnmpServer() {
		super();
		setName("");
	}
	
	/**
	 * Deletes the SnmpServer with the specified id from the database.
	 *
	 * @param con
	 * @param id The database ID of the SnmpServer to delete
	 */
	static public void deleteFromDatabase( Connection con, long id)
		throws SQLException
	{
		DatabaseUtil.executeUpdate(con,
				"delete from " + TABLE_NAME + " where SnmpServerId=" + id);
	}
	
	/**
	 * Returns an array of all SnmpServer configurations.
	 *
	 * @param con Database connection.
	 * @return An array of all SnmpServer configurations.
	 */
	static public final SnmpServer[] getAll( Connection con)
		throws SQLException
	{
		
		Vector results = DatabaseObject.getByQuery( con,
									 "select * from " + TABLE_NAME,
									 SnmpServer.class);

		// Passing a zero-length SnmpServer array makes toArray return a correctly typed array
		// sized to the result, or empty when no rows exist.
		return (SnmpServer[]) results.toArray( new SnmpServer[ 0]);
	}

	public static final SnmpServer getById( Connection con, long id)
		throws SQLException
	{
		String query = "select * from " + TABLE_NAME +
			" where " + TABLE_NAME + "Id = '" + id + "'";

		Vector  results = DatabaseObject.getByQuery( con,
									  query,
									  SnmpServer.class);

		// No row means no server has that id and null is returned; more than one row breaks the
		// expected uniqueness of the id and is reported as an SQLException.
		if ( results.size() == 0)
		{
			return null;
		}
		else if ( results.size() > 1)
		{
			throw new SQLException( "getById() returned >1 row!");
		}
		else
		{
			return (SnmpServer) results.elementAt(0);
		}
	}

	
	// DestinationTable methods
	public String getThirdColumnLabel(String prefix)
	{
		return Resource.getString( "createsnmpserver_address", prefix);
	}
	public String getThirdColumnName()
	{
		return THIRD_COLUMN_NAME;
	}
	public String getTable()
	{
		return TABLE_NAME;
	}

	public void setAddress( String address)
	{
		m_address = address;
	}

	public String getAddress()
	{
		return m_address;
	}
}
