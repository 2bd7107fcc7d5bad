package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class is the representation of a PolicyObject database record.
 */
public class PolicyObject extends DatabaseObject
{
	private static final Logger m_log = Logger.getLogger (
		PolicyObject.class.getName ());

	// database objects
	public static final int NUM_COLUMNS = 5;
	/**
	 * One more than NUM_COLUMNS because OwnerName is filled by a separate lookup, not read from a
	 * column.
	 */
	public static final int NUM_PROPERTIES = 6;
	public static final int MAX_LEN_NAME = 128;

	// constants for special values
	private static final String STR_GLOBAL_ADMIN = "All ePO Administrators";

	// constants for database columns
	private static final int COLUMN_POLICY_OBJECT_ID = 1;
	private static final int COLUMN_NAME = 2;
	private static final int COLUMN_TYPE_ID = 3;
	private static final int COLUMN_OWNER_ID = 4;
	private static final int COLUMN_EDITFLAGS = 5;
    
	/**
	 * Index 0 is an empty placeholder so that property numbers start at 1, like the column
	 * constants. OwnerName is a property but not a column, which gives six properties against five
	 * columns.
	 */
	public static final String[] PROPERTY_NAMES = new String[]{
		"",
		"PolicyObjectID",
		"Name",
		"TypeID",
		"OwnerID",
		"EditFlags",
		"OwnerName"
		};
    
	private int m_nPolicyID = 0;			//unique id of the policy
	private int m_nPolicyTypeID = 0;		//Type of policy Object
	private String m_strPolicyName = "";	//Name of the Policy
	private int m_nOwnerID = 0;				//Policy owner. 0 means global site admin
	private String m_strOwnerName = "";		//name of the policy owner
	private int m_nEditFlag = 0;			//EditFlags

	/**
	 * @see DatabaseObject#getUniqueQuerySql
	 */
	public String getUniqueQuerySql()
	{
		return ("select * from EPOPolicyObjects where PolicyObjectID = ?");    
	}

	/**
	 * @see DatabaseObject#getUniqueIdSql
	 */
	public String getUniqueIdSql()
	{
		// This is the same query as getUniqueQuerySql, and prepareUniqueQuery binds the id as
		// parameter 1.
		return ("select * from EPOPolicyObjects where PolicyObjectID = ?");
	}

	/**
	 * @see DatabaseObject#prepareUniqueQuery
	 */
	public void prepareUniqueQuery (PreparedStatement stmt)
	throws SQLException
	{
		setParam (stmt, 1, m_nPolicyID);
	}

	/**
	 * @see DatabaseObject#getInsertSql
	 */
	public String getInsertSql()
	{
		return ("EPOPolicy_AddPolicyObject ?,?,?,?,?,?");
	}

	/**
	 * @see DatabaseObject#prepareInsert
	 */
	public void prepareInsert (PreparedStatement stmt)
	throws SQLException
	{
		// Insert parameters are set in add(Connection, int)
	}

	/**
	 * @see DatabaseObject#getUpdateSql
	 */
	public String getUpdateSql()
	{
		return ("EPOPolicy_UpdatePolicyObject ?,?,?,?,?,?");
	}

	/**
	 * @see DatabaseObject#prepareUpdate
	 */
	public void prepareUpdate (PreparedStatement stmt)
	throws SQLException
	{
		// Position 1 is left for the user id, which update(Connection, int) binds before calling
		// this. Positions 2 to 6 must stay in step with getUpdateSql.
		setParam (stmt, 2, m_nPolicyID);
		setParam (stmt, 3, m_strPolicyName, MAX_LEN_NAME);
		setParam (stmt, 4, m_nPolicyTypeID);
		setParam (stmt, 5, m_nOwnerID);
		setParam (stmt, 6, m_nEditFlag);
	}

	/**
	 * @see DatabaseObject#setUniqueID
	 */
	public void setUniqueID (int nID)
	throws SQLException
	{
		setPolicyObjectID(nID);
	}

	public int getNumColumns()
	{
		return NUM_COLUMNS;
	}

