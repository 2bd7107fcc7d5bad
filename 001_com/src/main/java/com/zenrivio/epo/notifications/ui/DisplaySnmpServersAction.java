/*
 * Lists SNMP servers through the shared destination table. getTableData loads every server, and
 * the third column label comes from a fresh SnmpServer. countActionsWithUse decides whether a
 * server's delete icon is active. Each method opens and closes its own database connection.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DisplaySnmpServersAction extends DisplayDestinationsActionBase
{
    private static final Logger m_log = Logger.getLogger(DisplaySnmpServersAction.class);
    
    public DisplaySnmpServersAction()
    {
        m_returnPage = "snmpservers.jsp";
    }
    
    public String getThirdColumnLabel(String lang)
    {
        SnmpServer oSnmpServ;
        oSnmpServ = new SnmpServer();
        return oSnmpServ.getThirdColumnLabel(m_lang);
    }
    
    /**
     * Counts notification targets whose rule class is snmp and whose SNMPServer setting equals
     * this id; for example, id 3 matches settings rows with Value '3'. The left join pairs each
     * target with its settings rows so the filter can test columns from both tables.
     */
    public int countActionsWithUse(long id) throws SQLException
    {
        // Count the number of actions that use this snmp server.  If that
        // number is 0, then proceed with the delete
        String  sWhereClause;
        long    nCount = 0;
        Connection oDBConn = null;

        try
        {
            oDBConn = Server.getDb().getConnection();   
            sWhereClause = "where n.RuleClassName='snmp' "
                + "and s.Name='SNMPServer' "
                + "and s.Value='"+id+"'";
            nCount = DatabaseUtil.countRows(oDBConn,
                "notificationTarget as n left join NotificationTargetSettings as s "
                + "on n.NotificationTargetId=s.NotificationTargetId",
                sWhereClause);
        }
        catch(SQLException e)
        {
            // A failed count is logged at debug level and the method then returns 0.
            m_log.debug("Failed to count SNMP server uses.", e);
        }
        finally
        {
            DatabaseUtil.close(oDBConn);
        }
       
        // The long row count is narrowed to int for the base class.
        return (int) nCount;
    }

    public DestinationTable[] getTableData() throws SQLException
    {
        Connection oDBConn = null;
       
        try
        {
            oDBConn = Server.getDb().getConnection();
            
            // The connection is closed in finally after getAll returns; SQL errors pass to the
            // caller.
            return SnmpServer.getAll(oDBConn);
        }
        finally
        {
            DatabaseUtil.close(oDBConn);
        }
    }

}
