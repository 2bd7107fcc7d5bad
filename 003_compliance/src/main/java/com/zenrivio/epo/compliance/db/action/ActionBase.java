package com.zenrivio.epo.compliance.db.action;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.BeanUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * An action row in Actions plus name/value rows in ActionSettings keyed by ActionId. Properties
 * are numbered 1 to getNumProperties().
 */
public abstract class ActionBase
    extends DatabaseObject
    implements Serializable
{
    /**ActionId */
    public static final int INVALID_ID = -1;

    //--- Database table column definitions ---
    public static final int	 COL_ID 			=	1;
    public static final int	 COL_RESPONSE_ID =	2;
    public static final int	 COL_TYPE 		=	3;
    /**
     * Actions column numbers. Because ActionId is generated on insert, SQL_INSERT_ACTION binds
     * parameters at column number minus one.
     */
    public static final int NUM_COLUMNS = 3;

    //--- ActionSettings Table column defintions ---
    public static final int COL_SETTING_ACTION_ID = 1;
    public static final int COL_SETTING_NAME = 2;
    public static final int COL_SETTING_VALUE = 3;
    /**
     * These column numbers also serve as parameter indexes in SQL_INSERT_SETTING, whose three
     * values follow the same order.
     */
    public static final int NUM_SETTING_COLUMNS = 3;

    //--- Database Queries ---
    static public final String SQL_GET_SETTINGS =
		"select Name,Value from ActionSettings where ActionId = ?";
    static public final String SQL_GET_BY_ID =
		"select * from Actions where ActionId = ?";
    static public final String SQL_GET_BY_RESP =
		"select * from Actions where ResponseId = ?";
    static public final String SQL_INSERT_ACTION =
		"insert into Actions values (?,?)";
    static public final String SQL_INSERT_SETTING =
		"insert into ActionSettings values (?,?,?)";
    static public final String SQL_DELETE_SETTINGS =
		"delete from ActionSettings where ActionId = ?";
    static public final String SQL_DELETE_ACTION =
		"delete from Actions where ActionId = ?";

	//--- Static constructors ---
    /**
       Retrieve an Action from the database and construct an ActionBase object
       for it.

       @param con Database connection to the compliance (Snowcap) database
       @param actionId Id of action to load from the database
       @param factory An ActionFactory instance for creating action objects
               from their type names
       @return An initialized ActionBase instance, or null if requested action
               not in database
    */

    public static ActionBase getById( Connection con, int actionId, ActionFactory factory )
        throws SQLException, ActionFactoryException, ActionPropertyException
    {
        // Returns null when no row matches. Settings are loaded only for an action that was found.
        ActionBase action = createActionById( con, actionId, factory );
        if( action != null ) action.loadSettings( con );

        return( action );
    }

    /**
       Retrieve all Actions for a particular response from the database and construct
       ActionBase objects for them
    */
    public static ActionBase[] getByResponseId(
        Connection con, int responseId, ActionFactory factory )
        throws SQLException, ActionFactoryException, ActionPropertyException
    {
        // Returns an empty array when the response has no actions.
        ActionBase[] actions = createActionByResponseId( con, responseId, factory );
        for( int i = 0; i < actions.length; i++ ) actions[i].loadSettings( con );

        return( actions );
    }

	/**
		Delete all the configured actions for the specified ResponseID. Must get the
		actions before we can delete.
	*/
	public static void deleteByResponseId(Connection con, int rspID, ActionFactory factory )
		throws SQLException, ActionFactoryException, ActionPropertyException
	{
		// The actions must be loaded first so that each delete knows its own ActionId.
		ActionBase[] actions = getByResponseId(con,rspID,factory);
		for (int i=0;i<actions.length;i++)
		{
			actions[i].delete(con);
		}
	}

	/**
		Delete the single action represented by the provided ActionID
	*/
	public static void deleteByActionId(Connection con, int actID, ActionFactory factory )
		throws SQLException, ActionFactoryException, ActionPropertyException
	{
		// An unknown id deletes nothing and raises no error.
		ActionBase a = getById(con,actID,factory);
		if (a!=null)
			a.delete(con);
	}

        /**
         * Pre-configured actions are the rows with a NULL ResponseId. Each one is built from its
         * Type and has its settings loaded.
         */
        public static ActionBase[] getPreConfiguredActions( Connection con, ActionFactory factory )
        throws SQLException, ActionFactoryException, java.lang.IllegalAccessException,
       	java.lang.reflect.InvocationTargetException, ActionPropertyException
        {
    	    ActionBase[] actions = new ActionBase[0];
    	    Vector act = new Vector();
    	    Statement stmt = null;
    	    try{
    	        stmt = con.createStatement();
    	        ResultSet rs = stmt.executeQuery( "select * from Actions where ResponseId is null" );
    	        while( rs.next() )
    	        {
    	            ActionBase a = factory.create( rs.getString( "Type" ));
    	            BeanUtil.initBean( rs, a );
    	            a.loadSettings( con );
    	            act.add( a );
    	        }
    	    } finally {
    	        DatabaseUtil.close( stmt );
    	    }
    	    return((ActionBase[])act.toArray( actions ));
    	}


	//--- Member data management ---
    public void add( Connection con )
        throws SQLException
    {

    	// Inserts the Actions row, reads back the generated id, then writes the settings via
    	// update. The settings rows need that id.
    	PreparedStatement stmt = null;
    	PreparedStatement lastIdStmt = null;

    	try{
            //Create row in Action table
            stmt = con.prepareStatement( SQL_INSERT_ACTION );
            // A null response id is stored as SQL NULL, which marks the action as pre-configured.
            if(m_responseId!=null)
            {
                // COL_RESPONSE_ID-1 is parameter 1 and COL_TYPE-1 is parameter 2.
                stmt.setInt( COL_RESPONSE_ID-1, m_responseId.intValue() );
            }
            else
            {
                stmt.setNull(COL_RESPONSE_ID-1, Types.INTEGER);
            }
            stmt.setString( COL_TYPE-1, getType() );
            stmt.executeUpdate();

            // get the ID of the new row
            lastIdStmt = con.prepareStatement( "select @@IDENTITY" );

            // select @@IDENTITY returns the last identity value generated on this connection, so
            // it must run straight after the insert on the same connection.
            ResultSet rs = lastIdStmt.executeQuery();
            if( rs.next() ) setId( rs.getInt( 1 ) );
            else throw new SQLException( "couldn't get id after Action insert!" );

            //inset settings
            update( con );
    	} finally {
    		if(stmt !=null) stmt.close();
    		if(lastIdStmt != null) lastIdStmt.close();
    	}
    }

    /**
     * Rewrites all settings: every existing row for m_id is deleted, then one row is inserted per
     * property, 1 to getNumProperties(). An action with 2 properties always ends with exactly 2
     * rows.
     */
    public void update( Connection con )
        throws SQLException
    {
        PreparedStatement delStmt = null;
        PreparedStatement addStmt = null;
        try{
            //update action settings
            delStmt = con.prepareStatement( SQL_DELETE_SETTINGS );
            delStmt.setInt( 1, m_id );
            delStmt.executeUpdate();
            addStmt = con.prepareStatement( SQL_INSERT_SETTING );
            for( int i=1; i<=getNumProperties(); i++ )
            {
                // COL_SETTING_ACTION_ID, NAME and VALUE are 1, 2 and 3, matching the placeholder
                // order.
                addStmt.setInt( COL_SETTING_ACTION_ID, m_id );
                addStmt.setString( COL_SETTING_NAME, getPropertyName( i ));
                addStmt.setString( COL_SETTING_VALUE, getPropertyAsString( i ));
                addStmt.executeUpdate();
            }
        }
        catch( ActionPropertyException e )
           {
               // A property read failure surfaces as an SQLException that keeps only the message.
               throw( new SQLException( e.getMessage() ) );
           }
        finally
        {
    	    if(delStmt !=null) delStmt.close();
		    if(addStmt !=null) addStmt.close();
        }
    }

    /**
       Delete an Action from the database

       @param con Database connection to the compliance (Snowcap) database
    */
    public void delete( Connection con )
        throws SQLException
    {
    	PreparedStatement delSettingsStmt = null;
    	PreparedStatement delActionStmt = null;
        try{
            // Settings are removed before the action row so that no ActionSettings row is left
            // with a removed ActionId.
            delSettingsStmt = con.prepareStatement( SQL_DELETE_SETTINGS );
            delSettingsStmt.setInt( 1, m_id );
            delSettingsStmt.executeUpdate();

            delActionStmt = con.prepareStatement( SQL_DELETE_ACTION );
            delActionStmt.setInt( 1, m_id );
            delActionStmt.executeUpdate();
        }
        finally
        {
    	    if(delSettingsStmt !=null) delSettingsStmt.close();
		    if(delActionStmt !=null) delActionStmt.close();
    	}
    }

    /**
       Load the parameters for this ActionBase from the database
       @param con Connection to the snowcap database
    */
    public void loadSettings( Connection con )
        throws SQLException, ActionPropertyException
    {
    	PreparedStatement stmt = null;

    	try{
    	    stmt = con.prepareStatement( SQL_GET_SETTINGS );
    	    stmt.setInt( 1, m_id );
    	    ResultSet rs = stmt.executeQuery();
    	    while( rs.next() )
    	    {
    	        // Column 1 is the setting name and column 2 is its value. A name that is not a
    	        // property makes getPropertyIndex throw.
    	        setPropertyAsString( rs.getString( 1 ), rs.getString( 2 ) );
    	    }
        } catch( Exception ex ) {
    	    // Every failure, SQLException included, is wrapped as an ActionPropertyException.
    	    throw( new ActionPropertyException( ex ) );
    	} finally {
    	    if( stmt != null ) stmt.close();
    	}
    }

    /**
       get the name of the type of Action which this instance represents

    */
    public abstract String getType();
    public abstract int getNumProperties();
    public abstract String getPropertyName( int idx );
    public abstract boolean showInActionList();
    public abstract boolean appliesToStatus( int status );

    /**
       get an SQL insert statement for writing this Action to the
       database
    */

    public String getInsertSql() { return( "insert into Actions values(?,?)" ); }
    /**
       Set up a prepared statement to perform the database insert for this Action.
       If getInsertSql has been overriden, then this may need to be too.
    */
    public void prepareInsert( PreparedStatement stmt )
	throws SQLException
    {
        // Parameter 1 is ResponseId and parameter 2 is Type, the same order as getInsertSql.
        if( getResponseId() == null ) stmt.setNull( 1, Types.INTEGER );
        else	stmt.setInt( 1, getResponseId().intValue() );

    	stmt.setString( 2, getType() );
    }

    /**
       get an SQL update statement for writing this Action-derived class to the
       database
       If getUpdateSql has been overriden, then this may need to be too.
    */

    public String getUpdateSql()
    {
	return( "update Actions set ResponseID=?, Type=? where ActionID=?" );
    }

    /**
       Set up a prepared statement to perform the database update for this Action-derived class.
    */

    public void prepareUpdate( PreparedStatement stmt )
	throws SQLException
    {
	// Reuses the insert binding for parameters 1 and 2, then ActionID goes in parameter 3 to match
	// getUpdateSql.
	prepareInsert( stmt );
        stmt.setInt( 3, getId() );
    }

    /** All property methods for properties accessed by index valid range 1-getNumProperties()) */
    /** get the index for a property with a known name */
    public int getPropertyIndex( String name )
    throws ActionPropertyException
    {
        // INVALID_ID (-1) can serve as the not-found marker because valid indices start at 1. On
        // duplicate names, the first match wins.
        int index = INVALID_ID;
        for( int i=1; i<=getNumProperties(); i++ )
        {
            if( getPropertyName( i ).equals( name ) )
            {
                index = i;
                break;
            }
        }
        if( index == INVALID_ID )
        {
            throw( new ActionPropertyException( "Invalid proeprty name:"+name ) );
        }
        return( index );
    }

    /** get a property as a string given the property's index */
    public String getPropertyAsString( int idx )
    throws ActionPropertyException
    {
        // A null property value becomes "" through propToString.
        try {
            return( propToString( idx, getProperty( idx ) ) );
        } catch( Exception e ) {
            throw( new ActionPropertyException( e ) );
        }
    }

    public void setProperty( int idx, Object value )
    throws ActionPropertyException
    {
        // A null value leaves the property unchanged and raises no error.
        if( value == null ) return;

        String attrName = "";
	try
	{
	    assert( (idx > 0) && (idx <= getNumProperties()));

            attrName = getPropertyName( idx );
            String methodName = "set"+attrName;
            // The setter is looked up by the value's runtime class, so a boxed Integer needs a
            // public set<Name>(Integer). A setter taking int alone is not found.
            this.getClass().getMethod( methodName, new Class[]{value.getClass()} ).invoke( this, new Object[]{value} );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw( new ActionPropertyException("Error setting property:"+attrName+"("+idx+")", e ) );
        }
    }

    public void setProperty( String name, Object value )
    throws ActionPropertyException
    { setProperty( getPropertyIndex( name ), value ); }

    /** set a property given as a string using the property's index */
    public void setPropertyAsString( int idx, String s )
    throws ActionPropertyException,
    NoSuchMethodException, java.lang.IllegalAccessException, java.lang.reflect.InvocationTargetException
    { setProperty( idx, stringToProp( idx, s )); }

    /** set a property as a string given the property's name */
    public void setPropertyAsString( String name, String s )
    	throws ActionPropertyException, IllegalAccessException, NoSuchMethodException,
       	InvocationTargetException
    { setPropertyAsString( getPropertyIndex( name ), s ); }

    /** convert a property to string */
    protected String propToString( int idx, Object obj )
    {
        String retval = "";
        if( obj != null ) retval = obj.toString();
        return retval;
    }

    /**
     * The current value's type decides the conversion. A null or unrecognised current value keeps
     * the raw string.
     */
    protected Object stringToProp( int idx, String s )
    throws ActionPropertyException, IllegalAccessException, NoSuchMethodException,
    java.lang.reflect.InvocationTargetException
    {
        Object retval = null;
        Object o = getProperty( idx );
        if( o instanceof String )
        {
            retval = s;
        }
        else if( o instanceof Integer )
        {
            // A non-numeric string throws NumberFormatException, which callers see as a failure to
            // set the property.
            retval = new Integer( Integer.parseInt( s ));
        }
        else if( o instanceof Boolean )
        {
            // Any string other than "true", ignoring case, gives false.
            retval = Boolean.valueOf( s );
        }
        else
        {
            retval = s;
        }
        return( retval );
    }


    /**
       Get the id of this Action in the database, or ActionBase.INVALID_ID if not
       in the database
    */
    public int getId(){ return( m_id ); }
    /**
     * setUniqueID, setActionID and getActionID are aliases that all read or write m_id.
     */
    public void setId( int id ){ m_id = id; };
    public void setUniqueID( int id ){ setId( id ); }
    public void setActionID( int id ){ setId( id ); }
    public int getActionID(){ return( getId() ); }

    private static final ActionBase createActionById( Connection con, int actionId,
        ActionFactory factory )
        throws SQLException, ActionFactoryException
    {
        final String query = SQL_GET_BY_ID;

        ActionBase[] actions = createActionsByQuery( con, query, actionId, factory );

        // If several rows match, only the first one is used.
        return( actions.length == 0 ? null : actions[0] );
    }
    private static final ActionBase[] createActionByResponseId( Connection con, int respId, ActionFactory factory )
        throws SQLException, ActionFactoryException
    {
        final String query = SQL_GET_BY_RESP;

        return( createActionsByQuery( con, query, respId, factory ) );
    }

    /**
     * Builds actions from columns 1 to 3 (id, response id, type) only. Settings are not loaded
     * here.
     */
    private static final ActionBase[] createActionsByQuery( Connection con, String query,
        int id, ActionFactory factory )
        throws SQLException, ActionFactoryException
    {
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement( query );
            stmt.setInt( 1, id );
            ResultSet rs = stmt.executeQuery();

            Vector results = new Vector();
            while( rs.next() )
            {
                int idCol = rs.getInt( 1 );
                int respCol = rs.getInt( 2 );
                boolean respNull = rs.wasNull();
                String type = rs.getString( 3 );

                ActionBase action = factory.create( type );
                action.setId( idCol );
                // A NULL ResponseId stays null, marking the action as pre-configured.
                action.setResponseId( respNull ? null : new Integer( respCol ) );

                results.add( action );
            }

            return( (ActionBase[])results.toArray( new ActionBase[]{} ) );
        } finally {
            if( stmt != null ) stmt.close();
        }
    }
    public Integer getResponseId()
    {
	return( m_responseId );
    }

    public void setResponseId( Integer responseId )
    {
	m_responseId = responseId;
    }

	//--- Data ---

    private int m_id = INVALID_ID;


    private Integer m_responseId = null;
}