	public int getNumProperties()
	{
		return NUM_PROPERTIES;
	}

	public String getPropertyName (int i)
	{
		// Valid indexes are 0 to NUM_PROPERTIES; anything else throws
		// ArrayIndexOutOfBoundsException.
		return PROPERTY_NAMES[i];
	}

	public int getPolicyObjectID()
	{
		return m_nPolicyID;
	}
    
	public void setPolicyObjectID(int nPolicyID)
	{
		m_nPolicyID=nPolicyID;
	}

	public int getTypeID()
	{
		return m_nPolicyTypeID;
	}

	public void setTypeID(int nPolicyTypeId)
	{
		m_nPolicyTypeID=nPolicyTypeId;
	}
    
	public String getName()
	{
		return m_strPolicyName;
	}

	public void setName(String strPolicyName)
	{
		m_strPolicyName=strPolicyName;
	}

	public int getOwnerID()
	{
		return m_nOwnerID;
	}

	public void setOwnerID(int nOwnerID)
	{
		m_nOwnerID=nOwnerID;
	}

	public int getEditFlags()
	{
		return m_nEditFlag;
	}

	public void setEditFlags(int nEditFlags)
	{
		m_nEditFlag=nEditFlags;
	}

	public String getOwnerName()
	{
		return m_strOwnerName;
	}

	public void setOwnerName(String strOwnerName)
	{
		m_strOwnerName=strOwnerName;
	}

	public void setOwnerName(Connection con)
	throws SQLException
	{
		PreparedStatement pst = null;
		try
		{
			// Owner ids of zero or below are not looked up and get the fixed global-admin label
			// instead. If the lookup finds no row, the owner name keeps whatever value it had
			// before.
			if(m_nOwnerID>0){
				pst = con.prepareStatement ("select UserName from UserTable where AutoID=?");
				pst.setInt (1, m_nOwnerID);
				ResultSet rs = pst.executeQuery();
				if(rs.next()){
					// Only the first matching row is used.
					setOwnerName(rs.getString(1));
				}
			}else
				setOwnerName(STR_GLOBAL_ADMIN);
		}finally{
			// Clean up afterwards.
			if(pst != null)pst.close();
		}
	}

	/**
	 * This method determines whether a user can edit this policy object.
	 */
	public boolean isEditable(EpoUser user){
		boolean isEditable = false;
		// A null user is never allowed to edit.
		if(user!=null){
			//The owner or a global admin can edit it if it is not locked 
			if(user.getAutoId()==m_nOwnerID) 
				isEditable = true;
			else if(user.isGlobalAdmin())
				isEditable = true;    

			// Bit 1 of the edit flags is checked after the owner and admin tests, so a set bit
			// makes the object non-editable for everyone, owner included. For example, flags 3
			// gives 3&1 = 1 and the object is locked, while flags 2 gives 0 and the owner/admin
			// result stands.
			if((m_nEditFlag&1)>0)
				isEditable = false;
		}
		return isEditable;
	}
    
	/**
	 * Add new PolicyObject to the database
	 * @param con - Connection
	 * @param nUserId - AutoID of the user making the change.
	 */
	public void add(Connection con, int nUserId)
	throws SQLException
	{
		CallableStatement cs = null;
		try{
			cs = con.prepareCall (getInsertSql ());
			// Parameter order must match the six placeholders in getInsertSql: user id, name
			// (limited to MAX_LEN_NAME), type, owner, edit flags, then the output id.
			setParam (cs, 1, nUserId);
			setParam (cs, 2, m_strPolicyName, MAX_LEN_NAME);
			setParam (cs, 3, m_nPolicyTypeID);
			setParam (cs, 4, m_nOwnerID);
			setParam (cs, 5, m_nEditFlag);
			// Parameter 6 is an output that receives the new id. This object's id is only valid
			// after execute.
			cs.registerOutParameter(6,java.sql.Types.INTEGER);
			cs.execute();
			setPolicyObjectID(cs.getInt(6));
		}finally{
			DatabaseUtil.close (cs);
		}
	}

