/*
 * Flags the context's host as marked for action. invoke gets a connection from ActionEnvironment
 * and rejects a host id of -1 or one that Host.getByID cannot find. It then sets the flag in the
 * database and on the in-memory Host, and commits. A SQLException rolls back, and the connection
 * is closed on every path.
 */
package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

public class MarkForAction extends ActionImplBase
{
    public static final String TYPE = "markforaction";
    public static final String[] PARAM_NAMES = {};

    public String getType()
    {
        return TYPE;
    }

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }

    public String getPropertyName(final int index)
    {
        // There are no parameters, so every index gives null.
        return null;
    }

    public boolean showInActionList()
    {
        return true;
    }

    public int invoke(final ActionContext ctxt, final ActionStatus stat)
            throws ActionInvocationException
    {
        Connection con = null;

        try
        {
            con = ActionEnvironment.instance().getDbConnection();

            Host host = ctxt.getHost();

            // With no host nothing is written, and invoke still returns 0.
            if (host != null)
            {

                int hostId = host.getId();

                // setResults records the failure on stat before throwing; this exception is not a
                // SQLException, so no rollback runs, only the close in finally.
                if (hostId == -1 || Host.getByID(con, hostId) == null)
                {
                    this.setResults(1, null, null, stat);
                    throw new ActionInvocationException("MarkForAction.doAction - "
                            + "host id null or invalid.");
                }

                // The stored flag and the Host object are both updated before commit, which makes
                // the database write take effect.
                Host.setMarkedForActionStatus(con, hostId, true);
                host.setMarkedForAction(1);
                con.commit();
            }
        }
        catch (SQLException e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            e.printStackTrace(pw);

            // Undoes any uncommitted flag write before the wrapped exception is thrown; only the
            // message, not the stack trace, is carried into it.
            DatabaseUtil.rollback(con);

            throw new ActionInvocationException("MarkForAction.doAction - " + "caught SQL exception"
                    + ":" + e.getMessage());
        }
        finally
        {
            DatabaseUtil.close(con);
        }

        return 0;
    }

    public String getActionStatusBaseKey()
    {
        return "actionstatus_mark_for_action";
    }

    public String getManualTargetPage()
    {
        return "displaymachines.do";
    }

}
