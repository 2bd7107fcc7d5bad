/*
 * Looks up display names in the BranchNode table over a connection the caller supplies and keeps
 * open; SQL_GET_PASSWORD holds a UserTable query with one bind slot for the user name.
 */
package com.zenrivio.epo.notifications.db.epo;

import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EpoDatabase
{
	public static final String SQL_GET_PASSWORD = "select Password from UserTable where UserName=?";
	

	/**
	 *	Returns the name of the branchnode corresponding to the id value provided.
	 */
	public static final String getNameForBranchNode( Connection con, long id)
		throws SQLException
	{
		Statement		s = null;
		ResultSet		rs = null;
		String			name = null;
		StringBuffer	buf = new StringBuffer();
		String			sql;

		buf.append( "select ");
		buf.append( "NodeName");
		buf.append( " from BranchNode where AutoId=");
		buf.append( id);

		sql = buf.toString();

		try
		{
			s = con.createStatement();
			rs = s.executeQuery( sql);

			// Only the first row's NodeName is read; when no row matches, name stays null and null
			// is returned.
			if ( rs.next() && !rs.wasNull())
			{
				name = rs.getString(1);			
			}
		}
		finally
		{
			// Closes the statement even when the query throws.
			DatabaseUtil.close( s);
		}
		
		return name;
	}
}
