package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implements Event Log PropDisplay interface.
 *
 */
public class EventLogPropDisplay
    extends PropDisplayBase
{
//////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////

    /**
     *      Constructor
     * @param user the user of this class
     * @param db Database object reference
     */
    public EventLogPropDisplay(EpoUser user, Database db)
    {
        // Kept so calculateProperties can open its own connection on each call.
        super(user);
        m_db = db;
    }


///////////////////////////////////////////////////////////////////////////////
// API
///////////////////////////////////////////////////////////////////////////////

    /**
     * Calculate statistics for the last time Data was retrieved
     * from the server.
     *
     * @throws SQLException
     */
    public void calculateProperties() throws SQLException
    {
        Connection conn = null;
        try
        {
            // The connection is closed in the finally block even when the calculation throws. The
            // cast assumes the current object is an EventLog.
            conn = m_db.getConnection();
            ((EventLog)m_dbo).calculateProperties(conn);
        }
        finally
        {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Retrieve the Compliance property at index propIndex in a format
     * suitable for display.
     *
     * @param propIndex index of the property to display
     * @return the property in displayable format
     *
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public String getTruncatedProperty(int propIndex)
        throws IllegalAccessException, NoSuchMethodException,
               InvocationTargetException
    {
        Object value;
        String displayStr;

        // Starts as the "not available" text, so a null m_dbo returns it unchanged.
        displayStr = Resource.getString("eventdetailpropdisplay_na", m_lang);

        if (m_dbo != null)
        {
            // Get the display string for this property
            switch (propIndex)
            {
                // Index 14 shows the localized name of the event type, not the stored property
                // value.
                case 14:
                    displayStr = EventTypes.asString(((EventLog)m_dbo).getEventType(), m_lang);
                    break;
                default:
                    value = m_dbo.getProperty(propIndex);
                    if (value != null)
                    {
                        displayStr = value.toString();
                    }
                    else
                    {
                        // For event type 2, a null property 9, 12 or 15 reads "undefined". Any
                        // other null becomes empty and then falls back to "not available" below.
                        if (((propIndex == 9) ||
                             (propIndex == 15) ||
                             (propIndex == 12)) &&
                            (((EventLog)m_dbo).getEventType() == 2))
                        {
                            // These empty parameters of event type 2 are shown as undefined
                            displayStr = Resource.getString("eventdetailpropdisplay_undefined", m_lang);
                        }
                        else
                        {
                            displayStr = "";
                        }
                    }
                    break;
            }

            // This also catches non-null values whose toString() is empty, so the method never
            // returns an empty string.
            if (displayStr.length() == 0)
            {
                displayStr = Resource.getString("eventdetailpropdisplay_na", m_lang);
            }

        }

        return displayStr;
    }

    /**
     * Get the header for property at index.
     *
     * @param propIndex index of the property to fetch
     * @return the header for the property at propIndex
     */
    public String getFullHeader(int propIndex)
    {
        String displayStr = "";
        // Index 0 and indices at or past DISPLAYABLE_PROPERTIES.length give an empty header. This
        // bound assumes EventLog.PROPERTY_NAMES has at least that many entries.
        if (propIndex > 0 &&
            propIndex < DISPLAYABLE_PROPERTIES.length)
        {
            displayStr = Resource.getString(
                "eventdetailpropdisplay_"
                + EventLog.PROPERTY_NAMES[propIndex], m_lang);
        }
        return displayStr;
    }

    /**
     * Fetch the Compliance property at index propIndex in a format
     * suitable for display.
     *
     * @param propIndex index of the property to fetch
     * @return the property in displayable format
     *
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IPFormatException
     */
    public String getFullProperty(int propIndex) throws IllegalAccessException,
                                                    NoSuchMethodException,
                                                    InvocationTargetException,
                                                    IPFormatException
    {
        // Full and truncated values are always the same for event log rows.
        return getTruncatedProperty(propIndex);
    }

    /**
     * Retrieve the header for property at index propIndex.
     *
     * @param propIndex index of the property to fetch
     * @return the header for the property at propIndex
     */
    public String getTruncatedHeader(int propIndex)
    {
        return getFullHeader(propIndex);
    }


    /**
     * Determines whether or not property at propIndex is
     * displayable.
     *
     * @param propIndex index of the property to check
     * @return true if property at propIndex is displayable
     */
     public boolean isPropertyDisplayable(int propIndex)
    {
        boolean isDisplayable = false;
        if (propIndex > 0 &&
            propIndex < DISPLAYABLE_PROPERTIES.length)
        {
            // The table has 16 entries and index 0 is never displayable. Only 2, 8, 9, 12, 14 and
            // 15 are true.
            isDisplayable = DISPLAYABLE_PROPERTIES[propIndex];
        }
        return isDisplayable;
    }

    /**
     *  Compose the string for an orderBy clause from
     *  a specified column and order
     *
     * @param selectedColumn the column to order by
     * @param sortOrder the order to sort by
     * @return the orderBy clause
     */
     public String getOrderByClause(int selectedColumn,
                                    int sortOrder)
     {
        int orderCol;

        // Some display columns are sorted by another column
        switch (selectedColumn)
        {
            // The numbers are select-list positions, so with "select *" they follow the EventLog
            // table's column order. Example: column 14 with sort order s gives " order by 3 " plus
            // QueryUtil.getOrder(s).
            case 13:
                orderCol = 2;
                break;
            case 14:
                orderCol = 3;
                break;
            case 15:
                orderCol = 10;
                break;
            default:
                orderCol = selectedColumn;
                break;
        }

        return new StringBuffer(" order by ")
                        .append(orderCol)
                        .append(" ")
                        .append(QueryUtil.getOrder(sortOrder))
                        .toString();
     }

    /**
     * Get the default property to sort by, in the
     * case that the user does not specify a sort column.
     *
     * @return the default value to sort by
     */
     public int getDefaultSortCol()
     {
        // Column position 2 is also the sort target for display column 13.
        return 2;
     }

    /**
     * Get the default sort order to use if no sort order is specified.
     *
     * @return the default order to use for sorting the list.
     */
     public int getDefaultSortOrder()
     {
         return 2;
     }



////////////////////////////////////////////////////////////////////////////////
// Query information
///////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the FROM tables
     */
     public String getTableName()
     {
         return "EventLog as E";
     }

    /**
     * Returns the table column containing the ID
     */
     public String getIdColumnName()
     {
         return "E.EventLogId";
     }

    /**
     * Returns the DatabaseObject class
     */
     public Class getDBClass()
     {
         return EventLog.class;
     }

    /**
     * Returns the select for the table columns.
     */
     public String getSelectColumns()
     {
        return "*";
     }




////////////////////////////////////////////////////////////////////////////////
// COLUMN INFORMATION
///////////////////////////////////////////////////////////////////////////////

    /**
     * Flags telling which property indices are displayable
     */
    public static final boolean [] DISPLAYABLE_PROPERTIES =
    {
        false,
        false,
        true,
        false,
        false,
        false,
        false,
        false,
        true,
        true,
        false,
        false,
        true,
        false,
        true,
        true
    };

////////////////////////////////////////////////////////////////////////////////
// MEMBERS
///////////////////////////////////////////////////////////////////////////////

    Database m_db;

}
