package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.NetworkStatus;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;

/**
 * This class provides views of Network DatabaseObjects (in the MVC sense)
 */

public class NetworkPropDisplay extends PropDisplayBase {
	
	// The underlying DatabaseObject for which we provide views.
	Network m_dbo;

	// The server configuration plus some transient state info
	Configuration m_config;	
	
	// column numbers of the properties displayable in the UI.	
	public static final boolean[] DISPLAYABLE_PROPERTIES = 
	{
		/*  0 */ false,
		/*  1 */ false,
		/*  2 */  true ,
		/*  3 */ false,
		/*  4 */ false,
		/*  5 */ false,
		/*  6 */ false, // address (numeric)
		/*  7 */  true , // sensors
		/*  8 */  true , // last communication
		/*  9 */  true , // status
		/* 10 */  true
	};

	
    public DatabaseObject getDbo()
    {
    	return m_dbo;
    }
    
    public void setDbo(DatabaseObject f_other)
    {
    	m_dbo = (Network)f_other;
    }    
    
	
	public NetworkPropDisplay(EpoUser f_user, Configuration f_config)
	{
		super(f_user);
		m_config = f_config;
	}
	
	
	
    /**
     * raw db value for the right column of the details panel
     */
    public String getTruncatedProperty(int prop) throws 
            IllegalAccessException, NoSuchMethodException,  
            InvocationTargetException, IPFormatException {
        // Properties are numbered from 1, so index 0 is rejected; the check runs only when
        // assertions are enabled.
        assert(prop > 0 && prop <= m_dbo.getNumProperties());
        
        Object value = m_dbo.getProperty(prop);
        
		// status column
		if  (prop == 9) {
		    // Status is rendered from getStatus() in the user's language, so the raw column value
		    // is ignored here.
		    return NetworkStatus.asString(m_dbo.getStatus(), m_lang);
		}
		
		if (value instanceof Timestamp)
		{
			// Timestamps are matched by value type before any column number, so any date column is
			// formatted here and skips safeHtml.
			return (StringUtil.formatDateTime((Timestamp)(m_dbo.getProperty(prop)))); 
		}
		
		// numeric address column
		if (prop == 6)
		{
			// Column 6 shows getNetworkAddressNum() as a plain decimal rather than the stored
			// value.
			return Long.toString(m_dbo.getNetworkAddressNum());
		}
		
		// A null value becomes an empty string. Text columns are passed through safeHtml.
		return StringUtil.safeHtml(value == null ? "" : value.toString());
    }
    
    
    
    /**
     * get right column header text for the details panel
     */
	public String getFullHeader(int prop) {
	    if (isPropertyDisplayable(prop))
	    {
	        return Resource.getString("networkpropdisplay_" + Network.PROPERTY_NAMES[prop], m_lang); 
	    }
	    
	    return "";
	}

	public String getFullProperty(int prop) throws 
	          IllegalAccessException, NoSuchMethodException,  
	          InvocationTargetException, IPFormatException {       

	    return getTruncatedProperty(prop);
	}
	

    /**
     * get left column header text for the details panel
     */
	public String getTruncatedHeader(int prop) {
		
	    return getFullHeader(prop);
	}

	
	public boolean isPropertyDisplayable(int prop)
	{
	    // Numbers past the table return false. Only the upper bound is checked.
	    if (prop >= DISPLAYABLE_PROPERTIES.length)
	        return false;
		return DISPLAYABLE_PROPERTIES[prop];
	}
	
	
	
	/**
	 * Maps the network status to a display style.
	 */
	public int getStyle()
	{
		// Status 0 maps to style 4, status 2 to style 7, and 1 or any other status to style 1.
		switch (m_dbo.getStatus())
		{
			case 0:
				return 4;
			case 1:
				return 1;
			case 2:
				return 7;
			default:
				return 1;
		}
	}
	
	
	
	/**
	 * Calculates the property inferences.
	 */
	public void calculateProperties()
	{
		// Inferences are computed against the current time and the configured sensor window.
		m_dbo.calculateProperties(System.currentTimeMillis(), m_config.getSensorWindow(), false);
	}
	
	
	
	
    /**
     * return the name of the network table
     */
    public String getTableName() {
        
        return "Networks";
    }	

    
    
    /**
     * get name of primary key column
     */
	public String getIdColumnName() {
		
		return "NetworkId";
	}
    

    
    public Class getDBClass()
    {
    	return Network.class;
    }
    
    
    public String getOrderByClause(int f_colnum, int sortDir) {              
        
        assert(f_colnum > 0 && f_colnum <= 10);
        // 1 = ascending, 2 = descending
        assert(sortDir == 1 || sortDir == 2);
        
        String dir = (sortDir == 1 ? "asc " : "desc ");
 
        // Sorting on the sensor count requires the query to aggregate over sensors aliased as S.
        if (f_colnum == 7)
            return "count(S.SensorID) " + dir;

        if (f_colnum == 8)
            return "max(LastCommunicationTime) " + dir;
        
        // Status has no sortable column, so it sorts by last communication time, the same as
        // column 8.
        if (f_colnum == 9)
            return "max(LastCommunicationTime) " + dir;
        
        // sort by the numeric address column instead
        if (f_colnum == 4)
            return Integer.toString(6) + " " + dir;
        
        // Column 10 sorts by column 6 and then column 3 in the same direction. For sortDir 2 this
        // gives "6 desc , 3 desc ".
        if (f_colnum == 10)
            return Integer.toString(6) + " " + dir + 
            	        ", " + Integer.toString(3) + " " + dir;

        // Other columns sort by select-list position, for example "2 asc ". This relies on "*"
        // keeping the property order.
        return Integer.toString(f_colnum) + " " + dir;
    }


    

    public int getDefaultSortCol() {
        
        // The default is column 10, which orders by numeric address and then column 3.
        return 10;
    }

    
    
    public int getDefaultSortOrder() {
        
        return 1;
    }
    
    
	public String getSelectColumns()
	{
		return "*";
	}
	

}
