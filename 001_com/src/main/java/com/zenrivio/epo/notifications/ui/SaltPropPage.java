/*
 * Abstract base that ties the inherited PropertyPageBean behaviour to the notifications database
 * and to this module's resource strings. A subclass supplies only getBaseStringKey. The header,
 * next and previous labels are looked up as that base plus "_details", "_next" and "_previous" in
 * m_lang, so a base of "snmpserver" needs "snmpserver_details". Every label method ignores its
 * tableName argument.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.PropertyPageBean;
import com.zenrivio.epo.common.ui.util.PropSqlBuilderInterface;
import com.zenrivio.epo.core.db.base.Database;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

/**
 * <code><pre>
 * CLASS:
 *  This class sets up a base property page for use with any non-event
 *  property objects.
 *
 * RESPONSIBILITIES:
 *  Output a drop down for a property loaded from the
 *  specified table name.
 *
 * COLABORATORS:
 *  PropertyPageBean
 *
 * USAGE:
 *  Extend this class and add the implementation for getBaseStringKey().
 *
 * </pre></code>
 */

public abstract class SaltPropPage extends PropertyPageBean
{
	/**
	 *
	 * @see com.zenrivio.epo.common.ui.PropertyPageBean#getMainDb()
	 */
	public Database getMainDb() {
		// Every call returns whatever Server.getDb() currently returns.
		return Server.getDb();
	}

	/**
	 * This should return the last part of the globalization key to use for the table name.
	 * 
	 * @return a String to be used for the globalization key.
	 */
	protected abstract String getBaseStringKey();
	
	/**
	 * 
	 * @see com.zenrivio.epo.common.ui.PropertyPageBean#getSqlBuilder()
	 */
	protected PropSqlBuilderInterface getSqlBuilder() {
		// The object from getPropDisplay(null) is cast, so it must implement
		// PropSqlBuilderInterface or this throws ClassCastException.
		return (PropSqlBuilderInterface)getPropDisplay( null );
	}

	/**
	 *
	 * @see com.zenrivio.epo.common.ui.PropertyPageBean#getTableHeaderText(java.lang.String)
	 */
	protected String getTableHeaderText( String tableName ) {
		return Resource.getString( getBaseStringKey() + "_details", m_lang );
	}

	/**
	 *
	 * @see com.zenrivio.epo.common.ui.PropertyPageBean#getNextEntryText(java.lang.String)
	 */
	protected String getNextEntryText( String tableName ) {
		return Resource.getString( getBaseStringKey() + "_next", m_lang );
	}

	/**
	 *
	 * @see com.zenrivio.epo.common.ui.PropertyPageBean#getPrevEntryText(java.lang.String)
	 */
	protected String getPrevEntryText( String tableName ) {
		return Resource.getString( getBaseStringKey() + "_previous", m_lang );
	}
}
