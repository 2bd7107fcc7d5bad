/*
 * Runs plain JDBC statements for callers that work without the object mapping. Each helper creates
 * a Statement on the caller's connection and closes it before returning, while the connection
 * stays open and belongs to the caller. The close and rollback helpers swallow SQLException so
 * they can sit in finally blocks without hiding an earlier exception.
 */
package com.zenrivio.epo.core.db.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * General database utility functions for operating without ORM.
 *
 */
public class DatabaseUtil
{
    /** Deletes all rows from the specified table. Returns the number of
     * rows deleted.
     *
     * @param con
     * @param tableName
     * @return int
     * @throws SQLException
     */
    public static final int clearTable(Connection con, String tableName)
        throws SQLException
    {
        // The table name is concatenated unchecked, giving for example "delete Orders", and the
        // row count comes from executeUpdate.
        return executeUpdate(con, "delete " + tableName);
    }

    /**
     * Runs any update, insert or delete text and returns the driver's affected-row count; the
     * finally block closes the statement even when execution throws.
     */
    public static final int executeUpdate(Connection con, String query)
        throws SQLException
    {
        java.sql.Statement st = null;
        int nRowsDeleted = 0;
        try {
            st = con.createStatement();
            return st.executeUpdate(query);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    public static final int getLastId(Connection con)
        throws SQLException
    {
        int id = 0;
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("select @@IDENTITY");
        if (rs.next()) {
            id = rs.getInt(1);
        }
        close(st);
        return id;
    }

    public static final int countRows(Connection con, String tableName)
        throws SQLException
    {
        return countRows(con, tableName, null);
    }

    /**
     * The where clause is appended verbatim after a space, so it must carry the where keyword:
     * ("Pets", "where Age > 3") gives "select count(*) from Pets where Age > 3", and a null or
     * empty clause counts every row.
     */
    public static final int countRows(final Connection con, final String tableName,
                                      final String whereClause)
        throws SQLException
    {
        String countQuery = "select count(*) from " + tableName + " ";
        if ((whereClause != null) && (whereClause.length() > 0)) {
            countQuery += whereClause;
        }
        return executeIntQuery(con, countQuery);
    }

    /**
     * Same identity lookup as getLastId, but a missing row is an error rather than 0, and the
     * statement is closed in a finally block.
     */
    public static final int getLastInsertedId(Connection conn) throws
        SQLException
    {
        PreparedStatement ps = conn.prepareStatement("select @@IDENTITY");
        try {
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new SQLException("DatabaseObject.add: couldn't get " +
                                       "identity number!");
            }
            return rs.getInt(1);
        } finally {
            close(ps);
        }
    }

    /** Executes an sql query which returns a single value expected to be
     * an integer value. Assumes that the integer value will be in the first
     * value slot.
     *
     * @param con
     * @param query
     * @return int
     * @throws SQLException
     */
    public static final int executeIntQuery(Connection con, String query)
        throws SQLException
    {
        java.sql.Statement st = null;
        try {
            int ret = -1;
            st = con.createStatement();
            java.sql.ResultSet rs = st.executeQuery(query);
            // A row yields its first column, while no row throws, so callers get a value or an
            // exception.
            if (rs.next()) {
                ret = rs.getInt(1);
            } else {
                throw new SQLException("Int query returned no rows: ");
            }
            return ret;
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /** Query utility method for a single int column value with NULL OK.
     */
    public static final Integer executeIntQueryNullOK(Connection con, String query)
        throws SQLException
    {
        java.sql.Statement st = null;
        try {
            st = con.createStatement();
            java.sql.ResultSet rs = st.executeQuery(query);
            // Only the first column of the first row is read, and null comes back when the query
            // yields no rows.
            if (rs.next()) {
                return new Integer(rs.getInt(1));
            }
            return null;
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }


    public static final void close(Connection conn)
    {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException se) {}
    }

    public static final void close(Statement st)
    {
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException se) {}
    }

    /**
     * A null connection is ignored and a failed rollback is discarded, so this can run in an error
     * path without replacing the original exception.
     */
    public static final void rollback(Connection conn)
    {
        try {
            if (conn != null) {
                conn.rollback();
            }
        } catch (SQLException se) {}
    }
}
