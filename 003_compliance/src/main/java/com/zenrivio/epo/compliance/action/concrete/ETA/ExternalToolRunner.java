package com.zenrivio.epo.compliance.action.concrete.ETA;

import com.zenrivio.epo.common.action.eta.Runner;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Host;

/**
 * Runs an external tool's command line for a machine on its own thread. The exit code and the
 * output go to the listeners together with the action status of the run, and the parent thread
 * is interrupted when the tool ends.
 */
public class ExternalToolRunner extends Runner
{
    /**
     * @param cmd       the command line, arguments separated by single spaces
     * @param parent    the thread to interrupt when the tool ends, may be null
     * @param status    the action status the results are for
     * @param host      the machine the tool runs for, may be null
     */
    public ExternalToolRunner(String cmd, Thread parent, ActionStatus status, Host host)
    {
        super(cmd, parent, status);
        m_host = host;
    }

    /**
     * @return the machine the tool runs for
     */
    public Host getHost()
    {
        return m_host;
    }

    private Host m_host;
}