	/**
	 * Modify existing PolicyObject in the database
	 * @param con - Connection
	 * @param nUserId - AutoID of the user making the change.
	 */
	public void update(Connection con, int nUserId)
	throws SQLException
	{
		CallableStatement cs = null;
		try{
			cs = con.prepareCall (getUpdateSql ());
			setParam (cs, 1, nUserId);
			prepareUpdate (cs);
			cs.execute();
		}finally{
			DatabaseUtil.close (cs);
		}
	}

	/**
	 * @see DatabaseObject#add
	 */
	public void add (Connection con)
	throws SQLException
	{
		// The base-class form is rejected so that every write carries the id of the user making
		// it.
		throw new SQLException ("Use add(connection, userid) instead.");
	}

	/**
	 * @see DatabaseObject#update
	 */
	public void update (Connection con)
	throws SQLException
	{
		throw new SQLException ("Use update(connection, userid) instead.");
	}

	/**
	 * Use this to get the settings of the policy object given a feature id and setting name.
	 * The resulting array can be empty.
	 * 
	 * @param con database connection
	 * @param featureID a feature id, or null
	 * @param stringSettingName a policy setting name.
	 * @return a list of PolicySettings
	 * @throws SQLException on database error.
	 */
	public final PolicySettings[] getPolicySettings(Connection con, Integer featureID, String stringSettingName)
	throws SQLException
	{
		Vector vec = new Vector();
		PolicySettings rv[] = new PolicySettings[0];
		//call getPolicySettingsIDs
		CallableStatement cStmt = null;
		try {
			cStmt = con.prepareCall("EPOPolicy_GetPolicyObjectSettings ?,?,?");
			cStmt.setInt(1, m_nPolicyID);
			if(featureID !=null) {
				cStmt.setInt(2, featureID.intValue());
			} else {
				// A missing feature is sent as a typed SQL NULL rather than being left unbound.
				cStmt.setNull(2, Types.INTEGER);
			}
			
			if(stringSettingName !=null) {
				cStmt.setString(3, stringSettingName);
			} else {
				cStmt.setNull(3, Types.VARCHAR);
			}
			
			ResultSet rs = cStmt.executeQuery();
			while(rs.next()) {
				int nsettingId = rs.getInt(1);
				// Each returned id costs one extra lookup, and the array keeps the row order. No
				// rows gives an empty array, never null.
				PolicySettings ps = PolicySettings.getById(con, nsettingId);
				vec.add(ps);
			}
			return ((PolicySettings[])vec.toArray(rv));	
		} finally {
			DatabaseUtil.close(cStmt);
		}		
	}    
    
	/**
	 * Assign existing policy object to a Group or System for a certain product.
	 * This method will also update an existing policy object assignment.
	 * 
	 * @param con database connection
	 * @param userId user making the assignment.
	 * @param node Group or System.
	 * @param productName name of the product
	 * @throws SQLException
	 */
	public void assignPolicyToNodeByProduct(Connection con, int userId, EpoBranchNode node, String productName, boolean bMakeInheritable, boolean bBreakInheritance)
	throws SQLException
	{
		// The policy id goes before the node arguments here, but after the node type in
		// updatePolicyAssignment; keep each call in step with its own signature.
		PolicySlot.updatePolicyAssignmentByProduct( con, userId, m_nPolicyID, (int)node.getAutoId(), node.getType(), productName, bMakeInheritable, bBreakInheritance );
		// This commits the whole connection, so any uncommitted work the caller did earlier on it
		// is committed here too.
		con.commit();
	}
    
	/**
	 * Assign existing policy object to a Group or System for a certain feature (category).
	 * This method will also update an existing policy object assignment.
	 * 
	 * @param con database connection
	 * @param userId user making the assignment.
	 * @param node Group or System.
	 * @param categoryID id of the category (feature)
	 * @throws SQLException
	 */
	public void assignPolicyToNode( Connection con, int userId, EpoBranchNode node, int categoryID, boolean bMakeInheritable, boolean bBreakInheritance )
	throws SQLException
	{
		PolicySlot.updatePolicyAssignment( con, userId, (int)node.getAutoId(), node.getType(), m_nPolicyID, categoryID, bMakeInheritable, bBreakInheritance );
		// This commits the whole connection, including earlier uncommitted work by the caller.
		con.commit();
	}

