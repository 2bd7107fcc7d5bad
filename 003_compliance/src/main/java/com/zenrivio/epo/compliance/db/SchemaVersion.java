/*
 * Checks that the schema version stored in the Configuration table equals DB_SCHEMA_VERSION. A
 * mismatch or an SQL failure becomes a SchemaVersionException with a localized message.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Validate the schema this app requires.
 */
public class SchemaVersion
{
    /**
     * Schema version number. Database schema version must be the same as this revision for software to run.
     */
    public static final int DB_SCHEMA_VERSION = 64;

    public static String GET_SCHEMA_VERSION = "select SchemaVersion from Configuration";

    public static void verifyDbSchemaVersion(Database database) throws SchemaVersionException
    {
        // The finally block closes the connection whether the check passes, finds a mismatch or
        // fails.
        Connection con = null;
        try
        {
            con = database.getConnection();
            verifyDbSchemaVersion(con);
        }
        catch (SQLException e)
        {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", e.toString()));
        }
        finally
        {
            DatabaseUtil.close(con);
        }
    }

    public static void verifyDbSchemaVersion(Connection con) throws SchemaVersionException
    {
        try
        {
            // Reads a single integer. Any SQLException becomes a SchemaVersionException carrying
            // its text, but not the exception as its cause.
            int dbVersion = DatabaseUtil.executeIntQuery(con, GET_SCHEMA_VERSION);

            // Any difference fails, older or newer: a database at 63 checked against 64 gives the
            // mismatch message with "64" and "63". This exception is not an SQLException, so the
            // catch below does not wrap it again.
            if (dbVersion != DB_SCHEMA_VERSION)
            {
                throw new SchemaVersionException(Resource.formatString("schemaversion_template_mismatch", new Object[] {
                        Integer.toString(DB_SCHEMA_VERSION), Integer.toString(dbVersion) }));

            }
        }
        catch (SQLException e)
        {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", e.toString()));
        }
    }
}
