/*
 * Queues an ePO task that pushes a sensor to one leaf node, then records that node's agent GUID on
 * the action status. invoke builds an EpoTask from this server's host name, Tomcat port and the
 * configured sensor install directory. It takes the target from the EPOLeafNodeId and EPOHostName
 * context properties, and pushSensor adds the task, commits, and sets the status end key. SQL and
 * property errors are rethrown as ActionInvocationException, and the connection is closed in
 * finally.
 */
package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Parameterizer.ParamPropertyException;
import com.zenrivio.epo.compliance.db.epo.EpoHostUtil;
import com.zenrivio.epo.compliance.db.epo.EpoTask;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Class depends on these properties on ActionContext: EPOHostName and
 * EPOLeafNodeId; if either is missing this action will fail.
 * 
 * @see ActionContext
 */
public class DeploySensorAction extends ActionImplBase
{
    /**
     * A logger is created per instance in the constructor.
     */
    private Logger m_log;

    public DeploySensorAction()
    {
        m_log = Logger.getLogger(DeploySensorAction.class);
    }

    public String getType()
    {
        return "deploy_sensor";
    }

    /**
     * Override for empty implementation.
     */
    public boolean showInActionList()
    {
        return true;
    }

    public int invoke(ActionContext context, ActionStatus status)
            throws ActionInvocationException
    {
        m_log.debug("Invoking DeploySensorAction.");
        Connection epoDbCon = null;

        ActionEnvironment actionEnv = ActionEnvironment.instance();
        try
        {
            m_log
                    .debug("Getting compliance and ePO database "
                                          + "connections.");
            epoDbCon = actionEnv.getEPODbConnection();
            Configuration config = actionEnv.getConfiguration();

            m_log.debug("Creating the ePO task.");
            // The task is built before the context properties are checked, so a missing property
            // still fails after this point.
            EpoTask task = new EpoTask(Server.getLocalHostName(), Server
                    .getTomcatPort(), config.getSensorInstallDir());

            Integer leafNodeId = (Integer) context
                    .getParamProperty("EPOLeafNodeId");
            String hostName = (String) context
                    .getParamProperty("EPOHostName");

            // Both properties are required; if either is null, no task is added.
            if (leafNodeId == null || hostName == null)
            {
                throw new ActionInvocationException("No leafnode ID or "
                        + "hostname.");
            }

            // The host name becomes the status detail before the task is pushed.
            status.setActionDetail(hostName);
            m_log.debug("Setting the target leafNode for the task "
                    + "to host: " + hostName);
            task.setLeafNodeID(leafNodeId.intValue());

            pushSensor(epoDbCon, task, status);

            // Returns -1 on success, whereas the add-to-tree and except actions here return 0.
            return -1;
        }
        catch (SQLException e)
        {
            throw new ActionInvocationException(e);
        }
        catch (ParamPropertyException e)
        {
            throw new ActionInvocationException(e);
        }
        finally
        {
            DatabaseUtil.close(epoDbCon);
        }
    }

    /**
     * Adds the ePO task that pushes the sensor to the target leaf node and
     * records the agent GUID of that node as the status end key.
     * 
     * @param con
     * @throws SQLException
     */
    private void pushSensor(Connection con, EpoTask task, ActionStatus status)
            throws SQLException
    {
        String log = "";
   
        m_log.debug("Setting up the push sensor task.");
        // Adds the task through the given connection; pushSensor's caller supplies it.
        task.add(con);

        // The commit happens before the GUID lookup, so the task stays committed even if that
        // lookup fails.
        con.commit();
        
        // The leaf node's host record is dereferenced directly to read its agent GUID.
        status.setEndKey(EpoHostUtil.getByLeafNodeID(con,
                task.getLeafNodeID()).getAgentGUID());
    }

    public int getNumProperties()
    {
        return 0;
    }

    public String getPropertyName(int iProperty)
    {
        return null;
    }

    public String getActionStatusBaseKey()
    {
        return "actionstatus_sensor_install";
    }

    public boolean appliesToStatus(int status)
    {
        switch (status)
        {
            // Only status value 3 makes this action applicable.
            case 3:
                return true;
            default:
                return false;
        }
    }

} // class DeploySensorAction
