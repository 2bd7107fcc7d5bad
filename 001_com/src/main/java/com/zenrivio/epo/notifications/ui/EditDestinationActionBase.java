/*
 * Loads one destination for editing. execute parses the id given through setId and asks the
 * subclass's getById for the record. It stores the record in the session as dbobean, then returns
 * the subclass's m_returnPage.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class EditDestinationActionBase extends ActionBeanBase
{
    protected abstract DestinationTable getById(Connection oDBConn, int nId)
    	throws SQLException;
   
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }
    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Connection oDBConn = null;

        // Load the destination and stash it in the session.
        try
        {
            oDBConn = Server.getDb().getConnection();
            // Integer.parseInt throws NumberFormatException when m_id is null or not a number; the
            // connection is still closed in finally.
            SessionUtil.setSessionAttribute(request, "dbobean", getById(oDBConn, 
                    Integer.parseInt(m_id)));

        } finally
        {
            DatabaseUtil.close(oDBConn);
        } 

        return m_returnPage;
    }
    
    public String getId() {
        return m_id;
    }

    public void setId(String m_id) {
        this.m_id = m_id;
    }
    /**
     * Raw id text, parsed only in execute.
     */
    private String      m_id = null;
    protected String    m_returnPage = null;
}
