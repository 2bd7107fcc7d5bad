package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.HostStatus;
import com.zenrivio.epo.compliance.db.RogueTypes;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

public class HostPropDisplay extends PropDisplayBase
{
//////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////

    public DatabaseObject getDbo() 
    {
      return m_dbo;
    }

    public void setDbo(DatabaseObject dbo)
    {
       // The cast means only Host objects are accepted; any other DatabaseObject throws
       // ClassCastException.
       m_dbo = (Host)dbo;
    }

//////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////
      /**
       * Constructor.
       *
       * @param user the user of this class
       * @param conf configuration reference
       */
      public HostPropDisplay(EpoUser user, Configuration conf)
      {
          super(user);
          m_config = conf;
      }

//////////////////////////////////////////////////
// Public Methods
//////////////////////////////////////////////////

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
    public String getTruncatedProperty(int propIndex) throws IllegalAccessException,
                                                             NoSuchMethodException,
                                                             InvocationTargetException,
                                                             IPFormatException
    {
        // Valid indices run from 1 to getNumProperties(). This is checked only when assertions are
        // enabled.
        assert(propIndex > 0
               && propIndex <= m_dbo.getNumProperties());

        switch(propIndex)
        {
               case 29:
                   return HostStatus.asString(m_dbo.getStatus(), m_lang);

               case 23:
            	    return RogueTypes.asString(m_dbo.getRogueType(),m_lang);

            case 25:
                // The numeric IP address is shown as a plain decimal long.
                return Long.toString(m_dbo.getIpAddressNum());
                
            case 22:
               // The timestamp is shown only for rogue hosts; every other host shows "--".
               if(m_dbo.isRogue())
               {
            	   return StringUtil.formatDateTime((Timestamp)m_dbo.getProperty(propIndex));	
               }
               return "--";              

            case 2:
                return StringUtil.formatMAC(m_dbo.getMAC());
            case 26:
                return StringUtil.safeHtml(m_dbo.getFriendlyName());
            
            case 27:
                if (m_dbo.getMarkedForAction() == 1)
                {
                    // The output is HTML, so alt and title carry the same localized text for both
                    // images. The non-marked case still returns an 11x11 transparent image.
                    return "<img src='images/MarkedForAction.gif' align=absMiddle border=0 alt='"
                            + Resource.getString("displaymachinesbean_action_required", m_lang)
                            + "' title='"
                            + Resource.getString("displaymachinesbean_action_required", m_lang)
                            + "' />";
                }
                return "<img src='images/px_trans.gif' align=absMiddle border=0 height=11 width=11 alt='"
                            + Resource.getString("displaymachinesbean_no_action_required", m_lang)
                            + "' title='"
                            + Resource.getString("displaymachinesbean_no_action_required", m_lang)
                            + "' />";
            
            default:
                // Timestamps are formatted as date and time. Other values go through safeHtml, and
                // null becomes an empty string first.
                if(m_dbo.getProperty(propIndex) instanceof Timestamp)
                {
                    return StringUtil.formatDateTime(
                        (Timestamp)m_dbo.getProperty(propIndex));
                } else {
                	Object prop =m_dbo.getProperty(propIndex);
                    return StringUtil.safeHtml(
                        prop != null ? prop.toString():"");
                }
        }
    }

    /**
     * Get the header for property at index propIndex.
     *
     * @param propIndex index of the property to fetch
     * @return the localized header for the property at propIndex
     */
    public String getFullHeader(int propIndex)
    {
          String header = "";
          // Non-displayable indices get an empty header. The resource key is "hostpropdisplay_"
          // followed by the property name.
          if(isPropertyDisplayable(propIndex))
          {
              header =
                  Resource.getString(
                      "hostpropdisplay_"
                      + Host.PROPERTY_NAMES[propIndex],
                      m_lang);
          }

          return header;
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
        // Full and truncated values are always the same for hosts.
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
        // The table has 30 entries, with index 0 as a dummy, so valid indices are 1 to 29.
        // Anything at or past the end counts as not displayable. The lower bound is not checked
        // here.
        if(propIndex >= DISPLAYABLE_PROPERTIES.length)
        {
            return false;
        }
        return DISPLAYABLE_PROPERTIES[propIndex];
    }

    

