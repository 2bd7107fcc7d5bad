package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Bean to support purging dismissed table entries. Takes parameters
 * from hidden form values purgeDismissedTable purgeDismissedCol and deletes from
 * purgeDismissedTable where purgeDismissedCol=1.
 * 
 * Methods:
 *  validate - if either param is missing or empty, reports a error
 *  execute  - does the delete or sets an error message
 */
public class PurgeDismissedBean extends ActionBeanBase {
    private static final Logger m_log = 
        Logger.getLogger(PurgeDismissedBean.class.getName());
    
    public PurgeDismissedBean() {       
    }

    private String getParentPage(HttpSession sess) {
        UIPropStack stack = UIPropStack.peekPropStack(sess);
        return (String) stack.get("pageUrl");
    }

    /**
     * Only plain (optionally qualified) identifiers may be put into the SQL.
     */
    private static boolean isSqlIdentifier(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
    }

    /**
     * The lists whose dismissed rows may be purged, as table.column: the events and the actions.
     */
    private static final List PURGEABLE = Arrays.asList(new String[] { "EventLog.Archive", "ActionStatus.Archive" });
    
    
    /**
     * Checks to make sure the expected params are present. Displays an error message if they
     * aren't.
     */
    public String validate(HttpServletRequest request) throws Exception {
        String lang = UserUtil.getLanguageForUser(request);
        String nextPage = null;
        
        String tab = request.getParameter("purgeDismissedTable");
        String col = request.getParameter("purgeDismissedCol");
       
        if ((tab == null) || (tab.length() <= 0) || 
                (col == null) || (col.length() <= 0)) 
        {
            nextPage = "actiontaken.jsp";
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", lang),
                Resource.getString("purgedismissed_bean_failed", lang), 
                getParentPage(request.getSession()));
        }
        
        return nextPage;
    }


    /**
     * Does the deletion.
     * 
     * Parameters
     *  purgeDismissedTable The table to delete from. 
     *  purgeDismissedCol   The column to check for deletion (deletes where col=1 for each row).
     */
    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception 
    {
        String lang = UserUtil.getLanguageForUser( request ); 
        String nextPage = null; 
        
        // Get the method parameters
        String table = request.getParameter("purgeDismissedTable");
        String col = request.getParameter("purgeDismissedCol");    
        nextPage = getParentPage(request.getSession());

        m_log.debug("Running purgeDismissed with table=" + table + " col=" + col + " next=" + nextPage);

        if (!isSqlIdentifier(table) || !isSqlIdentifier(col) || !PURGEABLE.contains(table + "." + col)) {
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", lang),
                Resource.getString("purgedismissed_bean_failed", lang), nextPage);
            return "actiontaken.jsp";
        }
        
        // Do the delete
        Connection con = null;
        Statement stmt = null;
        try {
            m_log.debug("Getting DB connection.");
            con = Server.getDb().getConnection();
            String sql = "delete from " + table + " where " + col + "=1";
            stmt = con.createStatement();
            
            m_log.debug("Executing SQL: " + sql);
            stmt.execute(sql);
            con.commit();
            
        } catch (SQLException sqlExc) {
            String err = Resource.getString("purgedismissed_bean_delete_failed");
            m_log.error(err, sqlExc);
            nextPage = "actiontaken.jsp";
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_action_failed", lang),
                Resource.getString("purgedismissed_bean_delete_failed", lang),
                getParentPage(request.getSession()));
        } finally {            
            DatabaseUtil.close(stmt);
            DatabaseUtil.close(con);            
        }

        return nextPage;
    }
}
