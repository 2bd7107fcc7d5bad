package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.util.BeanUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Base class for objects representing database entries. This class is
 * meant to handle the common situation of getting, inserting, and
 * updating a record in a table.  A DatabaseObject represents one or more
 * fields of a single row in one or more tables.
 * <p>
 * The class can also be used to retrieve an existing database entry by unique
 * identifier. It relies on classes extending the class to provide these services.
 */
public abstract class DatabaseObject
    implements Cloneable
{
    /**
     * Indicates that an id is invalid.
     */
    public static final int INVALID_ID = -1;
    
    /**
     * Used as limit value. A limit of ALL_ROWS means that all
     * available rows will be returned.
     */
    public static final int ALL_ROWS = -1;

    /**
     * ctor
     */
    public DatabaseObject()
    {
        
    }
    
    /**
     * Add this object to the database using the instance field data.
     * After executing the insert, the object will set the unique ID field.
     * @param dbConn connection to database server
     * @throws SQLException Of some kind or another
     */
    public void add(Connection dbConn)
        throws SQLException
    {
        // This always fetches the new identity and sets it through setUniqueID.
        add(dbConn, true);
    }

    
    /**
     * Add this object to the database using the instance field data.
     * After executing the insert, the object will set the unique ID field.
     * @param dbConn connection to database server
     * @param getIdentity will the record's identity be retrieved after execution?
     * @throws SQLException Of some kind or another
     */
    public void add(Connection dbConn, boolean getIdentity)
        throws SQLException
    {
        PreparedStatement stmt = null;
        PreparedStatement idStmt = null;

        try
        {
            // add the record
            //
            stmt = dbConn.prepareStatement(getInsertSql());
            prepareInsert(stmt);
            stmt.executeUpdate();
        
            // @@IDENTITY is per session, so it must run on the same connection right after the
            // insert. A missing row raises SQLException rather than leaving the id unset.
            if (getIdentity == true)
            {
                // get the insertID
                //
                idStmt = dbConn.prepareStatement("select @@IDENTITY");
                ResultSet rs = idStmt.executeQuery();
                if (rs.next())
                {
                    setUniqueID(rs.getInt(1));
                }
                else
                {
                    throw new SQLException("DatabaseObject.add: couldn't get identity number!");
                }
            }
        }
        finally 
        {
            // Both statements are closed whether or not the insert or identity query threw.
            if (stmt != null)
            {
                stmt.close();
            }
            if (idStmt != null)
            {
                idStmt.close();
            }
        }
    }

    /**
     * Allow easy retrieval of a database's integer value
     */
    protected Integer getInt(ResultSet rs, int col)
        throws SQLException
    {
        int val = rs.getInt(col);
        // getInt returns 0 for SQL NULL, so wasNull, checked right after the read, is what tells
        // NULL from a real 0.
        return (rs.wasNull()) ? (Integer)null : new Integer(val);
    }

    /**
     * Allow easy retrieval of a database's integer value
     */
    protected Integer getInt(ResultSet rs, String col)
        throws SQLException
    {
        int val = rs.getInt(col);
        // Same NULL handling as the index form: wasNull must follow this getInt directly.
        return (rs.wasNull()) ? (Integer)null : new Integer(val);
    }

    
    /**
     * Allow easy retrieval of a database's long value
     */
    protected Long getLong(ResultSet rs, int col)
        throws SQLException
    {
        long val = rs.getLong(col);
        // getLong returns 0 for SQL NULL; wasNull turns that into null.
        return (rs.wasNull()) ? (Long)null : new Long(val);
    }

    /**
     * Allow easy retrieval of a database's boolean value
     */
    protected Boolean getBoolean(ResultSet rs, int col)
        throws SQLException
    {
        boolean val = rs.getBoolean(col);
        // getBoolean returns false for SQL NULL; wasNull turns that into null.
        return (rs.wasNull()) ? (Boolean)null : new Boolean(val);
    }
    
    /**
     * Update an existing entry in the database. You should call the
     * setValue methods to set the appropriate data before calling the
     * update.
     * @param dbConn connection to database server
     * @exception SQLException if there was an error updating the entry.
     */
    public void update(Connection dbConn)
        throws SQLException
    {
        PreparedStatement stmt = null;
        
        try
        {
            // update the record
            //
            String sql = getUpdateSql();
            // Null SQL means there is nothing to write. The method then returns without preparing
            // or running a statement.
            if (sql != null)
            {
                stmt = dbConn.prepareStatement(sql);
                prepareUpdate(stmt);
                int numRows = stmt.executeUpdate();
                // Zero affected rows means no row matched the where clause, and that is reported
                // as an error rather than ignored.
                if (numRows < 1)
                {
                    throw new SQLException("Update returned zero rows!");
                }
            }
        }
        finally 
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }
    
    /**
     * Read values from database to fill in a new object. This method is used
     * for single-row results where the where clause consists only of
     * the unique id column and its value. Sub-classes must override
     * the unique query methods below in order to use this method.
     * @param dbConn connection to database server
     * @return a new object of this class filled from the database,
     * or null if no row was found.
     */
    public DatabaseObject getFromDatabase(Connection dbConn)
        throws SQLException
    {
        DatabaseObject dbObj = null;
        PreparedStatement stmt = null;
        try
        {
            // fill in the id via the query
            //
            stmt = dbConn.prepareStatement(getUniqueQuerySql());
            prepareUniqueQuery(stmt);
            ResultSet rs = stmt.executeQuery();
            if (rs.next())
            {
                // This creates a new instance of the runtime class, so the subclass needs an
                // accessible no-arg constructor. This object itself is not filled, and only the
                // first row is read.
                dbObj = (DatabaseObject)this.getClass().newInstance();
                
                dbObj.setValues(rs);
            }
        }
        catch (InstantiationException ie)
        {
            throw new SQLException("Internal Error: Instantion error in DatabaseObject.getFromDatabase()");
        }
        catch (IllegalAccessException iae)
        {
            throw new SQLException("Internal Error: Illegal access error in DatabaseObject.getFromDatabase()");
        }
        catch (InvocationTargetException ite)
        {
            throw new SQLException("Internal Error: Unable to invoke setter method in DatabaseObjet.getFromDatabase()");
        }
        finally 
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        
        return (DatabaseObject)dbObj;
    }
    
    /**
     * Get id number that uniquely identifies the row in a table or view. 
     * Sub-classes must override the unique id methods below in order 
     * not to throw an UnsupportedOperationException.
     * 
     * @param dbConn connection to database server
     * @return id of row, or INVALID_ID if there is no row that meets
     * the provided query.
     * @exception SQLException if there was some error making query
     */
    public int getIdFromDatabase(Connection dbConn)
        throws SQLException
    {
        PreparedStatement stmt = null;
        try
        {
            // execute sql query to get unique id
            //
            stmt = dbConn.prepareStatement(getUniqueIdSql());
            prepareUniqueQuery(stmt);
            // INVALID_ID is returned when the query yields no row. Otherwise it is the first
            // column of the first row.
            int id = INVALID_ID;
            ResultSet rs = stmt.executeQuery();
            if (rs.next())
            {
                id = rs.getInt(1);
            }
            
            return id;
        }
        finally 
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }
    
    /**
     * Queries the database for a list of objects that meet a specified query.
     * This class disregards any columns returned by the query if those fields
     * do not have corresponding properties on the class specified by rowClass.
     * 
     * @param dbConn connection the use to the ePO ODS database
     * @param sql a sql phrase that makes a valid query (e.g. select ... from ...)
     * @param rowClass the name of the class 
     *   that will create new instances of 
     * @return vector containing instances of rowClass that meet the specified query
     * @throws SQLException if there is an error executing the query 
     */
    public final static Vector getByQuery(Connection dbConn, String sql, Class rowClass, int startRowIdx, int limitResultsCount)
        throws SQLException
    {
        // The limit must be ALL_ROWS or positive. This is checked only when assertions are
        // enabled, so 0 passes silently otherwise.
        assert (limitResultsCount == ALL_ROWS || limitResultsCount > 0);
        
        Statement stmt = null;
        try
        {
            // A start of 1 needs only a forward-only cursor. Any later start uses a scrollable
            // one, because processResultSet calls absolute().
            if (startRowIdx == 1)
            {
                stmt = dbConn.createStatement();
            }
            else
            {
                stmt = dbConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            // getMaxRows passes the statement's own row cap (0 means none). The statement is
            // closed in finally only after the Vector is fully built.
            return processResultSet(stmt.executeQuery(sql), stmt.getMaxRows(), limitResultsCount, startRowIdx, rowClass);
        }
        finally 
        {
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Queries the database for a list of objects that meet a specified query.
     * This class disregards any columns returned by the query if those fields
     * do not have corresponding properties on the class specified by rowClass.
     * 
     * @param dbConn connection the use to the ePO ODS database
     * @param stmt sql statement with embedded paramaters to execute
     * @param rowClass the name of the class 
     *   that will create new instances of 
     * @return vector containing instances of rowClass that meet the specified query
     * @throws SQLException if there is an error executing the query 
     */
    public final static Vector getByQuery(Connection dbConn, PreparedStatement stmt, Class rowClass, int startRowIdx, int limitResultsCount)
        throws SQLException
    {
        // The limit must be ALL_ROWS or positive, and this too is checked only when assertions are
        // enabled.
        assert (limitResultsCount == ALL_ROWS || limitResultsCount > 0);
        
        try
        {
            // The caller's statement is closed here and must not be reused. For a start above 1 it
            // must have been created scrollable.
            return processResultSet(stmt.executeQuery(), stmt.getMaxRows(), limitResultsCount, startRowIdx, rowClass);
        }
        finally 
        {
            if (stmt != null)
                stmt.close();
        }
    }
    
    /**
     * Takes a result set and assigns data on the base of the rows returned
     * from the query. 
     * 
     * @param rs resultset to read data from.
     * @param queryMaxRows max rows returned by query.
     * @param limitResultsCount maximum number of objects to return, or ALL_ROWS.
     * @param startRowIdx row from result set to start returning data
     * @param rowClass class used to populate objects.
     * @return all records in resultset.
     * @throws SQLException if there is a problem accessing the data from the
     * result set.
     */
    private static Vector processResultSet(ResultSet rs, int queryMaxRows,
                                           int limitResultsCount, int startRowIdx, 
                                           Class rowClass)
        throws SQLException
    {
        try
        {
            // The fetch size is set only for a bounded result. It is the smaller of the limit and
            // the statement's max rows, or the limit alone when max rows is 0. For example, limit
            // 50 with max rows 0 gives 50, and limit 50 with max rows 20 gives 20.
            if (limitResultsCount != ALL_ROWS)
            {
                // Only set fetch size if limit is set because we cannot 
                // count number of rows in the result set if we have
                // a forward-only result set.
                
                if (queryMaxRows == 0)
                {
                    // the query has no row limit, so use ours
                    queryMaxRows = limitResultsCount;
                }
                else
                {
                    if (limitResultsCount < queryMaxRows)
                    {
                        queryMaxRows = limitResultsCount;
                    }
                }
                
                // make our retrieval match the max size.  if it's less, then it will get all
                rs.setFetchSize(queryMaxRows);
            }
            
            // The start index is 1-based, and the cursor moves to the row before it so that next()
            // reads the start row. For example, a start of 11 calls absolute(10). A result with
            // fewer rows yields an empty Vector.
            if (startRowIdx > 1)
            {
                // startingRowIdx is 1-based
                if (!rs.absolute(startRowIdx - 1))
                {
                    // we didn't move, so we return an empty result set
                    return new Vector();
                }
            }
            
            Vector it = new Vector();
            while (rs.next())
            {
                // use bean utilities to populate object
                //
                DatabaseObject dbObj = (DatabaseObject)rowClass.newInstance();
                dbObj.setValues(rs);
                it.addElement(dbObj);
                // Reading stops once the limit is reached, even if more rows remain.
                if (limitResultsCount != ALL_ROWS && it.size() >= limitResultsCount)
                {
                    break;
                }
            }
            
            return it;
        }
        catch (InstantiationException ie)
        {
            // Reflection failures are rethrown as SQLException carrying only a message, not the
            // original exception.
            throw new SQLException("Internal Error: Instantion error in DatabaseObject.getByQuery()");
        }
        catch (IllegalAccessException iae)
        {
            throw new SQLException("Internal Error: Illegal access error in DatabaseObject.getByQuery()");
        }
        catch (InvocationTargetException ite)
        {
            throw new SQLException("Internal Error: Unable to invoke setter method in DatabaseObjet.getByQuery()");
        }
    }
    
    /**
     * Queries the database for a list of objects that meet a specified query.
     * This class disregards any columns returned by the query if those fields
     * do not have corresponding properties on the class specified by rowClass.
     * 
     * @param dbConn connection the use to the ePO ODS database
     * @param sql a sql phrase that makes a valid query (e.g. select ... from ...)
     * @param rowClass the name of the class 
     *   that will create new instances of 
     * @return vector containing instances of rowClass that meet the specified query
     * @throws SQLException if there is an error executing the query 
     */
    public final static Vector getByQuery(Connection dbConn, String sql, Class rowClass)
        throws SQLException
    {
        return getByQuery(dbConn, sql, rowClass, 1, ALL_ROWS);
    }
    /**
     * Queries the database for a list of objects that meet a specified query.
     * This class disregards any columns returned by the query if those fields
     * do not have corresponding properties on the class specified by rowClass.
     * 
     * @param dbConn connection the use to the ePO ODS database
     * @param stmt sql statement with embedded paramaters to execute
     * @param rowClass the name of the class 
     *   that will create new instances of 
     * @return vector containing instances of rowClass that meet the specified query
     * @throws SQLException if there is an error executing the query 
     */
    public final static Vector getByQuery(Connection dbConn, PreparedStatement stmt, Class rowClass)
        throws SQLException
    {
        return getByQuery(dbConn, stmt, rowClass, 1, ALL_ROWS);
    }
    
    
    /**
     * Gets the value corresponding to the property named by 
     * <code>name</code>. This method returns the object
     * representation of the property. Primitive values (int,
     * float, etc.) will be returned as object wrappers (Integer,
     * Float, etc.) that correspond to the type's data type.
     * <p>
     * This method is meant to be used by the 
     * user of the class when an object needs to be
     * set in a <code>PreparedStatement</code> object (e.g. setString,
     * setInt, etc.), or when the value needs to assigned to something that
     * is a general object (e.g. stored in <code>Hashtable</code> objects).
     * </p>
     * @param name name of property to return.
     * @return value of the property.
     * @exception NoSuchMethodException if a matching method is not found.
     * @exception IllegalAccessException if the underlying method is inaccessible.
     * @exception InvocationTargetException if the underlying method
     * throws an exception. 
     */
    public Object getProperty(String name)
        throws NoSuchMethodException,
               IllegalAccessException,
               InvocationTargetException
    {
       // get the getter method associated to the column.
       Method getMethod = getClass().getMethod("get" + name, null);

       // The getter is "get" plus the name exactly as given, public and taking no arguments. For
       // example, "Name" calls getName. A primitive result comes back boxed.
       return getMethod.invoke(this);
    }

    /**
     * Gets the value corresponding to the property by index.
     */    
    public Object getProperty(int propertyIdx) 
        throws NoSuchMethodException,
               IllegalAccessException,
               InvocationTargetException
    {
        // the class must supply the property name for the index.
        assert(propertyIdx > 0 && propertyIdx <= getNumProperties());
        
        // The name comes from getPropertyName. With the base class returning "", this looks up a
        // method called "get" unless a subclass overrides it.
        return getProperty(getPropertyName(propertyIdx));
    }
    
    /**
     * Gets the class corresponding to the property named by 
     * <code>name</code>.
     * <p>
     * This method is meant to be used by the 
     * user of the class.
     * </p>
     * @param name name of property to return.
     * @return Class representation of the property.
     * @exception NoSuchMethodException if a matching method is not found
     * @exception IllegalAccessException if the underlying method is inaccessible.
     * @exception InvocationTargetException if the underlying method
     * throws an exception. 
     */
    public Class getPropertyType(String name) 
        throws NoSuchMethodException,
               IllegalAccessException,
               InvocationTargetException
    {
        // get the getter method associated to the column.
        Method getMethod = getClass().getMethod("get" + name, null);
        // This returns the getter's declared return type, which may be a primitive class such as
        // int.
        return getMethod.getReturnType();
    }
    
    /**
     * Set the value of a property. Meant for use with getProperty, thus
     * only specifying a property name. Most of the time, subclasses
     * will support specific setter methods.
     * 
     * @param name of property
     * @param value to set on property 
     * @throws Exception
     */
    public void setProperty(String name, Object value)
        throws Exception
    {
        // get the setter method associated to the column and set the value
        Method setMethod =
            getClass().getMethod("set" + name,
                                 new Class[] { value.getClass() });
        
        // The setter is found by the value's exact runtime class. A null value throws
        // NullPointerException, and an Integer value does not match a setter taking int.
        setMethod.invoke(this, new Object[] { value });
    }
    
    /**
     * Set values of the entity from database.
     * 
     * <p>
     * This method is meant to be used by sub-classes when the object
     * is being filled from a result of a database query.
     * </p>
     * @param rs database result set to read from 
     * @exception IllegalAccessException if the underlying method is inaccessible.
     * @exception InvocationTargetException if the underlying method
     * throws an exception. 
     */
    public void setValues(ResultSet rs)
        throws SQLException,
               IllegalAccessException,
               InvocationTargetException
    {
        // bean utilities fill in the object's properties from the result set.
        BeanUtil.initBean(rs, this);
    }

    /**
     * Get sql string for inserting data into database. If the object does not 
     * support the ability add data to a database, then they should return an
     * empty string.
     * 
     * @returns SQL string used for adding the object's data to the database.
     */
    public abstract String getInsertSql();
    
    /**
     * Prepare the insert statement by passing the appropriate parameters into
     * the prepared statement. If the object does not support the ability add
     * data to a database, then they can throw an 
     * <code>UnsupportedOperationException</code> exception.
     */
    public abstract void prepareInsert(PreparedStatement stmt) throws SQLException;
    
    /**
     * Get sql string for -doing an actual update-.
     */
    public abstract String getUpdateSql();
    
    /**
     * Prepare the update for -doing an actual SQL upate-.
     */
    public abstract void prepareUpdate(PreparedStatement stmt) throws SQLException;

    /**
     * Get sql string for unique query. If the object does not 
     * implement this method, then it will throw an
     * <code>UnsupportedOperationException</code> exception.
     */
    public String getUniqueQuerySql()
    {
        // getFromDatabase calls this, so a subclass must override it to use that method.
        throw new UnsupportedOperationException("getUniqueQuerySql not implemented for class " + this.getClass().toString());
    }
    
    /**
     * Get sql string for getting the unique id. If the object 
     * does not implement this method, then it will throw 
     * an <code>UnsupportedOperationException</code> exception.
     */
    public String getUniqueIdSql()
    {
        // getIdFromDatabase calls this, so a subclass must override it to use that method.
        throw new UnsupportedOperationException("getUniqueIdSql not implemented for class " + this.getClass().toString());
    }
    
    /**
     * Prepare the unique query. If the object does not 
     * implement this method, then it will throw an 
     * <code>UnsupportedOperationException</code> exception.
     */
    public void prepareUniqueQuery(PreparedStatement stmt) throws SQLException
    {
        // Both getFromDatabase and getIdFromDatabase call this to bind the query parameters.
        throw new UnsupportedOperationException("prepareUniqueQuery not implemented for class " + this.getClass().toString());
    }

    /**
     * Sets the unique id of this object, e.g. after an insert.
     */
    public abstract void setUniqueID(int id)
        throws SQLException;


	/**
	 * @returns number of columns representing properties of this object.
	 */
	public int getNumColumns()
	{
		// The base class reports no columns. Subclasses override this.
		return 0;
	}
    
    /**
     * @returns the number of properties assigned to this object.
     */
    public int getNumProperties()
    {
        // The base class reports no properties. Subclasses override this.
        return 0;
    }
    
    /**
     * Get property name corresponding to specified index.
     * @param propIdx 1-based property index.
     * @return property name corresponding to specified index.
     */
    public String getPropertyName(int propIdx)
    {
        // The base class has no property names, so any name lookup here finds nothing.
        return "";
    }

    // class helper methods

	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, String value)
	    throws SQLException
	{
	    stmt.setString(paramNumber, value);
	}

	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @param maxLen maximum characters in string. If string has more 
	 * than maxLen, then string will be truncated down to maxLen characters.
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, String value, int maxLen)
	    throws SQLException
	{
	    // A longer string is cut to its first maxLen characters. For example, maxLen 5 turns
	    // "abcdefgh" into "abcde". A null is passed on unchanged.
	    if (value != null && value.length() > maxLen)
	    {
	        value = value.substring(0, maxLen);
	    }
	    
	    stmt.setString(paramNumber, value);
	}
	    
	    
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, float value)
	    throws SQLException
	{
	    stmt.setFloat(paramNumber, value);
	}

	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, Float value)
	    throws SQLException
	{
	    if (value == null)
	    {
	        stmt.setNull(paramNumber, java.sql.Types.INTEGER);
	    }
	    else
	    {
	        stmt.setFloat(paramNumber, value);
	    }
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, double value)
	    throws SQLException
	{
	    stmt.setDouble(paramNumber, value);
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, int value)
	    throws SQLException
	{
	    stmt.setInt(paramNumber, value);
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, byte[] value)
	    throws SQLException
	{
	    stmt.setBytes(paramNumber, value);
	}	
	
	
	/**
	 * Sets the param to the specified value.  The column must
	 * be an sql type that can be mapped to a java.sql.Blob.
	 */
	protected static final void setBlob(PreparedStatement stmt, int paramNumber, Blob value)
	    throws SQLException
	{
	    stmt.setBlob(paramNumber, value);
	}
	
	/**
	 * Sets the param to the specified value.  The column must
	 * be an sql type that can be mapped to a java.sql.Clob.
	 */
	protected static final void setClob(PreparedStatement stmt, int paramNumber, Clob value)
	    throws SQLException
	{
	    stmt.setClob(paramNumber, value);
	}

	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, Timestamp value)
	    throws SQLException
	{
	    stmt.setTimestamp(paramNumber, value);
	}
	

	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, boolean value)
	    throws SQLException
	{
	    stmt.setBoolean(paramNumber, value);
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter. If value is null, then
	 * a NULL value will be inserted into the parameter.
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, Integer value)
	    throws SQLException
	{
	    if (value == null)
	    {
	        // A null Integer is written as SQL NULL typed INTEGER.
	        stmt.setNull(paramNumber, java.sql.Types.INTEGER);
	    }
	    else
	    {
	        stmt.setInt(paramNumber, value.intValue());
	    }
	}

	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, long value)
	    throws SQLException
	{
	    stmt.setLong(paramNumber, value);
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter. If value is null, then
	 * a NULL value will be inserted into the parameter.
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, Long value)
	    throws SQLException
	{
	    if (value == null)
	    {
	        stmt.setNull(paramNumber, java.sql.Types.INTEGER);
	    }
	    else
	    {
	        // The value is unboxed and bound through the long overload.
	        setParam(stmt, paramNumber, value.longValue());
	    }
	}
	
	/**
	 * Set value of parameter. 
	 * @param stmt the prepared statement to set the parameter in.
	 * @param paramNumber parameter number (1, 2, 3 ...)
	 * @param value value to set into the parameter. If value is null, then
	 * a NULL value will be inserted into the parameter.
	 * @exception SQLException 
	 */
	protected static final void setParam(PreparedStatement stmt, int paramNumber, Boolean value)
	    throws SQLException
	{
	    if (value == null)
	    {
	        // A null Boolean is written as SQL NULL typed BOOLEAN.
	        stmt.setNull(paramNumber, java.sql.Types.BOOLEAN);
	    }
	    else
	    {
	        stmt.setBoolean(paramNumber, value.booleanValue());
	    }
	}
}
