package com.zenrivio.epo.common.db.destination;

import com.zenrivio.epo.common.db.SimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table of notification destinations: an id column named after the table plus "Id", a Name
 * column, and a third column that holds where to send to (an e-mail address, a host address...).
 * The subclass names the third column and has a String getter and setter of that name.
 */
public abstract class DestinationTable extends SimpleTable
{
    public DestinationTable()
    {
        super();
    }

    /**
     * @return the localized heading of the third column
     */
    public abstract String getThirdColumnLabel(String lang);

    /**
     * @return the name of the third column, which is also the name of its property
     */
    public abstract String getThirdColumnName();

    /**
     * @return the value of the third column, through its getter
     */
    public String getThirdColumnValue()
    {
        try
        {
            return (String) getProperty(getThirdColumnName());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("No getter for " + getThirdColumnName() + ": " + e);
        }
    }

    public int getNumColumns()
    {
        return 3;
    }

    public int getNumProperties()
    {
        return 3;
    }

    /**
     * Property indexes are those of SimpleTable, 0 the id and 1 the name; 2 is the third column.
     */
    public String getPropertyName(int propId)
    {
        return (propId == 2) ? getThirdColumnName() : super.getPropertyName(propId);
    }

    public String getInsertSql()
    {
        return "insert into " + getTable() + " (Name, " + getThirdColumnName() + ") values(?,?)";
    }

    public void prepareInsert(PreparedStatement ps)
        throws SQLException
    {
        setParam(ps, 1, getName());
        setParam(ps, 2, getThirdColumnValue());
    }

    public String getUpdateSql()
    {
        return "update " + getTable() + " set Name=?, " + getThirdColumnName() + "=? where "
            + getTable() + "Id=?";
    }

    public void prepareUpdate(PreparedStatement ps)
        throws SQLException
    {
        prepareInsert(ps);
        setParam(ps, 3, getId());
    }

    public void setValues(ResultSet rs)
        throws SQLException
    {
        super.setValues(rs);
        try
        {
            setProperty(getThirdColumnName(), rs.getString(3) == null ? "" : rs.getString(3));
        }
        catch (Exception e)
        {
            throw new SQLException("No setter for " + getThirdColumnName() + ": " + e);
        }
    }
}
