package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * Base class of all PropDisplay. PropDisplay is supposed to be a utility class
 * for the ePO RQI UI code. PropDisplay classes are utility classes that get a 
 * database object and provide methods to display the object for frontends.These
 * methods can return the bean properties for display - both for regular html file-based
 * display and for dynamic page server display.
 */
public abstract class PropDisplay extends PropDisplayBase {
	private static final Logger m_log = Logger.getLogger(PropDisplay.class);
	/**
	 * This is the item limit passed for shortened list cells in subclasses.
	 */
	public static int MAX_LIST_COUNT = 5;
	/**
	 * Stays null until a language is set, and is passed to every resource lookup.
	 */
	protected String m_lang = null;
	
	/**
	 * Constructs this class given an {@link EpoUser}
	 * 
	 * @param user An {@link EpoUser}
	 */
	public PropDisplay(EpoUser user) {
		super(user);
	}

	/**
	 * This method can be used by derived classes to calculate
	 * properties that can't be directly obtained from the bean. It does nothing
	 * by default.
	 */
    public void calculateProperties() throws Exception {
    }

	/**
	 * Generic method to truncate a property. The property is made HTML safe
	 * and truncated to 30 chars.
	 * 
	 * @param db DatabaseObject that can return its properties
	 * @param prop Property to get
	 * @return The truncated property
	 */
	public String getTruncatedProperty(DatabaseObject db, int prop) {
		String retProp = "";
		// The given object stays bound as m_dbo after this call returns.
		setDbo(db);
		try {
			assert (prop > 0 && prop <= m_dbo.getNumProperties());
			if (m_dbo != null) {
				Object dboProp = m_dbo.getProperty(prop);
				if (dboProp != null) {
						// The value is escaped and cut to 30 characters, with "&hellip" as the
						// marker.
						retProp = StringUtil.safeHtml(dboProp.toString(), false, 30, "&hellip");
				} else {
					retProp = "";
				}
			}
		} catch (Exception e) {
			// Any failure is logged at debug level and yields "".
			m_log.debug("Failed to get property: " + prop, e);
		}

		return retProp;

	}

	/**
	 * Returns the full property in an HTML safe manner.
	 * 
	 * @param prop The property to return
	 * @return The full property
	 */
    public String getFullProperty(int prop) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException{
    	return getFullProperty(prop, true);
    }

	/**
	 * Returns the full property.
	 * 
	 * @param prop The property to return
	 * @param addBreaks Whether to make the property HTML safe.
	 * @return The full property
	 */
    public String getFullProperty(int prop, boolean addBreaks) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException{
		assert(prop > 0 && (m_dbo == null || prop <= m_dbo.getNumProperties()));
    	String retProp = "";
	
		if (m_dbo != null) {
			Object dboProp = m_dbo.getProperty(prop);
			// A null property becomes "" rather than "null".
			if (dboProp == null) {
				dboProp = "";
			}
			
			retProp = dboProp.toString();	
			
			// Here addBreaks controls only HTML escaping.
			if (addBreaks) {
				retProp = StringUtil.safeHtml(retProp);
			}
						
		}				
		
		return retProp;
    }

	/**
	 * Returns the truncated property. By default this is the full property.
	 * 
	 * @param prop Property to get
	 * @return The truncated property
	 */
	public String getTruncatedProperty(int prop) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, IPFormatException{
		return getFullProperty(prop);
	}

	/**
	 * Returns the full header corresponding to the specified prop.
	 * 
	 * @param prop The property to return
	 * @return The full header
	 */
	public String getFullHeader(int prop) {
		assert(prop > 0 && (m_dbo == null || prop <= m_dbo.getNumProperties()));
		String retHeader = "";
		if(m_dbo == null) {
			try {
				// A fresh instance of the bound class is used only to look up the property name.
				// For example, table "NotificationLog" gives the key
				// "NotificationLogpropdisplay_<name>". Non-displayable properties keep "".
				DatabaseObject db = (DatabaseObject)(getDBClass().newInstance());
				if(isPropertyDisplayable(prop)) {
					retHeader = Resource.getString(new StringBuffer().append(getTableName()).append("propdisplay_").append(db.getPropertyName(prop)).toString(), m_lang); 
				}
			} catch(Exception e) {
	  		m_log.error(Resource.getString("propdisplay_db_instance_failed"), e);
			}
		}
		return retHeader;
	}
	
	/**
	 * Returns the truncated header corresponding to the specified prop. By default
	 * this is the full header.
	 * 
	 * @param prop The property to return
	 * @return The truncated header
	 */
	public String getTruncatedHeader(int prop) {
		return getFullHeader(prop);
	}	

	/**
	 * The default order to put result contents in.
	 * 
	 * @return The default order
	 */	
	public int getDefaultSortOrder() {
		return 1;
	}

	/**
	 * Returns the default sort column
	 * 
	 * @return Default sort column
	 */
	public abstract int getDefaultSortCol();
	
	/**
	 * Returns the order by string to put in the result contents.
	 */
	public String getOrderByClause(int sortCol, int sortDir) {
		return getBasicOrderByClause(sortCol, sortDir);
	}

	private String getBasicOrderByClause(int sortCol, int sortOrder) {
		
		// A value of 0 means unspecified, so the subclass default column and ascending order are
		// used.
		if (sortCol == 0) {
			sortCol = getDefaultSortCol();
		}
		
		if (sortOrder == 0) {
			sortOrder = getDefaultSortOrder();
		}
		// Any sortOrder other than 1 gives descending order.
		return "order by " + sortCol + (sortOrder == 1 ? " asc" : " desc");
		
		
	}
	
	protected String getDefaultOrderByClause() {
		return getBasicOrderByClause(getDefaultSortCol(), getDefaultSortOrder());
	}
}