	/**
	 * Get all setting values.
	 * 
	 * @param con open database connection
	 * @return array of all setting values for this policy object.
	 * @throws SQLException when a database error occurs.
	 */
	public PolicySettingValues[] getAllSettingValues( Connection con )
	throws SQLException
	{
		PolicySettingValues[] arResult = new PolicySettingValues[]{};
		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "execute EPOPolicy_GetPolicyObjectSettingValues " );
		sbSql.append( this.m_nPolicyID );
		Vector v = getByQuery( con, sbSql.toString(), PolicySettingValues.class );
		// With no rows, the zero-length array is returned rather than null.
		if( v.size() > 0 )
		{
			arResult = (PolicySettingValues[])v.toArray(arResult);
		}
		return arResult;
	}
    
	/**
	 * Delete all setting values belonging to this policy object.
	 * 
	 * @param con Open database connection
	 * @param nUserAutoId user making the change
	 * @throws SQLException when a database error occurs.
	 */
	public void deleteAllSettings( Connection con, int nUserAutoId )
	throws SQLException
	{
		CallableStatement cs = null;
		CallableStatement csDelete = null;
	    try{
	        cs = con.prepareCall( "EPOPolicy_GetPolicyObjectSettingsIDList " + m_nPolicyID );
	        ResultSet rs = cs.executeQuery();
	        if(rs.next()){
	            // And call the delete sp for each.
	            csDelete = con.prepareCall( "EPOPolicy_DeletePolicySettings " + nUserAutoId + ",?,1");
	            // The if above already advanced to the first row, so a do/while is needed to
	            // process that row before reading the next.
	            do{
	                csDelete.setInt(1,rs.getInt(1));
	                csDelete.execute();
	            }while(rs.next());	            
	        }
	    }finally{
	        DatabaseUtil.close(csDelete);
	        DatabaseUtil.close(cs);
	    }
	}

	/**
	 * Retrieve a policy object by ID.
	 * 
	 * @throws SQLException
	 */
	public static final PolicyObject getById( Connection conn, int refPolicyObjectID )
	throws SQLException
	{
		Vector checkValues = getByQuery( conn, 
		"execute EPOPolicy_GetPolicyObjectByID " + refPolicyObjectID, 
		PolicyObject.class );
	    // Only the first row is used. An id with no row throws ArrayIndexOutOfBoundsException
	    // rather than returning null. The owner name is then resolved with a second query.
	    PolicyObject policy = (PolicyObject)checkValues.get(0);
	    policy.setOwnerName(conn);
		return policy;
	}

	/**
	 * Delete a policy object from database.
	 * 
	 * @param con Open database connection
	 * @param nUserAutoId user making the change
	 * @param nPolicyObjectId id of the policy object
	 * @throws SQLException when a database error occurs.
	 */
	public static final void deleteFromDatabase( Connection con, int nUserAutoId, int nPolicyObjectId )
	throws SQLException
	{
		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "execute EPOPolicy_DeletePolicyObject " );
		sbSql.append( nUserAutoId );
		sbSql.append( "," );
		sbSql.append( nPolicyObjectId );
		DatabaseUtil.executeUpdate( con, sbSql.toString() );
	}
	
	public PolicySlot[] getPolicyAssignments( Connection con )
	throws SQLException
	{		
		Vector vec = getByQuery(con, "execute EPOPolicy_GetPolicyAssignments " + this.getPolicyObjectID(), PolicySlot.class );
		return (PolicySlot[])vec.toArray(new PolicySlot[]{});
	}
	
	/**
	 * Retrieve all settings across all features for a single PolicyObject.
	 * 
	 * @throws SQLException
	 */
	public static final PolicySettingValues[] getAllSettingsForObject(Connection con, PolicyObject policyObject)
	throws SQLException {
		return getAllSettingsForObject(con, policyObject.getPolicyObjectID());
	}
	
	/**
	 * Retrieve all settings across all features for a single PolicyObject.
	 * 
	 * @param poid Unique database ID for a policy object.
	 * @throws SQLException
	 */
	public static final PolicySettingValues[] getAllSettingsForObject(Connection con, int poid)
	throws SQLException
	{
	    PolicySettingValues[] arResult = new PolicySettingValues[0];
	    StringBuffer sbSql = new StringBuffer();
	    sbSql.append( "execute EPOPolicy_GetPolicyObjectSettingValues " );
	    sbSql.append( poid );
	    Vector v = getByQuery( con, sbSql.toString(), PolicySettingValues.class );
	    if( v.size() > 0 )
	    {
	        arResult = (PolicySettingValues[])v.toArray(arResult);
	    }
	    return arResult;
	}
	
	/**
	 * Retrieve a list of PolicyObjects for a node, given a product, a feature
	 * and a type.
	 * 
	 * @param con open database connection
	 * @param product name of the product
	 * @param feature category or feature name.
	 * @param stringType category or feature
	 * @return PolicyObject array
	 * @throws SQLException on database error.
	 */
	public static final PolicyObject[] getNodePolicyByType(Connection con, 
			String product, String feature, String stringType, EpoBranchNode node) 
	throws SQLException
	{
		PolicyObject[] rv = new PolicyObject[]{};
		StringBuffer sbSql = new StringBuffer();
	    sbSql.append( "execute EPOPolicy_GetNodePolicyByType " );
	    // String arguments go through toSqlStringLiteral for quoting, while the node id and type
	    // are appended as plain numbers.
	    sbSql.append( toSqlStringLiteral( product ) );
	    sbSql.append( ",");
	    sbSql.append( toSqlStringLiteral( feature ) );
	    sbSql.append( ",");
	    sbSql.append( toSqlStringLiteral( stringType ) );
	    sbSql.append( ",");
	    sbSql.append( node.getId() );
	    sbSql.append( ",");
	    sbSql.append( node.getType() );

	    return((PolicyObject[])getByQuery( con, sbSql.toString(), PolicyObject.class).toArray(rv));		
	}
	
	/**
	 * Retrieve a list of PolicyObjects for a node, given a product and 
	 * the category (feature).
	 * 
	 * @param con open database connection
	 * @param product name of the product
	 * @param category name of the category (feature).
	 * @return PolicyObject array
	 * @throws SQLException on database error.
	 */
	public static final PolicyObject[] getNodePolicyByCategory(Connection con, 
			String product, String category,  EpoBranchNode node ) 
	throws SQLException {
		PolicyObject[] rv = new PolicyObject[]{};
		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "execute EPOPolicy_GetNodePolicyByCategory " );
		sbSql.append( toSqlStringLiteral( product ) );
		sbSql.append( ",");
		sbSql.append( toSqlStringLiteral( category ) );
		sbSql.append( ",");
		sbSql.append( node.getId() );
		sbSql.append( ",");
		sbSql.append( node.getType() );
		return((PolicyObject[])getByQuery( con, sbSql.toString(), PolicyObject.class).toArray(rv));		
	}

	/**
	 * Renders a string as a quoted SQL string literal, or NULL.
	 */
	private static String toSqlStringLiteral( String value )
	{
		// A null value becomes a bare, unquoted NULL. An empty string becomes N''.
		if( value == null )
		{
			return "NULL";
		}
		// The initial capacity is the value plus three characters for N and the two quotes. Each
		// doubled quote grows the buffer past that; for example, it's becomes N'it''s'.
		StringBuffer sb = new StringBuffer( value.length() + 3 );
		// The N prefix makes this a national-character (Unicode) literal.
		sb.append( "N'" );
		for( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			// Each single quote is doubled so it stays inside the literal.
			if( c == '\'' )
			{
				sb.append( '\'' );
			}
			sb.append( c );
		}
		sb.append( '\'' );
		return sb.toString();
	}

}
