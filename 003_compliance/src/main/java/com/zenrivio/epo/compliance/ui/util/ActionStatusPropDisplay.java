package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.ActionStatusTypes;
import com.zenrivio.epo.compliance.db.EventTypes;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * @see PropDisplayBase
 */
public class ActionStatusPropDisplay extends PropDisplayBase
{
	
	/**
	 * The Action Status object being displayed.
	 */
	ActionStatus m_dbo;
	
	/**
	 * Return the Action Status object of this class
	 * @see PropDisplayBase#getDbo()
	 */
	public DatabaseObject getDbo() {
		return m_dbo;
	}
	
	/**
	 * Set the Action Status object.
	 * @param dbo The Action Status object to set
	 * @throws ClassCastException when the DatabaseObject is not an ActionStatus type.
	 * @see PropDisplayBase#setDbo(DatabaseObject)
	 */
	public void setDbo(DatabaseObject dbo) {
		m_dbo = (ActionStatus) dbo;
	}
	
	/**
	 * Array to help us determine which properties to display. True means display, false means do not display.
	 * There is no ID property that we need to display
	 */
	public static final boolean DISPLAYABLE_PROPERTIES[] = {
		// 0-7
			false, false, false, false,
			false, false, false, false,
		// 8-15
			true, true, false, false,
			false, false, true, true,
		// 16-23
			true, false, false, true,
			true, false, false, false,
		// 24-26
			true, true, true // as per ActionStatus.PROPERTY_NAMES order. 
	};
	
	/**
	 * Class constructor
	 * @param epoUser The current user.
	 */
	public ActionStatusPropDisplay( final EpoUser epoUser )
	{
		super( epoUser );
	}
	
	/**
	 * Return the string value of the property at the specified index.
	 * 
	 * @return String representation of the property, localized and HTML-safe
	 */
	public String getTruncatedProperty( final int property )
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
        // Starts as the localized placeholder, which is kept whenever the property yields null or
        // an empty string, so a cell is never left blank.
        String result = Resource.getString( "actionstatuspropdisplay_na", m_lang );

        if ( m_dbo == null ) return StringUtil.safeHtml( result );

        String propertyValue = null;

        switch( property )
        {
        	case 24 :
        		propertyValue = m_dbo.getDescription( m_lang );
        		break;

            case 20:

				final Integer status = m_dbo.getStatus();
				// A null status leaves propertyValue null, which also shows the placeholder.
				if ( status != null ) propertyValue = ActionStatusTypes.asString( status, m_lang );
	            
				break;
           
            case 14:

				propertyValue = EventTypes.asString( m_dbo.getEventType(), m_lang );
	            
				break;
			
            case 26:

				propertyValue = m_dbo.getActionType();
				if ( propertyValue != null ) propertyValue = Resource.getDataString( propertyValue, m_lang );
	            
				break;
				
            default:
                Object obj = m_dbo.getProperty( property );
                if ( obj == null )
                {
            		// An empty string here falls through to the placeholder below.
            		propertyValue = "";
                }
                else
                {
                	propertyValue = obj.toString();
                }

                break;
        }

        if ( propertyValue != null && propertyValue.length() > 0 )
        {
        	result = propertyValue;
        }

