/*
 * Provides the shared delete flow for destinations. A subclass sets m_returnPage in its
 * constructor and implements deleteFromDatabase, and execute does the rest. It opens a
 * notifications database connection, passes the parsed id to the hook, commits, and clears the
 * dbobean session attribute before returning m_returnPage. On a SQLException it logs the error and
 * shows the action-taken page with the exception's message and a link back to m_returnPage.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**Delete destination from database action base.
 */
public abstract class DeleteDestinationActionBase extends ActionBeanBase
{
    /**Logging utility for this class.*/
    private static final Logger m_log = Logger.getLogger(DeleteRuleAction.class);
       
    public String validate(final HttpServletRequest request) throws Exception
    {
        return null;
    }
    
    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        Connection conn = null;
        // m_id must hold decimal text set through setId. Otherwise Long.parseLong throws
        // NumberFormatException, which the SQLException handler does not catch.
        try
        {
            conn = Server.getDb().getConnection();
            
            //delete target from database
            deleteFromDatabase(conn, Long.parseLong(m_id));
            conn.commit();
            
            //clear out session variable
            SessionUtil.removeSessionAttribute(request, "dbobean");
        }
        catch(SQLException e)
        {
            m_log.error(Resource.getString("common_db_error"), e);
            
            //display message to user
            SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_db_error", m_lang), 
                e.getMessage(), m_returnPage);
            return "actiontaken.jsp";
        }
        finally
        {
            // The commit runs only on the success path; the connection is closed here.
            DatabaseUtil.close(conn);
        }
        
        return m_returnPage;
    }
    
    /**
     * Runs on the open connection before the commit, and must throw SQLException on failure so
     * that execute can report it.
     */
    protected abstract void deleteFromDatabase(Connection connection, long id)
    throws SQLException;
    
    protected String m_returnPage = null;
    
    private String m_id = null;
    
    public String getId()
    {
        return m_id;
    }
    public void setId(String id)
    {
        m_id = id;
    }
}
