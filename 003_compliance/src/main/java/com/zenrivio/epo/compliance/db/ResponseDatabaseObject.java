/*
 * Maps rows of the Responses table to objects and back. The static finders build select text and
 * pass it, with this class, to DatabaseObject.getByQuery, which returns objects filled by
 * setValues from column positions. The instance methods supply insert, update and single-row SQL
 * along with the code that binds its parameters. ResponseOrder is the sort the InOrder finders
 * use, and the static add sets it to one past the current maximum when it is unset.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.db.action.ActionFactory;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DatabaseObject representing the Responses table.
 * 
 */
public class ResponseDatabaseObject extends DatabaseObject implements Serializable
{
    /**
     * Column positions that setValues reads; they assume the table's columns come in this order,
     * ID first.
     */
    public static final int COL_ID = 1;
    public static final int COL_NAME = 2;
    public static final int COL_ENABLED = 3;
    public static final int COL_CONDITION = 4;
    public static final int COL_EVENT_TYPE = 5;
    public static final int COL_RESPONSE_ORDER = 6;
    public static final int NUM_COLUMNS = COL_RESPONSE_ORDER;
    /**
     * Length limits passed to setParam with the name and condition strings.
     */
    public static final int MAX_LEN_NAME = 255;
    public static final int MAX_LEN_COND = 4000;

    /**
     * -1 marks an ID or response order that has not been given yet; the static add replaces an
     * unset order.
     */
    public static final int INVALID_ID = -1;
    public static final int INVALID_ORDER = -1;


    /**
     * The trailing space lets this text follow the where clause directly; getAll and getEnabled
     * append it as it is.
     */
    public static final String RESPONSE_ORDER_BY_CLAUSE = "order by ResponseOrder ";

    // Responses table fields
    private int m_id = INVALID_ID;
    private String m_name = "";
    private String m_condition = "";
    private boolean m_enabled = true;
    private int m_eventType = 0;
    private int m_responseOrder = INVALID_ORDER;

    /**
     * The five placeholders are for the five non-ID columns in table order; no ID is bound on
     * insert.
     */
    public String getInsertSql()
    {
        return "insert into Responses values (?,?,?,?,?)";
    }

    public String getUpdateSql()
    {
        return "update Responses set Name=?, Enabled=?, Condition=?, " +
                "EventType=?, ResponseOrder=?  where ResponseID=? ";
    }

    /**
     * Parameters follow the insert order: name, enabled, condition, event type, response order.
     */
    public void prepareInsert(PreparedStatement stmt) throws SQLException
    {
        DatabaseObject.setParam(stmt, 1, m_name, MAX_LEN_NAME);
        DatabaseObject.setParam(stmt, 2, m_enabled);
        DatabaseObject.setParam(stmt, 3, m_condition, MAX_LEN_COND);
        DatabaseObject.setParam(stmt, 4, m_eventType);
        DatabaseObject.setParam(stmt, 5, m_responseOrder);
    }

    public void prepareUpdate(PreparedStatement stmt) throws SQLException
    {
        // The update SQL lists the same five columns in the same order, so the insert bindings
        // fill its first five placeholders; the ID goes into the sixth, in the where clause.
        prepareInsert(stmt);
        DatabaseObject.setParam(stmt, 6, m_id);
    }

    /**
     * Create list of Response objects for all rows returned by the query.
     * 
     * @param con -> database connection
     * @param query -> select responses
     * @return list of responses
     * @throws SQLException
     */
    public static final ResponseDatabaseObject[] getByQuery(
            Connection con, String query) throws SQLException
    {
        return getByQuery(con, query, 1, -1);
    }

    public static final ResponseDatabaseObject[] getByQuery(
            Connection con,
            String query,
            int limit,
            int offset)
    throws SQLException
    {
        // The base class's list is copied into a typed array, so an empty list gives a zero-length
        // array.
        return (ResponseDatabaseObject[]) DatabaseObject.getByQuery(
                con,
                query,
                ResponseDatabaseObject.class,
                limit,
                offset)
        .toArray(new ResponseDatabaseObject[0]);
    }

    public static final ResponseDatabaseObject[] getAll(Connection con) throws SQLException
    {
        return getAll(con, "");
    }

    /**
     * sortBy is appended after the select text as it is; with "" no order by is added.
     */
    public static final ResponseDatabaseObject[] getAll(Connection con, String sortBy)
    throws SQLException
    {
        return ResponseDatabaseObject.getByQuery(con, new StringBuffer()
        .append("select * from Responses ")
        .append(sortBy).toString());
    }

    public static final ResponseDatabaseObject[] getAllInOrder(Connection con) throws SQLException
    {
        return getAll(con, RESPONSE_ORDER_BY_CLAUSE);
    }

