/*
 * Builds a display object for a database-backed class. createPropDisplay compares the requested
 * class against four known classes and constructs the matching display, handing it the stored
 * database or configuration when its constructor takes one. createSqlBuilder goes through the same
 * path with no user and casts the result to the SQL-builder interface.
 */
package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PropDisplayBase;
import com.zenrivio.epo.common.ui.util.PropDisplayFactoryInterface;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.Database;

/**
 * Factory class for db-based object module implementations
 */
public class PropDisplayFactory implements PropDisplayFactoryInterface
{
	
    private Database m_db;
    private Configuration m_config;

    
    
	public PropDisplayFactory(Database f_db, Configuration f_config)
	{
		m_db = f_db;
		m_config = f_config;
	}
	
	
	public PropDisplayInterface createPropDisplay(Class f_class, EpoUser f_user)
	{

		// Stays null when no branch matches, so an unrecognised class yields null.
		PropDisplayBase propDisp = null;
		
		// tables are ordered alphabetically
		
		if (f_class == ActionStatus.class)
		{
		    propDisp = new ActionStatusPropDisplay(f_user);
		}
		else if (f_class == EventLog.class)
		{
		    propDisp = new EventLogPropDisplay(f_user, m_db);
		}	
		else if (f_class == Host.class)
		{
		    propDisp = new HostPropDisplay(f_user, m_config);
		}
		else if (f_class == Network.class)
		{
		    propDisp = new NetworkPropDisplay(f_user, m_config);
		}			
		
		return propDisp;
	}
	
	
	public PropSqlBuilderInterface createSqlBuilder(Class f_class)
	{
		// No user is passed because only the SQL side is wanted. A null from an unrecognised class
		// passes through the cast as null.
		return (PropSqlBuilderInterface)createPropDisplay(f_class, null);
	}
	

}
