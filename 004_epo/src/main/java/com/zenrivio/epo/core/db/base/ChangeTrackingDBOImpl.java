package com.zenrivio.epo.core.db.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.BitSet;

/**
 * Provides functionality needed to track columns that have been
 * changed since the object was loaded. This allows subclasses to
 * easily implement change-tracking functionality. When a property
 * on an object is updated, this class will keep track of which
 * columns have been modified respective to this object. When
 * update() is called, this class will only update the columns
 * that have been modified.
 * 
 */
public class ChangeTrackingDBOImpl extends DatabaseObjectImpl {

    // Track dirty (modified columns)
    private BitSet m_dirtyBits;
    
    // should updates be done using the change tracking interface
    private boolean m_usingTrackingInterface;
    
    /**
     * Create the DBO class with the specified class info. Updates
     * will not use the change tracking interface.
     */
    public ChangeTrackingDBOImpl(ClassInfo classInfo)
    {
        super(classInfo);
        // One bit per column index, all clear, so a freshly built object has no modified columns.
        // The size is only a starting capacity; a BitSet grows if a higher index is set.
        m_dirtyBits = new BitSet(getColumns().length);
        m_usingTrackingInterface = false;
    }

    /**
     * Constructs a new object with specified class info 
     * @param trackingInterface if true, update only set columns.  Otherwise
     *  update all columns.
     */
    public ChangeTrackingDBOImpl(
        ClassInfo ci, 
        boolean trackingInterface)
    {
        super(ci);
        // Same starting state as the other constructor: no column is marked modified yet.
        m_dirtyBits = new BitSet(getColumns().length);
        m_usingTrackingInterface = trackingInterface;
    }

    /**
     * Are updates done with the tracking interface (only set columns) or should
     * all columns be updated?
     * @return if true, update only set columns.  Otherwise
     *  update all columns.
     */
    public boolean isUsingTrackingInterface()
    {
        return m_usingTrackingInterface;
    }
    
    /**
     * Should updates only set columns be updated or should
     * update all columns.
     * @param trackingInterface if true, update only set columns.  Otherwise
     *  update all columns.
     */
    public void setUsingTrackingInterface(boolean trackingInterface)
    {
        m_usingTrackingInterface = trackingInterface;
    }
    
    /**
     * Returns the number of columns in this object that
     * have been modified.
     * @return the number of modified columns
     */
    public int getNumModifiedCols()
    {
        // This count is also the number of SET parameters in the tracked update, so the
        // where-clause parameters start right after it.
        return m_dirtyBits.cardinality();
    }
    
    /**
     * Has a new value actually changed the previous value?
     * 
     * @param index offset for the column
     * @param newValue new value
     */
    private boolean valueHasChanged(int index, Object newValue)
    {
        // The stored value is what the new value is compared against.
        Object oldValue = getProperty(index);
        if (newValue == null)
        {
            // ok, properties assumed to have valid value types,
            // so if the new value is null, then we've changed
            // only if oldValue is not null.
            return oldValue != null;
        }
        if (oldValue == null)
        {
            return true;
        }
        // This compares with equals, not identity, so a different String with the same text counts
        // as unchanged and is neither stored nor marked.
        return !newValue.equals(oldValue);
    }
    
    /**
     * Set value of property by property name. 
     * Note: if the value was not modified (new value is same as old value),
     * then this method won't update the property. Useful for updating Strings.
     * @param name property name
     * @param value property value
     */    
    public void setProperty(String name, Object value)
    {
        // The name is turned into an index, so the change check and dirty marking below apply to
        // named sets too.
        setProperty(getPropertyIndex(name), value);
    }  
    
    /**
     * Set value of property by property index. 
     * Note: if the value was not modified (new value is same as old value),
     * then this method won't update the property. Useful for updating Strings.
     * @param propertyIdx zero-based offset
     * @param value property value
     */
    public void setProperty(int propertyIdx, Object value)
    {
        // An unchanged value is not stored and not marked, so setting the same value again adds
        // nothing to the next tracked update.
        if (valueHasChanged(propertyIdx, value))
        {
            // Only columns accepted by isUpdateColumn are marked. Other columns still take the new
            // value in memory but never appear in a tracked update.
            if (isUpdateColumn(propertyIdx))
            {
                m_dirtyBits.set(propertyIdx);
            }
            super.setProperty(propertyIdx, value);
        }
    }

