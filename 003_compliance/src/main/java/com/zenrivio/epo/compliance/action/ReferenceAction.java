package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * ReferenceAction is an action that refers to the true action.  The intent here is to re-use
 * certain action parameters.  This will prevent some data duplication.  We will not allow
 * multiple references here.
 */
public class ReferenceAction extends ActionImplBase
{
    /**
     * An id of -1 means no target and keeps the current true action. A loaded object that is not
     * an ActionImplBase throws ClassCastException.
     */
    private void loadTrueAction(Connection dbCon) throws SQLException, ActionPropertyException
    {
        try
        {
            if (m_trueActionId != -1)
                m_trueAction = (ActionImplBase)getById(dbCon, m_trueActionId, ActionEnvironment.instance().getActionFactory());
        } catch(ActionFactoryException afe)
        {
            throw new ActionPropertyException(afe);
        }
    }

    public void setTrueActionId(Integer id)
    {
        // A null id is ignored and keeps the current target.
        if (id != null)
        {
            m_trueActionId = id.intValue();

            // During loadSettings the target is loaded once at its end with the caller's
            // connection, instead of opening a second connection here.
            if (!m_loadingSettings)
            {
                Connection dbCon = null;

                try
                {
                    ActionEnvironment ae = ActionEnvironment.instance();
                    dbCon = ae.getDbConnection();

                    loadTrueAction(dbCon);
                } catch(Exception sqle)
                {
                    m_log.error("Failed to create true action through reference.", sqle);
                } finally
                {
                    DatabaseUtil.close(dbCon);
                }
            }
        }
    }

    public int getTrueActionId()
    {
        return m_trueActionId;
    }

    public void loadSettings(Connection con) throws SQLException, ActionPropertyException
    {
        try
        {
            // Reset in finally, so a failed load does not block later loads from setTrueActionId.
            m_loadingSettings = true;
            super.loadSettings(con);

            loadTrueAction(con);
        } finally
        {
            m_loadingSettings = false;
        }
    }

    /**
     * Type key of this action.
     */
    public String getType()
    {
        return TYPE;
    }

    /**
     * Get the type of the action that is being presented as the true action.
     */
    public String getReferencedType()
    {
        String ret = "?";

        if (m_trueAction != null)
            ret = m_trueAction.getType();
            
        return ret;
    }

    public int getNumProperties()
    {
        return PARAM_NAMES.length;
    }

    public String getPropertyName(int paramIdx)
    {
        // Indexes start at 1: index 1 gives "TrueActionId", while 0 or 2 throw
        // ArrayIndexOutOfBoundsException.
        return PARAM_NAMES[paramIdx-1];
    }

    /**
     * Don't allow the user to create a reference to another reference.
     */
    public boolean showInActionList()
    {
        return false;
    }

    /**
     * We refer to a true action to know when we're supposed to apply.
     */
    public boolean appliesToStatus(int status)
    {
        boolean ret = false;

        // Without a loaded target a reference applies to no status.
        if (m_trueAction != null)
            ret = m_trueAction.appliesToStatus(status);

        return ret;
    }

    /**
     * @see com.zenrivio.epo.compliance.action.Action#invoke(
     *   com.zenrivio.epo.compliance.action.ActionContext, com.zenrivio.epo.compliance.db.ActionStatus)
     */
    public int invoke(ActionContext context, ActionStatus results) throws ActionInvocationException
    {
        // Without a loaded target the reference reports 1 (needs intervention) and leaves results
        // untouched.
        int ret = 1;

        if (m_trueAction != null)
            ret = m_trueAction.invoke(context, results);

        return ret;
    }

    /**
     * @see com.zenrivio.epo.compliance.action.Action#getActionStatusBaseKey()
     */
    public String getActionStatusBaseKey()
    {
        // "?" is returned when no target is loaded, here and in getReferencedType.
        String ret = "?";

        if (m_trueAction != null)
            ret = m_trueAction.getActionStatusBaseKey();
            
        return ret;
    }


    private ActionImplBase m_trueAction = null;
    private int m_trueActionId = -1;
    private boolean m_loadingSettings = false;	// reentrancy flag
    public static final String[] PARAM_NAMES = new String[] { "TrueActionId" };
    public static final String TYPE = "reference";
    private static final Logger m_log = Logger.getLogger(ReferenceAction.class);
}