    public static final ResponseDatabaseObject[] getEnabled(Connection con) throws SQLException
    {
        return getEnabled(con, "");
    }

    /**
     * Only rows with Enabled = 1 are returned, and sortBy follows the where clause.
     */
    public static final ResponseDatabaseObject[] getEnabled(Connection con, String sortBy)
    throws SQLException
    {
        return ResponseDatabaseObject.getByQuery(con, new StringBuffer()
        .append("select * from Responses ")
        .append("where Enabled = 1 ")
        .append(sortBy).toString());
    }

    public static final ResponseDatabaseObject[] getEnabledInOrder(Connection con)
    throws SQLException
    {
        return getEnabled(con, RESPONSE_ORDER_BY_CLAUSE);
    }

    public static final ResponseDatabaseObject getById(Connection con, int id)
    throws SQLException
    {
        ResponseDatabaseObject[] ary = getByQuery(con,
                new StringBuffer()
                .append("select * from Responses ")
                .append("where ResponseID = ")
                .append(id).toString());
        // More than one row for an ID raises an SQLException, and no row returns null instead of
        // throwing.
        if (ary.length > 1)
        {
            throw new SQLException("getById returned multiple objects returned for the same ResponseID.");
        }
        if (ary.length == 0)
        {
            return null;
        }
        else return ary[0];
    }

    public static final void deleteById(Connection con, int id, ActionFactory af)
    throws SQLException, ActionFactoryException, ActionPropertyException
    {
        // Delete the response's actions before deleting the Responses row
        ActionBase.deleteByResponseId(con, id, af);
        // If deleting the actions throws, this delete is not reached and the Responses row stays.
        DatabaseUtil.executeUpdate(con, new StringBuffer()
        .append("delete from Responses ")
        .append("where ResponseID=").append(id).toString());
    }

    public String getUniqueQuerySql()
    {
        return "select * from Responses where ResponseID = ?";
    }

    public void prepareUniqueQuery(PreparedStatement stmt) throws SQLException
    {
        // Binds this object's ID to the single placeholder of getUniqueQuerySql.
        stmt.setInt(1, getId());
    }

    public void setUniqueID(int id) throws SQLException
    {
        setId(id);
    }

    /**
     * Values are read by position, so a query whose columns are not in table order would load the
     * wrong fields.
     */
    public void setValues(ResultSet rs) throws SQLException
    {
        // Load the Responses table fields
        m_id = rs.getInt(COL_ID);
        m_name = rs.getString(COL_NAME);
        m_enabled = rs.getBoolean(COL_ENABLED);
        m_condition = rs.getString(COL_CONDITION);
        m_eventType = rs.getInt(COL_EVENT_TYPE);
        m_responseOrder = rs.getInt(COL_RESPONSE_ORDER);
    }

    /**
     * Add a response with an auto-assigned order of last.
     */
    public static synchronized void add(Connection con, boolean commit, ResponseDatabaseObject o)
    throws SQLException
    {
        // Only an unset order (-1) is replaced; an order the caller set is kept even if another
        // row already uses it. Because the method is static synchronized, concurrent calls in one
        // JVM run one at a time from reading the maximum to inserting.
        if (o.getResponseOrder() == INVALID_ORDER)
        {
            o.setResponseOrder(o.getNextOrderNumber(con));
        }
        // Calls the instance add with the caller's commit flag to write the row.
        o.add(con, commit);
    }

    // Accessors

    public int getId()
    {
        return m_id;
    }

    public void setId(int responseId)
    {
        this.m_id = responseId;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        this.m_name = name;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.m_enabled = enabled;
    }

    public String getCondition()
    {
        return m_condition;
    }

    public void setCondition(String condition)
    {
        this.m_condition = condition;
    }

    public int getEventType()
    {
        return m_eventType;
    }

    public void setEventType(int eventType)
    {
        this.m_eventType = eventType;
    }

    public int getResponseOrder()
    {
        return m_responseOrder;
    }

    public void setResponseOrder(int responseOrder)
    {
        this.m_responseOrder = responseOrder;
    }

    /**
     * Get next response order number, greater than the maximum in use currently.
     * 
     * @param con -> open database connection
     * @return next response order number, not yet in use
     * @throws SQLException
     */
    private int getNextOrderNumber(Connection con) throws SQLException
    {
        // max returns null on an empty table, giving 1. With orders 1, 2 and 5 in use the next
        // order is 6, so gaps are never filled.
        Integer max = DatabaseUtil.executeIntQueryNullOK(con, "select max(ResponseOrder) from Responses");
        return max != null ? max.intValue() + 1 : 1;
    }
}
