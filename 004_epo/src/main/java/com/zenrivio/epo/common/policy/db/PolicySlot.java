/*
 * Records which policy object is assigned to a directory node in a numbered slot, and creates,
 * looks up and deletes those slots, all through stored procedures. Instance add and update both
 * run the same eight-parameter assign procedure via prepareInsert, which reads the user ID from a
 * field those methods set just before binding. setValues fills an instance from a result-set row
 * by the column labels in PROPERTY_NAMES. The static methods build their own statements from their
 * arguments, and addPolicySlot also commits the connection.
 */
package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class PolicySlot extends DatabaseObject
{
	/**
	 * Seven matches the seven non-blank entries of PROPERTY_NAMES; getPropertyName(0) returns the
	 * blank entry.
	 */
	public static final int NUM_COLUMNS = 7;
	public static final int NUM_PROPERTIES = NUM_COLUMNS;
	public static final int MAX_LEN_NAME = 128;
	
	/**
	 * These are positions in PROPERTY_NAMES, not positions in a result set, since setValues looks
	 * columns up by label.
	 */
	private static final int COLUMN_NODE_ID				= 1;
	private static final int COLUMN_NODE_TYPE			= 2;
	private static final int COLUMN_POLICY_OBJECT_ID	= 3;
	private static final int COLUMN_POLICY_TYPE_ID		= 4;
	private static final int COLUMN_SLOT_ID				= 5;
	private static final int COLUMN_FORCE_INHERIT		= 6;
	private static final int COLUMN_HIDDEN				= 7;
	
	public static final String[] PROPERTY_NAMES =
	{"",
	 "NodeID",
	 "NodeType",
	 "PolicyObjectID",
	 "PolicyTypeID",
	 "SlotID",
	 "ForceInheritance",
	 "Hidden"};

	
	/**
	 * Never read from a row; add, update and addPolicySlot set it, and prepareInsert binds it as
	 * parameter 1.
	 */
	private int m_nUserID;
	private int m_nPolicyObjectID;
	private int m_nPolicyTypeID;
	private int m_nNodeID;
	private int m_nNodeType;
	private int m_nSlotID;
	private boolean m_bForceInheritance;
	private boolean m_bHidden;
	
	public PolicySlot()
	{
		m_nUserID = 0;
		m_nPolicyObjectID = 0;
		m_nPolicyTypeID = 0;
		m_nNodeID = 0;
		m_nNodeType = 0;
		m_nSlotID = 0;
		m_bForceInheritance = false;
		m_bHidden = false;
	}

	/**
	 * Reading by label makes the column order of the procedure's result irrelevant; m_nUserID is
	 * left untouched.
	 */
	public void setValues( ResultSet rset ) throws SQLException
	{
		m_nPolicyObjectID = rset.getInt( PROPERTY_NAMES[COLUMN_POLICY_OBJECT_ID] );
		m_nPolicyTypeID = rset.getInt( PROPERTY_NAMES[COLUMN_POLICY_TYPE_ID] );
		m_nNodeID = rset.getInt( PROPERTY_NAMES[COLUMN_NODE_ID] );
		m_nNodeType = rset.getInt( PROPERTY_NAMES[COLUMN_NODE_TYPE] );
		m_nSlotID = rset.getInt( PROPERTY_NAMES[COLUMN_SLOT_ID] );
		m_bForceInheritance = rset.getBoolean( PROPERTY_NAMES[COLUMN_FORCE_INHERIT] );
		m_bHidden = rset.getBoolean( PROPERTY_NAMES[COLUMN_HIDDEN] );
	}
	
	public void prepareUniqueQuery( PreparedStatement statement) throws SQLException
	{
		// not used for this class, use named queries instead
	}

	public String getUniqueQuerySql() 
	{ 
		return ""; 
	}
	
	public String getUniqueIdSql() 
	{ 
		return ""; 
	}

	public String getInsertSql() 
	{ 
		return "EPOPolicy_AssignPolicyToNode ?,?,?,?,?,?,?,?"; 
	}

	/**
	 * Binds seven inputs and registers index 8 as an integer output; ps must really be a
	 * CallableStatement or the cast throws ClassCastException.
	 */
	public void prepareInsert( PreparedStatement ps ) throws SQLException
	{
		setParam( ps, 1, m_nUserID );
		setParam( ps, 2, m_nPolicyObjectID );
		setParam( ps, 3, m_nNodeID );
		setParam( ps, 4, m_nNodeType );
		setParam( ps, 5, m_nSlotID );
		setParam( ps, 6, m_bForceInheritance );
		setParam( ps, 7, m_bHidden );
		((CallableStatement) ps).registerOutParameter( 8, Types.INTEGER );
	}

	public String getUpdateSql() 
	{ 
		return getInsertSql(); 
	}

	/**
	 * Reusing the insert binding means update and add send identical calls to the assign
	 * procedure.
	 */
	public void prepareUpdate( PreparedStatement ps ) throws SQLException
	{
		prepareInsert( ps );
	}

	public void setUniqueID( int newValue ) throws SQLException
	{
		// not used for this class, use named procedure instead
	}

	public int getNumColumns() 
	{ 
		return NUM_COLUMNS; 
	}
	
	public int getNumProperties() 
	{ 
		return NUM_PROPERTIES; 
	}
	
	public String getPropertyName( int index )
	{
		return PROPERTY_NAMES[index];
	}

	public int getPolicyObjectID() 
	{ 
		return m_nPolicyObjectID; 
	}
	
	public void setPolicyObjectID( int value ) 
	{ 
		m_nPolicyObjectID = value; 
	}
	
	public int getPolicyTypeID() 
	{ 
		return m_nPolicyTypeID; 
	}
	
	public void setPolicyTypeID( int value ) 
	{ 
		m_nPolicyTypeID = value; 
	}
	
	public int getNodeID() 
	{ 
		return m_nNodeID; 
	}
	
	public void setNodeID( int value ) 
	{ 
		m_nNodeID = value; 
	}
	
	public int getNodeType() 
	{ 
		return m_nNodeType; 
	}
	
	public void setNodeType( int value ) 
	{ 
		m_nNodeType = value; 
	}
	
	public int getSlotID() 
	{ 
		return m_nSlotID; 
	}
	
	public void setSlotID( int value ) 
	{ 
		m_nSlotID = value; 
	}
	
	public boolean getForceInheritance() 
	{ 
		return m_bForceInheritance; 
	}
	
	public void setForceInheritance( boolean value ) 
	{ 
		m_bForceInheritance = value; 
	}
	
	public boolean getHidden() 
	{ 
		return m_bHidden; 
	}
	
	public void setHidden( boolean value ) 
	{ 
		m_bHidden = value; 
	}
	
	public void add( Connection connection, int userID ) throws SQLException
	{
		CallableStatement statement = null;		
		try
		{
			// The user ID must be stored before prepareInsert, which binds m_nUserID at index 1;
			// the output at index 8 is registered there but never read here.
			m_nUserID = userID;
			statement = connection.prepareCall( getInsertSql() );
			prepareInsert( statement );
            statement.execute();
		}
        finally
        {
            // The null check covers the case where prepareCall throws before a statement exists.
            if( statement != null )
            {
                statement.close();
            }
        }
	}
		
	public void update( Connection connection, int userID ) throws SQLException
	{
		CallableStatement cs = null;
		try
		{
			m_nUserID = userID;
			cs = connection.prepareCall( getUpdateSql() );
			prepareUpdate( cs );
            cs.execute();
		}
		finally
		{
			if( cs != null )
			{
				cs.close();
			}
		}
	}
	
	public static final PolicySlot addPolicySlot( Connection connection, 
										          int userID,
										          String slotName, 
										          int policyTypeID )
		throws SQLException
	{
		PolicySlot policySlot = null;
		int nSlotID = 0;
		CallableStatement cs = null;
		
		cs = connection.prepareCall( "EPOPolicy_AddPolicySlot ?,?,?,?" );
		setParam( cs, 1, userID );
		setParam( cs, 2, slotName, PolicySlot.MAX_LEN_NAME );
		setParam( cs, 3, policyTypeID );
		cs.registerOutParameter( 4, Types.INTEGER );
        cs.execute();
		// The slot ID comes from output parameter 4; the returned object carries only the user,
		// slot and policy type IDs, and its node fields stay 0.
		nSlotID = cs.getInt( 4 );
        if( cs != null )
        {
            cs.close();
        }
		
		policySlot = new PolicySlot();		
		policySlot.m_nUserID = userID;
		policySlot.setSlotID( nSlotID );
		policySlot.setPolicyTypeID( policyTypeID );
        // Commits everything pending on the connection, not just this insert; under JDBC, commit
        // throws SQLException if the connection is in auto-commit mode.
        connection.commit();
		return policySlot;		
	}
		
	public static final PolicySlot getById( Connection connection, int nodeID, int nodeType, int slotID )
		throws SQLException
	{
		// All three IDs are concatenated into the call text; the rows come back through getByQuery
		// as PolicySlot instances.
		String query = "execute EPOPolicy_GetNodePolicyAssignmentBySlotID " + nodeID + "," + nodeType + "," +slotID;
		Vector temp = DatabaseObject.getByQuery( connection, query , PolicySlot.class );
		// Returns the first row only, or null when no row came back.
		if( temp.isEmpty() )
		{
			return null;
		}
		return ((PolicySlot) temp.get(0) );
	}
	
	public static final EPODirNode getCreatorNode( Connection connection,
												   int policySlotID )
		throws SQLException
	{
		EPODirNode policyCreator = null;
		
		String query = "EXEC EPOPolicy_GetPolicySlotCreatorNode " + policySlotID;
		PreparedStatement pstmt = connection.prepareStatement( query );
		ResultSet rset = pstmt.executeQuery();
		
		if ( rset.next() )
		{
			// The first row's first two columns become the two int arguments of
			// EPODirNode.getById; with no row, null is returned.
			policyCreator = EPODirNode.getById( connection, rset.getInt( 1 ), rset.getInt( 2 ) );
		}
        
        // Closing the statement also closes rset, since JDBC closes a statement's current result
        // set along with it.
        if( pstmt != null )
        {
            pstmt.close();
        }
		return policyCreator;
	}
	
	/**
	 * used to delete a spot where a policy would be if there is a policy there.
	 * 
	 * @param connection the database connection
	 * @param userID the user performing the deletion
	 * @param slotID the policy slot to delete
	 */
	public static final void deleteFromDatabase( 
		Connection connection, 
		int userID, 
		int slotID )
		throws SQLException
	{			
		// Arguments go to the procedure in the order user ID, then slot ID.
		String query = "execute EPOPolicy_DeletePolicyAssignmentSlot " + userID + "," + slotID;
        DatabaseUtil.executeUpdate(connection, query);
	}
	
	/**
	 * Assigns a policy object to a node, identifying the slot by product code.
	 */
	public static final void updatePolicyAssignmentByProduct( Connection connection, 
															  int nUserID,
															  int nPolicyObjectID,
														  	  int nNodeID,
														  	  int nNodeType, 
														  	  String strProductCode,
														  	  boolean bForceInheritance,
															  boolean bHidden )
		throws SQLException
	{			
		CallableStatement statement = null;
		try
		{
			// Same parameter layout as EPOPolicy_AssignPolicyToNode except that index 5 takes a
			// product code string instead of a slot ID; output 8 is registered but not read.
			statement = connection.prepareCall( "EPOPolicy_AssignPolicyToNodeByProduct ?,?,?,?,?,?,?,?" );
			setParam( statement, 1, nUserID );
			setParam( statement, 2, nPolicyObjectID );
			setParam( statement, 3, nNodeID );
			setParam( statement, 4, nNodeType );
			setParam( statement, 5, strProductCode );
			setParam( statement, 6, bForceInheritance );
			setParam( statement, 7, bHidden );
			statement.registerOutParameter( 8, Types.INTEGER );
			statement.execute();
		}
        finally
        {
            DatabaseUtil.close( statement );
        }
	}
	
	public static final void updatePolicyAssignment( Connection connection, 
													 int nUserID,
												  	 int nNodeID,
												  	 int nNodeType, 
													 int nPolicyObjectID,
												  	 int nSlotID,
												  	 boolean bForceInheritance )
		throws SQLException
	{	
		// Delegates with bHidden set to false.
		PolicySlot.updatePolicyAssignment( connection, nUserID, nNodeID,
			nNodeType, nPolicyObjectID, nSlotID, bForceInheritance, false );
	}
	public static final void updatePolicyAssignment( Connection connection, 
													 int nUserID,
												  	 int nNodeID,
												  	 int nNodeType, 
													 int nPolicyObjectID,
												  	 int nSlotID,
												  	 boolean bForceInheritance,
													 boolean bHidden )
		throws SQLException
	{			
		CallableStatement statement = null;
		try
		{
			statement = connection.prepareCall( "EPOPolicy_AssignPolicyToNode ?,?,?,?,?,?,?,?" );
		
			setParam( statement, 1, nUserID );
			// A policy object ID of 0 is sent as SQL NULL through the Integer overload; for
			// example 0 binds NULL, while 42 binds 42 as an int.
			if (nPolicyObjectID == 0)
				setParam( statement, 2, (Integer)null );
			else
				setParam( statement, 2, nPolicyObjectID );
			setParam( statement, 3, nNodeID );
			setParam( statement, 4, nNodeType );
			setParam( statement, 5, nSlotID );
			setParam( statement, 6, bForceInheritance );
			setParam( statement, 7, bHidden );
			statement.registerOutParameter( 8, Types.INTEGER );
        
			statement.execute();
		}
        finally
        {
            DatabaseUtil.close( statement );
        }
	}
	
	/**
	 * Uses only its arguments and none of the instance fields, so any PolicySlot instance gives
	 * the same result.
	 */
	public final void removePolicyAssignment( Connection connection, 
											  int nUserID,
													 int nNodeID,
													 int nNodeType, 
											  int nPolicyObjectID,
													 int nPolicyTypeID )
		throws SQLException
	{			
		CallableStatement cs = null;
		
		// Unlike the assign procedures, this one takes five inputs, identifies the assignment by
		// policy type rather than slot, and has no output parameter.
		cs = connection.prepareCall( "EPOPolicy_DeletePolicyAssignment ?,?,?,?,?" );		
		setParam( cs, 1, nUserID );
		setParam( cs, 2, nPolicyObjectID );
		setParam( cs, 3, nNodeID );
		setParam( cs, 4, nNodeType );
		setParam( cs, 5, nPolicyTypeID );
        cs.execute();
        if( cs != null )
        {
            cs.close();
        }
	}
}
