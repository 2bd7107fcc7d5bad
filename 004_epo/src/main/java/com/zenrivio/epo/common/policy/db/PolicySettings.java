/*
 * Reads and writes one policy-settings row through stored procedures and manages the setting-value
 * rows that belong to it. getById loads a row through DatabaseObject.getByQuery. add binds the
 * user ID and the fields to a call whose sixth parameter returns the new ID, and update simply
 * repeats add. That stored ID ties the object to its child PolicySettingValues rows and to policy
 * objects, so add must succeed before addSettingValue, which rejects the initial ID of -1.
 */
package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class PolicySettings extends DatabaseObject
{
	public static final int COL_ID 				= 1;
	public static final int COL_TYPE_ID 		= 2;
	public static final int COL_NAME 			= 3;
	public static final int COL_PARAM_INT 		= 4;
	public static final int COL_PARAM_STRING 	= 5;
	public static final int COL_TIMESTAMP 		= 6;

	public static final int NUM_COLS = 6;

	/**
	 * Index 0 is blank so the COL_ constants 1 to 6 index this array directly; NUM_PROPERTIES is
	 * therefore 7 while NUM_COLS is 6.
	 */
	public static final String[] PROPERTY_NAMES =
	{"",
	 "PolicySettingsID",
	 "TypeID",
	 "Name",
	 "ParamInt",
	 "ParamStr",
	 "TheTimestamp"};
	public static final int NUM_PROPERTIES = PROPERTY_NAMES.length;
	public static final int MAX_LEN_NAME = 128;
	public static final int MAX_LEN_PARAM_STR = 256;

	// member variable declarations
	private int	m_policySettingsID;
	private int	m_typeID;
	private String	m_name;
	/**
	 * Boxed so an absent integer parameter can be held as null rather than a sentinel number.
	 */
	private Integer	m_paramInt;
	private String	m_paramStr;
	private byte[]	m_theTimestamp;

	public PolicySettings()
	{
		// -1 marks an object with no database row yet; addSettingValue refuses to run while the ID
		// still holds it.
		m_policySettingsID = -1;
		m_typeID = -1;
		m_name = null;
		m_paramInt = null;
		m_paramStr = null;
		m_theTimestamp = null;
	}

	/**
	 * Loads the PolicySettings with the given ID from the database
	 */
	public static final PolicySettings getById(Connection connection, int nPolicySettingsID) throws SQLException
	{
		// The ID is concatenated into the call text; being an int, it contributes only digits and
		// an optional sign.
		String sql = "execute EPOPolicy_GetPolicySettings " + nPolicySettingsID;

		Vector vect = DatabaseObject.getByQuery(connection, sql, PolicySettings.class);

		// Any row count other than one, including zero rows, ends in this SQLException.
		if (vect.size() != 1)
		{
			throw new SQLException("Unique query returned more than one row!");
		}

		PolicySettings settings = (PolicySettings) vect.firstElement();
		// The ID comes from the argument rather than the row, so later calls keyed on
		// m_policySettingsID use the requested ID.
		settings.setPolicySettingsID(nPolicySettingsID);

		return settings;
	}

	/**
	 * Placeholder 1 takes the user ID (bound in add), 2 to 5 take the fields bound by
	 * prepareInsert, and 6 is the output that returns the row's ID.
	 */
	public String getInsertSql() { return "EPOPolicy_AddPolicySettings ?,?,?,?,?,?"; }


	public void prepareInsert( PreparedStatement statement )
		throws SQLException
	{
		// Binding starts at index 2 because add fills index 1 and registers index 6; called on its
		// own, this leaves those two unbound.
		setParam( statement, 2, m_typeID );
		setParam( statement, 3, m_name, MAX_LEN_NAME );
		setParam( statement, 4, m_paramInt );
		setParam( statement, 5, m_paramStr, MAX_LEN_PARAM_STR );
	}


	/**
	 * Updates go through the same add procedure, so an update is written exactly like an insert.
	 */
	public String getUpdateSql() { return getInsertSql(); }


	public void prepareUpdate( PreparedStatement statement ) throws SQLException
	{
		prepareInsert( statement );
		// no where clause parameter to set
	}

	public void setUniqueID( int newValue ) throws SQLException
	{
		m_policySettingsID = newValue;
	}

	public void add( Connection connection, int userID ) throws SQLException
	{
		CallableStatement statement = null;
		try
		{
			// The order matters: every input is bound and parameter 6 is registered as an output
			// before execute, and it is read only afterwards.
			statement = connection.prepareCall( getInsertSql() );
			setParam( statement, 1, userID );
			prepareInsert( statement );
			statement.registerOutParameter(6, Types.INTEGER);
			statement.execute();

			// The returned value replaces the in-memory ID; if execute throws, the ID is left as
			// it was and the finally block still closes the statement.
			m_policySettingsID = statement.getInt( 6 );
		} finally
		{
			DatabaseUtil.close( statement );
		}
	}

	public void update( Connection connection, int userID ) throws SQLException
	{
		// Because this delegates to add, an update also overwrites m_policySettingsID with
		// whatever parameter 6 returns.
		add( connection, userID );
	}

	//  These methods must be overridden to override those existing in DatabaseObject
	//  but they are not used.  Instead, the methods which take a userID as an additional
	//  parameter should be called.
	public void add( Connection connection ) throws SQLException
	{
		throw new SQLException( "Use add(connection, userid) instead." );
	}

	public void update( Connection connection ) throws SQLException
	{
		throw new SQLException( "Use update(connection, userid) instead." );
	}

	public int getPolicySettingsID() { return m_policySettingsID; }
	public void setPolicySettingsID( int newValue ) { m_policySettingsID = newValue; }
	public int getTypeID() { return m_typeID; }
	public void setTypeID( int newValue ) { m_typeID = newValue; }
	public String getName() { return m_name; }
	public void setName( String newValue ) { m_name = newValue; }
	public Integer getParamInt() { return m_paramInt; }
	public void setParamInt( Integer newValue ) { m_paramInt = newValue; }
	public String getParamStr() { return m_paramStr; }
	public void setParamStr( String newValue ) { m_paramStr = newValue; }
	public byte[] getTheTimestamp() { return m_theTimestamp; }
	public void setTheTimestamp( byte[] newValue ) { m_theTimestamp = newValue; }

	/**
	 * Gets all of the PolicySettingValues in the database for this PolicySettings
	 */
	public final PolicySettingValues[] getAllValues(Connection connection) throws SQLException
	{
		// The zero-length array only supplies the runtime element type to toArray; with no
		// matching rows it is returned as is, so callers get an empty array, not null.
		PolicySettingValues[] results = new PolicySettingValues[0];

		String sql = "execute EPOPolicy_GetPolicySettingValues " + m_policySettingsID;

		Vector vect = DatabaseObject.getByQuery(connection, sql, PolicySettingValues.class);

		results = (PolicySettingValues[])vect.toArray(results);

		return results;
	}

	/**
	 * Adds a PolicySettingValue to this PolicySettings in the database
	 * Already creates an instance of the used PolicySettingValues object
	 */
	public PolicySettingValues addSettingValue(Connection connection,
											   int nUserID,
											   String sectionName,
											   String settingName,
											   String settingValue) throws SQLException
	{
		// The caller's three strings fill a fresh value object, and the other overload then links
		// it to this row and stores it.
		PolicySettingValues returnValue = new PolicySettingValues();
		returnValue.setSectionName(sectionName);
		returnValue.setSettingName(settingName);
		returnValue.setSettingValue(settingValue);

		addSettingValue(connection, nUserID, returnValue);

		return returnValue;
	}

	public PolicySettingValues addSettingValue(Connection connection,
											   int nUserID,
											   PolicySettingValues newSettingValue) throws SQLException
	{
		// IllegalStateException is unchecked, so it escapes even though only SQLException is
		// declared.
		if(m_policySettingsID == -1)
		{
			throw new IllegalStateException("The policy settings object must have a valid settings ID " +
											"in order to add a value.  Please make sure you add the settings " +
											"object to the database first.");
		}

		// The parent ID is set before add so the new value row is stored under this settings row.
		newSettingValue.setPolicySettingsId(m_policySettingsID);

		newSettingValue.add(connection, nUserID);

		return newSettingValue;
	}

	/**
	 * Adds a link between this policy object and this setting
	 * @param connection database connection
	 * @param po the policy object that will be used to assign these values
	 */
	public void assignToPolicyObject(Connection connection, PolicyObject po, int nUserID)
		throws SQLException
	{
		// Only the policy object's ID is used, so this behaves the same as the int overload.
		assignToPolicyObject(connection, po.getPolicyObjectID(), nUserID);
	}

	public void assignToPolicyObject(Connection connection, int nPolicyObjectID, int nUserID)
		throws SQLException
	{
		// The procedure receives, in order, the user ID, the policy object ID and this settings
		// ID.
		String sql = "execute EPOPolicy_AssignSettingsToPolicy "+nUserID+","+nPolicyObjectID+","+this.m_policySettingsID;

		DatabaseUtil.executeUpdate(connection, sql);
	}

	/**
	 * Deletes all Setting Values for this Setting
	 */
	public void deleteAllSettingValues(Connection connection, int nUserID)
		throws SQLException
	{
		// This call text has no execute keyword because it is run through prepareCall rather than
		// as a plain statement.
		String sql = "EPOPolicy_DeleteAllSettingValues "+nUserID+","+this.m_policySettingsID;

		CallableStatement statement = null;
		try
		{
			statement = connection.prepareCall(sql);

			statement.execute();
		}
		finally
		{
			DatabaseUtil.close(statement);
		}
	}
}
