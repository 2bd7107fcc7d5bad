package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This object represents a row in a PolicySettingValues table.
 */
public class PolicySettingValues extends DatabaseObject
{

	/**
	 * Column numbers start at 1, matching PROPERTY_NAMES, where index 0 is an empty placeholder.
	 * NUM_PROPERTIES counts that slot too, giving 8 properties against 7 columns.
	 */
	public static final int COL_ID = 1;
	public static final int COL_POLICY_ID = 2;
	public static final int COL_SECTION_NAME = 3;
	public static final int COL_SETTING_NAME = 4;
	public static final int COL_SETTING_VALUE = 5;
	public static final int COL_TIMESTAMP = 6;
	public static final int COL_LAST_UPDATE = 7;
	
	/**
	 * This is a list of property names used for sorting.
	 */
	public static final String[] PROPERTY_NAMES =
		new String[]{"","PolicySettingValuesID", "PolicySettingsID",
			"SectionName","SettingName","SettingValue",
			"TheTimestamp", "LastUpdate"};

	/**
	 * Maximum field lengths.
	 */
	public static final int MAX_LEN_SECTION_NAME = 256;
	public static final int MAX_LEN_SETTING_NAME = 128;
	public static final int MAX_LEN_SETTING_VALUE = 1024;

	/**
	 * This is the number of columns in the database table.
	 */
	public static final int NUM_COLUMNS = 7;
	
	/**
	 * The number of properties for this object.
	 */
	public static final int NUM_PROPERTIES = PROPERTY_NAMES.length;
	
	/* DATABASE FIELDS *************************************************/
	private int m_policySettingValuesId = -1;
	/**
	 * Like the row id, -1 means the value has not been assigned yet.
	 */
	private int m_policySettingsId = -1;
	private String m_sectionName = null;
	private String m_settingName = null; 
	private String m_settingValue = null;
	/**
	 * Neither timestamp field is sent by prepareInsert.
	 */
	private byte[] m_theTimestamp = null;
	private java.sql.Timestamp m_lastUpdate = null;
	
	/* complete SQL methods for database update and insert *************/
	
	/**
	 * @see DatabaseObject#getInsertSql()
	 */
	public String getInsertSql()
	{
        return("EPOPolicy_SetPolicySettingValue ?,?,?,?,?");
	}

	/**
	 * @see DatabaseObject#prepareInsert(java.sql.PreparedStatement)
	 */
	public void prepareInsert(PreparedStatement ps)
		throws SQLException
	{
		// Position 1 is left for the user id, which add binds before calling this. prepareUpdate
		// shares this binding because updates use the same procedure.
		setParam( ps, 2, m_policySettingsId );
		setParam( ps, 3, m_sectionName, MAX_LEN_SECTION_NAME);
		setParam( ps, 4, m_settingName, MAX_LEN_SETTING_NAME);
		setParam( ps, 5, m_settingValue, MAX_LEN_SETTING_VALUE);
	}

	/**
	 * @see DatabaseObject#getUpdateSql()
	 */
	public String getUpdateSql()
	{
		// Insert and update use the same stored procedure, so an update is performed as an add.
		return getInsertSql();
	}

	/**
	 * @see DatabaseObject#prepareUpdate(java.sql.PreparedStatement)
	 */
	public void prepareUpdate(PreparedStatement ps)
		throws SQLException
	{
		prepareInsert( ps );
	}

	/**
	 * Adds a PolicySettingValues object into the database.
	 * @param con - Connection
	 * @param nUserId - int: ID of the current user.
	 * @see PolicySettings
	 */
	public void add(Connection con, int nUserId)
		throws SQLException
	{
		CallableStatement cs = null;
		try{
			cs = con.prepareCall( getInsertSql() );
			setParam( cs, 1, nUserId );
			prepareInsert(cs);
			cs.execute();
			// The new id is read from the connection after execute rather than from an output
			// parameter.
			this.m_policySettingValuesId = DatabaseUtil.getLastInsertedId( con );
		}finally{
			DatabaseUtil.close (cs);
		}
	}

	/**
	 * Modifies a PolicySettingValues object in the database.
	 * @param con - Connection
	 * @param nUserId - int: ID of the current user.
	 * @see PolicySettings
	 */
	public void update(Connection con, int nUserId)
		throws SQLException
	{
		// An update reruns the insert call, so the row id is overwritten afterwards with the last
		// inserted id.
		this.add( con, nUserId );
	}

	/**
	 * @see DatabaseObject#add(java.sql.Connection)
	 */
	public void add( Connection con )
		throws SQLException
	{
		throw new SQLException("Use add(connection, userid) instead.");
	}

	/**
	 * @see DatabaseObject#update(java.sql.Connection)
	 */
	public void update( Connection con )
		throws SQLException
	{
		throw new SQLException("Use update(connection, userid) instead.");
	}

	/**
	 * Sets the database id field.
	 * @param nID - int
	 * @see DatabaseObject#setUniqueID(int)
	 */
	public void setUniqueID(int nID)
		throws SQLException
	{
		m_policySettingValuesId = nID;
	}
    
	public int getPolicySettingValuesId()
	{
		return m_policySettingValuesId;
	}
    
	public void setPolicySettingValuesId(int id)
	{
		m_policySettingValuesId = id;
	}
	
	public int getPolicySettingsId()
	{
		return m_policySettingsId;
	}
    
	public void setPolicySettingsId(int nPolicySettingsId)
	{
		m_policySettingsId = nPolicySettingsId;
	}

	public String getSectionName()
	{
		return m_sectionName;
	}
    
	public void setSectionName(String s)
	{
		m_sectionName = s;
	}
	
	public String getSettingName()
	{
		return m_settingName;
	}
    
	public void setSettingName( String s )
	{
		m_settingName = s;
	}
	
	public String getSettingValue()
	{
		return m_settingValue;
	}
    
	public void setSettingValue(String s)
	{
		m_settingValue = s;
	}
	
	public byte[] getTheTimestamp()
	{
		return m_theTimestamp;
	}
    
	public void setTheTimestamp(byte[] b)
	{
		m_theTimestamp = b;
	}

	public java.sql.Timestamp getLastUpdate()
	{
		return m_lastUpdate;
	}
    
	public void setLastUpdate(java.sql.Timestamp ts)
	{
		m_lastUpdate = ts;
	}

	public void setLastUpdateToNow()
	{
		// This only changes the in-memory field; nothing is written to the database.
		m_lastUpdate = new Timestamp(System.currentTimeMillis());
	}
	
	
}
