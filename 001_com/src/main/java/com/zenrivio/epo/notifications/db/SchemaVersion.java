/*
 * Checks that the schema version stored in AlertingConfig under the name SchemaVersion equals
 * DB_SCHEMA_VERSION. A mismatch or an SQL error becomes a SchemaVersionException with a localized
 * message. The Database overload opens its own connection, always closes it, and delegates to the
 * Connection overload, which leaves closing to its caller.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;

public class SchemaVersion {
	public static final int DB_SCHEMA_VERSION = 46;
	public static String GET_SCHEMA_VERSION = "select [Value] from AlertingConfig where [Name]='SchemaVersion'";

	/**
	 * @throws SchemaVersionException
	 */
	public static void verifyDbSchemaVersion(Database db) throws SchemaVersionException {
		Connection c = null;
		try { c = db.getConnection();
			verifyDbSchemaVersion(c);			
		} 
		catch(SQLException sq) {
			// Only the SQLException's text goes into the message; it is not attached as the cause.
			throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", sq.toString()));
		}
		finally {
			DatabaseUtil.close(c);
		}
	}

	/**
	 * Requires caller to close connection
	 * 
	 * @throws SchemaVersionException
	 */
	public static void verifyDbSchemaVersion(Connection c) throws SchemaVersionException {
		try {
			int ver = DatabaseUtil.executeIntQuery(c, GET_SCHEMA_VERSION);
			// If the stored value is 45, the message is formatted with "46" as expected and "45"
			// as found.
			if(ver != SchemaVersion.DB_SCHEMA_VERSION) 
				throw new SchemaVersionException(Resource.formatString("schemaversion_template_mismatch", new Object[] {Integer.toString(SchemaVersion.DB_SCHEMA_VERSION), Integer.toString(ver)}));	
		}
		catch(SQLException sq) {
			throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", sq.toString()));
		}
	}
}
