/*
 * Marks the action context's host as an exception in the compliance database, the connection from
 * getDbConnection. invoke checks that the host id refers to a stored host, writes the exception
 * flag through Host.setExceptionStatus, sets the same flag on the in-memory Host, and commits. On
 * SQLException it rolls back, stores the stack trace through setResults, and throws. A null host
 * does nothing and still returns 0.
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

/**
 * Marks the host of the action context as an exception.
 */
public class ExceptHostAction extends ActionImplBase
{
    // --- Constants ---------------------------------------------------------

    public static final String TYPE = "except";
    /**
     * The empty array makes getNumProperties return 0.
     */
    public static final String[] PARAM_NAMES = new String[0];
    
    // --- Constructor -------------------------------------------------------

    public ExceptHostAction()
    {
    }
    
    // --- Method: getType ---------------------------------------------------

    public String getType()
    {
        return TYPE;
    }
 
    // --- Method: getNumProperties ------------------------------------------

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }
    
    // --- Method: getPropertyName -------------------------------------------

    public String getPropertyName( int iProperty )
    {
        // There are no properties, so no index has a name.
        return null;
    }
    
    // --- Method: showInActionList ------------------------------------------

    /**
     * Overrides empty implementation.
     */
    public boolean showInActionList()
    {
        return true;
    }
    
    // --- Method: invoke ----------------------------------------------------

    public int invoke( ActionContext context, ActionStatus status )
            throws ActionInvocationException
    {
        Connection con = null;

        try
        {
            // Uses the compliance database, not the ePO connection the other actions use.
            con = ActionEnvironment.instance().getDbConnection();
            Host host = context.getHost();

            // mark the host as an exception
            if ( host != null )
            {
                int hostId = host.getId();
                
                // Rejects the unset id -1 and any id with no stored host before anything is
                // written, so no rollback is needed here.
                if (hostId == -1
                        || Host.getByID(con, hostId) == null)
                {
                    throw new ActionInvocationException(
                        "ExceptHostAction.doAction - host id null "
                                + "or invalid.");
                }

                // The database row is updated first; the in-memory Host is changed only if that
                // call did not throw.
                Host.setExceptionStatus( con, hostId, true );
                host.setException( true );
                
                // The commit makes the flag durable; on success nothing else in this method
                // touches the connection.
                con.commit();                
            }
        }
        catch ( SQLException e )
        {
            // Captures the full stack trace as text for the status result.
            StringWriter out = new StringWriter();
            PrintWriter  err = new PrintWriter( out );
            e.printStackTrace( err );
            // Rolls back before setResults and the throw, so a failed update leaves no partial
            // change.
            DatabaseUtil.rollback( con );
            // Records result code 1 with the stack trace text on the status before the exception
            // is thrown.
            setResults(
                1,
                out.toString(),
                null,
                status );
            throw new ActionInvocationException(
                "ExceptHostAction.doAction - caught SQL exception:" +
                e.getMessage());
        }
        finally
        {
            DatabaseUtil.close( con );
        }
        
        // Returns 0 both after a successful mark and when the context had no host.
        return 0;
    }
    
    // --- Method: getActionStatusBaseKey ------------------------------------

    public String getActionStatusBaseKey()
    {
        return "actionstatus_except_host";
    }

    public boolean appliesToStatus(int status)
    {
        switch (status) {        
        // Status 0 is the only value for which this action does not apply; every other value
        // returns true.
        case 0:
            return false;
        default:
            return true;
        }                
    }
    
    public String getManualTargetPage()
    {               
        // Page name returned for manual targeting of this action.
        return "displaymachines.do";
    }


    
}
