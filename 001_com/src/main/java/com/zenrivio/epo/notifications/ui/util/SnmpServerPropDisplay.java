package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.db.EpoUser;

import java.sql.Connection;

/**
 * Display settings for the SnmpServer table: every column is displayable, and no extra properties
 * are computed.
 */
public class SnmpServerPropDisplay extends PropDisplay
{
    /**
     * Constructor
     */
    public SnmpServerPropDisplay(EpoUser epoUser) {
        super( epoUser );
    }

    /**
     * In this class there is nothing to do
     */
    public void calculateProperties( Connection conn,
        Connection sqlProvConn )
        throws Exception
    {
    }

    public boolean isPropertyDisplayable(int dbColumn){
    	return true;
    }

    public int getDefaultSortCol(){
    	return 2;
    }

    public String getOrderByClause(PageState currPage){
    	return "";
    }

    public String getTableName(){
    	return "SnmpServer";
    }

    public String getIdColumnName(){
    	return "Id";
    }

    public String getSelectColumns(){
    	return "*";
    }

    static Class snmpServerClass;
    public Class getDBClass(){
		// The class is looked up by name once and kept in the static field for later calls.
		if( snmpServerClass==null ) {
			snmpServerClass=loadClass("com.zenrivio.epo.notifications.db.destination.SnmpServer");
		}
	    return snmpServerClass;
	}

    static Class loadClass(String arg)
	{
	  	try {
	      	return Class.forName(arg);
		} catch(ClassNotFoundException x) {
	  	  	// The checked lookup failure becomes an Error, so getDBClass need not declare it.
	  	  	throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