    /**
     * Get sql string for -doing an actual update-.
     */
    public String getUpdateSql()
    {
    	String ret_val;
        if (m_usingTrackingInterface)
        {
            // we'll only bother updating the columns that are dirty.
            if (m_dirtyBits.cardinality() > 0) 
            {
                DatabaseObjectImpl.Column[] columns = getColumns();
                StringBuffer sb = new StringBuffer("update [");
                sb.append(getTableName()).append("] set ");
                boolean firstCol = true; 
                
                // start searching for dirty bits at the beginning of the bitmap;
                // beginbit is incremented past each found bit.
                int beginbit = 0; 
                // This runs once per set bit, and nextSetBit walks the bits in ascending order.
                // For example, bits {2, 5} give "col2=?, col5=?".
                for (int i = 0; i < m_dirtyBits.cardinality(); i++) 
                {
                    beginbit = m_dirtyBits.nextSetBit(beginbit);
                    if (!firstCol)
                    {
                        sb.append(", ");
                    }
                    else 
                    {
                        firstCol = false;
                    }
                    sb.append(columns[beginbit].getColumnName()).append("=?");
                    beginbit++;
                }
                // The where clause comes after the SET list, so its parameters are numbered after
                // the modified columns.
                getClassInfo().appendUpdateWhereClause(sb);
                ret_val = sb.toString();
            }
            else 
            {
                // No modified columns gives null SQL, and DatabaseObject.update then runs no
                // statement at all.
                ret_val = null;
            }
        }
        else 
        {
            ret_val = super.getUpdateSql();
        }
        
        return ret_val;
    }
    
    /**
     * Prepare the update. When using the tracking interface, only the
     * modified columns are set as parameters, followed by the where clause.
     */
    public void prepareUpdate(PreparedStatement stmt) throws SQLException
    {
        if (m_usingTrackingInterface)
        {
            DatabaseObjectImpl.Column[] columns = getColumns();
            int beginbit = 0;
            // This must visit the bits in the same ascending order as getUpdateSql, or values
            // would bind to the wrong columns.
            for (int i = 0; i < m_dirtyBits.cardinality(); i++) 
            {
                beginbit = m_dirtyBits.nextSetBit(beginbit);
                // JDBC parameters are 1-based, so the i-th modified column binds to i + 1. The
                // where clause then starts after the cardinality passed to it.
                columns[beginbit].setParam(this, stmt, i + 1);
                beginbit++;
            }
            
            // prepare the where clause of the query.
            getClassInfo().prepareUpdateWhereClause(this,
                                                    stmt,
                                                    m_dirtyBits.cardinality());
        }
        else
        {
            super.prepareUpdate(stmt);
        }
    }

    /**
     * Update the existing entry in the database. Will update
     * only those columns in the database that have been modified.
     * After the update, all modified columns are marked like
     * unmodified columns.
     * @param connection connection to database server
     * @throws SQLException if there was an error updating the entry
     */
    public void update(Connection connection)
        throws SQLException
    {
        super.update(connection);
        // The marks are cleared only after the update returns. If it throws, they stay, so a retry
        // writes the same columns again.
        m_dirtyBits.clear();
    }

    /**
     * Does an update for all columns even when the object is
     * using the change tracking interface.
     * @param connection connection to database server
     * @throws SQLException if there is an error updating the database
     */
    public void forceUpdateAllColumns(Connection connection)
        throws SQLException
    {
        boolean before = m_usingTrackingInterface;
        // Switching tracking off makes getUpdateSql and prepareUpdate take the all-columns path
        // for this one call.
        m_usingTrackingInterface = false;

        try {
            super.update(connection);
            // Every column has just been written, so no column is left modified.
            m_dirtyBits.clear();
        } finally {
            // The caller's setting is restored even when the update throws.
            m_usingTrackingInterface = before;
        }
    }
}
