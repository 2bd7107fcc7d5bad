/*
 * Supplies the PropDisplay settings for listing SnmpServer records. Every column is reported as
 * displayable and column 2 is the default sort. Rows come from the SnmpServer table, keyed by its
 * Id column, with all columns selected, and they map to the SnmpServer class.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;

import java.sql.Connection;

public class SnmpServerPropDisplay extends PropDisplay
{
    /**
     * Constructor
     */
    public SnmpServerPropDisplay(EpoUser epoUser) {
        // Only passes the user on to the base class.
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

    public Class getDBClass(){
	    return SnmpServer.class;
	}
}
