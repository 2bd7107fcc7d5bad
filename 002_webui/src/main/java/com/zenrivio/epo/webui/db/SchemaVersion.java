/*
 * Checks that the web UI schema version stored in the database equals the version this code
 * expects. Both a mismatch and any SQL failure become a SchemaVersionException with a localized
 * message. The Database overload opens a connection, passes it to the Connection overload, and
 * closes it in a finally block. Callers that already hold a connection use the second overload and
 * keep ownership of it.
 */
package com.zenrivio.epo.webui.db;

import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.webui.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;

public class SchemaVersion {

    public static final int DB_SCHEMA_VERSION = 1;

    public static String GET_SCHEMA_VERSION = "select [Value] from WebUiConfig where [Name]='SchemaVersion'";
    
    public static void verifyDbSchemaVersion(Database database) throws SchemaVersionException {

        Connection connection = null;
        try {
            connection = database.getConnection();
            verifyDbSchemaVersion(connection);
        } catch (SQLException e) {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", e.toString()));
        } finally {
            DatabaseUtil.close(connection);
        }
    }

    public static void verifyDbSchemaVersion(Connection connection) throws SchemaVersionException {

        try {
            // The query reads the Value column of the SchemaVersion row; a stored 2, for example,
            // throws with expected 1 and found 2.
            int savedVersion = DatabaseUtil.executeIntQuery(connection, GET_SCHEMA_VERSION);
            if (savedVersion != DB_SCHEMA_VERSION) {
                throw new SchemaVersionException(Resource.formatString(
                                "schemaversion_template_mismatch", new Object[] {
                                                Integer.toString(DB_SCHEMA_VERSION), Integer.toString(savedVersion) }));
            }
        } catch (SQLException e) {
            throw new SchemaVersionException(Resource.formatString("schemaversion_template_sql_error", e.toString()));
        }
    }
}
