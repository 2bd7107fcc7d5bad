/*
 * Runs a configured external program for an action. invoke finds the tool whose id equals m_toolId
 * among the environment's tools and fills the tool's command line from the context map. It puts
 * the executable command from ToolRegistry in front and passes the whole string to an
 * ExternalToolRunner thread. In blocking mode the calling thread then polls until the runner ends,
 * interrupting it only when a TTL is set, and returns whatever status the runner left in the
 * ActionStatus. The TTL is static, so one setTTL call changes the wait for every instance.
 */
package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.action.concrete.ETA.ExternalToolRunner;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.core.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This is the shell of a class that will invoke an External Tool
 *
 */
public class ExternalToolAction extends ActionImplBase
{
    public static final String TYPE = "external tool";
    public static final String[] PARAM_NAMES = { "ToolId" };

    // get a logger
    private static final Logger m_log = Logger.getLogger(ExternalToolAction.class);
    /**
     * Milliseconds per liveness check, shared by all instances; 0 means poll every 500 ms and
     * never interrupt the runner.
     */
    private static int m_ttl = 0;

    /**
     * When false, invoke returns right after starting the runner, so the status it returns is read
     * before the tool has finished.
     */
    boolean m_blocking = true;

    /**
     * Read inside the wait loop; invoke clears it when m_ttl is 0, so with a nonzero TTL a runner
     * still alive after a sleep is interrupted.
     */
    private boolean m_killit = true;

    /**
     * Compared with Tool.getId() in findTool; the default 0 only matches a tool whose id is 0.
     */
    private int m_toolId = 0;

    public boolean showInActionList()
    {
        return false;
    }

    public void killit()
    {
        m_killit = true;
    }

    /**
     * Execute an external tool
     *
     * @param actionCxt
     *            the action's context
     * @param stat
     *            the action's status type object
     * @return the action's result
     */
    public int invoke(final ActionContext actionCxt, final ActionStatus stat)
            throws ActionInvocationException
    {
        String cmdParms = null;
        String format = null;

        // findTool returns null when no id matches, which the next line reports.
        Tool tool = findTool(ActionEnvironment.instance().getTools());

        if (tool == null) throw new NullPointerException("The tool id could not be found.");

        // The stored command line goes through StringUtil.substitute with the context map, and the
        // result becomes the argument string placed after the executable command.
        cmdParms = StringUtil.substitute(tool.getCmdLine(), actionCxt.getMap());

        format = ToolRegistry.getExeCommandForApp(1, tool.getExeName());

        if (format == null) throw new NullPointerException(
                "The tool command line could not be found.");

        // For example, command "tool.exe" and arguments "-x host1" give "tool.exe -x host1".
        format = format + " " + cmdParms;

        // The current thread is handed to the runner; if this thread is interrupted while
        // sleeping, the catch below ends the wait.
        ExternalToolRunner runner = new ExternalToolRunner(format, Thread.currentThread(), stat,
                actionCxt.getHost());
        runner.addActionStatusListener(this);

        /*
         * start the runner before sleeping so that runner.isAlive() reflects
         * the running tool
         */
        runner.start();

        if (m_blocking)
        {
            try
            {

                int timeToSleep;

                // Example: TTL 0 gives 500 ms checks with no interrupt; TTL 3000 sleeps 3000 ms,
                // interrupts a still-live runner, then sleeps another 3000 ms before checking
                // again.
                if (m_ttl == 0)
                {
                    m_killit = false;
                    timeToSleep = 500;
                }
                else
                {
                    timeToSleep = m_ttl;
                }

                while (runner.isAlive())
                {
                    Thread.sleep(timeToSleep);
                    if (runner.isAlive() && m_killit)
                    {
                        m_log.debug("The runner is still alive after the timeout."
                                + "  Attempting to kill it.");
                        runner.interrupt();
                        Thread.sleep(timeToSleep);
                    }
                }
            }
            catch (InterruptedException e)
            {
                m_log.debug("Received an interrupt from child thread... exiting.");
            }
        }

        // In non-blocking mode this is read immediately after start.
        return stat.getStatus();
    }

    public String getActionStatusBaseKey()
    {
        return "actionstatus_tool_run";
    }

    public void setBlocking(final boolean block)
    {
        m_blocking = block;
    }

    public boolean getBlocking()
    {
        return m_blocking;
    }

    private Tool findTool(final Tool[] tools)
    {
        Tool ret = null;

        // Linear scan; when ids repeat the first match wins.
        for (int i = 0; i < tools.length; i++)
        {
            if (tools[i].getId() == m_toolId)
            {
                ret = tools[i];
                break;
            }
        }

        return ret;
    }

    /**
     * Setter method for TTL
     *
     * @param time
     *            The number of millisecond to wait for the external app
     */
    public static void setTTL(final int time)
    {
        m_ttl = time;
    }

    /**
     * Getter method for the TTL
     *
     * @return The number of milliseconds to wait for the program
     */
    public static int getTTL()
    {
        return m_ttl;
    }

    public void setToolId(final int toolId)
    {
        m_toolId = toolId;
    }

    public void setToolId(final Integer toolId)
    {
        m_toolId = toolId.intValue();
    }

    public int getToolId()
    {
        return m_toolId;
    }

    public String getToolIdAsString()
    {
        return Integer.toString(m_toolId);
    }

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
        String retVal;

        // Property indexes are 1-based: index 1 gives "ToolId", and any other index gives null.
        if (index >= 1 && index <= getNumProperties())
        {
            retVal = PARAM_NAMES[index - 1];
        }
        else
        {
            retVal = null;
        }

        return retVal;
    }

    public boolean isAsyncAction()
    {
        return true;
    }
}
