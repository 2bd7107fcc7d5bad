package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Standard delete action with no special options.
 *
 */
public class DeleteRuleAction extends TableActionBase
{
    /**
     * Rules to delete are picked from the page checkboxes by the base class.
     */
    public DeleteRuleAction()
    {
    }

    /**
     * Gets the base name that all checkboxes we are interested in from the
     * viewed page have.
     */
    public String getBaseCheckboxString()
    {
        // Only checkboxes whose names start with this prefix are read as selected rules.
        return("rule_");
    }

    /**
     * Gets the DBO for a database table ID.
     */
    public DatabaseObject getDbo(long id) throws Exception
    {
        // execute casts each loaded object to AlertUserRule, so this must return that type.
        return(ModifyRuleAction.getUserRule(id));
    }

    /**
     *  Delete the list of selected rules.
     *
     */
    public String execute(HttpServletRequest  request,
                          HttpServletResponse response) throws Exception
    {
        m_log.debug("Deleting selected rules.");

        AlertUserRule     ur;

        // m_dbos holds the rules the base class loaded through getDbo.
        Iterator i         = m_dbos.iterator();

        // Delete the object out of the database.
        Connection conn = null;

        try
        {
            // One connection is shared by all deletions and closed in the finally block.
            conn = Server.getDb().getConnection();

            while ( i.hasNext() )
            {
                ur = (AlertUserRule) i.next();

                m_log.debug("Deleting rule: " + ur.getId());

                AlertUserRule.deleteUserRule(conn, ur);

                // Each rule is committed on its own, so a failure part way leaves the earlier
                // deletions in place.
                conn.commit();
            }

            // Reset the rules bean, so their changes will be displayed correctly.
            SessionUtil.removeSessionAttribute(request, "userRuleBean");
        }
        catch ( SQLException sqle )
        {
            // On a database error the session bean is kept and the rules are not reloaded.
            m_log.error(Resource.getString("common_db_error"), sqle);

            // Display the error page.
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("common_db_error", m_lang),
                sqle.getMessage(),
                "displayrulelist.do");

            // Forward the user off to the error taken page.
            return("actiontaken.jsp");
        }
        finally
        {
            // Close the connection before leaving the method.
            DatabaseUtil.close(conn);
        }

        // Re get the rules from the DB.
        Server.reloadRules();

        // Reached only when every deletion succeeded and the rules were reloaded.
        return("displayrulelist.do");
    }

    //
    // Data Members
    //

    private static final Logger m_log = Logger.getLogger(DeleteRuleAction.class);
}