    /**
     * Gets the style of host depending upon its compliance status.
     * Uses the status code property from the <code>Host</code> POJO.
     *
     * @return style code.
     */
    public int getStyle()
    {
        // Maps status 0, 1, 2 and 3 to styles 2, 3, 1 and 4. Any unknown status gets style 1, the
        // same as status 2.
        switch(m_dbo.getStatus())
        {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                return 1;
        }
    }

    /**
     *  Compose the string for an orderBy clause from
     *  a specified column and order
     *
     * @param selectedColumn the column to order by
     * @param sortOrder the order to sort by
     * @return the orderBy clause
     */
     public String getOrderByClause(int selectedColumn, int sortOrder)
     {
        // Sort order 1 means ascending and 2 descending. With assertions off, any value other than
        // 1 sorts descending.
        assert(selectedColumn > 0
               && selectedColumn <= 29);
        assert(sortOrder == 1
               || sortOrder == 2);

        // orderStr follows the requested order, reverseStr is its opposite
        String orderStr = "";
        String reverseStr = "";
        if(sortOrder == 1)
        {
            orderStr = "asc ";
            reverseStr = "desc ";
        }
        else
        {
            orderStr = "desc ";
            reverseStr = "asc ";
        }

        String orderBy;
        if(selectedColumn == 29)
        {
            // Column 29 sorts Exception opposite to the requested order, then RogueType and
            // LastDetectTime in the requested order.
            orderBy = new StringBuffer("Exception ").append(reverseStr)
                .append(", RogueType ").append(orderStr)
                .append(", LastDetectTime ").append(orderStr)
                .toString();
        }
        else
        {
        	// Column 4 is sorted by the IpAddressNum column by name rather than by its position.
        	if (selectedColumn == 4)
        	{
                orderBy = new StringBuffer("IpAddressNum ")
                	.append(orderStr)
                	.toString();	
        	}
        	else
        	{
                // Other columns sort by select-list position, which with "select *" includes the
                // joined OUIs columns after the Hosts columns. Example: column 7 with order 2
                // gives "7 desc ". Unlike the event log display, the result has no "order by"
                // prefix.
                orderBy = new StringBuffer(Integer.toString(selectedColumn))
                    .append(" ").append(orderStr)
                    .toString();
        	}
        }

        return orderBy;
     }

     /**
      * Get the default property to sort by, in the
      * case that the user does not specify a sort column.
      *
      * @return the default value to sort by
      */
     public int getDefaultSortCol()
     {
        // Together with getDefaultSortOrder, the default is IpAddressNum ascending, via the column
        // 4 case.
        return 4;
     }

    /**
      * Get the default sort order to use if no sort order is specified.
      *
      * @return the default order to use for sorting the list.
      */
     public int getDefaultSortOrder()
     {
         return 1;
     }

     /**
      * Calculate statistics for the last time Data was retrieved
      * from the server.
      */
     public void calculateProperties()
     {
         // The current time and the configured machine window are passed so the host can compute
         // its time-based properties.
         m_dbo.calculateProperties(System.currentTimeMillis(),
                                   m_config.getMachineWindow());
     }

////////////////////////////////////////////////////////////////////////////////
// Query information
///////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the FROM tables
     */
     public String getTableName()
     {
         // The left join keeps hosts whose OUI has no match; those rows get null OUIs columns.
         return "Hosts as H left join OUIs on H.OUI = OUIs.OUI";
     }

    /**
     * Returns the table column containing the ID
     */
     public String getIdColumnName()
     {
         return "H.HostId";
     }

    /**
     * Returns the DatabaseObject class
     */
     public Class getDBClass()
     {
         return Host.class;
     }

    /**
     * Returns the select for the table columns.
     */
     public String getSelectColumns()
     {
        return "*";
     }

//////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////

    public static final boolean [] DISPLAYABLE_PROPERTIES =
    {
//----------------------------------------------------------
        false,  // dummy   // Index-based (1), not zero-based
//----------------------------------------------------------
        false,
        true,
        false,
        true,
        false,
        true,
        true,
        true,
        false,
        false,
        false,
        true,
        true,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        true
    };

////////////////////////////////////////////////////////////////////////////////
// MEMBERS
///////////////////////////////////////////////////////////////////////////////


    Host m_dbo;
    Configuration m_config;

}
