package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * An abstract PropDisplay class that can be used to build subclasses for prop display generators.
 * Users should extend this class and implement calculateProperties, isPropertyDisplayable,
 * getDefaultSortCol, getTableName, getIdColumnName, getSelectColumns and getDBClass.
 * 
 *
 */

public abstract class PropDisplayBase implements PropDisplayInterface, 
	PropSqlBuilderInterface {
	
	public static int MAX_LIST_COUNT = 5;
	
	private static final Logger m_log = Logger.getLogger(PropDisplayBase.class);
	
	/** The database object whose properties are displayed. */
	protected DatabaseObject m_dbo = null;
	
	/** The current epo user. */
	protected EpoUser m_user;
	
	/** The current user's lang. */
	protected String m_lang = null;
	
	/**
	 * A null user falls back to language "en".
	 */
	public PropDisplayBase(EpoUser user) {
		m_user = user;
		if (m_user != null)
			m_lang = user.getLanguageId();
		else
			m_lang = "en";
	}
	
	/**
	 * Users who need to calculate certain property values on the fly (e.g. the
	 * status column) should do so by implementing this method.
	 */
	abstract public void calculateProperties() throws Exception;
	
	public void setDbo(DatabaseObject dbo) {
		m_dbo = dbo;
	}
	
	public DatabaseObject getDbo() {
		return m_dbo;
	}
	
	// The epo user object
	public void setEpoUser(EpoUser user) {
		m_user = user;
	}
	
	public EpoUser getEpoUser() {
		return m_user;
	}
	
	// The default language to be used
	public void setDefaultLanguage(String lang) {
		m_lang = lang;
	}
	
	public String getDefaultLanguage() {
		return m_lang;
	}
	
	/**
	 * This replaces m_dbo as a side effect, and the single-argument getters read it afterwards.
	 * Any exception is logged at debug level and yields "". The value goes through safeHtml with a
	 * limit of 30 and "&hellip" as the marker.
	 */
	public String getTruncatedProperty(DatabaseObject dbo,
			int propertyId)
	{		
		String result = "";
		
		// important to set this, because getTruncatedProperty(int) depends on it.
		setDbo(dbo);
		
		try
		{
			assert((propertyId > 0) && (propertyId <= m_dbo.getNumProperties()));
			if (null != m_dbo)
			{
				Object value =
					m_dbo.getProperty(propertyId);
				result = (value != null)
					? StringUtil.safeHtml(value.toString(), false,  30, "&hellip")
					: "";
			}
		}
		catch (Exception e)
		{
			m_log.debug("Failed to get property: " + propertyId, e);
		}
		
		return result;
	}

	public String getFullProperty(int propertyId)
	throws IllegalAccessException, NoSuchMethodException,
		InvocationTargetException, IPFormatException
	{
		return getFullProperty(propertyId, true);
	}

	/**
	 * A null property value becomes "" rather than "null". With htmlSafe false the raw text is
	 * returned. With no dbo set the result is "".
	 */
	public String getFullProperty
		(int propertyId, boolean htmlSafe)
	throws IllegalAccessException, NoSuchMethodException,
		InvocationTargetException, IPFormatException
	{		
		String result = "";

		assert((propertyId > 0) && (m_dbo == null || propertyId <= m_dbo.getNumProperties()));
		
		if (null != m_dbo)
		{
			Object value = m_dbo.getProperty(propertyId);

			if (value == null)
			{
				value = "";
			}
			
			result = value.toString();
			if(htmlSafe) result = StringUtil.safeHtml(result);
		}
		
		return result;
	}
	
	/** Reasonable default for full and truncated properties. Subclasses can override. */
	public String getTruncatedProperty(int propertyId)
		throws IllegalAccessException, NoSuchMethodException, 
		InvocationTargetException, IPFormatException
	{
		return getFullProperty(propertyId);
	}

	public String getFullHeader(int propertyId)
	{	
		assert((propertyId > 0) && (m_dbo == null || propertyId <= m_dbo.getNumProperties()));
		
		String result = ""; 
		
		DatabaseObject prop = m_dbo;
		try
		{
			// When no dbo is set, a fresh instance of getDBClass() is made only to look up
			// property names. This needs an accessible no-argument constructor. A failure is
			// logged and "" is returned.
			if (prop == null) {
				Class dbc = this.getDBClass();
				prop = (DatabaseObject) dbc.newInstance();
			}
			
			// Only displayable properties get a localized header.
			if (isPropertyDisplayable(propertyId)) {
				String propName = prop.getPropertyName(propertyId);
				// The resource key is the table name directly followed by "propdisplay_" and the
				// property name. For example, table "Tag" and property "Name" give
				// "Tagpropdisplay_Name".
				result = Resource.getString(getTableName() + "propdisplay_" + propName, m_lang);
			}
		}
		catch (Exception e)
		{
			m_log.error(Resource.getString("propdisplay_db_instance_failed"), e);
		}
		
		return result;
	}
	
	/** Reasonable default for full and truncated headers. Subclasses can override. */
	public String getTruncatedHeader(int headerIndex)
	{
		return getFullHeader(headerIndex);
	}
	
	/** Simple reasonable default for default sort order. Subclasses can override. */
	public int getDefaultSortOrder() {
		return SortUtil.ORDER_ASCENDING;
	}

    /**
     * Default row style. These styles are found in common.css, which may be
     * different for each application. Subclasses can override.
     */
	public String getRowStyle() {
		return "TaskTableRow";
	}
	
	/**
	 * Indicates whether the propert with the given index should be displayable
	 * by an overall propery table or details view. Useful when you want to 
	 * have columns that can be rearranged but not displayed, or that are used
	 * internally by the PropDisplay subclass. (Note that the column should be
	 * included in the select columns returned by getSelectColumns if the
	 * subclass PropDisplay uses the column under the hood without also 
	 * displaying it. 
	 * @param index
	 * @return
	 */
	abstract public boolean isPropertyDisplayable(int index);
	
	/**
	 * The column is emitted by position, not by name. For example, (2, ORDER_DESCENDING) gives
	 * "order by 2 desc". Any order other than ascending yields desc.
	 */
	protected String getDefaultOrderByClause(int sortCol, int sortOrder) {
		// We consider that a properties page displays a property set for one and only one table
		// of results, and we don't join with other tables.
		return "order by " + sortCol + 
			(sortOrder == SortUtil.ORDER_ASCENDING ? " asc" : " desc");
	}
	
	/** 
	 * The default column to sort on. Note that this differs from the "default" sort
	 * order normally used for the table's query, which might not be the
	 * "default" column to sort on. Subclasses therefore must implement.
	 * */
	abstract public int getDefaultSortCol();
	
	/**
	 * This delegates to the int version, so a subclass overriding that one changes both.
	 */
	public String getOrderByClause(PageState state) {
		return getOrderByClause(state.getSortColumn(), state.getSortDirection());
	}

	public String getOrderByClause(int sortCol, int sortOrder) {
		return getDefaultOrderByClause(sortCol, sortOrder);
	}
	
	abstract public String getTableName();
	
	abstract public String getIdColumnName();
	
	abstract public String getSelectColumns();
	
	abstract public Class getDBClass();

}