        // Every path, the placeholder included, is HTML-escaped.
        return StringUtil.safeHtml( result );
	}
	
	/**
	 * Returns a full, localized version of the property.
	 * @see PropDisplayBase#getFullProperty(int)
	 */
	public String getFullProperty( final int property )
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException
	{
		// Nothing is truncated, so the full and truncated forms are the same text.
		return getTruncatedProperty( property );
	}
	
	/**
	 * Get the localized version of the full Header represented by the property.
	 * @see PropDisplayBase#getFullHeader(int)
	 * @param property Index to the ActionStatus property name array.
	 */
	public String getFullHeader( final int property )
	{
		String header = "";
		
		// Index 0 and indexes outside DISPLAYABLE_PROPERTIES get an empty header without a
		// resource lookup.
		if ( property > 0 && property < DISPLAYABLE_PROPERTIES.length )
		{
			header = Resource.getString( "actionstatuspropdisplay_" + ActionStatus.PROPERTY_NAMES[ property ], m_lang );
		}
		
		return header;
	}
	
	/**
	 * Gets the localized version of the Full Header. See getFullHeader(int).
	 * @param property The property index value.
	 * @return The localized truncated Header value.
	 */
	public String getTruncatedHeader( final int property )
	{
		return getFullHeader( property );
	}
	
	/**
	 * Queries the DISPLAYABLE_PROPERTIES array to determine which properties
	 * need to be displayed. Used to hide fields that do not need to be displayed.
	 * @see PropDisplayBase#isPropertyDisplayable(int)
	 */
	public boolean isPropertyDisplayable( final int property )
	{
		// Index 0 and any index outside the array always report false.
		if ( property > 0 && property < DISPLAYABLE_PROPERTIES.length )
		{
			return DISPLAYABLE_PROPERTIES[ property ];
		}
		return false;
	}
	
	/**
	 * @see PropDisplayBase#getOrderByClause(int, int)
	 */
	public String getOrderByClause( final int column, final int order )
	{
		// Some properties sort by a different result column than their own index.
		int sortCol = column;
		switch ( column )
		{
			case 24:
				sortCol = 6;
				break;
			case 20:
				sortCol = 7;
				break;
			case 25:
				sortCol = 18;
				break;
			case 26:
				sortCol = 6;
				break;
		}
		// A numeric ORDER BY sorts by that 1-based position in the select list, not by property
		// index. For example, column 20 yields " order by 7 " plus the direction from
		// QueryUtil.getOrder. Columns missing from the switch sort by their own index.
		return " order by " + sortCol + " " + QueryUtil.getOrder( order );
	}
	
	/**
	 * @see PropDisplayBase#getDefaultSortCol()
	 */
	public int getDefaultSortCol()
	{
		return 8;
	}
	
	/**
	 * @see PropDisplayBase#getDefaultSortOrder()
	 */
	public int getDefaultSortOrder()
	{
		return 2;
	}
	
	/**
	 * Used to construct the full SQL statement that will be used to retrieve ActionStatus objects.
	 * This is a complicated join statement because so much information is spread across multiple tables.
	 * @see PropDisplayBase#getTableName()
	 */
	public String getTableName()
	{
		String aS_ev = "ActionStatus as A ";
		String ev_hE = "left join EventLog as E on A.EventLogId=E.EventLogId ";
		String hE_h = "left join Hosts as H on A.TargetHostId=H.HostID ";
		String h_n = "left join Networks as N on A.TargetNetworkId=N.NetworkId ";
		String n_s = "left join Sensors as S on A.TargetSensorId=S.SensorId ";
		
		// Left joins keep every ActionStatus row even when its event, host, network or sensor
		// reference has no match; the joined columns are then null.
		return aS_ev + ev_hE + hE_h + h_n + n_s + " ";
	}

	/**
	 * @see PropDisplayBase#getIdColumnName()
	 */
	public String getIdColumnName()
	{
		return "ActionStatusId";
	}
	
	/**
	 * @see PropDisplayBase#getDBClass()
	 */
	public Class getDBClass()
	{
		return ActionStatus.class;
	}

	/**
	 *  Retrieves a list of columns from various tables that is needed to produce a full row
	 * of information.
	 * @see PropDisplayBase#getSelectColumns()
	 */
	public String getSelectColumns()
	{
		// A.* comes first, so the ActionStatus columns take the lowest positions used by
		// getOrderByClause. The aliases E, H, N and S must match those in getTableName.
		String col = "A.*, ";
		col += "E.EventType, E.CreateTime as EventLogTimestamp, ";
		col += "H.FriendlyName as TargetHostName, ";
		col += "N.SubnetMask as TargetSubnetMask, N.NetworkAddress as TargetNetworkAddress, ";
		col += "S.SensorName as TargetSensorName ";
				
		return col;
	}
	
	/**
	 * Used to load optional, non-persistent information based on the current property of the class.
	 * @see PropDisplayBase#calculateProperties()
	 */
	public void calculateProperties()
	{
	}

}
