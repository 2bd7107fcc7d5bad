package com.zenrivio.epo.compliance.db.action;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

/**
   Factory class for creating instances of Action classes, given the name (type)
   of the action
*/

public class ActionFactory
{
	//---Constructor---
	public ActionFactory()
	{

	}

	/**
	 * Loads all registered types from the ActionClasses table at construction.
	 */
	public ActionFactory( Connection con )
	throws SQLException
	{
		load( con );
	}

	/** Load the factory with all known actions */
	public void load( Connection con )
	throws SQLException
	{
		Statement stmt = null;
		// Reloading replaces, rather than adds to, the current registrations.
		m_createInfo.clear();
		try{
			stmt = con.createStatement();

			ResultSet rs = stmt.executeQuery( "select * from ActionClasses" );
			while( rs.next() )
			{
				// Column 1 is the type name and column 2 is the implementing class name.
				register( rs.getString( 1 ), rs.getString( 2 ) );
			}
		}
		finally
		{
			if( stmt != null ) stmt.close();
		}
	}

	public ActionBase create( String type )
	throws ActionFactoryException
	{
		ActionBase action = null;
		// Linear scan. If a type was registered twice, the first registration wins.
		for( int i=0; i<m_createInfo.size(); i++ )
		{
			CreateInfo ci = (CreateInfo)m_createInfo.get( i );
			if( ci.m_type.equals( type ) )
			{
				action = create( ci );
				break;
			}
		}
		if( action == null )
		{
			// An unknown or null type is reported as ActionFactoryException and never returns
			// null.
			throw( new ActionFactoryException( "Could not find creation information for action type:"+type) );
		}
		return( action );
	}

	private ActionBase create( CreateInfo ci )
	throws ActionFactoryException
	{
		try
		{
			Class actionClass = Class.forName( ci.m_className );
			// A fresh instance on every call. The class needs a public no-argument constructor and
			// must extend ActionBase, or the ActionFactoryException wraps the failure.
			ActionBase action = (ActionBase)actionClass.newInstance();
			return( action );
		}
		catch( Exception e )
		{
			throw( new ActionFactoryException( "Error creating Action class:"+ci.m_className, e ) );
		}
	}

	/**
	 * One new instance per registration, in registration order, duplicates included.
	 */
	public ActionBase[] createAll()
	throws ActionFactoryException
	{
		Vector r = new Vector();
		ActionBase[] ar = new ActionBase[] {};
		for( int i=0; i<m_createInfo.size(); i++ )
		{
			r.add( create( ((CreateInfo)m_createInfo.get( i ))) );
		}
		return( (ActionBase[])r.toArray( ar ) );
	}

	/**
	Register an action type together with the name of the class implementing it,
	making it available through the factory.
	@param typeName the type name identifying the action
	@param className the fully qualified name of the action class
	*/

	public final void register( String typeName, String className )
	{
		// Duplicates are not checked, and later duplicates are never reached by create(String).
		m_createInfo.add( new CreateInfo( typeName, className ) );
	}

	public int getNumActions(){ return( m_createInfo.size() ); }
	/**
	 * The index is 0-based, from 0 to getNumActions()-1.
	 */
	public String getTypeName( int idx )
	{
		return( ((CreateInfo)m_createInfo.get( idx )).m_type );
	}
	public String getClassName( int idx )
	{
		return( ((CreateInfo)m_createInfo.get( idx )).m_className );
	}

	private static class CreateInfo
	{
		public CreateInfo( String type, String className )
		{
			m_type = type;
			m_className = className;
		}
		public String m_type;
		public String m_className;
	}

	private ArrayList m_createInfo = new ArrayList();
}
